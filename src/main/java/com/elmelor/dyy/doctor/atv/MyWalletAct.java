/*
 * Shows the signed-in user's wallet balance, fetched through UserBalance each time the screen
 * resumes, with links to recharge and to the consumption record. The request's callbacks post
 * Messages to MainHandler, which stops the loading mask for every message and then shows either
 * the balance or an error toast.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.UserBalance;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.math.BigDecimal;

public class MyWalletAct extends Activity implements View.OnClickListener{
    /**标题栏*/
    private ImageView img_back;
    private ImageView img_share;
    private TextView txt_comment;
    private TextView txt_right;
    
    private TextView mTvUserBalance;
    private Button mBtnRecharge;
    private LoadMask loadMask;

    private TextView mTvRecord;
    /**
     * User hash read once in onCreate and sent with every balance request.
     */
    private String mHash;
    /** 用户余额*/
    public float mUserBalance;
    /**
     * Created with the activity on the main thread, so the network callbacks' messages are handled
     * there.
     */
    private MainHandler mainHandler=new MainHandler();
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The mask is stopped before the switch, so every message code, including unknown
            // ones, ends the loading state.
            loadMask.stopLoad();
            switch (msg.what) {
            case 1:  
                String balance=msg.getData().getString("balance");
                try {
                    // The balance is parsed and rounded half-up to two decimals into mUserBalance,
                    // e.g. "3.456" becomes 3.46, while the label shows the server string
                    // unchanged. A string that is not a number closes the screen.
                    float amount=Float.parseFloat(balance);
                    BigDecimal bigDecimal=new BigDecimal(amount);
                    mUserBalance=bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
                    mTvUserBalance.setText(balance);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e("MyWalletActivity", "balance Exception");
                    
                    MyWalletAct.this.finish();
                }
                break;
            case -1:
                String errString=msg.getData().getString("err");
                MessageBox.paintToast(MyWalletAct.this, errString);
                break;
            // -2 is shown the same way as -1; requestYuE itself posts only 1 and -1.
            case -2:
                String errorMsg = msg.getData().getString("err");
                MessageBox.paintToast(MyWalletAct.this, errorMsg);
                break;
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        loadMask=new LoadMask(this);
        mHash=UserManager.getInstance().getUserInfo().getHash();
        
        img_back=(ImageView)findViewById(R.id.img_tou);
        img_share=(ImageView)findViewById(R.id.img_tou2);
        txt_comment=(TextView)findViewById(R.id.txt_tou);
        txt_right = (TextView) findViewById(R.id.txt_tou2);
        img_back.setVisibility(View.VISIBLE);
        txt_comment.setText("我的钱包");
        img_share.setVisibility(View.INVISIBLE);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("消费记录");
        img_back.setOnClickListener(this);
        txt_right.setOnClickListener(this);
        
        mBtnRecharge=(Button)findViewById(R.id.btn_recharge);
        mBtnRecharge.setOnClickListener(this);

        mTvUserBalance=(TextView)findViewById(R.id.tvUserBalance);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Requesting again on each resume refreshes the balance after returning from RechargeAct
        // or ConsumeRecordAct.
        requestYuE();
    }
    
    /**
     * Starts the mask and sends the hash. A result string becomes message 1 under "balance", and
     * an error becomes message -1 under "err".
     */
    private void requestYuE(){
        loadMask.startLoad("加载中...");
        UserBalance userBalance=new UserBalance(new IHttpURLs(){
            @Override
            public void despatch(Object t, Object t1) {
                
            }

            @Override
            public void despatch(Object t) {
                //获取网络数据
                Message msg=new Message();
                msg.what=1;
                msg.getData().putString("balance", (String)t);
                mainHandler.sendMessage(msg);
            }

            @Override
            public void handleErrorInfo(String msg_error) {
                Message msg=new Message();
                msg.what=-1;
                msg.getData().putString("err", msg_error);
                mainHandler.sendMessage(msg);
            }
            
        },this);
        userBalance.sendUserBalance(mHash);
        
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_tou:
            //屏幕返回
            finish(); 
            break;
        case R.id.btn_recharge: // 充值
            Intent intent=new Intent(this,RechargeAct.class);
            startActivity(intent);
            break;
        case R.id.txt_tou2:
            Intent recordIntent=new Intent(this,ConsumeRecordAct.class);
            startActivity(recordIntent);
            break;
        default:
            break;
        }
        
    }
    
   

}
