package com.belnerix.morneau.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Lazily created, process-wide holder for a single analytics tracker.
 */
public class TrackerStore {

	private static TrackerStore instance;
	
	private Tracker tracker = null;
	
	private TrackerStore() {}
	
	public static synchronized TrackerStore getInstance() {

		if (instance == null) {
			instance = new TrackerStore();
		}
		return instance;
	}
	
	/** 
	 * Initialise the analytics tracker
	 * 
	 */
	public synchronized void initTracker(Context context){
		
		// Only the first call builds the tracker. Later calls are ignored, whatever context they
		// pass.
		if (tracker == null) {
		    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

		    tracker = analytics.newTracker("UA-XXXXXXXX-X");
		    tracker.setAppVersion("1.0");
		    
		    //only report exceptions if it's a debuggable build
		    boolean isDebuggable =  ( 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		    if(isDebuggable){
		    	tracker.enableExceptionReporting(true);
		    }
		    
		}
		
	}
	
	
	/**
	 * Returns the initialised tracker
	 * @return the tracker, or null if not initialised
	 */
	public synchronized Tracker getTracker(){
		// null until initTracker has run.
		return this.tracker;
	}
	
	
}
