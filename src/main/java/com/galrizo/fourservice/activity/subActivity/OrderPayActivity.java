/*
 * Shows the pay screen for a coupon order. onCreate reads the order bean and an image address
 * prefix from the launching Intent, fills the car header from the shared user info in SysModel,
 * lists the order's items through the inner adapter and offers a one-entry payment spinner.
 * Pressing buy forwards the same order bean to AlipayChargeActivity. Of the connection callbacks,
 * only loginResultArrive does any work: it adds an uploaded amount to the shared fee totals held
 * in SysModel.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.CouponBean;
import com.galrizo.fourservice.bean.CouponTradeDetailBean;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.ImageUtil;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 订单支付页面
 * */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener, IConnection {
	
	/**
	 * Order passed in under the "CouponTradeDetailBean" extra; its item list and fee total fill
	 * the list and price label, and it is forwarded unchanged when buying.
	 */
	CouponTradeDetailBean detailBean;
	ListView orderList;
	TextView carModelTv;
	TextView carInfoTv;
	ImageView carImg;
	TextView payCount;
	Spinner payMethdoSpinner;
	View buyButn;
	
	/**
	 * Put in front of each item's image name to form the thumbnail address; when it is empty, item
	 * images are not loaded.
	 */
	String prefix;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_pay_layout);
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		findViewById(R.id.title_progress_bar).setVisibility(View.GONE);
		
		Intent intent = getIntent();
		prefix = intent.getStringExtra("prefix");
		detailBean = (CouponTradeDetailBean) intent.getSerializableExtra("CouponTradeDetailBean");
		carModelTv = (TextView) findViewById(R.id.coupon_car_model_tv);
		carInfoTv = (TextView) findViewById(R.id.coupon_carinfo);
		
		// Brand, type and image come from the vehicle in SysModel.USERINFO, not from the order, so
		// that vehicle must be set before this screen opens.
		carModelTv.setText(SysModel.USERINFO.getVehicle().getCarBrandName());
		carInfoTv.setText(SysModel.USERINFO.getVehicle().getCarTypeName());
		
		orderList = (ListView) findViewById(R.id.order_item_list);
		ListAdapter mAdapter = new ListAdapter(detailBean);
		orderList.setAdapter(mAdapter);
		
		payCount = (TextView) findViewById(R.id.coupon_pay_count);
		// feeCount is shown as is after the yuan sign, with no formatting; a feeCount of 120 shows
		// as ￥120.
		payCount.setText("￥"+detailBean.feeCount);
		carImg = (ImageView) findViewById(R.id.car_imgview);
		ImageUtil.setThumbnailView(SysModel.USERINFO.getVehicle().getModelImage(), (ImageView)carImg, this, null, false);
		buyButn = findViewById(R.id.coupon_buy_butn);
		buyButn.setOnClickListener(this);
		
		payMethdoSpinner = (Spinner) findViewById(R.id.coupon_pay_spinner);
		ArrayAdapter<String> adapter =  
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getData());  
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);  
		payMethdoSpinner.setAdapter(adapter);	
		
	}
	
	/**
	 * With a single entry the spinner's selection is that label, and onClick chooses the payment
	 * screen by comparing against this same string.
	 */
	private List<String> getData() {  
        List<String> dataList = new ArrayList<String>();  
        dataList.add("支付宝");  
     
        return dataList;  
    }
	
	
	/**
	 * Binds each CouponBean in the order's commoiditys list to one order_pay_list_item row showing
	 * name, count and first image.
	 */
	class ListAdapter extends BaseAdapter{

		private CouponTradeDetailBean detailBean;
		
		private ListAdapter(CouponTradeDetailBean detailBean){
			this.detailBean = detailBean;
		}
		@Override
		public int getCount() {
			return detailBean.commoiditys.size();
		}

		@Override
		public Object getItem(int position) {
			return detailBean.commoiditys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(OrderPayActivity.this).inflate(R.layout.order_pay_list_item, null);
			}
			CouponBean commoidityBean = detailBean.commoiditys.get(position);
			
			TextView couponNameTv = (TextView) convertView.findViewById(R.id.coupon_name_tv);
			TextView couponCountTv = (TextView) convertView.findViewById(R.id.coupon_count_tv);
			couponNameTv.setText(commoidityBean.serviceName);
			// Html.fromHtml lets the count be drawn in red inside the surrounding text; a
			// serviceNum of 3 shows the 3 highlighted.
			couponCountTv.setText(Html.fromHtml("共<font color=\"red\">"+commoidityBean.serviceNum+"</font>件"));
			ImageView couponImg = (ImageView) convertView.findViewById(R.id.coupon_img);
			
			// serviceImg may hold several comma-separated names; only the first is loaded, so
			// "a,b" with prefix "p/" loads "p/a".
			if(!TextUtils.isEmpty(commoidityBean.serviceImg) 
					&& !TextUtils.isEmpty(prefix)){
			ImageUtil.setThumbnailView(prefix+commoidityBean.serviceImg.split(",")[0], couponImg, OrderPayActivity.this, null, false);
			}
			return convertView;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		case R.id.coupon_buy_butn:
			if(detailBean == null){
				ToastManager.showToastInShort(this, "很抱歉，未获取到订单信息，不能付款");
				return;
			}
			
			// Matched by label text; a selection that does not match only shows a toast and opens
			// nothing.
			if(payMethdoSpinner.getSelectedItem().equals("支付宝")){
				Intent intent = new Intent(OrderPayActivity.this, AlipayChargeActivity.class);
				intent.putExtra("CouponTradeDetailBean", detailBean);
				startActivity(intent);
			}else{
				ToastManager.showToastInShort(this, "去付款界面");
			}
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * Only loginResultArrive handles a result in this class; the other callbacks return at once.
	 */
	@Override
	public void commonConectResult(String result, int connectType) {
		
	}
	@Override
	public int thirdpartyConectResult(String result) {
		return 0;
	}
	
	@Override
	public int commonConectResult(String result) {
		return 0;
	}

	/**
	 * request is a float array: index 0 is the fee category position, index 1 the amount uploaded.
	 * The progress dialog closes before parsing, so it goes away on both outcomes. Success needs
	 * valid JSON with flag 0; a parse error or any other flag takes the failure path, which shows
	 * an error tip and logs an analytics event carrying the raw result.
	 */
	@Override
	public int loginResultArrive(String result,Object request) {
		float[] requesetObj = (float[]) request;
		int requstPosition = (int) requesetObj[0];
		float value = (float) requesetObj[1];// 记录上传的数值
		ProgressManager.closeProgress();
		boolean doSucc = true;
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("flag") != 0){
				doSucc = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			doSucc = false;
		}
		if(doSucc){
			CommonTool.showTips(this, R.drawable.tips_success, R.string.add_success);
			// Totals change only when SysModel.totalFeeBean is loaded. The amount goes into the
			// overall, month and day totals, then into the one category field picked by position 0
			// to 11; any other position updates only the three totals. For {2, 15.5}, 15.5 is
			// added to each total and to parkFee.
			if(SysModel.totalFeeBean != null){ //累计记录
				SysModel.totalFeeBean.totalFee += value;
				SysModel.totalFeeBean.totalMonth += value;
				SysModel.totalFeeBean.totalDay += value;
			switch (requstPosition){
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
			}
			}
		}else{
			CommonTool.showTips(this, R.drawable.tips_error, R.string.add_fail);
			FlurryAgent.logEvent("新增账目失败 " + result);
		}
		
		return 0;
	}

	@Override
	public int getCarHistroyResultArrive(String result, int posiType) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String result) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String result, Car infoCar) {
		return 0;
	}

	@Override
	public int containFileUploadConectResult(String result) {
		return 0;
	}

}
