/*
 * Shows the vehicle remote-control dialogs (lock or unlock, trunk, and find-vehicle with horn and
 * lights), plus waiting and result dialogs, and runs the commands they confirm. A caller opens one
 * dialog through an open or show method, which stores its views and a type string in fields.
 * onClick then checks the password or reads the toggles, points MyPushMessageReceiver at this
 * object's mHandler, and calls VeichleFormActivity.iTBoxClient on a new thread. The thread's
 * outcome and any pushed reply come back as Messages to mHandler, which sends results through
 * dealWithResult to toasts and MyListener callbacks. Only one dialog is tracked at a time, because
 * each open method overwrites dialog and the shared view fields.
 */
package com.Dallelix.MyTBox.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Dallelix.MyTBox.Sign.SignatureUtil;
import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBoxClient.LoginActivity;
import com.Dallelix.MyTBoxClient.MyPushMessageReceiver;
import com.Dallelix.MyTBoxClient.R;
import com.Dallelix.MyTBoxClient.VeichleFormActivity;

import java.io.IOException;

/**
 * Serves as the click listener for every button it wires, so one onClick dispatches on the view id
 * and on type.
 */
public class MyDiaLog implements View.OnClickListener {

    /**
     * Kept from the last open call so that showDiaLog can inflate its layout. showDiaLog therefore
     * needs openLockDiaLog, openBoxDiaLog or a waiting dialog to have run first, because
     * showLocation does not set this field.
     */
    LayoutInflater inflaters;
    EditText LockPwd;
    /**
     * The dialog currently shown. Each show or open method replaces it, so dismiss() and the
     * worker threads act on the most recent one.
     */
    Dialog dialog;
    /**
     * Selects the branch taken in onClick and dealWithResult: openLockDiaLog sets "Lock",
     * openBoxDiaLog sets "box" and showLocation sets "location". onClick returns at once while it
     * is null or empty.
     */
    String type;
    /**
     * Receives the releaseButton and refreshActivity calls. It stays null after the one-argument
     * constructor, and mHandler calls releaseButton after every message.
     */
    private MyListener mMyListener = null;
    /**
     * Result holder for the trunk command. TboxLockOrUnlock fills it on the worker thread, and it
     * is then posted to mHandler.
     */
    private iTBoxUtilClient.GetResultInfo err = null;
    private TextView dialog_hint = null;
    private ProgressBar dialog_process = null;
    /**
     * Sequence number of the last lock or find-vehicle command, taken from
     * iTBoxUtilClient.getSequence just before the command is sent.
     */
    private int seq = 0;
    /**
     * Horn toggle of the find-vehicle dialog. Like IsHeadLight below, it is a field, so it keeps
     * its state across later showLocation calls on the same object.
     */
    private boolean IsCarTumpt = false;
    private boolean IsHeadLight = false;
    /**
     * Lock state passed in by the caller. It chooses the icon and which radio button starts
     * checked.
     */
    private boolean lock = false;
    private RadioButton locked_on;
    private RadioButton locked_off;
    private RadioButton rad0 = null;
    private RadioButton rad1 = null;
    private RadioButton rad2 = null;
    /**
     * Action label set on the worker thread before a find-vehicle command. dealWithResult later
     * uses it as the prefix of the success or failure toast.
     */
    private String showmsg = "";
    private ImageView CarTumpt;
    private ImageView HeadLight;
    private TextView Affirm = null;
    private TextView Cancel = null;
    /**
     * Countdown label of whichever dialog was opened last. Running timers write through this
     * field, so opening another dialog redirects their ticks to the new label.
     */
    private TextView tvTimes = null;
    Context context;

    /**
     * Leaves mMyListener null; see that field.
     */
    public MyDiaLog(Context context) {
        this.context = context;
    }

    public MyDiaLog(Context context, MyListener mMyListener) {
        this.context = context;
        this.mMyListener = mMyListener;
    }

    /**
     * Builds the lock/unlock dialog. The lock argument selects the closed or open icon and
     * pre-checks locked_on or locked_off. That radio choice later decides the command code onClick
     * sends. The dialog cannot be cancelled, so it closes only through its buttons or a result.
     */
    public void openLockDiaLog(Context context, LayoutInflater inflaters, boolean lock) {
        type = "Lock";
        this.inflaters = inflaters;
        this.lock = lock;
        View DialogView = inflaters.inflate(R.layout.dialog_home_lock, null);
        ImageView imglock = (ImageView) DialogView.findViewById(R.id.dialog_home_lock_title);
        Affirm = (TextView) DialogView.findViewById(R.id.dialog_home_locks_true);
        Cancel = (TextView) DialogView.findViewById(R.id.dialog_home_locks_false);
        dialog_hint = (TextView) DialogView.findViewById(R.id.dialog_hint);
        dialog_process = (ProgressBar) DialogView.findViewById(R.id.dialog_process);
        LockPwd = (EditText) DialogView.findViewById(R.id.dialog_home_lock_pwd);
        locked_on = (RadioButton) DialogView.findViewById(R.id.radio_lock_on);
        locked_off = (RadioButton) DialogView.findViewById(R.id.radio_lock_off);
        tvTimes = (TextView) DialogView.findViewById(R.id.tvTimes);
        if (lock) {
            imglock.setImageDrawable(context.getResources().getDrawable(R.drawable.home_lock_close));
            locked_on.setChecked(true);
        } else {
            imglock.setImageDrawable(context.getResources().getDrawable(R.drawable.home_lock_on));
            locked_off.setChecked(true);
        }
        Affirm.setOnClickListener(this);
        Cancel.setOnClickListener(this);
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(DialogView);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Builds the trunk dialog. type is set to "box", Title goes into the header, and the lock flag
     * only chooses the icon. Its confirm button has the id dialog_home_lock_true, which onClick
     * handles as the trunk command for this type.
     */
    public void openBoxDiaLog(Context context, LayoutInflater inflaters,
                              String Title, String type, boolean lock) {
        this.inflaters = inflaters;
        this.type = "box";
        View DialogView = inflaters.inflate(R.layout.dialog_home_box, null);
        Affirm = (TextView) DialogView.findViewById(R.id.dialog_home_lock_true);
        Cancel = (TextView) DialogView.findViewById(R.id.dialog_home_lock_false);
        TextView Title1 = (TextView) DialogView.findViewById(R.id.dialog_home_title);
        ImageView imglock = (ImageView) DialogView.findViewById(R.id.dialog_home_lock_title);
        tvTimes = (TextView) DialogView.findViewById(R.id.tvTimes);
        if (lock) {
            imglock.setImageDrawable(context.getResources().getDrawable(R.drawable.car_state_box_off));
        }
        else {
            imglock.setImageDrawable(context.getResources().getDrawable(R.drawable.car_state_box_on));
        }
        LockPwd = (EditText) DialogView.findViewById(R.id.dialog_home_lock_pwd);
        dialog_hint = (TextView) DialogView.findViewById(R.id.dialog_hint);
        dialog_process = (ProgressBar) DialogView.findViewById(R.id.dialog_process);
        Title1.setText(Title);
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(DialogView);
        dialog.setCancelable(false);
        dialog.show();
        Affirm.setOnClickListener(this);
        Cancel.setOnClickListener(this);

    }

    /**
     * Builds the find-vehicle dialog. Affirm and Cancel are locals here, so the Affirm and Cancel
     * fields keep pointing at views from any earlier dialog. The two image views act as toggles,
     * and the three radio buttons pick the duration code sent with the command.
     */
    public void showLocation(Context context, LayoutInflater inflaters) {
        type = "location";
        View DialogView = inflaters.inflate(R.layout.dialog_location, null);
        TextView Affirm = (TextView) DialogView.findViewById(R.id.dialog_location_affirm);
        TextView Cancel = (TextView) DialogView.findViewById(R.id.dialog_location_Cancel);
        CarTumpt = (ImageView) DialogView.findViewById(R.id.dialog_location_cartumpt);
        HeadLight = (ImageView) DialogView.findViewById(R.id.dialog_location_headlight);
        dialog_hint = (TextView) DialogView.findViewById(R.id.dialog_hint);
        dialog_process = (ProgressBar) DialogView.findViewById(R.id.dialog_process);
        rad0 = (RadioButton) DialogView.findViewById(R.id.radio0);
        rad1 = (RadioButton) DialogView.findViewById(R.id.radio1);
        rad2 = (RadioButton) DialogView.findViewById(R.id.radio2);
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(DialogView);
        dialog.setCancelable(false);
        dialog.show();
        Affirm.setOnClickListener(this);
        Cancel.setOnClickListener(this);
        CarTumpt.setOnClickListener(this);
        HeadLight.setOnClickListener(this);
    }


    /**
     * Shows a small result dialog with image resource w and the given text. It relies on the
     * inflaters and context fields. It also replaces dialog, so a later dismiss() closes this one
     * rather than the dialog that was open before it.
     */
    public void showDiaLog(int w, String text) {
        View DialogView = inflaters.inflate(R.layout.dialog_home_lock_success_fail, null);
        ImageView img = (ImageView) DialogView.findViewById(R.id.dialog_home_locks_success_fail_img);
        TextView tv = (TextView) DialogView.findViewById(R.id.dialog_home_locks_success_fail_tx);
        img.setImageResource(w);
        tv.setText(text);
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(DialogView);
        dialog.setCancelable(false);
        dialog.show();
        // The size is applied after show(), in pixels: 500 wide by 350 high.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = 500;
        params.height = 350;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Shows a non-cancellable waiting dialog with msg and a 20-second countdown. It sets neither
     * type nor any listener, so clicks in it reach none of onClick's branches.
     */
    public void showWaitingDiaLog(Context context, LayoutInflater inflaters, String msg) {
        this.inflaters = inflaters;
        View DialogView = inflaters.inflate(R.layout.dialog_waiting, null);
        TextView tv = (TextView) DialogView.findViewById(R.id.tv_process);
        tvTimes = (TextView) DialogView.findViewById(R.id.tvTimes);
        tv.setText(msg);
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(DialogView);
        dialog.setCancelable(false);
        dialog.show();
        // The label is set to "20" right after the timer starts, so it shows a full value until
        // the first tick overwrites it.
        startCountDownTime(20);
        tvTimes.setText("20");
    }

    /**
     * Runs a CountDownTimer of time seconds that ticks once per second. onTick shows whole seconds
     * left by integer division; for example, 14600 ms left shows 14. The timer is not kept or
     * cancelled, and onFinish does nothing, so the last tick's value stays on screen.
     */
    private void startCountDownTime(long time) {//time is the time you want to countdown(second)
        CountDownTimer timer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTimes.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    /**
     * Behaves exactly like showWaitingDiaLog.
     */
    public void showWaitingDiaLog2(Context context, LayoutInflater inflaters, String msg) {
        this.inflaters = inflaters;
        View DialogView = inflaters.inflate(R.layout.dialog_waiting, null);
        TextView tv = (TextView) DialogView.findViewById(R.id.tv_process);
        tvTimes = (TextView) DialogView.findViewById(R.id.tvTimes);
        tv.setText(msg);
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(DialogView);
        dialog.setCancelable(false);
        dialog.show();
        startCountDownTime(20);
        tvTimes.setText("20");
    }

    /**
     * Confirm actions validate input, update the hint, progress bar and buttons, then run the
     * telematics call on a new thread so the blocking call stays off the UI thread. Results return
     * through mHandler.
     */
    @Override
    public void onClick(View v) {
        if (type == null || type.equals("")) return;
        switch (v.getId()) {

            case R.id.dialog_warning_affrim:
                dialog.dismiss();
                break;
            case R.id.dialog_warning_cancel:
                dialog.dismiss();
                break;

            // Cancel of the trunk dialog: it releases the caller's button first, then closes the
            // dialog.
            case R.id.dialog_home_lock_false:
                mMyListener.releaseButton();
                dialog.dismiss();
                break;
            // Confirm of the trunk dialog. For type "box", the trimmed password must be non-empty
            // and its MD5 must equal LoginActivity.password. Either failure shows a toast and
            // returns with the dialog still open.
            case R.id.dialog_home_lock_true:
                if (type.equals("Lock")) {

                } else if (type.equals("box")) {
                    String pwd = LockPwd.getText().toString().trim();
                    if (pwd == null || pwd.equals("")) {
                        Toast.makeText(context, "密码不能为空!!!", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (!SignatureUtil.MD5(pwd).equals(LoginActivity.password)) {
                            Toast.makeText(context, "密码错误!!!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }

                    // A local seq is used here rather than the field, so the thread captures this
                    // command's own sequence number.
                    final int seq = iTBoxUtilClient.getSequence();
                    // Code 3 is what this dialog sends to TboxLockOrUnlock; dealWithResult treats
                    // status 0x03 as the trunk reply.
                    final byte locks = 3;
                    // Pushed replies are delivered to MyPushMessageReceiver.mHandler. It is
                    // pointed at this handler before sending, so a reply that arrives during the
                    // call is handled here.
                    MyPushMessageReceiver.mHandler = this.mHandler;
                    err = VeichleFormActivity.iTBoxClient.new GetResultInfo();
                    dialog_process.setVisibility(View.VISIBLE);
                    dialog_hint.setText("正在开启行李箱...");
                    // Confirm is disabled so the command cannot be sent twice while it runs;
                    // Cancel stays enabled.
                    Affirm.setEnabled(false);
                    Cancel.setEnabled(true);
                    startCountDownTime(20);
                    tvTimes.setText("20");
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Blocking call on the worker thread. If r is 0, the filled err is
                                // posted as MSGEND for dealWithResult. Any other r posts err.err
                                // as CMDERROR, which mHandler casts to String and shows as a
                                // toast. An exception posts the errmessage resource string as
                                // CMDERROR.
                                int r = VeichleFormActivity.iTBoxClient.TboxLockOrUnlock(seq, locks, iTBoxUtilClient.getNowDateTime(), err);
                                // The dialog is dismissed as soon as the call returns, whatever r
                                // is, and before the outcome is posted.
                                dialog.dismiss();
                                if (r == 0) {
                                    Message msg = new Message();
                                    msg.what = iTBoxUtilClient.MSGEND;
                                    msg.obj = err;
                                    mHandler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = iTBoxUtilClient.CMDERROR;
                                    msg.obj = err.err;
                                    mHandler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.what = iTBoxUtilClient.CMDERROR;
                                msg.obj = context.getResources().getString(R.string.errmessage);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }.start();

                } else if (type.equals("light")) {//车灯开启成功
                    // The "light" and "condition" types show the success dialog directly, without
                    // sending any command.
                    showDiaLog(R.drawable.happy, "车灯开启成功!");
                } else if (type.equals("condition")) {//空调开启成功
                    showDiaLog(R.drawable.happy, "空调开启成功!");
                }
                break;

            // Confirm of the lock dialog, with the same password rule as the trunk branch.
            case R.id.dialog_home_locks_true: {
                String pwd = LockPwd.getText().toString().trim();
                if (pwd == null || pwd.equals("")) {
                    Toast.makeText(context, "密码不能为空!!!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!SignatureUtil.MD5(pwd).equals(LoginActivity.password)) {
                        Toast.makeText(context, "密码错误!!!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                MyPushMessageReceiver.mHandler = this.mHandler;
                // A fresh local result holder shadows the err field, so this command never touches
                // the trunk command's holder.
                final iTBoxUtilClient.GetResultInfo err = VeichleFormActivity.iTBoxClient.new GetResultInfo();
                // The command code follows the radio choice: 2 when locked_on is checked,
                // otherwise 1. The hint below uses the same test, so 2 goes with the unlocking
                // text and 1 with the locking text.
                final byte ms = locked_on.isChecked() ? 2 : (byte) 1;
                // Stored in the field and read back through MyDiaLog.this.seq inside the thread.
                this.seq = iTBoxUtilClient.getSequence();
                dialog_process.setVisibility(View.VISIBLE);

                if (ms == 2) {
                    dialog_hint.setText("正在进行解锁...");
                } else {
                    dialog_hint.setText("正在进行闭锁...");
                }

                Affirm.setEnabled(false);
                Cancel.setEnabled(true);
                startCountDownTime(20);
                tvTimes.setText("20");
                new Thread() {
                    @Override
                    public void run() {

                        try {
                            int r = VeichleFormActivity.iTBoxClient.TboxLockOrUnlock(MyDiaLog.this.seq,
                                    ms, iTBoxUtilClient.getNowDateTime(), err);
                            dialog.dismiss();
                            if (r == 0) {
                                Message msg = new Message();
                                msg.what = iTBoxUtilClient.MSGEND;
                                msg.obj = err;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = iTBoxUtilClient.CMDERROR;
                                msg.obj = err.err;
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = iTBoxUtilClient.CMDERROR;
                            msg.obj = context.getResources().getString(R.string.errmessage);
                            mHandler.sendMessage(msg);
                        }
                    }
                }.start();
                break;
            }
            // Cancel of the lock dialog.
            case R.id.dialog_home_locks_false:
                mMyListener.releaseButton();
                dialog.dismiss();
                break;

            // Flips the horn flag and swaps the switch image. Nothing is sent until confirm is
            // pressed.
            case R.id.dialog_location_cartumpt://鸣笛
                if (IsCarTumpt) {
                    IsCarTumpt = false;
                    CarTumpt.setImageResource(R.drawable.btn_off);
                } else {
                    IsCarTumpt = true;
                    CarTumpt.setImageResource(R.drawable.btn_on);
                }
                break;

            // Uses the same toggle pattern for the hazard lights.
            case R.id.dialog_location_headlight://闪灯
                if (IsHeadLight) {
                    IsHeadLight = false;
                    HeadLight.setImageResource(R.drawable.btn_off);
                } else {
                    IsHeadLight = true;
                    HeadLight.setImageResource(R.drawable.btn_on);
                }
                break;

            // Confirm of the find-vehicle dialog. This branch checks no password and leaves the
            // buttons enabled.
            case R.id.dialog_location_affirm: {// 确定点击
                MyPushMessageReceiver.mHandler = this.mHandler;
                final iTBoxUtilClient.GetResultInfo err = VeichleFormActivity.iTBoxClient.new GetResultInfo();
                // sp is 1 when the horn toggle is on, otherwise 0.
                byte sp = (byte) (IsCarTumpt ? 1 : 0);
                // Duration code: 6 if rad0 is checked, otherwise 10. It is then overridden to 12
                // by rad1 and to 20 by rad2, so the later button in that order wins, and 10 is
                // used when none is checked. For example, with only rad1 checked: 10, then 12, and
                // rad2 leaves it at 12.
                byte ft = (byte) (rad0.isChecked() ? 6 : 10);
                ft = rad1.isChecked() ? 12 : ft;
                ft = rad2.isChecked() ? 20 : ft;
                // Copied into finals so the anonymous thread can read them.
                final byte sps = sp;
                final byte fts = ft;
                dialog_hint.setText("正在进行寻车服务!");
                dialog_process.setVisibility(View.VISIBLE);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // seq here is the field, written on the worker thread.
                            seq = iTBoxUtilClient.getSequence();
                            int r = 0;
                            // With both toggles off, the stop command TboxFindViechleDone is sent
                            // and fts and sps go unused. Otherwise TboxFindViechle is sent with
                            // them. showmsg is set first so dealWithResult can name the action.
                            if (!IsCarTumpt && !IsHeadLight) {
                                showmsg = "关闭双闪灯及喇叭";
                                r = VeichleFormActivity.iTBoxClient.TboxFindViechleDone(seq, iTBoxUtilClient.getNowDateTime(), err);
                            } else {
                                if (IsCarTumpt && IsHeadLight) {
                                    showmsg = "开启双闪灯及喇叭";
                                } else if (IsCarTumpt && !IsHeadLight) {
                                    showmsg = "开启喇叭";
                                } else if (!IsCarTumpt && IsHeadLight) {
                                    showmsg = "开启双闪灯";
                                }
                                r = VeichleFormActivity.iTBoxClient.TboxFindViechle(seq, fts, sps, iTBoxUtilClient.getNowDateTime(), err);
                            }
                            dialog.dismiss();
                            if (r == 0) {
                                Message msg = new Message();
                                msg.what = iTBoxUtilClient.MSGEND;
                                msg.obj = err;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = iTBoxUtilClient.CMDERROR;
                                msg.obj = err.err;
                                mHandler.sendMessage(msg);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = iTBoxUtilClient.CMDERROR;
                            msg.obj = context.getResources().getString(R.string.errmessage);
                            mHandler.sendMessage(msg);
                        }
                    }
                }.start();

                break;
            }
            // Cancel releases the caller's button before closing; the toggle states stay in their
            // fields.
            case R.id.dialog_location_Cancel://取消点击
                mMyListener.releaseButton();
                dialog.dismiss();
                break;
        }
    }

    /**
     * Shows a long, centred toast with message as black HTML text on the bg_circle_white
     * background, with the img icon inserted before the text. The cast assumes the toast's default
     * view is a LinearLayout. message is placed into the HTML as it is, so any markup in it is
     * rendered.
     */
    public static void Toast(Context context, String message, int img) {

        String mStr = "<font color='#000000'>" + message + "</font>";
        Toast toast = Toast
                .makeText(context, Html.fromHtml(mStr), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = toast.getView();
        view.setBackgroundResource(R.drawable.bg_circle_white);
        toast.setView(view);
        LinearLayout toastView = (LinearLayout) toast.getView();

        ImageView icon = new ImageView(context);

        icon.setImageResource(img); //设置图片
        toastView.addView(icon, 0);
        toast.show();
    }

    // 下发指令后处理返回结果
    public void dealWithResult(iTBoxUtilClient.GetResultInfo err) {
        // Dispatches first on err.cmd, then on the status byte dbblock[0]. Lock replies are acted
        // on only for types "Lock" and "box". Lock and unlock success show a toast, call
        // refreshActivity and close the dialog. Failures 0x04 and 0x05 keep the dialog open with
        // the progress bar hidden and the failure text in dialog_hint. Status values that are not
        // listed are ignored.
        switch (err.cmd) {
            case 0x0302://闭锁指令
                // type must be non-null here, because equals is called on it.
                if (type.equals("Lock") || type.equals("box")) {
                    switch (err.dbblock[0]) {
                        case 0x01:// 闭锁成功
                            Toast(context, "闭锁成功!", R.drawable.happy);
                            mMyListener.refreshActivity(true, type, null);
                            dialog.dismiss();
                            break;
                        case 0x02:
                            Toast(context, "解锁成功!", R.drawable.happy);
                            mMyListener.refreshActivity(false, type, null);
                            dialog.dismiss();
                            break;
                        case 0x03:
                            dialog_process.setVisibility(View.INVISIBLE);

                            // Bit 0x04 of dbblock[1] only chooses the flag passed to
                            // refreshActivity. For example, 0x05 has the bit set and passes true,
                            // while 0x01 passes false. The text is the same either way, and the
                            // dialog stays open.
                            if ((err.dbblock[1] & 0x04) == 0x04) {
                                dialog_hint.setText("打开行李箱成功!");
                                mMyListener.refreshActivity(true, type, null);
                                Toast(context, "打开行李箱成功!", R.drawable.happy);
                            } else {
                                dialog_hint.setText("打开行李箱成功!");
                                mMyListener.refreshActivity(false, type, null);
                                Toast(context, "打开行李箱成功!", R.drawable.happy);
                            }
                            break;
                        case 0x04:
                            dialog_process.setVisibility(View.INVISIBLE);
                            dialog_hint.setText("闭锁失败!");
                            Toast(context, "闭锁失败!", R.drawable.sad);
                            break;
                        case 0x05:
                            dialog_process.setVisibility(View.INVISIBLE);
                            dialog_hint.setText("解锁失败!");
                            Toast(context, "解锁失败!", R.drawable.sad);
                            break;
                        case 0x06:
                            Toast(context, "打开行李箱失败!", R.drawable.sad);
                            break;
                    }
                }
                break;
            case 0x0602:// 搜索车辆
                switch (err.dbblock[0]) {
                    case 0x00:// 搜索失败
                        dialog_process.setVisibility(View.INVISIBLE);
                        String temp = "";
                        // Failure reasons come from bits of dbblock[1], appended in order; 0xC0
                        // gives the low-voltage text followed by the anti-theft alarm text. A
                        // non-empty err.msg replaces them all, and err.msg must not be null.
                        if ((err.dbblock[1] & 0x80) == 0x80) {
                            temp += "电压过低.";
                        }
                        if ((err.dbblock[1] & 0x40) == 0x40) {
                            temp += "进入防盗报警.";
                        }
                        if ((err.dbblock[1] & 0x20) == 0x20) {
                            temp += "钥匙插入.";
                        }
                        if (!err.msg.equals("")) {
                            temp = err.msg;
                        }
                        // showmsg prefixes the result, for example the horn-only label followed by
                        // the failure word and the reasons.
                        Toast(context, showmsg + "失败！" + temp, R.drawable.sad);
                        break;
                    case 0x01:// 搜索成功
                        dialog_process.setVisibility(View.INVISIBLE);
                        Toast(context, showmsg + "成功！", R.drawable.happy);
                        break;
                }
                break;
            case 0x0604:// 关闭寻车信息
                // Reply to the stop command, which is sent when both toggles were off.
                switch (err.dbblock[0]) {
                    case 0x00:// 关闭失败
                        dialog_process.setVisibility(View.INVISIBLE);
                        Toast(context, "关闭双闪及鸣喇叭失败！", R.drawable.sad);
                        break;
                    case 0x01:// 关闭成功
                        dialog_process.setVisibility(View.INVISIBLE);
                        Toast(context, "关闭双闪及鸣喇叭成功！", R.drawable.happy);
                        break;
                }
                break;
        }
    }

    /**
     * Closes whatever dialog the field points at now; an open or show call must have created it.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds this
     * object. That thread must be the UI thread for the view updates in dealWithResult. It
     * receives both worker-thread results and, through MyPushMessageReceiver.mHandler, pushed
     * messages.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // what 1 carries a raw pushed message string, which is unpacked into a new result
                // holder. A return of 0 passes it to dealWithResult like a direct result. A
                // non-zero return shows the generic error toast, and an IOException is only
                // printed.
                case 1:
                    String str = (String) msg.obj;
                    iTBoxUtilClient.GetResultInfo err1 = VeichleFormActivity.iTBoxClient.new GetResultInfo();
                    try {
                        if (VeichleFormActivity.iTBoxClient.TboxUnpackageMessage(str, err1) == 0)//接收返回报文
                            dealWithResult(err1);
                        else
                            Toast(context, context.getResources().getString(R.string.errmessage), R.drawable.sad);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case iTBoxUtilClient.MSGEND:
                    iTBoxUtilClient.GetResultInfo err2 = (iTBoxUtilClient.GetResultInfo) msg.obj;
                    dealWithResult(err2);
                    break;

                // obj must be a String here; the worker threads post either err.err or the
                // errmessage string.
                case iTBoxUtilClient.CMDERROR:
                    String es = (String) msg.obj;
                    Toast(context, es, R.drawable.sad);
                    break;

                case iTBoxUtilClient.ERROR:
                    Toast(context, context.getResources().getString(R.string.errmessage), R.drawable.sad);
                    break;
            }
            // Runs after every message, including unknown what values, so the caller's button is
            // released whatever the outcome; mMyListener must be set.
            mMyListener.releaseButton();
        }
    };
}
