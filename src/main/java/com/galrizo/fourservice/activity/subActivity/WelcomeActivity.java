/*
 * Shows a welcome screen, then decides where the user goes next. Each time the activity starts, a
 * background thread ticks once a second. Each tick posts to a handler on the main thread, which
 * counts down the shared wait time in SysModel. When the count reaches zero, one routing decision
 * runs: saved-credential login, the terms dialog, a network prompt or the login screen. A login
 * request reports back through the IConnection callback, which opens the main or notification
 * screen, or the login screen on failure. If a user with a vehicle is already in memory, the
 * countdown is skipped entirely.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.SubBaseActivity;
import com.galrizo.fourservice.appengine.SysManager;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.MapModel;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bgservice.BgService;
import com.galrizo.fourservice.bgservice.NewVersionUpdateService;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.receiver.BGServiceReciver;
import com.galrizo.fourservice.tools.ActivityAnimator;
import com.galrizo.fourservice.tools.CipherTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.PhoneInfoTool;
import com.galrizo.fourservice.tools.PromptUtil;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.io.UnsupportedEncodingException;

public class WelcomeActivity extends SubBaseActivity implements IConnection {
	/**
	 * The current tick thread; older threads compare themselves with this field to know they have
	 * been replaced.
	 */
	private TimerThd timeThd;
	private boolean runingTag = true;
	/**
	 * Credentials kept between login(), which sends them, and loginConnResult, which stores them
	 * into USERINFO once the server accepts.
	 */
	private String userName, pwd;
	/**
	 * True only when the starting intent carried "autologin"; that sends the countdown straight to
	 * a saved-credential login, bypassing the terms and forced-login checks.
	 */
	boolean isFromIntent = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		// 关闭提示浮动菜单
		BGServiceReciver.closefloatmenu(this, false);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is published through static SysModel fields so other screens can read it
		// without their own DisplayMetrics.
		SysModel.dm = dm;
		SysModel.width = dm.widthPixels;
		SysModel.height = dm.heightPixels;
		SysModel.share = getSharedPreferences("PREFERENCE", 0);
		String temp = SysModel.share.getString("mapConfig", "1,0,0,1");
		if (temp != null)
			MapModel.mapConfig = temp.split(",");
		// Any stored value with fewer than four comma-separated fields is replaced by the default;
		// for example, a stored "1,0" splits into two items and becomes {"1","0","0","1"}.
		if (MapModel.mapConfig == null || MapModel.mapConfig.length < 4)
			MapModel.mapConfig = "1,0,0,1".split(",");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The wait is reloaded from resources on every start, so a countdown interrupted by onStop
		// begins again in full.
		SysModel.welcomeWaitTime = Integer.valueOf(getString(R.string.welcomeWaitTime));
		// "k" skips the wait: the first tick routes.
		if (getIntent().hasExtra("k"))
			SysModel.welcomeWaitTime = 1;
		if (SysModel.USERINFO != null && SysModel.USERINFO.getVehicle() != null) {
			// A message pushed while the user is logged in opens at once, as after a login.
			Intent intent = screenAfterLogin();
			doActivityIntent(intent);
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);// 切换动画
			return;
		}
		if (getIntent().hasExtra("autologin")) {
			isFromIntent = true;
		}
		// Reset before the new thread starts, since onStop cleared it and the loop checks it on
		// entry.
		runingTag = true;
		timeThd = new TimerThd();
		timeThd.start();
		Intent intent = new Intent();
		intent.setClass(this, NewVersionUpdateService.class);
		// The update service is started on every start that did not return early.
		startService(intent);
	}

	@Override
	protected void onStop() {
		// Stops the tick loop; the thread exits after its current one-second sleep, and onStart
		// starts a new one.
		runingTag = false;
		if (ProgressManager.isProgressShowing())
			ProgressManager.closeProgress();
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back quits the app through SysManager and goes to the home screen instead of returning to
	 * any earlier activity; it returns true so the key counts as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean quit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit = true;
			SysManager.quitSys(this);
			ProgressManager.closeProgress();
			Intent nIntent = new Intent(Intent.ACTION_MAIN);
			nIntent.addCategory(Intent.CATEGORY_HOME);
			doActivityIntent(nIntent);
			finish();
		} else
			quit = super.onKeyDown(keyCode, event);
		return quit;
	}

	/**
	 * Starts the activity first, then runs the stack animation; an animation failure is printed
	 * and ignored, so the new screen still opens.
	 */
	public void doActivityIntent(Intent intent) {
		startActivity(intent);
		try {
			ActivityAnimator anim = new ActivityAnimator();
			anim.stackAnimation(this);// 执行动画
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class TimerThd extends Thread {
		@Override
		public void run() {
			// A tick loop left from before the last stop ends once onStart has started its successor.
			while (runingTag && timeThd == this) {
				mHandler.sendEmptyMessage(0);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The decrement only runs while the count is above zero, so dealWithNormalFlow runs once. With
	 * a wait of 3, the first tick comes at once and the third, about two seconds later, reaches
	 * zero. Later ticks change nothing until the next start.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (SysModel.welcomeWaitTime > 0) {
				--SysModel.welcomeWaitTime;
				if (SysModel.welcomeWaitTime == 0)
					dealWithNormalFlow();
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void dealWithNormalFlow() {
		SharedPreferences shareValue = getSharedPreferences("PREFERENCE", 0);
		if (isFromIntent) {
			String userName = shareValue.getString("LOGIN_NAME", "").replace(" ", "");
			String pwd = shareValue.getString("PASSWORD", "").replace(" ", "");
			try {
				// If decoding throws, pwd keeps the stored, undecoded text and the login is still
				// sent with it.
				pwd = CipherTool.getOriginStringForPerference(pwd);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			this.userName = userName;
			this.pwd = pwd;
			login();
		} else {
			if (SysModel.ISNEEDAUTO || shareValue.getBoolean("PASSWORD_MODIFY_FLAGPASSWORD", false)) {
				// The forced-login flag is cleared here, so it only applies to the next routing.
				SysModel.ISNEEDAUTO = false;
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				doActivityIntent(intent);
			} else {
				boolean iFirstLogin = shareValue.getBoolean("FIRST_LOGIN", true);
				if (iFirstLogin) {
					softwareDeclare();
				} else {
					boolean iSave = shareValue.getBoolean("AUTO_LOGIN", false);
					if (!PhoneInfoTool.checkConnect(this))
						settingConnect(1);
					else if (!PhoneInfoTool.checkServerConnectivity(getString(R.string.BASEURL)))
						settingConnect(2);
					else if (iSave) {
						// 自动登录操作
						String userName = shareValue.getString("LOGIN_NAME", "").replace(" ", "");
						String pwd = shareValue.getString("PASSWORD", "").replace(" ", "");
						try {
							pwd = CipherTool.getOriginStringForPerference(pwd);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						this.userName = userName;
						this.pwd = pwd;
						login();
					} else {
						Intent intent = new Intent();
						intent.setClass(this, LoginActivity.class);
						doActivityIntent(intent);
					}
				}
			}
		}
	}

	/**
	 * type=1为网络链接错误，=2为域名解析错误.
	 * 
	 * @param type
	 */
	private void settingConnect(int type) {
		String title = "无可用网络连接", message = "是否进行配置？";
		if (type == 2) {
			title = "没有正确解析到域名";
			message = "存在网络，但没有解析到正确的域名,是否查看网络配置?";
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("是", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doActivityIntent(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				dialog.dismiss();
				SysManager.quitSys(WelcomeActivity.this);
			}
		});
		builder.setNegativeButton("否", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent temIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
				doActivityIntent(temIntent);
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * 软件声明.
	 */
	private void softwareDeclare() {
		String info = getString(R.string.declare);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Returning true consumes every key, so Back cannot dismiss the terms; the user must
		// choose one of the two buttons.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		builder.setTitle("软件服务条款");
		builder.setMessage(info);
		builder.setIcon(R.drawable.help_set_car);
		builder.setPositiveButton("我接受", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				recallByDeclare(1);
			}
		});
		builder.setNegativeButton("不同意", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				recallByDeclare(2);
			}
		});
		builder.create().show();
	}

	/**
	 * 软件声明选择操作.
	 */
	public void recallByDeclare(int type) {
		// Accepting opens Whatsnew in a new task without history, with request code 1. Any other
		// value quits the app.
		if (type == 1) {
			Intent intent = new Intent(this, Whatsnew.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(intent, 1);
			System.gc();
		} else {
			SysManager.quitSys(this);
		}
	}

	/** 发送登录请求. */
	public void login() {
		// In debug mode no request is sent: the main screen and BgService start directly and this
		// activity finishes.
		if (SysModel.debug) {
			Intent temIntent = new Intent(this, MainActivity.class);
			doActivityIntent(temIntent);
			Intent temIntent1 = new Intent(this, BgService.class);
			startService(temIntent1);
			finish();
		} else {
			// Spaces are stripped again here, because callers may set userName and pwd without
			// doing so.
			userName = userName.replace(" ", "");
			pwd = pwd.replace(" ", "");
			if (!PhoneInfoTool.checkConnect(this))
				settingConnect(1);
			else if (!PhoneInfoTool.checkServerConnectivity(getString(R.string.BASEURL)))
				settingConnect(2);
			else {
				// 发送登录请求
				int resultVal = NetRequestTools.sendLoginCommand(this, this, userName, pwd);
				if (-1 == resultVal) {
					// 切换到登陆界面
					Intent mainIntent = new Intent(this, LoginActivity.class);
					doActivityIntent(mainIntent);
					overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);// 切换动画
					finish();
				}
			}
		}
	}

	/**
	 * 登陆结果处理.
	 * 
	 * @param result
	 */
	private synchronized void loginConnResult(String result) {
		// A null or empty reply is reported as a name-resolution failure. A parsed flag of 0 means
		// success; any other flag is shown to the user through PromptUtil and leads back to the
		// login screen.
		if (result != null && !result.equals("")) {
			int flag = NetRequestTools.parseLoginJson(result);
			if (flag == 0) {
				SysModel.USERINFO.setLoginName(userName);// 同步用户名
				SysModel.USERINFO.setPwd(pwd);// 同步密码
				try {
					// A failure to save the user data is printed and ignored; the login still
					// counts as successful.
					YUCHAIApp.sysApp.Write_Data(SysModel.USERINFO);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				YUCHAIApp.sysApp.doLoginSuccess();// 记录登陆状态
				Intent mainIntent = screenAfterLogin();
				doActivityIntent(mainIntent);
				Intent mainIntent1 = new Intent(this, BgService.class);
				// The background service starts only after a successful login.
				startService(mainIntent1);
			} else {
				ToastManager.showToastInLong(YUCHAIApp.sysApp.getApplicationContext(),
						"自动登录失败！原因:" + PromptUtil.promptFlag(flag));
				// 切换到登陆界面
				Intent mainIntent = new Intent(this, LoginActivity.class);
				doActivityIntent(mainIntent);
				overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);// 切换动画
			}
		} else {
			ToastManager.showToastInLong(YUCHAIApp.sysApp.getApplicationContext(), "域名解析失败！");
			Intent mainIntent = new Intent(this, LoginActivity.class);
			doActivityIntent(mainIntent);
		}
	}

	/** The notification screen when a message is pending (the flag, the info and the title all set), else the main screen. */
	private Intent screenAfterLogin() {
		Intent mainIntent = null;
		if (SysModel.IFINTENTTONOTIFICATION && SysModel.NOTIFICATION_INFO != null
				&& SysModel.NOTIFICATION_TITLE != null) {
			mainIntent = new Intent(this, NotificationActivity.class);
			mainIntent.putExtra("NOTI_EXTRA", SysModel.NOTIFICATION_INFO);
			mainIntent.putExtra("NOTI_TITLE", SysModel.NOTIFICATION_TITLE);
		} else
			mainIntent = new Intent(this, MainActivity.class);
		return mainIntent;
	}

	@Override
	public int loginResultArrive(String result, Object request) {
		loginConnResult(result);
		return 0;
	}

	@Override
	public int commonConectResult(String result) {
		return 0;
	}
	@Override
	public void commonConectResult(String result, int connectType) {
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
	public int getCarHistroyResultArrive(String result, int position) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String result) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String result, Car car) {
		return 0;
	}
}
