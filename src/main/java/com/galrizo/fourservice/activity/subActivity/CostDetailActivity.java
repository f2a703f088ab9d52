/*
 * Shows the list of fee records for one expense category, chosen by the intent extras the activity
 * is started with. onCreate hands the category, month and year to NetRequestTools, which reports
 * back through the IConnection callback tagged -117. That callback parses the JSON reply into
 * ResultBean items held in resultBeans. MyAdapter reads the same list object, so
 * notifyDataSetChanged redraws the rows after it is refilled. The other IConnection methods do
 * nothing and return 0.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.ToastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CostDetailActivity extends BaseActivity implements IConnection {

	/**
	 * Extra keys that callers put on the starting intent; onCreate reads all four with the same
	 * constants.
	 */
	public static String FEE_TYPE = "feeType";
	public static String QUERY_MONTH = "queryMonth";
	public static String QUERY_YEAR = "queryYear";
	public static String POSTION = "position";

	ListView list;
	MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost_detail_layout);
		Intent intent = getIntent();
		String feeType = intent.getStringExtra(FEE_TYPE);
		String queryMonth = intent.getStringExtra(QUERY_MONTH);
		String queryYear = intent.getStringExtra(QUERY_YEAR);
		// The missing-extra default is 0, which makes the title use the first entry of
		// typeNameArr.
		position = intent.getIntExtra(POSTION, 0);

		// The request is sent before initContentView, which is where mAdapter is created; the -117
		// callback later calls notifyDataSetChanged on that adapter.
		queryFeeDetail(feeType, queryMonth, queryYear, position);
		initContentView();
		setDownloadState(true);
	}

	private final String[] typeArr = {"001", "002", "003", "004", "006",
			"005", "007", "009", "010", "008", "011", "000"};

	/**
	 * Indexed by position for the title only, so position must lie in 0..11 or the title lookup
	 * throws.
	 */
	private final String[] typeNameArr = {"加油", "洗车", "停车", "保养", "维修",
			"违章", "车险", "过路", "车贷", "装饰", "用品", "其它"};
	int position;

	private void initContentView() {
		findViewById(R.id.title_back_butn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CostDetailActivity.this.finish();
					}
				});
		findViewById(R.id.title_progress_bar).setVisibility(View.GONE);

		((TextView) findViewById(R.id.title_center_tv))
				.setText(typeNameArr[position] + "账目明细");
		list = (ListView) findViewById(R.id.cost_detail_list);
		// The adapter keeps a reference to resultBeans, not a copy, so later clear() and add()
		// calls on that list show up after a notify.
		mAdapter = new MyAdapter(resultBeans);
		list.setAdapter(mAdapter);

	}

	public void setDownloadState(boolean downLoading) {
		findViewById(R.id.title_progress_bar).setVisibility(
				downLoading ? View.VISIBLE : View.GONE);
	}

	public void queryFeeDetail(String feeType, String queryMonth,
			String queryYear, int position) {
		// The customer id is turned into a String by concatenating it with an empty string. The
		// tag -117 comes back as connectType, which selects the matching case in
		// commonConectResult.
		NetRequestTools.queryFeeDetail(SysModel.USERINFO.getUser()
				.getCustomerId()
				+ "", feeType, queryMonth, queryYear, null, null,
				-117, this, this, true);
		setDownloadState(true);
	}

	@Override
	public int loginResultArrive(String result, Object request) {
		return 0;
	}

	@Override
	public int commonConectResult(String result) {
		return 0;
	}

	/**
	 * Filled only by the -117 branch of commonConectResult and read by MyAdapter.
	 */
	ArrayList<ResultBean> resultBeans = new ArrayList<ResultBean>();

	@Override
	public void commonConectResult(String result, int connectType) {
		// Any other connectType is ignored without a message.
		switch (connectType) {
		case -117:
			System.out.println(result);
			setDownloadState(false);
			JSONObject jso = null;
			try {
				jso = new JSONObject(result);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			// If parsing failed, jso is null and getInt throws; the catch below reports it and the
			// list stays as it was.
			try {
				// A non-zero flag shows an error toast and leaves the current rows as they are.
				if (jso.getInt("flag") != 0) {
					ToastManager.showToastInShort(this, "网络异常");
				} else {
					JSONArray dataArr = jso.getJSONArray("data");

					// Cleared before refilling, so each successful reply replaces the rows instead
					// of adding to them. A missing "fee" or "stamp" key throws partway through and
					// leaves only the rows parsed so far.
					resultBeans.clear();
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject jsoData = dataArr.getJSONObject(i);
						ResultBean resultBean = new ResultBean();
						resultBean.fee = jsoData.getString("fee");
						resultBean.timeStamp = jsoData
								.getString("stamp");
						resultBeans.add(resultBean);
					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastManager.showToastInShort(this, "网络异常");
				// The adapter is still notified, so the list redraws whatever rows are left after
				// an error partway through.
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public int thirdpartyConectResult(String result) {
		return 0;
	}

	@Override
	public int containFileUploadConectResult(String result) {
		return 0;
	}

	class MyAdapter extends BaseAdapter {
		ArrayList<ResultBean> resultBeans;

		public MyAdapter(ArrayList<ResultBean> resultBeans) {
			this.resultBeans = resultBeans;
		}

		@Override
		public int getCount() {
			return resultBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return resultBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the ListView supplies one and inflates a new row only
			// otherwise.
			if (null == convertView) {
				convertView = LayoutInflater.from(CostDetailActivity.this)
						.inflate(R.layout.cost_detail_list_item, null);

			}
			ResultBean resultBean = resultBeans.get(position);
			TextView valueTxt = (TextView) convertView
					.findViewById(R.id.cost_value);
			TextView timeTxt = (TextView) convertView
					.findViewById(R.id.cost_time);
			// The raw fee string is shown with the currency suffix added; for example, a fee of
			// "50" shows as "50元".
			valueTxt.setText(resultBean.fee + "元");
			timeTxt.setText(resultBean.timeStamp);
			return convertView;
		}

	}

	/**
	 * Holds the fee and stamp values as the server sent them, with no parsing.
	 */
	class ResultBean {
		String fee;
		String timeStamp;
	}

	@Override
	public int getCarHistroyResultArrive(String result, int position) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String result) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String result, Car vehicle) {
		return 0;
	}

}
