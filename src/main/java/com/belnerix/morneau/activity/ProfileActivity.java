/*
 * A fragment that lists the profile menu rows, taking titles, descriptions and icons from one of
 * two resource array sets depending on whether the session is logged in. onCreateView inflates the
 * list, keeps the GeneralData argument, sets the host's action bar title, attaches an empty
 * adapter and the click listener, and logs the visit. onResume then loads the matching arrays and
 * tells the adapter to redraw. The adapter reads the fragment's arrays by position, so the three
 * arrays must line up. Clicks map the positions 0 to 3 to fixed screens, whichever array set is
 * loaded.
 */
package com.belnerix.morneau.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.SessionStore;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;

public class ProfileActivity extends Fragment {

    /**
     * Static, so one value is shared by every instance of this fragment; getCount uses its length,
     * and while it is still null there are zero rows.
     */
    public static String[] titles;
    /**
     * Indexed by the same position as titles, so it must be at least as long; a null or empty
     * entry picks the title-only row layout.
     */
    public String[] descriptions;
    /**
     * Drawable ids taken from a typed array; an entry that is not a resource becomes -1.
     */
    public int[] images;
    private GeneralData data;
    public Class[] classes = {
            HealthActivity.class, WorkActivity.class,
            FinanceActivity.class, LifeActivity.class };
    private ListView listView;

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so the rows follow the login state. The adapter reads these
        // fields directly instead of copying them, and is told of the change.
        if (SessionStore.getInstance().isLoggedIn()) {
            titles = getResources().getStringArray(R.array.post_profile_title);
            descriptions = getResources().getStringArray(
                    R.array.post_profile_description);
            TypedArray imgs = this.getResources().obtainTypedArray(
                    R.array.post_profile_images);
            images = new int[imgs.length()];
            for (int i = 0; i < imgs.length(); i++) {
                // -1 is the default getResourceId returns when the item at i is not a resource
                // reference.
                images[i] = imgs.getResourceId(i, -1);
            }
            // Returns the typed array to the framework; it must not be read after this.
            imgs.recycle();
        } else {
            titles = getResources().getStringArray(R.array.pre_profile_title);
            descriptions = getResources().getStringArray(
                    R.array.pre_profile_description);
            TypedArray imgs = this.getResources().obtainTypedArray(
                    R.array.pre_profile_images);
            images = new int[imgs.length()];
            for (int i = 0; i < imgs.length(); i++) {
                images[i] = imgs.getResourceId(i, -1);
            }
            imgs.recycle();

        }
        ((ListArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.screen_list, container,false);
        // Precondition: the fragment must be created with an arguments bundle holding "data",
        // otherwise this line throws; the object is later handed to StartUpUserInfoActivity by row
        // 2.
        data = (GeneralData) (this.getArguments().get("data"));

        ((MyEAPTestActivity) this.getActivity())
                .setActionBarTitle(getResources().getString(R.string.profile));
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setOnItemClickListener(new ListClickListener());
        // Set here, before onResume, so the cast in onResume finds a ListArrayAdapter; until the
        // arrays load it reports zero rows.
        listView.setAdapter(new ListArrayAdapter());

        LoggingTask logger = new LoggingTask();
        // Logs the move from Home to Profile each time the view is created.
        logger.execute("Home", "Profile", LoggingTask.LOGGING_URL);
        return rootView;
    }

    public class ListArrayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public String getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(final int position) {

            // The null test comes first because "".equalsIgnoreCase(null) is false; only 1 (title
            // and icon) or 2 (title, description and icon) is returned here.
            if (descriptions[position] == null
                    || "".equalsIgnoreCase(descriptions[position])) {
                return 1;
            } else {
                return 2;
            }

        }

        @Override
        public int getViewTypeCount() {
            // Three types, 0 to 2, so every value getItemViewType returns stays below this count,
            // as ListView requires.
            return 3;
        }

        @Override
        public View getView(final int position, View convertView,ViewGroup parent) {

            // A recycled convertView is only handed back for the same type, so each branch
            // inflates its layout only when none is given.
            final int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    convertView = inflater.inflate(R.layout.drawer_list_item_banner, null);
                }
                ImageView img = (ImageView) convertView
                        .findViewById(R.id.icon);
                img.setImageResource(images[position]);

            } else if (type == 1) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent
                            .getContext());
                    convertView = inflater.inflate(R.layout.drawer_list_item,
                            null);
                }
                TextView tv = (TextView) convertView
                        .findViewById(R.id.title);
                tv.setText(titles[position]);

                ImageView img = (ImageView) convertView
                        .findViewById(R.id.icon);
                img.setImageResource(images[position]);
            } else {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent
                            .getContext());
                    convertView = inflater.inflate(
                            R.layout.list_item_description, null);
                }
                TextView tv = (TextView) convertView
                        .findViewById(R.id.title);
                tv.setText(titles[position]);

                TextView tv1 = (TextView) convertView
                        .findViewById(R.id.description);
                tv1.setText(descriptions[position]);

                ImageView img = (ImageView) convertView
                        .findViewById(R.id.icon);
                img.setImageResource(images[position]);

            }
            return convertView;
        }
    }

    public class ListClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

            // Positions are fixed and do not follow the loaded titles: row 2 opens
            // StartUpUserInfoActivity with the GeneralData and fromProfile set to true, and any
            // position past 3 does nothing.
            switch (position) {
            case 0:
                Intent i = new Intent(getActivity(),
                        ProfileDetailActivity.class);

                startActivity(i);
                break;

            case 1:
                Intent k = new Intent(getActivity(), FavoritesActivity.class);
                startActivity(k);
                break;

            case 2:
                Intent l = new Intent(getActivity(),
                        StartUpUserInfoActivity.class);
                l.putExtra("data", data);
                l.putExtra("fromProfile", true);
                startActivity(l);
                break;
                
            case 3:
                Intent j = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(j);
                break;

            }
        }
    }

}
