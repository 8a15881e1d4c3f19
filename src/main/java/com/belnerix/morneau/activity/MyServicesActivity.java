/*
 * Lists the services that the server's version data enables and opens a detail screen when a row
 * is tapped. onCreate first rebuilds the shared static map from each known code to its position in
 * SERVICE_CODES. It then keeps only the server codes found in that map, in server order, and hands
 * them to an adapter that draws each row from the parallel TITLES, DESCRIPTION and IMAGES arrays.
 * A tap passes the row position, and MyServiceDetailActivity repeats the same filter and map
 * lookup to reach the same code. The visit is logged as Home under MyServices.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyServicesActivity extends BaseActivity
{

	/**
	 * Code-to-index map shared with MyServiceDetailActivity. It stays empty until this activity's
	 * onCreate calls initializeServiceMap, and each later onCreate rebuilds it with the same
	 * contents.
	 */
	public static HashMap<String, Integer> serviceCodesMap = new HashMap<String, Integer>();

	/**
	 * The order here sets the index for every parallel array in both activities. Server codes
	 * match only on exact, case-sensitive string equality, and a code not listed here is left out
	 * of the list.
	 */
	public static String[] SERVICE_CODES = {
									 "PROFESSIONAL_COUNSELLING",
									 "FAMILY_SUPPORT",
									 "FINANCIAL_SUPPORT",
									 "HEALTH_COACHING",
									 "LEGAL_SUPPORT",
									 "NATUROPATHIC_SERVICES",
									 "NUTRITION_SUPPORT",
									"FITNESS_SUPPORT",
									 "STRESS_COACH_CONNECTS",
									 "SEPARATION_AND_DIVORCE",
									 "SMOKING_CESSATION",
									 "FINANCIAL_PLANNING_SERVICE",
									 "ENHANCING_YOUR_RELATIONSHIP",
									 "TEAM_FITNESS_WORKS",
									 "HEALTH_WEIGHT_MANAGEMENT",
									 "20_20_HEALTH_INSIGHTS",
									 "LIFESPEAK",
									 "HEALTH_AND_WELLNESS_RESOURCE_KIT",
									 "CHILDREN_SUPPORT_SOLUTION",
									 "ONLNE_SEMINAR_LIBRARY",
									 "CAREER_COUNSELLING",
									 "THI_DISCOVERY"
	};

	/**
	 * Row and screen titles; slot i belongs to SERVICE_CODES[i].
	 */
	public static int[] TITLES = {
									R.string.screen_eap_services_title_1,
									R.string.screen_eap_services_title_2,
									R.string.screen_eap_services_title_3,
									R.string.screen_eap_services_title_4,
									R.string.screen_eap_services_title_5,
									R.string.screen_eap_services_title_6,
									R.string.screen_eap_services_title_7,
				 					R.string.screen_eap_services_title_8,
									R.string.screen_eap_services_title_9,
									R.string.screen_eap_services_title_10,
									R.string.screen_eap_services_title_11,

									R.string.screen_eap_services_title_12,
									R.string.screen_eap_services_title_13,
									R.string.screen_eap_services_title_14,
									R.string.screen_eap_services_title_15,
									R.string.screen_eap_services_title_16,
									R.string.screen_eap_services_title_17,
									R.string.screen_eap_services_title_18,
									R.string.screen_eap_services_title_19,
									R.string.screen_eap_services_title_20,
									R.string.screen_eap_services_title_21,
		R.string.screen_eap_services_title_22
	};
	
	/**
	 * Short descriptions for list rows, with the same indexing; the detail screen shows its own
	 * longer texts.
	 */
	public static int[] DESCRIPTION = {
		R.string.screen_eap_service_detail_title_1,
		R.string.screen_eap_service_detail_title_2,
		R.string.screen_eap_service_detail_title_3,
		R.string.screen_eap_service_detail_title_4,
		R.string.screen_eap_service_detail_title_5,
		R.string.screen_eap_service_detail_title_6,
		R.string.screen_eap_service_detail_title_7,
		R.string.screen_eap_service_detail_title_8,
		R.string.screen_eap_service_detail_title_9,
		R.string.screen_eap_service_detail_title_10,
		R.string.screen_eap_service_detail_title_11,
		R.string.screen_eap_service_detail_title_12,
		R.string.screen_eap_service_detail_title_13,
		R.string.screen_eap_service_detail_title_14,
		R.string.screen_eap_service_detail_title_15,
		R.string.screen_eap_service_detail_title_16,
		R.string.screen_eap_service_detail_title_17,
		R.string.screen_eap_service_detail_title_18,
		R.string.screen_eap_service_detail_title_19,
		R.string.screen_eap_service_detail_title_20,
		R.string.screen_eap_service_detail_title_21,
		R.string.screen_eap_service_detail_title_22
	};

	/**
	 * Row thumbnails with the same indexing, decoded through ImageUtil in getView with 100 by 100
	 * as the requested size.
	 */
	public static int[] IMAGES = {
		R.drawable.my_services_left1,
		R.drawable.my_services_left2,
		R.drawable.my_services_left3,
		R.drawable.my_services_left4,
		R.drawable.my_services_left5,
		R.drawable.my_services_left6,
		R.drawable.my_services_left7,
		R.drawable.my_services_left8,
		R.drawable.my_services_left9,
		R.drawable.my_services_left10,
		R.drawable.my_services_left11,
		R.drawable.my_services_left12,
		R.drawable.my_services_left13,
		R.drawable.my_services_left14,
		R.drawable.my_services_left14,
		R.drawable.my_services_left16,
		R.drawable.my_services_left17,
		R.drawable.my_services_left18,
		R.drawable.my_services_left19,
		R.drawable.my_services_left20,
		R.drawable.my_services_left21,
		R.drawable.my_services_left22
};

	private void initializeServiceMap()
	{
		// Clearing first makes the rebuild repeatable when onCreate runs again. If a code were
		// listed twice, put would keep its later index.
		serviceCodesMap.clear();
		for (int i = 0; i < SERVICE_CODES.length; i++)
		{
			// Example: LEGAL_SUPPORT maps to 4 and THI_DISCOVERY to 21.
			serviceCodesMap.put(SERVICE_CODES[i], new Integer(i));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The map must be filled before the filter below runs, or every server code would be
		// dropped and the list would be empty.
		initializeServiceMap();
		setContentView(R.layout.screen_eap_services);
		setTitle(getResources().getString(R.string.screen_eap_services_heading));
		List<String> servicesCodesFromServer = SessionStore.getInstance().getVersionData().getServiceCodes();
		final List<String> serviceCodes = new ArrayList<String>();
		// Keeps server order and any repeated codes, and drops only codes missing from
		// SERVICE_CODES. The same loop in MyServiceDetailActivity has to stay in step with this
		// one.
		for(String serviceCode : servicesCodesFromServer){
			if(serviceCodesMap.containsKey(serviceCode)){
				serviceCodes.add(serviceCode);
			}
		}
		MyServicesArrayAdapter ad = new MyServicesArrayAdapter(this, serviceCodes);
		ListView ls = (ListView) findViewById(R.id.eap_services_sr_list);
		ls.setAdapter(ad);
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Intent intent = new Intent(MyServicesActivity.this, MyServiceDetailActivity.class);
                // position indexes serviceCodes, the filtered list, which the detail screen
                // rebuilds from SessionStore. Both lists must match for it to show the tapped
                // service.
                intent.putExtra("position", position);
                // Looks up the tapped code's index and sends that code's resolved title as
                // screen_title.
                intent.putExtra("screen_title", getResources().getString(TITLES[serviceCodesMap.get(serviceCodes.get(position))]));
                startActivity(intent);
            }
        });
		
		LoggingTask task = new LoggingTask();
		task.execute(new String[]{"Home", "MyServices", LoggingTask.LOGGING_URL});
	}

	/**
	 * Adapter over the filtered code list; each row's text and image come from the code's index in
	 * serviceCodesMap.
	 */
	public class MyServicesArrayAdapter extends ArrayAdapter<String>
	{
		private final Activity context;
		private List<String> sections;

		public MyServicesArrayAdapter(Activity context, List<String> sections)
		{
			super(context, R.layout.rowlayout, sections);
			this.context = context;
			this.sections = sections;
		}

		@Override
		public boolean isEnabled (int position){
			String serviceCode = sections.get(position);
			Integer temp = serviceCodesMap.get(serviceCode);
			return temp!=null;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the child views are
			// looked up only when a row is first inflated.
			if (rowView == null)
			{
				rowView = context.getLayoutInflater().inflate(R.layout.rowlayout_eap_services, null, true);
				holder = new ViewHolder();
				holder.title = (TextView) rowView.findViewById(R.id.row_layout_eap_services_title);
				holder.description = (TextView) rowView.findViewById(R.id.row_layout_services_description);
				holder.image = (ImageView) rowView.findViewById(R.id.row_layout_eap_services_image);
				rowView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) rowView.getTag();
			}
			String serviceCode = sections.get(position);
			Integer temp = serviceCodesMap.get(serviceCode);
			// Every view is set on each call, even for an unknown code, so a recycled row never
			// keeps the previous row's text or image. Resource id 0 clears the image.
			if(temp == null){
				holder.title.setText("");
				holder.description.setText("");
				holder.image.setImageResource(0);
			}else{
				int index = temp.intValue();
				String title = context.getResources().getString(TITLES[index]);
				String description = context.getResources().getString(DESCRIPTION[index]);
				holder.title.setText(title);
				holder.description.setText(description);
				// The bitmap is decoded again each time a row is bound.
				holder.image.setImageBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(),IMAGES[index],100,100));
			}
			
			return rowView;
		}
	}

	/**
	 * Cache of a row's child views, stored in the row's tag by getView.
	 */
	static class ViewHolder
	{
		public TextView title;
		public TextView description;
		public ImageView image;
	}

	public class ServiceData{
		public String serviceCode;
		public int position;
	}
}
