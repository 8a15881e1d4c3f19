/*
 * Keeps a queue of push message strings in private shared preferences, stored as one JSON object
 * whose messages array grows with each save. getMessages returns the whole queue and then empties
 * it, so each message is read only once. After saving a and b, the first call returns both and the
 * next call returns none.
 */
package com.belnerix.morneau.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesSharedPerferenceService
{
	private static String PREFERANCE_NAME="MyEAP_PUSH_Messages";
	private static String MESSAGES_KEY="messages";
	private static String JSON_MESSAGES ="messages";
	
	public static void saveMesage(Context context,String msg)
	{
		try
		{
		
		SharedPreferences settings = context.getSharedPreferences(PREFERANCE_NAME, Context.MODE_PRIVATE);
		// An empty or unparseable stored value starts a new array, and the old content is
		// discarded.
		String messagesStr = settings.getString(MESSAGES_KEY, "");
		
		JSONObject messages=null;
		
		if(messagesStr.equals(""))
	    {
		  messages=new JSONObject();
		  messages.put(JSON_MESSAGES, new JSONArray());
		}
		else
		{
		  try
		  {
			  messages=new JSONObject(messagesStr);
		  }
		  catch(Exception e)
		  {
			  messages=new JSONObject();
			  messages.put(JSON_MESSAGES, new JSONArray());
		  }
		  
		}
		JSONArray list=messages.getJSONArray(JSON_MESSAGES );
		list.put(msg);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString(MESSAGES_KEY, messages.toString());
		// Any exception in this method drops the message without notice.
		editor.commit();
	    }
		catch(Exception e)
		{}
	}
	
	public static List<String> getMessages(Context context)
	{
		 SharedPreferences settings = context.getSharedPreferences(PREFERANCE_NAME, Context.MODE_PRIVATE);
		 String messagesStr = settings.getString(MESSAGES_KEY, "");
		 
		 List<String> result=new ArrayList<String>();
		 
		 boolean canContinue=false;
		 try
		 {
			 if(!messagesStr.equals(""))
			 {
				  	// Set before parsing, so a stored value that fails to parse is still cleared
				  	// in the finally block.
				  	canContinue=true;
					JSONObject messages=new JSONObject(messagesStr);
					JSONArray list=messages.getJSONArray(JSON_MESSAGES );
					for(int i=0;i<list.length();i++)
					{
						 result.add(list.getString(i));
					}
			 }
		 }
		 catch(Exception e)
		 {
			 
		 }
		 finally
		 {
			 // Nothing is written when no value was stored.
			 if(canContinue)
			 {
				
					try
					{
						  JSONObject messages=new JSONObject();
						  messages.put(JSON_MESSAGES, new JSONArray());
		
						  SharedPreferences.Editor editor = settings.edit();
						  editor.putString(MESSAGES_KEY, messages.toString());
						  editor.commit();
					}
					catch(Exception e)
					{}
					  
			 }
		 }
	
		
		
		return result;
	}
	
}
