/*
 * Shows the logged-in user's profile on a single ViewPager page filled from LoginActivity.loginfo,
 * and lets the user edit some fields through UpdateFieldActivity. A tap on an editable field
 * starts that activity with the field key, a prompt and the current text; onActivityResult reads
 * the returned key and value into fieldname and fieldvalue. A worker thread then sends the whole
 * record through TboxUserUpdate, swapping in the edited value. The result code goes to mHandler,
 * which on the UI thread either writes the new value to the TextView and loginfo or shows the
 * error text held in err.
 */
package com.Dallelix.MyTBoxClient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.Dallelix.MyTBox.iTBoxUtilClient;
import com.Dallelix.MyTBox.tools.MyDiaLog;

import java.io.IOException;
import java.util.ArrayList;

public class UserInfoFormActivity extends BaseFormActivity implements View.OnClickListener  {

    private ViewPager mPager = null;
    private View view1, view2, view3;
    private TextView tv_name, tv_email, tv_phone, tv_vli, tv_addr, tv_cardnum, tv_id,tv_nickname, tv_vin, tv_imei;
    private Button btAlarmOil;

    /**
     * Shown before each update thread starts and dismissed by mHandler for every result code, so
     * each update posts exactly one message.
     */
    public MyDiaLog dialog=null;
    /**
     * Written by onActivityResult and then read by both the worker thread and mHandler to pick the
     * edited field: one of "nickname", "vli", "email", "name" or "id".
     */
    private String fieldname = "";

    private String fieldvalue = "";
    /**
     * Passed to every TboxUserUpdate call to receive error details; on IOException its err is set
     * to the network error code, and the failure toast shows err.err.
     */
    private iTBoxUtilClient.GetResultInfo err = null;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainbody);
        InitViewPager();
        InitMainFormBtns();
        // err is an inner-class instance of the client held statically by VeichleFormActivity, so
        // that client must already exist when this activity is created.
        err = VeichleFormActivity.iTBoxClient.new GetResultInfo();
        mActivity=this;
        inflaters = this.getLayoutInflater();
        // mActivity and inflaters must be set before any result arrives, because showWaitingDiaLog
        // uses them.
        dialog = new MyDiaLog(this);
        mActivity = this;
    }

    /**
     * 初始化
     */
    private void InitViewPager() {
        // The pager holds one page, the myinfo layout, so setCurrentItem(0) shows the only view.
        mPager = (ViewPager) findViewById(R.id.mViewPager);
        listViews = new ArrayList<View>();
        view1 = getLayoutInflater().inflate(R.layout.myinfo, null);
        listViews.add(view1);
        tv_nickname =(TextView)view1.findViewById(R.id.tv_nickname);
        tv_nickname.setOnClickListener(this);
        tv_nickname.setOnClickListener(this);
        // VIN, phone and IMEI get no click listener and are display only; nickname, plate, name,
        // id and email open the editor.
        tv_vin= (TextView)view1.findViewById(R.id.tv_vin);
        tv_vli =(TextView)view1.findViewById(R.id.tv_vli);
        tv_vli.setOnClickListener(this);
        tv_name = (TextView)view1.findViewById(R.id.tv_name);
        tv_name.setOnClickListener(this);
        tv_id = (TextView)view1.findViewById(R.id.tv_id);
        tv_id.setOnClickListener(this);
        tv_phone = (TextView)view1.findViewById(R.id.tv_phone);
        tv_imei = (TextView)view1.findViewById(R.id.tv_imei);
        tv_email = (TextView)view1.findViewById(R.id.tv_email);
        tv_email.setOnClickListener(this);
        mPager.setAdapter(new MyPagerAdapter(listViews));
        mPager.setCurrentItem(0);

        // When loginfo is null the text views keep their layout defaults.
        if(LoginActivity.loginfo!=null){
            // This compares with the literal text "null", so a stored nickname of "null" shows the
            // name instead.
            if(LoginActivity.loginfo.nickname.equals("null"))
                tv_nickname.setText(LoginActivity.loginfo.name);
            else
                tv_nickname.setText(LoginActivity.loginfo.nickname);
            tv_vin.setText(LoginActivity.loginfo.vIn);
            tv_vli.setText(LoginActivity.loginfo.num);
            // When p is "1" a suffix is appended to the displayed name; any other value shows the
            // bare name.
            if(LoginActivity.loginfo.p.equals("1"))
                tv_name.setText(LoginActivity.loginfo.name+"(车主)");
            else
                tv_name.setText(LoginActivity.loginfo.name);
            tv_id.setText(LoginActivity.loginfo.id);
            tv_phone.setText(LoginActivity.loginfo.cp);
            tv_imei.setText(LoginActivity.loginfo.im);
            tv_email.setText(LoginActivity.loginfo.email);
        }
    }

    private View.OnClickListener ulistener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {


        }
    };

    @Override
    public void onClick(View view) {

        // Every editor launch uses request code 0; the edited field is identified by the
        // "fieldname" extra that the child hands back, not by the request code.
        Intent intent = new Intent(this,UpdateFieldActivity.class);
        switch (view.getId()){
            case R.id.tv_nickname:
                intent.putExtra("fieldname","nickname");
                intent.putExtra("fielddesc","请输昵称:");
                intent.putExtra("fieldvalue",tv_nickname.getText().toString());
                startActivityForResult(intent,0);
                break;
            case R.id.tv_vli:
                intent.putExtra("fieldname","vli");
                intent.putExtra("fielddesc","请输入车牌:");
                intent.putExtra("fieldvalue",tv_vli.getText().toString());
                startActivityForResult(intent,0);
                break;
            case R.id.tv_name:
                // Name and id open the editor only when p is exactly "0"; any other p, such as "1"
                // or "2", shows the refusal toast.
                if(LoginActivity.loginfo.p.equals("0")) {   //普通用户
                    intent.putExtra("fieldname","name");
                    intent.putExtra("fielddesc", "请输入姓名:");
                    intent.putExtra("fieldvalue", tv_name.getText().toString());
                    startActivityForResult(intent, 0);
                }
                else{
                    Toast.makeText(this,"车主姓名不允许修改",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_id:
                if(LoginActivity.loginfo.p.equals("0")) {   //普通用户
                    intent.putExtra("fieldname","id");
                    intent.putExtra("fielddesc", "请输入证件号:");
                    intent.putExtra("fieldvalue", tv_id.getText().toString());
                    startActivityForResult(intent, 0);
                }

                else{
                    Toast.makeText(this,"车主证件号码不允许修改",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_email:
                intent.putExtra("fieldname","email");
                intent.putExtra("fielddesc","请输入电子邮件:");
                intent.putExtra("fieldvalue",tv_email.getText().toString());
                startActivityForResult(intent,0);
                break;
            default:
                break;
        }

    }

    /**
     * If data is null, getStringExtra throws NullPointerException; it is caught and the method
     * returns without a toast, even for a cancelled result.
     */
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        try{
            fieldname = data.getStringExtra("fieldname");
            fieldvalue = data.getStringExtra("fieldvalue");
        }catch (Exception e){
            return;
        }

        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code is ignored.
        switch(resultCode){

            case  Activity.RESULT_OK:
                dialog.showWaitingDiaLog(mActivity,inflaters,	"正在更新数据,请稍等...");
                // The network call runs off the UI thread, and its outcome reaches the UI only
                // through mHandler.
                new Thread() {
                    public void run() {
                        int r = 0;
                        try {
                            if(fieldname.equals("nickname")) {
                                // TboxUserUpdate always receives the full record (plate, nickname,
                                // email, p, name, id, current time, err), with only the edited
                                // field replaced by fieldvalue. The name comes from loginfo.name
                                // rather than tv_name, so a display suffix is never sent.
                                r = VeichleFormActivity.iTBoxClient.TboxUserUpdate(tv_vli.getText().toString(),fieldvalue,tv_email.getText().toString(),LoginActivity.loginfo.p,LoginActivity.loginfo.name,tv_id.getText().toString(),iTBoxUtilClient.getNowDateTime(),err);
                                // A code of 0 counts as success, and loginfo is updated here on
                                // the worker thread; mHandler writes the same value again on the
                                // UI thread.
                                if (r == 0) {
                                    LoginActivity.loginfo.nickname = fieldvalue;
                                }
                            }
                            else if(fieldname.equals("vli")){
                                r = VeichleFormActivity.iTBoxClient.TboxUserUpdate(fieldvalue,tv_nickname.getText().toString(),tv_email.getText().toString(),LoginActivity.loginfo.p,LoginActivity.loginfo.name,tv_id.getText().toString(),iTBoxUtilClient.getNowDateTime(),err);
                                if (r == 0) {
                                    LoginActivity.loginfo.num= fieldvalue;
                                }
                            }
                            else if(fieldname.equals("email")){
                                r = VeichleFormActivity.iTBoxClient.TboxUserUpdate(tv_vli.getText().toString(),tv_nickname.getText().toString(),fieldvalue,LoginActivity.loginfo.p,LoginActivity.loginfo.name,tv_id.getText().toString(),iTBoxUtilClient.getNowDateTime(),err);
                                if (r == 0) {
                                    LoginActivity.loginfo.email= fieldvalue;
                                }
                            }
                            else if(fieldname.equals("name")){
                                r = VeichleFormActivity.iTBoxClient.TboxUserUpdate(tv_vli.getText().toString(),tv_nickname.getText().toString(),tv_email.getText().toString(),LoginActivity.loginfo.p,fieldvalue,tv_id.getText().toString(),iTBoxUtilClient.getNowDateTime(),err);
                                if (r == 0) {
                                    LoginActivity.loginfo.name= fieldvalue;
                                }
                            }
                            else if(fieldname.equals("id")){
                                // If fieldname matches none of the five keys, r stays 0 and a
                                // success message is still posted.
                                r = VeichleFormActivity.iTBoxClient.TboxUserUpdate(tv_vli.getText().toString(),tv_nickname.getText().toString(),tv_email.getText().toString(),LoginActivity.loginfo.p,LoginActivity.loginfo.name,fieldvalue,iTBoxUtilClient.getNowDateTime(),err);
                                if (r == 0) {
                                    LoginActivity.loginfo.id= fieldvalue;
                                }
                            }

                            // 把更新结果交给界面线程处理
                            Message msg = new Message();
                            // A returned code is posted as it is; an IOException posts -1 with
                            // the network error text.
                            msg.what = r;
                            mHandler.sendMessage(msg);
                        }

                        catch(IOException e){
                            e.printStackTrace();
                            // The stored error code becomes the text of the failure toast.
                            err.err = iTBoxUtilClient.NETERROR;
                            // -1 is not 0, so mHandler takes its failure branch.
                            mHandler.sendEmptyMessage(-1);
                        }
                    };
                }.start();
                break;
            case  Activity.RESULT_CANCELED:
                Toast.makeText(this,"取消修改",Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Created on the main thread during construction, so handleMessage runs on the UI thread and
     * may update views.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 means success; any other value, including -1 from an IOException, is treated as
            // failure.
            switch(msg.what){
                case 0: //修改成功
                    if(fieldname.equals("nickname")) {
                        tv_nickname.setText(fieldvalue);
                        LoginActivity.loginfo.nickname = fieldvalue;
                    }
                    else if(fieldname.equals("vli")){
                        tv_vli.setText(fieldvalue);
                        LoginActivity.loginfo.num = fieldvalue;
                    }
                    else if(fieldname.equals("email")){
                        tv_email.setText(fieldvalue);
                        LoginActivity.loginfo.email = fieldvalue;
                    }
                    else if(fieldname.equals("name")){
                        tv_name.setText(fieldvalue);
                        LoginActivity.loginfo.name = fieldvalue;
                    }
                    else if(fieldname.equals("id")){
                        tv_id.setText(fieldvalue);
                        LoginActivity.loginfo.id = fieldvalue;
                    }
                    dialog.dismiss();
                    break;
                default:
                    dialog.dismiss();
                    // err.err holds whatever TboxUserUpdate or the IOException path last stored.
                    Toast.makeText(UserInfoFormActivity.this,"修改失败:" +err.err,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

}
