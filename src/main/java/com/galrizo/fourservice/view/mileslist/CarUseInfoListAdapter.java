/*
 * Backs a list of trip records held in mList, building each row from a reused view through
 * ViewHolder and wiring its clicks. A tap on the row, the delete button or the map button goes to
 * one shared ItemContentClickLisnter, and a long press offers a correction screen. Deleting first
 * asks for confirmation, then runs DelThread, which calls the server off the UI thread, clears the
 * cached list, removes the trip from mList through the activity's handler and messages that
 * handler with the outcome. appendToList and clearContent change mList and refresh the list, while
 * each row's expand state lives on its item's ifShowDetail.
 */
package com.galrizo.fourservice.view.mileslist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.subActivity.CarUseInfoActivity;
import com.galrizo.fourservice.activity.subActivity.CarUserInfoDetailActivity;
import com.galrizo.fourservice.activity.subActivity.MobileMapActivity;
import com.galrizo.fourservice.activity.subActivity.OilCorrectActivity;
import com.galrizo.fourservice.bean.CarUsageInfoDetail;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.RequestCacheUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 行程单列表适配器
 */
public class CarUseInfoListAdapter extends BaseAdapter{
	/**
	 * DelThread never changes this list from its own thread; it posts a Runnable to the activity's
	 * handler instead.
	 */
	List<CarUsageInfoDetail> mList = new ArrayList<CarUsageInfoDetail>();
	private CarUseInfoActivity context;


	/**
	 * Sends the delete request off the UI thread for the trip whose id is given as decimal text.
	 */
	class DelThread extends Thread {
		String id;

		public DelThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			super.run();
			// On failure only what -1 is sent, and both mList and the cache stay as they were.
			if (NetRequestTools.sendDriverInfoDelCommand(context, id)) // 删除成功
			{
				// The cached pages still hold the trip; the next load asks again.
				RequestCacheUtil.clear(context, context.getString(R.string.fsCarUsageInfolURL));

				// The row goes on the UI thread, just before what 11 tells the list.
				context.handler.post(new Runnable() {
					@Override
					public void run() {
						Iterator<CarUsageInfoDetail> mapIterator = mList.iterator();
						while(mapIterator.hasNext()){
							CarUsageInfoDetail carDetailItem = mapIterator.next();
							if(String.valueOf(carDetailItem.getId()).equals(id)){
								// Removing through the list itself is safe here only because break
								// follows at once, so the iterator is never advanced after the
								// change; only the first matching trip is removed.
								mList.remove(carDetailItem);
								break;
							}
						}
					}
				});

				Message msg = context.handler.obtainMessage();
				msg.what = 11;
				context.handler.sendMessage(msg);
			} else {
				Message msg = context.handler.obtainMessage();
				msg.what = -1;
				context.handler.sendMessage(msg);
			}
		}

	}

	public CarUseInfoListAdapter(CarUseInfoActivity context) {
		this.context = context;
	}


	/**
	 * A null list is ignored; otherwise items go after the existing ones, with no check for
	 * duplicates.
	 */
	public void appendToList(List<CarUsageInfoDetail> lists) {
		if(lists != null) {
			mList.addAll(lists);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the trip id, so ids shift when a trip is removed.
		return position;
	}

	public void clearContent() {
		mList.clear();
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView fireontime;
		TextView fireofftime;
		View deleteButn;
		TextView fireAdress;
		TextView enginOffAdress;
		TextView ckOilCastEdit;
		TextView oilCast;
		TextView milageCastEdit;
		TextView brakeCount;
		View detailView;
		View showContentButn;
		View detailButn;
		int flag;
		ImageView showFlagImg;
	}
	
	


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final CarUsageInfoDetail item = mList.get(position);
		
		// Child views are looked up once per inflated row and cached in the holder; everything
		// after this branch is reapplied on every call because a reused view still shows its
		// previous trip.
		if (convertView == null) {
			holder = new ViewHolder();
			holder.flag = position;
			convertView = LayoutInflater.from(context).inflate(
					R.layout.moment_thought_partial, null);
			holder.fireontime = (TextView) convertView.findViewById(R.id.fireontime);
			holder.fireofftime = (TextView) convertView.findViewById(R.id.fireofftime);
			holder.deleteButn = convertView.findViewById(R.id.delete_butn);
			holder.fireAdress = (TextView) convertView.findViewById(R.id.fireAdress);
			holder.enginOffAdress = (TextView) convertView.findViewById(R.id.enginOffAdress);
			holder.ckOilCastEdit = (TextView) convertView.findViewById(R.id.ckOilCastEdit);
			holder.oilCast = (TextView) convertView.findViewById(R.id.oilCast);
			holder.milageCastEdit = (TextView) convertView.findViewById(R.id.milageCastEdit);
			holder.brakeCount = (TextView) convertView.findViewById(R.id.brake_count);
			holder.detailView = convertView.findViewById(R.id.detail_content_view);
			holder.showContentButn = convertView.findViewById(R.id.hide_content_butn);
			holder.showFlagImg = (ImageView) convertView.findViewById(R.id.content_show_flag_img);
			holder.detailButn = convertView.findViewById(R.id.car_detail_butn);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Listeners are replaced on every bind so that a reused row acts on the current item, not
		// on the one it was first built for.
		final ItemContentClickLisnter contentClickLisnter = new ItemContentClickLisnter(
				item);
		convertView.findViewById(R.id.delete_butn).setOnClickListener(contentClickLisnter);
		holder.detailButn.setOnClickListener(contentClickLisnter);
		final ViewHolder clickHolder = holder;
		holder.showContentButn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The expand state is kept on the item rather than the view, so it survives
				// recycling and is restored by the block below when the row is bound again.
				item.ifShowDetail = !item.ifShowDetail;
				if(item.ifShowDetail)
				{
					clickHolder.detailView.setVisibility(View.VISIBLE);
					clickHolder.showFlagImg.setImageResource(R.drawable.indicator_close2);

				}
				else
				{
					clickHolder.detailView.setVisibility(View.GONE);
					clickHolder.showFlagImg.setImageResource(R.drawable.indicator_open);
				}
			}
		});
		
		holder.fireofftime.setText(item.getFlameOutTime());
		holder.fireontime.setText(item.getFireTime());
		
		holder.fireAdress.setText(item.getFireAddress());
		holder.enginOffAdress.setText(item.getFlameOutAddress());
		
		if(item.ifShowDetail)
		{
			holder.detailView.setVisibility(View.VISIBLE);
			holder.showFlagImg.setImageResource(R.drawable.indicator_close2);

		}
		else
		{
			holder.detailView.setVisibility(View.GONE);
			holder.showFlagImg.setImageResource(R.drawable.indicator_open);
		}
		
		// AbsoluteSizeSpan with an int takes pixels, so both sizes are truncated to whole pixels.
		// Each figure below is drawn large and its unit small: for the value text "6.3", "6.3L"
		// gets the large span over indices 0 to 3 and the small span over 3 to 4.
		float largeTextSize = CommonTool.dip2px(context, 22);
		float smallTextSize = CommonTool.dip2px(context, 11);
		String kmOil = item.getCKOilCast()+"";
		SpannableString oilPerHurSpan = new SpannableString(kmOil+"L");	
		oilPerHurSpan.setSpan(new AbsoluteSizeSpan((int)largeTextSize), 0, kmOil.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		oilPerHurSpan.setSpan(new AbsoluteSizeSpan((int)smallTextSize), kmOil.length(),oilPerHurSpan.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		holder.ckOilCastEdit.setText(oilPerHurSpan);

		// Only this figure goes through CommonTool.getPresionNumber before display; the per-trip
		// value above and the mileage below are shown as their plain string form.
		String oilValue = CommonTool.getPresionNumber(item.getOil())+"";
		SpannableString oilSpan = new SpannableString(oilValue+"L");	
		oilSpan.setSpan(new AbsoluteSizeSpan((int)largeTextSize), 0, oilValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		oilSpan.setSpan(new AbsoluteSizeSpan((int)smallTextSize), oilValue.length(), oilSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		holder.oilCast.setText(oilSpan);
		
		String currMile = item.getMile()+"";
		SpannableString currmilePresxSpan = new SpannableString(
				currMile+"KM");
		currmilePresxSpan.setSpan(new AbsoluteSizeSpan((int)largeTextSize), 0, currMile.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		currmilePresxSpan.setSpan(new AbsoluteSizeSpan((int)smallTextSize), currMile.length(), currmilePresxSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		holder.milageCastEdit.setText(currmilePresxSpan);

		holder.brakeCount.setText(item.getBrakeTime());
		
		convertView.setOnClickListener(contentClickLisnter);
		// A long press offers the mileage and oil correction of this trip.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(context).setTitle("油耗里程校准")
				.setMessage("是否校准该段行程的里程和油耗?").setNegativeButton("否", null)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is passed so that correctOil can take its context to start
						// the activity.
						correctOil((Dialog) dialog, item);
					}
				}).show();
				return true;
			}
		});
		
		return convertView;
	}

	class ItemContentClickLisnter implements View.OnClickListener {
		private CarUsageInfoDetail item;
		private ItemContentClickLisnter(CarUsageInfoDetail item) {
			this.item = item;
		}

		public void onClick(final View v) {
			
			// The action is chosen by the clicked view's id. The row itself opens the trip's
			// detail table.
			switch (v.getId()) {
		
			case R.id.delete_butn:
				delteRange(item.getId());
				break;
			case R.id.car_detail_butn:
				// Opens the route query for the span between ignition and engine-off time, passing
				// this activity's class name along.
				MobileMapActivity.startHistoryQuery(context, item.getFireTime(), item.getFlameOutTime(), context.getClass().getName());
				break;
			default:
				context.startActivity(new Intent(context, CarUserInfoDetailActivity.class).putExtra("id", item.getId()));
				break;
			}
		}

	}

	/**
	 * Only the positive button shows the progress bar and starts the request; the outcome reaches
	 * the activity through its handler.
	 */
	private void delteRange(final long itemId) {
		new AlertDialog.Builder(context).setTitle("提示")
		.setMessage("您是否要删除该段行程?")
		.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.setProgressBarVisible(true);
				// itemId+"" gives the same decimal text that DelThread later compares with
				// String.valueOf(getId()) to find the row.
				DelThread delThread = new DelThread(itemId+"");
				delThread.start();
			}
			
		}).create().show();
		
	}
	
	/**
	 * Hands the trip's reported mileage, oil and id to OilCorrectActivity under these extra keys.
	 */
	private void correctOil(Dialog view, CarUsageInfoDetail item) {
		Intent intent = new Intent(view.getContext(), OilCorrectActivity.class);
		intent.putExtra("EXTRA_REPORTED_MILLEGE", item.getMile());
		intent.putExtra("EXTRA_REPORTED_OIL", item.getOil());
		intent.putExtra("EXTRA_MILLEGE_ID", item.getId());
		view.getContext().startActivity(intent);
	}
}
