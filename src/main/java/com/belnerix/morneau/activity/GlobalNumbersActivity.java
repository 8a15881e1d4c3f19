/*
 * Lists countries with their phone numbers and inserts a letter header row whenever the first
 * letter changes. The country saved under "preferredCountry" is marked with an icon. An adapter
 * with two row types draws header rows and number rows. Tapping a country row saves it as
 * preferred, and also as the main preferred country and number when the screen was started with
 * "fromDefault". It then returns TOLL_FREE_RESULT_CODE with an "updated" flag and finishes.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.GlobalPhoneNumbers;
import com.belnerix.morneau.myeapallianz.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * For International phone numbers.
 * 
 */
public class GlobalNumbersActivity extends Activity {
	/**
	 * Holds header rows and country rows mixed together, so a list position is not an index into
	 * the countries array.
	 */
	private ArrayList<ModelItem> phoneNumbers;
	/**
	 * Set from the loop index, so it is a position in the countries array, not in the list.
	 */
	private int favoriteIndex;
	private String favorite;
	
	private boolean fromDefault;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_global_numbers);
		fromDefault = getIntent().getBooleanExtra("fromDefault", false);
		/*Initialising data*/
		String[] countries =  GlobalPhoneNumbers.countries;
		phoneNumbers = new ArrayList<ModelItem>();
		// The same preference file and key are written in the click handler.
		SharedPreferences settings = getSharedPreferences("MyEAPGeneralUserData", Context.MODE_PRIVATE);
		// Null when nothing has been saved; equalsIgnoreCase(null) is false, so no row is marked.
		favorite = settings.getString("preferredCountry", null);		
		Hashtable<String, String> numbers = GlobalPhoneNumbers.getInstance().getCountriesPhoneNumber();
		String previousLetter = null;
		for(int i=0;i<countries.length; i++){
			ModelItem item;
			String country = countries[i];
			// An empty country name would make substring throw here.
			String letter = country.substring(0, 1).toUpperCase();			
			// A header is added on each change of first letter, so one header per letter needs the
			// countries grouped by letter: Albania, Brazil, Algeria would give headers A, B, A.
			// The first country always gets a header, because previousLetter starts as null.
			if(!letter.equalsIgnoreCase(previousLetter)){
				item = new ModelItem();
				item.setHeader(true);
				item.setCountry(letter);				
				phoneNumbers.add(item);
				previousLetter = letter;
			}
			item = new ModelItem();		
			item.setCountry(country);
			// Hashtable.get gives null for a country missing from the number table.
			item.setNumber(numbers.get(country));
			if(country.equalsIgnoreCase(favorite)){
				item.setPreferred(true);
				this.favoriteIndex = i;
			}
			phoneNumbers.add(item);		
		}


		/*Initialising processes*/
		GlobalListArrayAdapter ad = new GlobalListArrayAdapter(this
				, phoneNumbers);
		ListView ls = (ListView)findViewById(R.id.globalList_listView);
		ls.setAdapter(ad);
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Guards against a position outside the list before the lookup.
				if(position < phoneNumbers.size()){
					ModelItem item = phoneNumbers.get(position);
					if(!item.isHeader()){
						Intent intent = new Intent();
						// Tapping the country already marked preferred writes nothing and reports
						// updated as false.
						if(!item.isPreferred()){
							SharedPreferences settings = getSharedPreferences("MyEAPGeneralUserData", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("preferredCountry", item.getCountry());
							if(fromDefault){
								//These become the main preferred country and number.
								editor.putString("mainPreferredCountry", item.getCountry());
								editor.putString("mainPreferredCountryNumber", item.getNumber());
								editor.putBoolean("mainPreferredOther", true);
							}
							// commit writes synchronously, so the new values are stored before the
							// screen finishes and the caller reads them.
							editor.commit();
							intent.putExtra("updated", true);
						}else{
							intent.putExtra("updated", false);
						}
						// The caller tells this result apart by this result code, not by
						// RESULT_OK.
						setResult(ContactUsActivity.TOLL_FREE_RESULT_CODE, intent);
						finish();
					}					
				}				
			}

		});
		ls.setFastScrollEnabled(true);
	}

	public class GlobalListArrayAdapter extends ArrayAdapter<ModelItem> {
		private final Activity mContext;
		LayoutInflater mInflater;
		ArrayList<ModelItem> lItems;
		/**
		 * View type values must lie from 0 to getViewTypeCount() minus 1, so ListView only hands
		 * back a recycled row of the same layout, which is why getView can trust the tag it reads.
		 */
		private static final int TYPE_SECTION_HEADER = 0;
		private static final int TYPE_LIST_ITEM = 1;

		public GlobalListArrayAdapter(Activity context, ArrayList<ModelItem> items) {
			super(context, R.layout.rowlayout_phone_numbers, items);
			mContext = context;
			lItems = items;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public ModelItem getItem(int position) {
			return lItems.get(position);
		}

		@Override
		public int getCount() {
			return lItems.size();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			ModelItem item = lItems.get(position);
			return item.isHeader()? TYPE_SECTION_HEADER : TYPE_LIST_ITEM;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ModelItem item = getItem(position);
			View rowView = convertView;
			ViewHolder viewHolder;
			// reuse views
			if (rowView == null) {

				// Header rows get a null subtitle, which the fill step uses to skip the number and
				// the icon.
				if(item.isHeader()){											
					viewHolder = new ViewHolder();
					mContext.getLayoutInflater();
					// With a null root the attach flag has no effect, and the inflated row is
					// returned on its own.
					rowView = mInflater.inflate(R.layout.rowlayout_section_header, null, true);
					viewHolder.title = (TextView) rowView.findViewById(R.id.list_header_title);
					viewHolder.subtitle = null;	
					rowView.setTag(viewHolder);
				}else{													
					mContext.getLayoutInflater();
					rowView = mInflater.inflate(R.layout.rowlayout_phone_numbers, null, true);
					// configure view holder
					viewHolder = new ViewHolder();
					viewHolder.title = (TextView) rowView.findViewById(R.id.row_layout_phone_number_country);
					viewHolder.subtitle = (TextView) rowView.findViewById(R.id.row_layout_phone_number_phone_number);
					viewHolder.rightIcon = (ImageView) rowView.findViewById(R.id.row_layout_phone_number_favorite_icon);
					rowView.setTag(viewHolder);
				}
				
			}else {
				viewHolder = (ViewHolder) rowView.getTag();
			}
			// fill data
			viewHolder.title.setText(item.getCountry());
			// Only number rows have a subtitle, so headers just show their letter.
			if(viewHolder.subtitle != null){
				viewHolder.subtitle.setText(item.getNumber());
				if(!item.isPreferred()){
					// INVISIBLE keeps the icon's space. It is set explicitly because a recycled
					// row may still show the icon.
					viewHolder.rightIcon.setVisibility(View.INVISIBLE);
				}else{
					viewHolder.rightIcon.setVisibility(View.VISIBLE);					
				}
			}
			

			return rowView;
		}

		
	}//END GlobalListArrayAdapter

	/**
	 * One list row: either a header, whose country field holds the letter, or a country with its
	 * number and preferred flag.
	 */
	public class ModelItem{
		private boolean header;
		private String country;
		private String number;
		private boolean preferred;

		public boolean isHeader() {
			return header;
		}
		public void setHeader(boolean header) {
			this.header = header;
		}
		public String getCountry() {
			return country;
		}
		public void setCountry(String country) {
			this.country = country;
		}
		public String getNumber() {
			return number;
		}
		public void setNumber(String number) {
			this.number = number;
		}
		public boolean isPreferred() {
			return preferred;
		}
		public void setPreferred(boolean preferred) {
			this.preferred = preferred;
		}
	}

	/**
	 * Kept on each row with setTag so a recycled row's views are reused without looking them up
	 * again.
	 */
	private class ViewHolder {
		public View rightControl;
		public TextView title;
		public TextView subtitle;
		public ImageView rightIcon;
	}

}
