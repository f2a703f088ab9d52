/*
 * A dialog-styled screen books either a maintenance or a repair appointment, chosen by the
 * DIALOG_EXSTRA intent extra. It fills in a default time of 10:00 the next day, and the user can
 * change it with a DatePickDialog. Confirming checks that the time is set and not in the past,
 * sends the vehicle unit number, time and note through NetRequestTools, and shows progress. The
 * answer arrives in commonConectResult(String, int), which parses the JSON flag and finishes the
 * screen on 0.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.SysInfoTool;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;
import com.galrizo.fourservice.view.datepicker.DatePickDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 维护预约界面Activity
 *
 */
public class MaintainAndOBDOrderDialogActivity extends BaseActivity implements
        View.OnClickListener, IConnection {

    /**
     * Values for the DIALOG_EXSTRA extra; the chosen value is also passed as the request type to
     * sendMaintainceOrOBDAppoint.
     */
    public static final int DIALOG_TYPE_MAINTAIN = 1;
    public static final int DIALOG_TYPE_OBD = 2;
    public static final String DIALOG_EXSTRA = "dialog_type_extra";
    /**
     * The appointment time that gets sent. It is set by intAppointTime and replaced by the date
     * picker, and onClick checks it before sending.
     */
    private Calendar currCalendar = null;
    TextView appintTimeTv;
    EditText appointNote;
    View cancelButn, confirmButn;
    TextView dialogTitle;

    private int DIALOG_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintain_and_obd_order_dialog_layout);
        dialogTitle = (TextView) findViewById(R.id.car_custome_appoint_service);
        appintTimeTv = (TextView) findViewById(R.id.appint_time);
        appointNote = (EditText) findViewById(R.id.appint_noti);
        cancelButn = findViewById(R.id.order_cancel);
        confirmButn = findViewById(R.id.order_send);
        appintTimeTv.setOnClickListener(this);
        cancelButn.setOnClickListener(this);
        confirmButn.setOnClickListener(this);
        initContentType();
        intAppointTime();
    }

    /**
     * currCalendar and the local calendar are the same object, so the later changes apply to both.
     * Formatting to a date and parsing back gives midnight, and adding 10 hours gives 10:00. For
     * example, running at 15:30 yields 10:00:00 the next day. If parsing fails, it keeps tomorrow
     * at the current clock time.
     */
    public void intAppointTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        currCalendar = calendar;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(sdf.format(calendar.getTime()));
            calendar.setTime(date);
            calendar.add(Calendar.HOUR, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setAppointTimeTxt(calendar);
    }

    private void initContentType() {
        // A missing extra defaults to maintenance, and any value other than 1 gets the second
        // title.
        DIALOG_TYPE = this.getIntent().getIntExtra(DIALOG_EXSTRA,
                DIALOG_TYPE_MAINTAIN);
        if (DIALOG_TYPE == DIALOG_TYPE_MAINTAIN) {
            dialogTitle.setText("\u4fdd\u517b\u9884\u7ea6");
        } else {
            dialogTitle.setText("\u7ef4\u4fee\u9884\u7ea6");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session is tied to onStart and onStop, so it covers the time this screen is
        // visible.
        SysInfoTool.startFlurrySession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SysInfoTool.stopFlurrySession(this);
    }

    public void setAppointTimeTxt(Calendar calendar) {
        // The same pattern is used for the time string sent in the request, so the text shown
        // matches what is sent.
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String request = sFormat.format(calendar.getTime());
        appintTimeTv.setText(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appint_time:// 预约时间的点击 获取时间
                showDatePickDialog();
                break;

            case R.id.order_cancel:
                finish();
                break;

            case R.id.order_send:
                Calendar calendar = Calendar.getInstance();

                // Rejects a null time and any time earlier than now. For example, a picked time of
                // 09:00 today, chosen at 10:00, is refused with a toast and nothing is sent.
                if (currCalendar == null) {// 判断预约时间
                    ToastManager.showToastInShort(this, "\u8bf7\u5148\u9009\u62e9\u9884\u7ea6\u7684\u65f6\u95f4");
                    break;
                } else if (currCalendar.before(calendar)) {
                    ToastManager.showToastInShort(this, "\u9884\u7ea6\u65f6\u95f4\u5df2\u8fc7\u53bb");
                    break;
                }

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String timeString = simpleDateFormat.format(currCalendar
                        .getTime());
                // The note is normally the field text, possibly empty; it stays null only if
                // reading the field throws.
                String appointNoteContent = null;
                try {
                    appointNoteContent = appointNote.getText().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }// 请求

                // The vehicle comes from SysModel.USERINFO. The progress dialog is shown after
                // sending and closed when commonConectResult receives the answer.
                NetRequestTools.sendMaintainceOrOBDAppoint(this, this,
                        DIALOG_TYPE, SysModel.USERINFO.getVehicle()
                                .getUnitNumber(), timeString,
                        appointNoteContent);
                ProgressManager.showProgress(this, "\u6b63\u5728\u53d1\u9001\u9884\u7ea6\u4fe1\u606f..");
                break;
        }

    }

    // 预约时间的点击
    private void showDatePickDialog() {
        DatePickDialog dialog = new DatePickDialog(this, true, false);
        dialog.setIfShowDay(true);

        // The picked calendar replaces both the shown text and currCalendar, so the send check
        // uses the new time.
        dialog.setDateSetLisener(new DatePickDialog.DatePickOndismissListener() {

            @Override
            public void onDialogDismiss(Calendar calendar) {
                MaintainAndOBDOrderDialogActivity.this
                        .setAppointTimeTxt(calendar);
                currCalendar = calendar;

            }
        });
        dialog.showDialog();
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
     * This overload carries the answer to the appointment request. It closes the progress dialog,
     * logs the raw text and parses it.
     */
    @Override
    public void commonConectResult(String result, int connectType) {
        ProgressManager.closeProgress();
        Log.e("seg", result);

        this.parseRequestResult(result);
    }

    // 解析
    private void parseRequestResult(String result) {

        // If the text is not valid JSON, jso stays null and getInt throws, which is caught, so
        // flag stays -1 and the failure path runs. A missing "flag" key has the same effect.
        JSONObject jso = null;
        try {
            jso = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int flag = -1;
        try {
            flag = jso.getInt("flag");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On 0 the screen shows success and finishes. Any other value logs a Flurry event with the
        // appointment type and raw result, then shows a failure toast and keeps the screen open so
        // the user can retry.
        if (flag == 0) {
            ToastManager.showToastInShort(this, "\u9884\u7ea6\u6210\u529f");
            finish();
        } else {
            FlurryAgent
                    .logEvent("\u9884\u7ea6\u5931\u8d25,\u7c7b\u578b\uff1a"
                            + ((DIALOG_TYPE == DIALOG_TYPE_MAINTAIN) ? "\u4fdd\u517b\u9884\u7ea6"
                            : "\u7ef4\u4fee\u9884\u7ea6") + "result:" + result);
            ToastManager.showToastInShort(this, "\u9884\u7ea6\u5931\u8d25");
        }
    }

    /**
     * The remaining IConnection callbacks are not used by this screen and return 0 with no action.
     */
    @Override
    public int thirdpartyConectResult(String result) {
        return 0;
    }

    @Override
    public int containFileUploadConectResult(String result) {
        return 0;
    }

    @Override
    public int getCarHistroyResultArrive(String result, int flag) {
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
