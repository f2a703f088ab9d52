/*
 * Shows an Alipay payment page for a coupon order inside a WebView, then swaps it for a result
 * panel. onCreate reads the CouponTradeDetailBean extra, sets up the WebView and the result views,
 * and posts the encrypted systemId and orderId JSON to the payment URL. The WebViewClient watches
 * for custom-scheme redirects. One marks success, shows the result at once, and starts a
 * background query whose answer reaches the UI thread through an inner Handler and overwrites
 * paySucceed; the other marks failure. The paySucceed field is shared by the result panel, the
 * options menu and the intent sent back to CouponActivity.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.Connect;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.CouponTradeDetailBean;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.CipherTool;
import com.galrizo.fourservice.view.ToastManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayChargeActivity extends BaseActivity implements OnClickListener,IConnection {

	WebView alipayWebView;
	View loadingBar;
	View webContentView;
	
	View payResultView;
	View payResultBackButn;
	View payResultProgbar;
	View payRightButn;
	View successView;
	View failView;
	
	TextView  resultTitleTv;
	
	CouponTradeDetailBean detailBean;
	/**
	 * Fixed identifier sent with both requests this screen makes: the payment post and the result
	 * query.
	 */
	String systemId = "CSZS0001";
	/**
	 * Set by the URL redirects and by the server query, then read by the result panel and passed
	 * to CouponActivity as payedResult. It starts false, so any exit before a redirect counts as
	 * unpaid.
	 */
	private boolean paySucceed = false;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipaycharge);
		loadingBar = findViewById(R.id.title_loading_probar);
		webContentView =findViewById(R.id.payView);
		webContentView.setVisibility(View.VISIBLE);
		alipayWebView = (WebView) findViewById(R.id.charge_web_view);
		Intent intent = getIntent();
		// detailBean must be present, because loadPayWeb and queryPayResult both read its orderId.
		detailBean = (CouponTradeDetailBean) intent.getSerializableExtra("CouponTradeDetailBean");
		
		WebSettings webSettings =  alipayWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);//启用js
		webSettings.setSavePassword(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
		
		alipayWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Both 0 and 100 hide the bar: progress 45 shows it, and reaching 100 hides it
				// when loading completes.
				if (newProgress != 100 && newProgress!=0) {
					loadingBar.setVisibility(View.VISIBLE);
				}else {
					loadingBar.setVisibility(View.GONE);
				}
			}
		});
		alipayWebView.setWebViewClient(new WebViewClient(){
			// Built while onCreate runs, so its messages are handled on the UI thread. That is how
			// queryThread changes views: what 0 carries the Boolean result, while 1 and 2 show or
			// hide the loading bar.
			private Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						paySucceed = (Boolean)msg.obj;
						showResultView();
						break;
					case 1:
						loadingBar.setVisibility(View.VISIBLE);
						break;
					case 2:
						loadingBar.setVisibility(View.GONE);
						break;

					}
				}
			};
								
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Success redirect: the panel appears at once as succeeded, and queryPayResult may
				// later switch it to failure when the server answers.
				if (url.startsWith("hnsgdh://backhome")) {
					paySucceed = true;
					showResultView();
					queryPayResult();
				}else {
					// The merchant URL marks failure and is not loaded; any other URL is.
					if (url.startsWith("hnsgdh://merchant")) {
						paySucceed = false;
						showResultView();
					}else {
						view.loadUrl(url);
					}
				}
				// Returning true for every URL means the WebView never navigates on its own; only
				// the loadUrl call above moves it to a new page.
				return true;
			}
			private void queryPayResult() {
				// The network call runs off the UI thread, and its outcome goes through mHandler
				// instead of touching views here.
				Thread queryThread = new Thread(){
					@Override
					public void run() {
						super.run();
						String url = getString(R.string.fsAlipayResult);
						JSONObject jso = new JSONObject();
						try {
							jso.put("systemId", systemId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							jso.put("orderId", detailBean.orderId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The request carries the session id of the logged-in user held in
						// SysModel.USERINFO.
						String result = Connect.getFromCipherConnectionSession(url, jso.toString(), SysModel.USERINFO.getSessionId());
						// flag stays false if the reply can't be parsed or has no success field,
						// so such a reply is shown as a failed payment.
						boolean flag = false;
						try {
							flag = new JSONObject(result).getBoolean("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						final Message message = mHandler.obtainMessage();
						message.what = 0;
						message.obj = flag;
						mHandler.sendMessage(message);
					}
				};
				queryThread.start();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// Shown for every resource fetched and hidden again by onPageFinished or by the
				// progress callback.
				loadingBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadingBar.setVisibility(View.GONE);
				ToastManager.showToastInShort(AlipayChargeActivity.this, "很抱歉,页面加载失败");
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingBar.setVisibility(View.GONE);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingBar.setVisibility(View.GONE);
			}
		});
		initPayResultView();
		loadPayWeb();
	}

	private void loadPayWeb() {
		String postUrl = getString(R.string.fsAlipay);
		// postDate stays null if CipherTool throws while encrypting the JSON.
		String postDate =null;
		JSONObject jso = new JSONObject();
		try {
			jso.put("systemId", systemId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jso.put("orderId", detailBean.orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			postDate = CipherTool.getCipherString(jso.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The encrypted JSON, as UTF-8 bytes, is the POST body of the page request.
		alipayWebView.postUrl(postUrl, EncodingUtils.getBytes(postDate, "utf-8"));
	}

	private void initPayResultView() {
		payResultView = findViewById(R.id.pay_result_view);
		payResultBackButn = findViewById(R.id.title_back_butn);
		payResultBackButn.setOnClickListener(this);
		payResultProgbar = findViewById(R.id.title_progress_bar);
		payRightButn = findViewById(R.id.title_progress_bar);
		payRightButn.setVisibility(View.GONE);
		
		successView = findViewById(R.id.pay_success_view);
		failView = findViewById(R.id.pay_fail_view);
		resultTitleTv = (TextView) findViewById(R.id.title_center_tv);
		resultTitleTv.setText("提示");
		
		// The panel starts hidden; showResultView later hides the web content and reveals this
		// panel.
		payResultView.setVisibility(View.GONE);
	}
	
	public void showResultContent(boolean succeed) {
		if (succeed) {
			successView.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);
		}else {
			successView.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		}
	}
	//显示结果界面
	public void showResultView() {
		webContentView.setVisibility(View.GONE);
		payResultView.setVisibility(View.VISIBLE);
		showResultContent(paySucceed);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		payResultView.setAnimation(animation);
		animation.start();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current when the activity is reused, although detailBean is read only in
		// onCreate.
		setIntent(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			intent2Main();
			break;

		default:
			break;
		}
	}
	/**
	 * Returns to CouponActivity with the outcome under payedResult, then clears the WebView cache
	 * and history and closes this page.
	 */
	public void intent2Main() {
		Intent intent = new Intent(this,CouponActivity.class);
		intent.putExtra("payedResult", paySucceed);
		startActivity(intent);
		finishCurrentPage();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "退出充值界面");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			//返回上级界面
			if (paySucceed) {
				intent2Main();
			}
			finishCurrentPage();
			
			break;
		}
		return true;
	}
	
	public void finishCurrentPage(){
		alipayWebView.clearCache(true);
		alipayWebView.clearHistory();
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first steps through the WebView history. Only at the first page does a dialog
			// ask whether to leave.
			if (alipayWebView.canGoBack()) {
				alipayWebView.goBack();
			}else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提醒");
				builder.setMessage("您要退出当前付款界面吗");
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishCurrentPage();
					}
				});
				builder.create().show();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes Back, so the default handler does not close the activity.
		return true;
	}

	/**
	 * This screen does its own networking, so these IConnection callbacks have no effect and
	 * return 0.
	 */
	@Override
	public int loginResultArrive(String json, Object userInfo) {
		return 0;
	}

	@Override
	public void commonConectResult(String json, int purpose) {
		
	}

	@Override
	public int commonConectResult(String json) {
		return 0;
	}

	@Override
	public int thirdpartyConectResult(String json) {
		return 0;
	}
	@Override
	public int containFileUploadConectResult(String json) {
		return 0;
	}
	@Override
	public int getCarHistroyResultArrive(String result, int state) {
		return 0;
	}
	@Override
	public int sendCarCommadeResultArrive(String json) {
		return 0;
	}
	@Override
	public int getCarHistroyStepResultArrive(String json, Car car) {
		return 0;
	}
}
