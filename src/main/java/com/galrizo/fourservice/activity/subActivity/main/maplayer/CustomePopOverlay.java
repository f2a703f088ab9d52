/*
 * Wraps the library popup around a bubble view that is inflated once from a layout and holds a
 * text line and a button. setText fills the text and treats null as empty. showPopWindow shows
 * that same view at a point with a vertical offset, and the button hides the bubble.
 */
package com.galrizo.fourservice.activity.subActivity.main.maplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galrizo.fourservice.R;

/**
 * 用于处理一个气泡的点击弹出时间
 * 
 * 可以通用
 * 
 * 
 */
public class CustomePopOverlay extends PopupOverlay {

	private ImageButton popBtn;
	private TextView desc;
	View popView;
	private Context context;


	public CustomePopOverlay(Context context, MapView mapView,
			PopupClickListener listen) {
		super(mapView, listen);
		this.context = context;
		initPopView(this.context);
	}

	public void showPopWindow(GeoPoint pt, int yOffset) {
		// Every call reuses the one inflated view, so callers set the text first, as the car
		// location overlay does before showing it.
		super.showPopup(popView, pt, yOffset);
	}

	private void initPopView(Context ctx) {

		popView = LayoutInflater.from(ctx).inflate(R.layout.map_overlay_popup,
				null);
		desc = (TextView) popView.findViewById(R.id.map_bubbleText);
		popBtn = (ImageButton) popView.findViewById(R.id.map_bubbleButton);

		// 点击之后立即隐藏气泡窗
		popBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hidePop();
			}
		});
	}

	public void setText(String content) {
		if (content == null) {
			content = "";
		}
		desc.setText(content);
	}

}
