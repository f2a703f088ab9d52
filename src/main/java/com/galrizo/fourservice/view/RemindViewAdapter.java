/*
 * Binds a flat list of strings to a grid of styled text cells, where each run of colNumber items
 * forms one row. Recycled views keep a ViewHolder in their tag, so each inflated view looks up its
 * TextView only once. Alternating row backgrounds are applied only when ifChangeItemColor is set.
 * The row at index currentMaintan is restyled last as the focused row, overriding any row styling.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrizo.fourservice.R;

import java.util.ArrayList;

public class RemindViewAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	ArrayList<String> mList;
	int colNumber;
	int currentMaintan;
	boolean ifChangeItemColor = false;

	public RemindViewAdapter(Context context, ArrayList<String> list,
			int colNumber, int curM, boolean ifChangeItemColor) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = list;
		this.colNumber = colNumber;
		currentMaintan = curM;
		this.ifChangeItemColor = ifChangeItemColor;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView content;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String mString = mList.get(position);
		ViewHolder holder = null;
		// Only a fresh inflate does the findViewById lookup; a recycled view gets its holder back
		// from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.vintage_item_layout, null);
			holder.content = (TextView) convertView
					.findViewById(R.id.vintageitemtext);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.content.setText(mString);

		// Every branch sets both background and text color because a recycled view still carries
		// the style of the item it last showed.
		if (ifChangeItemColor) {
			// Integer division gives the row index, so colNumber must be nonzero here; with
			// colNumber 3, position 4 is row 1, an odd row, and gets the white shape.
			if ((int) (position / colNumber) % 2 != 0) {
				holder.content
						.setBackgroundResource(R.drawable.vintageshape_white_item);
				holder.content.setTextColor(Color.rgb(131, 130, 128));
				if (position % colNumber == 0) {
					holder.content
							.setBackgroundResource(R.drawable.vintageshape_white_item);
					holder.content.setTextColor(Color.rgb(131, 130, 128));
				}
			} else {
				holder.content
						.setBackgroundResource(R.drawable.vintageshape_blue_item);
				holder.content.setTextColor(Color.rgb(131, 130, 128));
				if (position % colNumber == 0) {
					holder.content
							.setBackgroundResource(R.drawable.vintageshape_black_item);
					holder.content.setTextColor(Color.rgb(234, 234, 234));
				}
			}
		} else {
			holder.content
					.setBackgroundResource(R.drawable.vintageshape_black_item);
			holder.content.setTextColor(Color.rgb(234, 234, 234));
		}

		// With colNumber 4 and currentMaintan 2, positions 8 to 11 match this range and get the
		// focused shape.
		if (position >= currentMaintan * colNumber
				&& position < (currentMaintan + 1) * colNumber) {
			holder.content.setBackgroundResource(R.drawable.vintagefocusedshape);
			holder.content.setTextColor(Color.rgb(245, 242, 249));
		}

		return convertView;
	}
}
