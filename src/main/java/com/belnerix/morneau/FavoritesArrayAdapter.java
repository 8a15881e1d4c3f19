/*
 * Shows favorite Sections as a sectioned list in which header entries use a title-only layout and
 * other entries a row with title, type icon and description. getViewTypeCount and getItemViewType
 * tell the list there are two row kinds, so a recycled view passed to getView comes from a row of
 * the same kind and its tagged ViewHolder has the matching fields. Header holders leave the icon
 * and description null, which is why the fill step checks them before use. The list must not be
 * null, since getCount, getItem and getView read it directly.
 */
package com.belnerix.morneau;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnerix.morneau.data.Section;
import com.belnerix.morneau.myeapallianz.R;

import java.util.List;

/**
 * Favorites screen list table adapter to populate the list
 */
public class FavoritesArrayAdapter extends ArrayAdapter<Section> {
    /**
     * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() minus one,
     * because the list uses them to pick which recycled views to hand back.
     */
    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_LIST_ITEM = 1;

    static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
        public TextView description;
    }

    private final Activity context;
    private final List<Section> sections;
    private LayoutInflater mInflater;

    public FavoritesArrayAdapter(Activity context, List<Section> sections) {
        super(context, R.layout.rowlayout_phone_numbers, sections);
        this.context = context;
        this.sections = sections;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public Section getItem(int position) {
        return sections.get(position);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Header sections and list items use different row layouts
     */
    @Override
    public int getItemViewType(int position) {
        Section item = sections.get(position);
        return item.isHeader() ? TYPE_SECTION_HEADER : TYPE_LIST_ITEM;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Section item = sections.get(position);
        View rowView = convertView;
        ViewHolder viewHolder;
        // reuse views
        if (rowView == null) {
            if (item.isHeader()) {
                // Header rows hold only a title view; the null icon and description make the fill
                // step below skip them.
                viewHolder = new ViewHolder();
                rowView = mInflater.inflate(R.layout.rowlayout_section_header, null, true);
                viewHolder.textView = (TextView) rowView.findViewById(R.id.list_header_title);
                viewHolder.description = null;
                viewHolder.imageView = null;
                rowView.setTag(viewHolder);
            } else {
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.rowlayout, null, true);
                // configure view holder
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) rowView.findViewById(R.id.rowlayout_text);
                viewHolder.imageView = (ImageView) rowView.findViewById(R.id.rowlayout_icon);
                viewHolder.description = (TextView) rowView.findViewById(R.id.rowlayout_description);
                rowView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }


        if (item != null) {
            viewHolder.textView.setText(item.getTitle());
            // A null image view marks a header holder, so only the title is set for headers.
            if (viewHolder.imageView != null) {
                // Only HTML and video sections set an icon; other types keep the image the reused
                // row already had.
                if (item.getType() == Section.TYPE_HTML) {
                    viewHolder.imageView.setImageResource(R.drawable.document);
                } else if (item.getType() == Section.TYPE_VIDEO) {
                    viewHolder.imageView.setImageResource(R.drawable.video_camera);
                }

                if (viewHolder.description != null) {
                    if (item.getDescription() != null) {
                        viewHolder.description.setText(item.getDescription());
                    } else {
                        viewHolder.description.setText("");
                    }
                }
            }
        }
        return rowView;
    }
}
