/*
 * Stand-in for the UITableView library (no registry serves it): a vertical list of rows, added
 * with addBasicItem and shown by commit; a click on a row tells the click listener its index.
 * Only the members the app calls.
 */
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import br.com.dina.ui.model.BasicItem;

public class UITableView extends LinearLayout {

    public interface ClickListener {
        void onClick(int index);
    }

    private final List<BasicItem> items = new ArrayList<BasicItem>();
    private ClickListener clickListener;

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addBasicItem(BasicItem item) {
        items.add(item);
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Builds one row per item added, in order.
     */
    public void commit() {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < items.size(); i++) {
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, this, false);
            row.setText(items.get(i).getTitle());
            final int index = i;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick(index);
                    }
                }
            });
            addView(row);
        }
    }
}
