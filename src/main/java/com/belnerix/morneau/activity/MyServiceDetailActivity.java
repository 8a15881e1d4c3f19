/*
 * Shows the detail screen for one service picked on the services list. It turns the list position
 * from the Intent back into a service code, maps that code to a fixed index, and uses the index to
 * pick a banner, a title and a long description from index-parallel arrays. The code-to-index map
 * and the title array come from MyServicesActivity, whose onCreate fills the static map, so that
 * screen must already have run in the same process. The home button closes the screen.
 */
package com.belnerix.morneau.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

import java.util.ArrayList;
import java.util.List;

public class MyServiceDetailActivity extends Activity {

    /**
     * Banner drawables in the order of MyServicesActivity.SERVICE_CODES, so entry i belongs to the
     * code at index i. Adding a code means adding an entry here at the same position, or
     * IMAGES[index] throws ArrayIndexOutOfBoundsException.
     */
    public static int[] IMAGES = {
            R.drawable.my_service_detail_banner1,
            R.drawable.my_service_detail_banner2,
            R.drawable.my_service_detail_banner3,
            R.drawable.my_service_detail_banner4,
            R.drawable.my_service_detail_banner5,
            R.drawable.my_service_detail_banner6,
            R.drawable.my_service_detail_banner7,
            R.drawable.my_service_detail_banner8,
            R.drawable.my_service_detail_banner9,
            R.drawable.my_service_detail_banner10,
            R.drawable.my_service_detail_banner11,
            R.drawable.my_service_detail_banner12,
            R.drawable.my_service_detail_banner13,
            R.drawable.my_service_detail_banner14,
            R.drawable.my_service_detail_banner14,
            R.drawable.my_service_detail_banner16,
            R.drawable.my_service_detail_banner17,
            R.drawable.my_service_detail_banner18,
            R.drawable.my_service_detail_banner19,
            R.drawable.my_service_detail_banner20,
            R.drawable.my_service_detail_banner21,
            R.drawable.my_service_detail_banner22
    };

    /**
     * Long description strings, indexed the same way as IMAGES and
     * MyServicesActivity.SERVICE_CODES. The list rows use the shorter
     * MyServicesActivity.DESCRIPTION entries instead.
     */
    public static int[] DESCRIPTIONS = {
            R.string.screen_eap_service_detail_title_1_ext,
            R.string.screen_eap_service_detail_title_2_ext,
            R.string.screen_eap_service_detail_title_3_ext,
            R.string.screen_eap_service_detail_title_4_ext,
            R.string.screen_eap_service_detail_title_5_ext,
            R.string.screen_eap_service_detail_title_6_ext,
            R.string.screen_eap_service_detail_title_7_ext,
            R.string.screen_eap_service_detail_title_8_ext,
            R.string.screen_eap_service_detail_title_9_ext,
            R.string.screen_eap_service_detail_title_10_ext,
            R.string.screen_eap_service_detail_title_11_ext,
            R.string.screen_eap_service_detail_title_12_ext,
            R.string.screen_eap_service_detail_title_13_ext,
            R.string.screen_eap_service_detail_title_14_ext,
            R.string.screen_eap_service_detail_title_15_ext,
            R.string.screen_eap_service_detail_title_16_ext,
            R.string.screen_eap_service_detail_title_17_ext,
            R.string.screen_eap_service_detail_title_18_ext,
            R.string.screen_eap_service_detail_title_19_ext,
            R.string.screen_eap_service_detail_title_20_ext,
            R.string.screen_eap_service_detail_title_21_ext,
            R.string.screen_eap_service_detail_title_22_ext
    };

    /**
     * Note strings, 22 entries in the same code order as IMAGES.
     */
    public static int[] NOTES = {
            R.string.screen_eap_service_detail_note_1,
            R.string.screen_eap_service_detail_note_2,
            R.string.screen_eap_service_detail_note_3,
            R.string.screen_eap_service_detail_note_4,
            R.string.screen_eap_service_detail_note_5,
            R.string.screen_eap_service_detail_note_6,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7,
            R.string.screen_eap_service_detail_note_7
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_eap_service_detail);
        // Shows the up arrow in the action bar; taps on it arrive as android.R.id.home in
        // onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
        Intent intent = getIntent();
        // With no extras nothing is filled in, and the views keep what the layout XML gives them.
        if (intent.getExtras() != null) {
            // The position is an index into the filtered list the services screen showed, not into
            // SERVICE_CODES. getInt returns 0 when the key is absent.
            int position = intent.getExtras().getInt("position");
            // the list on the services screen only shows codes with a known service
            List<String> serviceCodes = new ArrayList<>();
            // Rebuilds that list with the same filter and order as MyServicesActivity.onCreate, so
            // position points at the same code on both screens. If serviceCodesMap is empty, no
            // code passes and serviceCodes.get(position) throws IndexOutOfBoundsException.
            for (String serviceCode : SessionStore.getInstance().getVersionData().getServiceCodes()) {
                if (MyServicesActivity.serviceCodesMap.containsKey(serviceCode)) {
                    serviceCodes.add(serviceCode);
                }
            }
            // Example: server codes LEGAL_SUPPORT, an unknown code and LIFESPEAK filter down to
            // LEGAL_SUPPORT and LIFESPEAK. Position 1 then gives LIFESPEAK, whose index in
            // SERVICE_CODES is 16, so the banner, title and description all come from slot 16.
            int index = MyServicesActivity.serviceCodesMap.get(serviceCodes.get(position)).intValue();

            ImageView iv = (ImageView) findViewById(R.id.eap_service_detail_sr_heading_image);
            iv.setImageResource(IMAGES[index]);

            TextView tv = (TextView) findViewById(R.id.eap_service_detail_sr_title);
            // The title is resolved once and used for the heading view, the window title and the
            // logged name.
            String title = getResources().getString(MyServicesActivity.TITLES[index]);
            tv.setText(title);
            setTitle(title);

            tv = (TextView) findViewById(R.id.eap_service_detail_sr_descritpion);
            tv.setText(getResources().getString(DESCRIPTIONS[index]));

            LoggingTask task = new LoggingTask();
            // The logged name is the resolved string, so it follows the device's current language.
            task.execute(new String[]{title, "MyServices", LoggingTask.LOGGING_URL});
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish() closes the screen. There is no break, so control falls out of the switch and
        // super's result is returned for every item, home included.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
        }
     
        return super.onOptionsItemSelected(item);
    }
}
