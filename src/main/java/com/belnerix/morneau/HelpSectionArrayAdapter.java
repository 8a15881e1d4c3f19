/*
 * Lists help sections below a fixed first row for the about-us entry: getCount adds one to the
 * section count and getView maps each position p above 0 to section p-1. A null list still gives
 * the fixed row alone. Rows reuse a tagged ViewHolder and show a title, a type icon and a
 * description.
 */
package com.belnerix.morneau;

import android.app.Activity;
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
 * This adapter is used for the help section
 */
public class HelpSectionArrayAdapter extends ArrayAdapter<Section> {
    private final Activity context;
    private final List<Section> sections;

    public HelpSectionArrayAdapter(Activity context, List<Section> sections) {
        super(context, R.layout.rowlayout, sections);
        this.context = context;
        this.sections = sections;
    }

    @Override
    public int getCount() {
        // Null sections leave just the fixed row; otherwise e.g. 3 sections give 4 rows, and an
        // empty list gives 1.
        if (sections == null) {
            return 1;
        }
        return sections.size() + 1;
    }

    static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
        public TextView description;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowlayout, null, true);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) rowView.findViewById(R.id.rowlayout_text);
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.rowlayout_icon);
            viewHolder.description = (TextView) rowView.findViewById(R.id.rowlayout_description);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Row 0 is always the about-us entry and clears the description so a reused row shows no
        // leftover text.
        if (position == 0) {
            viewHolder.textView.setText(context.getResources().getString(R.string.about_us));
            viewHolder.imageView.setImageResource(R.drawable.about_us_icon);
            if (viewHolder.description != null) {
                viewHolder.description.setText("");
            }

        } else {
            // The fixed row shifts indexes by one, e.g. position 2 shows sections.get(1).
            Section item = sections.get(position - 1);

            if (item != null) {
                viewHolder.textView.setText(item.getTitle());
                // Only HTML and video sections set an icon; any other type keeps the image the
                // reused row already had, which can be the about-us icon.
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
