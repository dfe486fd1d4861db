/*
 * Binds or unbinds a vehicle for the logged-in user through the client in
 * VeichleFormActivity.iTBoxClient. Each call passes the typed vehicle number, the device IMEI,
 * LoginActivity.loginfo.cp and the current time. Each button tries once with the number as the
 * first argument and, on failure, retries with it as the fourth. Every outcome is shown in a modal
 * dialog, and an IOException from either call ends the attempt with a failure message. Those
 * static fields must be set before a button is pressed.
 */
package com.Dallelix.MyTBoxClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.Dallelix.MyTBox.iTBoxUtilClient;

import java.io.IOException;

/**
 * 绑定车辆界面
 *
 */
public class ExchangeRegisterActivity extends Activity {
	private ViewPager mPager = null;
	private EditText edt_vin = null;
	private Button bt_approve = null;
	private Button bt_cancel = null;
	private Button bt_return = null;
	private iTBoxUtilClient client = null;
	private LinearLayout ll_pwd = null;
	private LinearLayout ll_retrypwd = null;
	private Button bt_rest = null;

	private View.OnClickListener getapprovelistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			VeichleFormActivity.iTBoxClient.new GetIdentityCodeInfo();
		}
	};

	private View.OnClickListener btreturnlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ExchangeRegisterActivity.this.finish();
		}
	};

	private View.OnClickListener approvelistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int r;
			// The same err object is passed to both calls, and its err field supplies the text
			// shown on failure.
			iTBoxUtilClient.GetResultInfo err = VeichleFormActivity.iTBoxClient.new GetResultInfo();
			try {
				r = VeichleFormActivity.iTBoxClient.UserBind( edt_vin.getText().toString(),iTBoxUtilClient.getImei(), LoginActivity.loginfo.cp, null,iTBoxUtilClient.getNowDateTime(), err);
				// A result of 0 is success and 3 is a final failure with no retry; any other code
				// falls through to the retry.
				if (r == 0) {
					showDialog2("绑定成功!");
				} else if (r == 3) {
					showDialog2("绑定失败:" + err.err);
				}  else {
					// 第一次失败时将车辆号改作最后一个参数再试一次
					r = VeichleFormActivity.iTBoxClient.UserBind(null, iTBoxUtilClient.getImei(), LoginActivity.loginfo.cp, edt_vin.getText().toString(), iTBoxUtilClient.getNowDateTime(), err);
					// The retry's result is final, and its err text is shown if it also fails.
					if (r == 0) {
						showDialog2("绑定成功!");
					} else {
						showDialog2("绑定失败:" + err.err);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				showDialog2("绑定失败:" + iTBoxUtilClient.NETERROR);
			}
		}
	};

	private View.OnClickListener cancellistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int r;
			iTBoxUtilClient.GetResultInfo err = VeichleFormActivity.iTBoxClient.new GetResultInfo();
			try {
				// Unbinding retries on any nonzero code, unlike binding, which stops on 3, and its
				// failure message carries no error text.
				r = VeichleFormActivity.iTBoxClient.UserUnbund( edt_vin.getText().toString(),iTBoxUtilClient.getImei(), LoginActivity.loginfo.cp, null,iTBoxUtilClient.getNowDateTime(), err);
				if (r == 0) {
					showDialog2("解除绑定成功!");
				} else  {
					r = VeichleFormActivity.iTBoxClient.UserUnbund(null, iTBoxUtilClient.getImei(), LoginActivity.loginfo.cp, edt_vin.getText().toString(), iTBoxUtilClient.getNowDateTime(), err);
					if (r == 0) {
						showDialog2("解除绑定成功!");
					} else {
						showDialog2("解除绑定失败!");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				showDialog2("解除绑定失败!");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_reg);
		InitViewPager();
	}

	private void InitViewPager() {
		edt_vin = (EditText)findViewById(R.id.edt_vin);
		bt_approve = (Button)findViewById(R.id.bt_register);
		bt_approve.setOnClickListener(approvelistener);
		bt_cancel = (Button)findViewById(R.id.bt_release);
		bt_cancel.setOnClickListener(cancellistener);
		bt_return = (Button)findViewById(R.id.bt_return);
		bt_return.setOnClickListener(btreturnlistener);
	}

	/**
	 * The dialog cannot be cancelled, and its only button just dismisses it, so the user must
	 * acknowledge each result.
	 */
	private void showDialog2(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ExchangeRegisterActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
        alert.show();		
	}
}
