package com.galrizo.fourservice.view.pathbutton;

import java.util.ArrayList;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可展开菜单: a main button in the lower left corner that fans its items out on a quarter circle.
 * A tap on item i folds the menu and calls subMenuEvent(i).
 */
public class Specialmenu extends FrameLayout {

	private SpecialmenuCallBack callBack;
	private ArrayList<PathButtonView> items = new ArrayList<PathButtonView>();
	private boolean expanded;

	/**
	 * size is the side of the square menu in px. Both callers pass 0 as style; it is not used.
	 * Each item shows its model's name on its model's Rid drawable.
	 */
	public Specialmenu(Context context, int size, int style, ArrayList<SpecialmenuModel> models) {
		super(context);
		int buttonSize = size / 5;
		int radius = size - buttonSize;
		int n = models.size();
		for (int i = 0; i < n; i++) {
			final int index = i;
			SpecialmenuModel model = models.get(i);
			PathButtonView item = new PathButtonView(context);
			item.setBackgroundResource(model.Rid);
			item.setMyText(model.name);
			item.setVisibility(View.GONE);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setExpanded(false);
					if (callBack != null) {
						callBack.subMenuEvent(index);
					}
				}
			});
			double angle = n > 1 ? Math.PI / 2 * i / (n - 1) : 0;
			LayoutParams lp = new LayoutParams(buttonSize, buttonSize, Gravity.LEFT | Gravity.BOTTOM);
			lp.leftMargin = (int) (radius * Math.cos(angle));
			lp.bottomMargin = (int) (radius * Math.sin(angle));
			addView(item, lp);
			items.add(item);
		}
		PathButtonView mainButton = new PathButtonView(context);
		if (n > 0) {
			mainButton.setBackgroundResource(models.get(0).Rid);
		}
		mainButton.setMyText("菜单");
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
		addView(mainButton, new LayoutParams(buttonSize, buttonSize, Gravity.LEFT | Gravity.BOTTOM));
	}

	public void setspecialmenuCallBack(SpecialmenuCallBack callBack) {
		this.callBack = callBack;
	}

	private void setExpanded(boolean expanded) {
		this.expanded = expanded;
		for (PathButtonView item : items) {
			item.setVisibility(expanded ? View.VISIBLE : View.GONE);
		}
	}
}
