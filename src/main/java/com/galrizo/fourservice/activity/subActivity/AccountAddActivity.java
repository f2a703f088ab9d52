/*
 * Lets the user add one expense record by picking one of twelve categories in a grid and typing an
 * amount. Tapping a cell stores its index in currectPostion and redraws the grid. Submitting
 * validates the amount and builds a JSON body with the customer id, the fee text and the code at
 * that index in typeArr, then sends it through NetworkConnectThread with the session id. A float
 * pair of index and amount rides along as the request object, and loginResultArrive unpacks it. On
 * a zero flag, loginResultArrive adds the amount to this screen's per-category counters and to the
 * shared SysModel.totalFeeBean totals.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.NetworkConnectThread;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 页面：新增账单页 参数：无
 * 
 */
public class AccountAddActivity extends BaseActivity implements OnClickListener,
		IConnection {
	EditText accountEdt;
	GridView gridview;
	Button rightButn;
	/**
	 * Index of the selected category, used both as the grid position and as the index into
	 * typeArr; it starts at 0, so the first cell is preselected.
	 */
	int currectPostion = 0;
	BaseAdapter mAdapter;
	/**
	 * Category codes in grid order: entry i belongs to grid item i built in initSelectView, so
	 * reordering either one silently changes which code a category sends.
	 */
	private final String[] typeArr = { "001", "002", "003", "004", "005",
			"006", "007", "008", "009", "010", "011", "000" };

	/**
	 * Amounts added successfully per category while this screen lives; nothing here reloads or
	 * saves them, so each new screen starts at zero.
	 */
	private float typeValues[] = new float[12];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_add_layout);
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		rightButn = (Button) findViewById(R.id.title_progress_bar);
		rightButn.setOnClickListener(this);
		accountEdt = (EditText) findViewById(R.id.account_num_edt);
		gridview = (GridView) findViewById(R.id.account_add_grid_view);
		initSelectView();
	}

	/**
	 * 4s客服添加新增费用项
	 */
	private void initSelectView() {
		// The order of these twelve items is part of the data: position i pairs with typeArr[i]
		// and with case i of the totalFeeBean switch in loginResultArrive.
		ArrayList<ItemBean> adapterData = new ArrayList<ItemBean>();
		adapterData.add(new ItemBean(R.drawable.ic_1_oil, "加油"));
		adapterData.add(new ItemBean(R.drawable.ic_2_wash, "洗车"));
		adapterData.add(new ItemBean(R.drawable.ic_3_parking, "停车"));
		adapterData.add(new ItemBean(R.drawable.ic_4_maint, "保养"));
		adapterData.add(new ItemBean(R.drawable.ic_6_illgal, "违章"));
		adapterData.add(new ItemBean(R.drawable.ic_5_repair, "维修"));
		adapterData.add(new ItemBean(R.drawable.ic_7_, "车险"));
		adapterData.add(new ItemBean(R.drawable.ic_10_dec, "装饰"));
		adapterData.add(new ItemBean(R.drawable.ic_8_road, "过路"));
		adapterData.add(new ItemBean(R.drawable.ic_9_bank, "车贷"));
		adapterData.add(new ItemBean(R.drawable.ic_11_cuto, "用品"));
		adapterData.add(new ItemBean(R.drawable.ic_12_other, "其它"));

		mAdapter = new GridAdapter(adapterData);
		gridview.setAdapter(mAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 新增费用项监听事件
	 */
	public void uploadNewItem() {
		String url = getString(R.string.fsFeeRecordeURL);
		JSONObject obj = new JSONObject();
		// customerId is sent as a string; if reading the user throws, the method stops with a
		// toast before anything is sent.
		try {
			obj.put("customerId", SysModel.USERINFO.getUser().getCustomerId()
					+ "");
		} catch (Exception e1) {
			e1.printStackTrace();
			ToastManager.showToastInShort(AccountAddActivity.this, "发送失败,当前用户信息异常");
			return;
		}
		String valueString;
		// Blank input and values of 0 or below are rejected with their own toasts; non-numeric
		// text makes parseDouble throw, which lands in the generic failure toast. The fee is sent
		// as the trimmed text, so "12.50" goes out as "12.50".
		try {
			valueString = accountEdt.getText().toString().trim();
			if (TextUtils.isEmpty(valueString)) {
				ToastManager.showToastInShort(AccountAddActivity.this, "请先新增账单的数值");
				return;
			}
			if (Double.parseDouble(valueString) <= 0) {
				ToastManager.showToastInShort(AccountAddActivity.this, "账单的数值要大于0");
				return;
			}
			obj.put("fee", valueString);
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(AccountAddActivity.this, "新增账单失败");
			return;
		}

		try {
			obj.put("type", typeArr[currectPostion]);
		} catch (Exception e1) {
			e1.printStackTrace();
			ToastManager.showToastInShort(AccountAddActivity.this, "发送失败,当前用户信息异常");
			ProgressManager.closeProgress();
			return;
		}
		String content = obj.toString();

		NetworkConnectThread connectThd = new NetworkConnectThread(this);
		// Index and amount travel as floats, and loginResultArrive casts the first one back to
		// int, so index 11 returns as 11.0f and becomes 11 again.
		float requesetObj[] = { currectPostion, Float.parseFloat(valueString) };
		connectThd.setRequstObject(requesetObj);
		connectThd.onPreprocess(AccountAddActivity.this, -119);
		connectThd.execute(url, content, SysModel.USERINFO.getSessionId());
		// The progress dialog opened here is closed at the start of loginResultArrive.
		ProgressManager.showProgress(this, "正在新增账目");

	}

	@Override
	public void onClick(View v) {
		// The button with the title progress bar id acts as the submit button; the back button
		// just closes the screen.
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		case R.id.title_progress_bar:
			uploadNewItem();
			break;
		default:
			break;
		}
	}

	@Override
	public int loginResultArrive(String result, Object request) {
		// The request must be the two-element float array built in uploadNewItem; any other object
		// here fails the cast.
		float requesetObj[] = (float[]) request;
		int requstPosition = (int) requesetObj[0];
		float value = requesetObj[1];

		ProgressManager.closeProgress();
		boolean doSucc = true;
		// Success needs parseable JSON with flag equal to 0; {"flag":1}, a missing flag or
		// non-JSON text all count as failure.
		try {
			JSONObject jobj = new JSONObject(result);
			int flag = jobj.getInt("flag");
			if (flag != 0) {
				doSucc = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			doSucc = false;
		}
		if (doSucc) {

			CommonTool.showTips(AccountAddActivity.this, R.drawable.tips_success,
					R.string.add_success);
			// Clears the amount for the next entry and raises the cell's badge; adding 12.5 and
			// then 7.5 to the same category shows "+20.0".
			accountEdt.setText("");
			typeValues[requstPosition] += value;
			mAdapter.notifyDataSetChanged();
			// When totalFeeBean is null, only the local badge changes. Otherwise the amount is
			// added to the total, month and day figures and to the field for the category, whose
			// case numbers follow the grid order.
			if (SysModel.totalFeeBean != null) {
				SysModel.totalFeeBean.totalFee += value;
				SysModel.totalFeeBean.totalMonth += value;
				SysModel.totalFeeBean.totalDay += value;
				switch (requstPosition) {
				case 0:
					SysModel.totalFeeBean.oilFee += value;
					break;
				case 1:
					SysModel.totalFeeBean.washFee += value;
					break;
				case 2:
					SysModel.totalFeeBean.parkFee += value;
					break;
				case 3:
					SysModel.totalFeeBean.maintainFee += value;
					break;
				case 4:
					SysModel.totalFeeBean.illegalFee += value;
					break;
				case 5:
					SysModel.totalFeeBean.repairFee += value;
					break;
				case 6:
					SysModel.totalFeeBean.insuranceFee += value;
					break;
				case 7:
					SysModel.totalFeeBean.decorateFee += value;
					break;
				case 8:
					SysModel.totalFeeBean.crossFee += value;
					break;
				case 9:
					SysModel.totalFeeBean.loanFee += value;
					break;
				case 10:
					SysModel.totalFeeBean.applianceFee += value;
					break;
				case 11:
					SysModel.totalFeeBean.otherFee += value;
					break;
				default:
					break;
				}
			}

		} else {
			CommonTool.showTips(AccountAddActivity.this, R.drawable.tips_error,
					R.string.add_fail);
			// Failures log the raw server response as an analytics event.
			FlurryAgent.logEvent("新增账目失败 " + result);
		}
		return 0;
	}

	/**
	 * Draws the category cells from the item list and reads currectPostion and typeValues from the
	 * activity on every bind. getItem returns the position, not the bean.
	 */
	class GridAdapter extends BaseAdapter {
		ArrayList<ItemBean> adapterData;

		public GridAdapter(ArrayList<ItemBean> adapterData) {
			this.adapterData = adapterData;
		}

		@Override
		public int getCount() {
			return adapterData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so every part of the cell is set on each call; otherwise a
			// reused cell would keep another position's highlight or badge.
			if (convertView == null) {
				convertView = LayoutInflater.from(AccountAddActivity.this)
						.inflate(R.layout.account_add_gridview_item, null);
			}
			ItemBean itemBean = adapterData.get(position);
			View view1 = convertView.findViewById(R.id.item1);
			// The selected cell is painted orange and all others white.
			if (currectPostion == position) {
				view1.setBackgroundColor(Color.rgb(239, 163, 79));
			} else {
				view1.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			// A new listener is attached on each bind so the click reports this cell's position.
			view1.setOnClickListener(new ItemClickListener(position));
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.item_img1);
			imageView.setImageResource(itemBean.imgId);
			((TextView) convertView.findViewById(R.id.itme_title1))
					.setText(itemBean.itemTitle);
			TextView countTv = (TextView) convertView
					.findViewById(R.id.itme_count1);
			// The badge shows only for a positive total and is hidden otherwise, which also clears
			// a stale badge on a recycled cell.
			if (typeValues[position] > 0) {
				countTv.setText("+" + typeValues[position]);
				countTv.setVisibility(View.VISIBLE);
			}else{
				countTv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Moves the selection to the captured position and redraws the grid so the highlight follows.
	 */
	class ItemClickListener implements OnClickListener {

		private int currPostion;

		public ItemClickListener(int currPostion) {
			this.currPostion = currPostion;
		}

		@Override
		public void onClick(View v) {
			currectPostion = currPostion;
			mAdapter.notifyDataSetChanged();
		}

	}

	class ItemBean {
		int imgId;
		String itemTitle;

		public ItemBean(int imgId, String itemTitle) {
			super();
			this.imgId = imgId;
			this.itemTitle = itemTitle;
		}

	}

	/**
	 * The remaining IConnection callbacks do nothing on this screen and return 0.
	 */
	@Override
	public int commonConectResult(String s) {
		return 0;
	}

	@Override
	public int getCarHistroyResultArrive(String s, int position) {
		return 0;
	}

	@Override
	public void commonConectResult(String result, int connectionWhat) {

	}

	@Override
	public int thirdpartyConectResult(String s) {
		return 0;
	}

	@Override
	public int containFileUploadConectResult(String s) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String s) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String s, Car vehicle) {
		return 0;
	}

}
