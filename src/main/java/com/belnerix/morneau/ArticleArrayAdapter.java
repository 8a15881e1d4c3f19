/*
 * Fills a list with one row per Article, showing its title, an icon chosen by its kind and its
 * description, and shows a single centered, non-clickable message row instead when the list is
 * null or empty. getCount, isEnabled and getView each test the same emptiness condition, so they
 * must change together: the count of 1 makes the list ask for position 0, getView draws the
 * message there, and isEnabled keeps it from being tapped. Rows are recycled through a ViewHolder
 * kept in each row's tag.
 */
package com.belnerix.morneau;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnerix.morneau.data.Article;
import com.belnerix.morneau.myeapallianz.R;

import java.util.List;

/**
 * This adapter is used for article detailed list screen
 */
public class ArticleArrayAdapter extends ArrayAdapter<Article> {
    /**
     * Used for its layout inflater and for the placeholder string.
     */
    private final Activity context;
    private final List<Article> sections;

    public ArticleArrayAdapter(Activity context, List<Article> sections) {
        super(context, R.layout.rowlayout, sections);
        this.context = context;
        this.sections = sections;
    }

    @Override
    public int getCount() {
        // Reports one row for a null or empty list so the placeholder has a slot; otherwise the
        // real size, e.g. 4 articles give 4 rows.
        if (sections == null || sections.size() == 0) {
            return 1;
        }
        return sections.size();
    }

    @Override
    public boolean isEnabled(int position) {
        if (sections == null || sections.size() == 0) {
            // The placeholder row shown for an empty list is not clickable
            return false;
        }
        return true;
    }

    /**
     * Caches the row's child views so a reused row skips findViewById; stored with setTag and read
     * back with getTag.
     */
    static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
        public TextView description;
        public ImageView carrotView;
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
            viewHolder.carrotView = (ImageView) rowView.findViewById(R.id.image_row_icon);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        if (sections == null || sections.size() == 0) {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.textView.setText(context.getString(R.string.no_article));
            viewHolder.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            viewHolder.carrotView.setVisibility(View.GONE);
        } else {

            Article item = sections.get(position);
            if (item != null) {
                // A reused row may have been the centered placeholder with hidden icons, so
                // gravity and visibility are restored before it is filled.
                viewHolder.textView.setGravity(Gravity.LEFT);
                viewHolder.carrotView.setVisibility(View.VISIBLE);
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.textView.setText(item.getTitle());
                // Only HTML and video articles set an icon; for any other kind the image view
                // keeps whatever the reused row last showed.
                if (item.isHTML()) {
                    viewHolder.imageView.setImageResource(R.drawable.document);
                } else if (item.isVideo()) {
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
