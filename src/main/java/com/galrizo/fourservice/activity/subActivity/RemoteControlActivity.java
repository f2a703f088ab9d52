/*
 * Lists remote car commands, each item carrying an icon, a name and a command number. Tapping the
 * oil-close item offers a call to the department's maintenance number. Any other item opens a
 * service password dialog, but only after the terminal type query has returned and
 * SysModel.isTG50S is true. Confirming the dialog saves the item's command number and sends a
 * password check. Responses reach commonConectResult by connect type: 25 sets the terminal flag,
 * 26 sends the saved command when the password is valid, and 27 parses the command result. The
 * fields commandNum and isQuerying, together with SysModel.isTG50S, carry state between these
 * steps.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.PromptUtil;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.util.ArrayList;

public class RemoteControlActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IConnection{
	/**
	 * Set when a password dialog is confirmed and read by the type 26 handler. It always holds the
	 * number of the item confirmed most recently.
	 */
	private String commandNum; // 发送的指令编号
	/**
	 * True from when the terminal type query is sent until its type 25 result arrives. While it is
	 * true, password dialogs are refused.
	 */
	private boolean isQuerying = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvt_remote_control_layout);
		initContents();
		if(!SysModel.isTG50S){
			// The query runs only when the flag is not already true. A return of -1 means it was
			// not sent, so isQuerying stays false and later item taps are refused by the terminal
			// check instead.
			int queryUnitType = NetRequestTools.queryUnitType(this, this, false);
			if(queryUnitType == -1){
				ToastManager.showToastInLong(this, "很抱歉，程序数据出错，暂不能使用该功能，"
						+ "您可尝试重新登录程序");
			}else{
				setProgressBarVisibiliy(View.VISIBLE);
				isQuerying = true;
			}
		}
	}
	
	private void setProgressBarVisibiliy(int visibility){
		findViewById(R.id.title_progress_bar).setVisibility(visibility);
	}
	
	public void initContents(){
		View backButn = findViewById(R.id.title_back_butn);
		backButn.setOnClickListener(this);
		TextView summView = (TextView)findViewById(R.id.title_center_tv);
		summView.setText("遥控");
		findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
		// Item order comes from initRsultListBean.
		ListView resultList = (ListView)findViewById(R.id.check_result_item_list);
		// 初始化遥控项目ListView的数据
		 ArrayList<RemoteListItemBean> initRsultListBean = initRsultListBean();
		 RemoteListAdapter resultAdapter = new RemoteListAdapter(initRsultListBean,
				 this);
		 resultList.setAdapter(resultAdapter);
		 resultList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RemoteListAdapter resultAdapter = (RemoteListAdapter)parent.getAdapter();
		RemoteListItemBean itemBean = resultAdapter.getItem(position);
		// Dispatches on the item's icon resource id, not on its position. The oil-close item leads
		// to a phone call instead of a remote command.
		switch (itemBean.imgRsource) {
		case R.drawable.remote_lock:
			showPwdDialog(itemBean);
			break;
		
		case R.drawable.remote_oil_close:
			// Dashes are removed before dialing, so "12-34" becomes "1234".
			String tel = SysModel.USERINFO.getDepart().getMaintainTel().replace("-", "");
			showTelephoneConfirmDialog(tel);
			break;
		
		case R.drawable.remote_oil_open:
			showPwdDialog(itemBean);
			break;
			
		case R.drawable.remote_seek:
			showPwdDialog(itemBean);
			break;
			
		case R.drawable.remote_unlock:
			showPwdDialog(itemBean);
			break;
			
		case R.drawable.remote_watch:
			showPwdDialog(itemBean);
			break;
		default:
			break;
		}
	}
	
	public void showTelephoneConfirmDialog(final String telNumber) {
		String message = "为保证您的行车安全，需致电客户服务中心协助操作！";
		final Dialog dialog = new Dialog(this,R.style.callDialogStyle);
		// An application window attached to this activity, so no extra permission is needed.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		View v = View.inflate(this, R.layout.common_alert_dialog, null);
		dialog.setContentView(v);
		Button b = (Button) v.findViewById(R.id.positiveButton);
		b.setText("立即拨打");
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dial runs 500 ms after the dialog is dismissed, on a Handler created on the
				// thread handling the click.
				Handler obselerHandler = new Handler();
				obselerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						String tel = telNumber;
						CommonTool.doDialAction(RemoteControlActivity.this, tel);
					}
				}, 500);
			}
		});
		b = (Button) v.findViewById(R.id.cancelButton);
		b.setText("取消");
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView describeTextView = (TextView) v.findViewById(R.id.describe);
		describeTextView.setText(message);
		// Tapping outside dismisses the dialog, the same as Cancel.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


	private void showPwdDialog(final RemoteListItemBean itemBean){
		// The in-progress check comes first, so during the query the user sees a retry hint rather
		// than the unsupported-terminal message.
		if(isQuerying){
			ToastManager.showToastInShort(this, "正在查询终端类型，请稍后重试");
			return;
		}
		if(!SysModel.isTG50S){
			ToastManager.showToastInLong(this, "很抱歉您的终端型号不支持遥控功能，"
					+ "不能继续操作");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_pwd_input_layout, null);
		View negBtnView = contentView.findViewById(R.id.butn_negtive);
		View posiButn = contentView.findViewById(R.id.butn_postive);
		// Only this field is read on confirm; focus is requested so typing starts in it.
		EditText foucusEdt = (EditText)contentView.findViewById(R.id.pwd_0);
		foucusEdt.requestFocus();
		builder.setView(contentView);
		AlertDialog alertDialog = builder.create();
		// 为“取消”和“确定”按钮设置监听器
		View.OnClickListener disLisetener = new DialogClikListener(1,
				alertDialog, itemBean, null);
		View.OnClickListener posListener = new DialogClikListener(0, alertDialog,
				itemBean, foucusEdt);
		negBtnView.setOnClickListener(disLisetener);
		posiButn.setOnClickListener(posListener);
		alertDialog.show();
	}
	
	/**
	 * The type chosen at construction selects the behaviour: 0 validates and sends, 1 cancels.
	 */
	private class DialogClikListener implements View.OnClickListener {
		private AlertDialog alertDialog;
		
		private RemoteListItemBean itemBean;
		int type;
		private EditText editText;

		public DialogClikListener(int type, AlertDialog alertDialog,
				RemoteListItemBean itemBean, EditText editText) {
			this.type = type;
			this.alertDialog = alertDialog;
			this.itemBean = itemBean;
			this.editText = editText;
		}

		@Override
		public void onClick(View v) {
			switch (type) {
			case 0:
				// Trimmed before the empty check, so input made only of spaces is rejected and the
				// dialog stays open.
				String servicePwd = editText.getText().toString().trim();
				if (TextUtils.isEmpty(servicePwd)) {
					ToastManager.showToastInShort(v.getContext(), "请输入有效的服务密码"); 
					return;
				}
				// Saved before the request goes out, so the type 26 handler sends this item's
				// command.
				commandNum = itemBean.commandNum;
				alertDialog.dismiss();
				NetRequestTools.validServicePwd(RemoteControlActivity.this, RemoteControlActivity.this, true,
						servicePwd);
				break;
			case 1:
				alertDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Clears its field whenever that field gains focus, so returning to a box replaces its old
	 * value instead of appending to it.
	 */
	private class FocusChangeListener implements View.OnFocusChangeListener{
		private EditText editText;
		private FocusChangeListener(EditText editText){
			this.editText = editText;
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				editText.setText("");
			}
		}
		
	}
	
	/**
	 * Moves focus forward through an ordered list of input boxes once a box gets text, and from
	 * the last box on to the confirm button.
	 */
	private class EdtChangeListener implements TextWatcher{
		private ArrayList<EditText> editTexts;
		private EditText editText;
		private View posiButn;
		
		private EdtChangeListener(ArrayList<EditText> editTexts, EditText editText, View posiButn) {
			this.editTexts = editTexts;
			this.editText = editText;
			this.posiButn = posiButn;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing a box leaves focus where it is.
			if(TextUtils.isEmpty(s))
				return;
			int currIndex = editTexts.indexOf(editText);
			// With four boxes, text in index 2 gives 3 <= 3, so box 3 takes focus if it is empty.
			// Text in index 3 gives 4 <= 3, which is false, so the button takes focus.
			if(currIndex + 1 <= editTexts.size() - 1){
				EditText editText2 = editTexts.get(currIndex + 1);
				// 如果下一个输入框没有内容就让其获得焦点
				if(TextUtils.isEmpty(editText2.getText())){
					editText2.requestFocus();
				}
			}else{
				posiButn.requestFocus();
			}
		}
		
	}
	
	/**
	 * Builds the four list items. Each command number string is what sendCommandRequeset later
	 * sends for that item.
	 */
	private ArrayList<RemoteListItemBean> initRsultListBean(){
		ArrayList<RemoteListItemBean> beans = new ArrayList<RemoteListItemBean>();
		RemoteListItemBean bean = new RemoteListItemBean();
		bean.imgRsource = R.drawable.remote_seek;
		bean.itemName = "远程寻车";
		bean.commandNum = "56"; // 寻车代码
		beans.add(bean);
		RemoteListItemBean bean1 = new RemoteListItemBean();
		bean1.imgRsource = R.drawable.remote_lock;
		bean1.itemName = "关闭中控锁";
		bean1.commandNum = "59";// 设防代码
		beans.add(bean1);
		RemoteListItemBean bean2 = new RemoteListItemBean();
		bean2.imgRsource = R.drawable.remote_unlock;
		bean2.commandNum = "60";// 解防代码
		bean2.itemName = "打开中控锁";
		beans.add(bean2);
		RemoteListItemBean bean3 = new RemoteListItemBean();
		bean3.imgRsource = R.drawable.remote_oil_close;
		bean3.commandNum = "57";// 电锁代码
		bean3.itemName = "关闭油路";
		beans.add(bean3);
		return  beans;
	}
	
	class RemoteListAdapter extends BaseAdapter{
		private ArrayList<RemoteListItemBean> beans;
		private Context context;
		

		private RemoteListAdapter(
				ArrayList<RemoteListItemBean> beans, Context context) {
			this.beans = beans;
			this.context = context;
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public RemoteListItemBean getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so every view in the row is set here, including
			// the divider.
			View view = LayoutInflater.from(context).inflate(
					 R.layout.exam_result_item_layout, null);
			// 如果是最后一条的话，底边分隔线不可见
			if(position == getCount() - 1){
				view.findViewById(R.id.item_bottom_line).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.item_bottom_line).setVisibility(View.VISIBLE);
			}
			TextView itemNameTv = (TextView)view.findViewById(R.id.item_name_tv);
			TextView itemValueTv = (TextView)view.findViewById(R.id.item_value_tv);
			ImageView itemImg = (ImageView)view.findViewById(R.id.item_img);
			RemoteListItemBean itemBean = getItem(position);
			itemImg.setImageResource(itemBean.imgRsource);
			itemNameTv.setText(itemBean.itemName);
			itemValueTv.setTextColor(Color.parseColor("#CBCBCB"));
			itemValueTv.setText(">");
			// 加粗
			itemValueTv.getPaint().setFakeBoldText(true); 
			view.setBackgroundResource(R.drawable.bg_white_or_blue_press_selector);
			return view;
		}
		
	}
	
	// 代表listview中每一条的实体bean
	private class RemoteListItemBean{
		String commandNum;
		int imgRsource; // 图片资源表示
		String itemName; // 名称
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public int loginResultArrive(String result, Object request) {
		return 0;
	}

	@Override
	public int commonConectResult(String result) {
		return 0;
	}

	@Override
	public void commonConectResult(String result, int connectType) {
		// Connect types 25, 26 and 27 match the unit type query, the service password check and
		// the command request; all other types are ignored.
		switch (connectType) {
		case 25:
			isQuerying = false;
			setProgressBarVisibiliy(View.GONE);
			// The result is kept in the static SysModel flag, so once it is true a later onCreate
			// skips the query.
			SysModel.isTG50S = NetRequestTools.parsrUnitTypeRequest(
					result, this);
			if(!SysModel.isTG50S){
				ToastManager.showToastInLong(this, "很抱歉，您的终端不支持遥控功能，"
						+ "您目前不能继续进行操作"); 
			}
			break;
		
		case 26:
			ProgressManager.closeProgress();
			// -1 means the check failed and 0 means the password is valid. Any other value is
			// shown as the prompt text for that flag.
			int validServicePwd = NetRequestTools.parseValidServicePwd(result, this);
			if(validServicePwd == -1){
				ToastManager.showToastInShort(this, "验证服务密码失败，您可以重新尝试");
			} else if(validServicePwd == 0){
				try {
					// 远程设备数据类型
					String unitType = SysModel.USERINFO.getVehicle().getCarTypeName();
					NetRequestTools.sendCommandRequeset(this, this, true, commandNum, unitType, null);
				} catch (Exception e) {
					e.printStackTrace();
					ToastManager.showToastInLong(this, "验证服务密码失败");
				}
			} else{
				ToastManager.showToastInLong(this, PromptUtil.promptFlag(validServicePwd));
			}
			break;
			
		case 27:
			ProgressManager.closeProgress();
			NetRequestTools.parseCommanRequest(result, this);
			break;
			
		default:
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

	@Override
	public int getCarHistroyResultArrive(String result, int sourceType) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String result) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String result, Car vehicleIn) {
		return 0;
	}
	
	
}
