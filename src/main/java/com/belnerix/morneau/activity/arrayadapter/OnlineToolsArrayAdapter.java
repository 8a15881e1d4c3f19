/*
 * Binds an array of online-tool entries to list rows, showing each entry's title, description and
 * image. getView reuses recycled rows through a ViewHolder kept in the row's tag, so child views
 * are looked up only when a row is first inflated. When an entry has learn-more text, a tappable
 * label opens an alert dialog showing that text, with a single button that closes it.
 */
package com.belnerix.morneau.activity.arrayadapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnerix.morneau.data.OnlineToolsListData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.util.StringUtil;

public class OnlineToolsArrayAdapter extends ArrayAdapter<OnlineToolsListData> {
	private final Activity context;
	/**
	 * Same array passed to the superclass; getView reads items from it by position rather than
	 * through getItem.
	 */
	private OnlineToolsListData[] sections;

	static class ViewHolder {
		public TextView title;
		public TextView description;
		public TextView learnMore;
		public ImageView image;
	}

	public OnlineToolsArrayAdapter(Activity context,
			OnlineToolsListData[] sections) {
		super(context, R.layout.rowlayout_online_tools, sections);
		this.context = context;
		this.sections = sections;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child views are cached once in the holder.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.rowlayout_online_tools, null,
					true);
			holder = new ViewHolder();
			holder.title = (TextView) rowView
					.findViewById(R.id.row_layout_online_tools_title);
			holder.description = (TextView) rowView
					.findViewById(R.id.row_layout_online_tools_description);
			holder.image = (ImageView) rowView
					.findViewById(R.id.row_layout_online_tools_image);
			holder.learnMore = (TextView) rowView
					.findViewById(R.id.row_layout_online_tools_learn_more);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		final OnlineToolsListData data = sections[position];

		holder.title.setText(data.getTitle());
		holder.description.setText(data.getDescription());
		// INVISIBLE hides the label but still reserves its layout space.
		if (StringUtil.isNullorEmpty(data.getLearnMore())){
			holder.learnMore.setVisibility(View.INVISIBLE);
		}
		else{
			holder.learnMore.setVisibility(View.VISIBLE);
			// A fresh listener is set on every bind and captures this position's data, so a
			// recycled row's label shows the current item's text rather than an earlier item's.
			holder.learnMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			        alertDialog.setButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	dialog.dismiss();
			            }});
			        
	    			alertDialog.setMessage(data.getLearnMore());
			        alertDialog.show(); 
				}
			});
		}

		// The bytes are decoded on every bind, with no caching. When the data has no image, the
		// image view is cleared, so a recycled row does not keep the previous item's image.
		if(data.getImage() != null) {
			Bitmap bMap = BitmapFactory.decodeByteArray(data.getImage(), 0, data.getImage().length);
			holder.image.setImageBitmap(bMap);
		} else {
			holder.image.setImageDrawable(null);
		}
		rowView.refreshDrawableState();

		return rowView;
	}
}
