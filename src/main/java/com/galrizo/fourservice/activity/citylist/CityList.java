package com.galrizo.fourservice.activity.citylist;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.db.CityNameDBHelper;

import java.util.ArrayList;

/**
 * 城市选择: lists the cities of the bundled city table (every row that belongs to another one).
 * The chosen city becomes SysModel.currentSelectCity, which EnergyConsuptionActivity shows and
 * the oil pages look the province up from when it resumes.
 */
public class CityList extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ArrayList<String> cityNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list_layout);
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_center_tv)).setText("选择城市");

		CityNameDBHelper helper = new CityNameDBHelper(this);
		Cursor cursor = helper.getDateBase().rawQuery(
				"SELECT sName FROM tCity WHERE sBelongCode != 0 ORDER BY iCityId", null);
		while (cursor.moveToNext()) {
			cityNames.add(cursor.getString(0));
		}
		cursor.close();
		helper.closeDatabase();

		ListView cityListView = (ListView) findViewById(R.id.city_listview);
		cityListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cityNames));
		cityListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SysModel.currentSelectCity = cityNames.get(position);
		finish();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
