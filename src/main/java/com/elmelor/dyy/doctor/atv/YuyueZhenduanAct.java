/*
 * Shows the details of an appointment and lets the user pay for it through the BeeCloud SDK over
 * one of three channels: WeChat, Alipay or UnionPay. onCreate registers the SDK credentials, sets
 * up WeChat and PayPal, builds a shared loading dialog and fills the labels from the first
 * appointment held by YuyueManager. Pressing confirm opens a chooser dialog whose rows call back
 * into the same onClick. Each row shows the loading dialog and starts an asynchronous payment that
 * ends in bcCallback. That callback closes the loading dialog and reports the outcome by toast. It
 * may ask mHandler to offer the UnionPay plugin install, and it finally looks the bill up by id
 * for logging.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.BCQuery;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCBillOrder;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCQueryBillResult;
import cn.beecloud.entity.BCReqParams;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.YuyueEntity;
import com.elmelor.dyy.doctor.manager.YuyueManager;
import com.elmelor.dyy.doctor.utils.BillUtils;
import com.unionpay.UPPayAssistEx;

import java.util.Date;
import java.util.HashMap;

public class YuyueZhenduanAct extends Activity implements View.OnClickListener{
	
	private Button btn_confirm;
	private ImageView img_tou;
	private ImageView img_tou2;
	private TextView txt_tou;
	private TextView txt_branch_name;
	private TextView txt_branch_code;
	private TextView txt_doctor_name;
	private TextView txt_expert_name;
	private TextView txt_condition;
	private TextView txt_earnest;
	private TextView txt_order_number;
	private TextView txt_remark;
	private TextView txt_medical_history_num;
	
	/**
	 * Views of the payment chooser dialog; they are looked up again on every confirm press,
	 * because each press builds a new dialog.
	 */
	private TextView mTvCancle;
	private RelativeLayout mRelWeixin;
	private RelativeLayout mRelZhifubao;
	private AlertDialog mDialog;
	private RelativeLayout mRelYinlian;
	
	private String branch_name;
	private String branch_code;
	private String doctor_name;  
	private String expert_name;   
	private String condition;
	private String earnest;
	private String order_number;
	private String remark;
	private String medical_history_num;
	
	
	
	private String id;
	private String doctor_id;
	private String expert_id;
	private String pay_doctor_number;
	
	private static final String TAG = "YuyueZhenduanAct"; // 打印日志用
	/**
	 * Shared by all three channels: shown when a payment starts, and dismissed in bcCallback or
	 * directly when WeChat is unavailable.
	 */
	private ProgressDialog mLoadingDialog;
	
	// 支付扩展参数
    private HashMap mMapOptional = new HashMap();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yuyue_zhenduan);
		
		// 设置 BeeCloud 的 AppId 和 AppSecret
		BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID", "YOUR_BEECLOUD_APP_SECRET");
		
		// 初始化微信支付
		String result = BCPay.initWechatPay(this, "YOUR_WECHAT_APP_ID");
		        
		// A non-null result is treated as an initialization error message and shown to the user;
		// the activity still carries on, so the other channels stay usable.
		if (result != null) Toast.makeText(this, "微信初始化失败：" + result, Toast.LENGTH_LONG).show();
		// 使用 PayPal 沙盒环境
		BCPay.initPayPal("YOUR_PAYPAL_CLIENT_ID",
		                "YOUR_PAYPAL_SECRET",
		                BCPay.PAYPAL_PAY_TYPE.SANDBOX,
		                false);
		        
		// 初始化loading dialog
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setMessage("启动第三方支付，请稍候...");
		mLoadingDialog.setIndeterminate(true); // 设置进度条是否不明
		mLoadingDialog.setCancelable(true); // 设置是否可以通过点击 Back 键取消				
		
		initView();
	}
	
	/**
	 * Binds the header and detail views and copies the appointment fields into them; every label
	 * reads entry 0 of YuyueManager's list, so that list must already hold the appointment before
	 * this activity is created.
	 */
	private void initView(){
		
		
        this.txt_branch_name = (TextView)this.findViewById(R.id.txt_branch_name);
        this.txt_tou = (TextView) this.findViewById(R.id.txt_tou);
        this.img_tou = (ImageView) this.findViewById(R.id.img_tou);
        this.img_tou2 = (ImageView) this.findViewById(R.id.img_tou2);
        // The back arrow and the confirm button share this activity's onClick, which switches on
        // the view id.
        this.img_tou.setOnClickListener(this);
        
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        
        // The right-hand header icon is hidden but keeps its space, since INVISIBLE, unlike GONE,
        // still takes part in layout.
        this.img_tou2.setVisibility(View.INVISIBLE);
        this.txt_tou.setText("预约诊疗");
        
        this.txt_branch_code =  (TextView)this.findViewById(R.id.txt_branch_code);
        this.txt_doctor_name =   (TextView)this.findViewById(R.id.txt_doctor_name);
        this.txt_expert_name =    (TextView)this.findViewById(R.id.txt_expert_name);
        this.txt_condition =     (TextView)this.findViewById(R.id.txt_condition);
        this.txt_earnest =   (TextView)this.findViewById(R.id.txt_earnest);
        this.txt_order_number =  (TextView)this.findViewById(R.id.txt_order_number);
        this.txt_remark =   (TextView)this.findViewById(R.id.txt_remark);
        this.txt_medical_history_num =  (TextView)this.findViewById(R.id.txt_medical_history_num);
        
        
        
        this.txt_branch_name.setText(YuyueManager.getInstance().getADDoctor().get(0).getBranch_name());
        this.txt_branch_code.setText(YuyueManager.getInstance().getADDoctor().get(0).getBranch_code());
        this.txt_doctor_name.setText(YuyueManager.getInstance().getADDoctor().get(0).getDoctor_name());
        this.txt_expert_name.setText(YuyueManager.getInstance().getADDoctor().get(0).getExpert_name());
        this.txt_condition.setText(YuyueManager.getInstance().getADDoctor().get(0).getCondition());
        this.txt_earnest.setText(YuyueManager.getInstance().getADDoctor().get(0).getEarnest());
        this.txt_order_number.setText(YuyueManager.getInstance().getADDoctor().get(0).getOrder_number());
        this.txt_remark.setText(YuyueManager.getInstance().getADDoctor().get(0).getRemark());
        this.txt_medical_history_num.setText(YuyueManager.getInstance().getADDoctor().get(0).getMedical_history_num());
        
		
	}
	
	// 回调后 UI 变化需要放在 UI 线程里面执行
    BCCallback bcCallback = new BCCallback() {
        @Override
        public void done(final BCResult bcResult) {
            // The cast to BCPayResult holds because this callback is passed only to the three
            // payment requests in onClick.
            final BCPayResult bcPayResult = (BCPayResult) bcResult;
            // The loading dialog is closed before the result is inspected, so it goes away
            // whichever outcome arrives.
            mLoadingDialog.dismiss();
            
            // UI 操作
            YuyueZhenduanAct.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result string is compared case-sensitively with four values; anything
                    // else falls through to the generic invalid-return toast.
                    String result = bcPayResult.getResult();
                    if (result.equals("SUCCESS")) {
                        Toast.makeText(YuyueZhenduanAct.this, "用户支付成功", Toast.LENGTH_LONG).show();
                    } else if (result.equals("CANCEL")) {
                        Toast.makeText(YuyueZhenduanAct.this, "用户取消支付", Toast.LENGTH_LONG).show();
                    } else if (result.equals("FAIL")) {
                        String toastMsg = "支付失败, 原因: " + bcPayResult.getErrCode() + " # "
                                        + bcPayResult.getErrMsg() + " # " + bcPayResult.getDetailInfo();

                        // When the Alipay parameters are not set, the raw error text is replaced
                        // by a fixed notice that Alipay test payments are no longer offered.
                        if (bcPayResult.getErrMsg().equals("PAY_FACTOR_NOT_SET") && bcPayResult.getDetailInfo().startsWith("支付宝参数")) {
                            toastMsg = "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解";
                        }

                        Toast.makeText(YuyueZhenduanAct.this, toastMsg, Toast.LENGTH_LONG).show();

                        // These two codes mean the UnionPay plugin is missing or too old; the
                        // install prompt is requested through mHandler instead of being built
                        // here.
                        if (bcPayResult.getErrMsg().equals("FAIL_PLUGIN_NOT_INSTALLED") ||
                                        bcPayResult.getErrMsg().equals("FAIL_PLUGIN_NEED_UPGRADE")) {
                            // 银联需要重新安装控件
                            Message msg = mHandler.obtainMessage();
                            // what = 1 is the only code mHandler acts on; any other value is
                            // consumed silently.
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    } else if (result.equals("UNKNOWN")) {
                        Toast.makeText(YuyueZhenduanAct.this, "订单状态未知", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(YuyueZhenduanAct.this, "invalid return", Toast.LENGTH_LONG).show();
                    }

                    /**
                     * 根据 bill id 查询 bill 具体信息
                     */
                    if (bcPayResult.getId() != null) {
                        // The bill lookup runs for every outcome, including cancel and fail, as
                        // long as the SDK returned an id.
                        Log.w(TAG, "bill id retrieved : " + bcPayResult.getId());
                        getBillInfoByID(bcPayResult.getId());
                    }
                }
            });
        }
    };
    
    // 提示安装或升级银联支付控件
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Builds the UnionPay plugin prompt only for message code 1, which bcCallback sends
            // for a missing or outdated plugin.
            if (msg.what == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(YuyueZhenduanAct.this);
                builder.setTitle("提示");
                builder.setMessage("完成支付需要安装或者升级银联支付控件，是否安装？");
                // The button labelled as confirmation sits in the negative slot and starts the
                // plugin install; the positive slot, labelled cancel, only closes the prompt.
                builder.setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UPPayAssistEx.installUPPayPlugin(YuyueZhenduanAct.this);

                                        dialog.dismiss();
                                    }
                                });

                builder.setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                builder.create().show();
            }
            // Returning true marks every message as handled, so the Handler's own handleMessage is
            // never reached.
            return true;
        }
    });
	
	/* 
     * 根据 bill id 查询订单详情并打印到日志
     */
    void getBillInfoByID(String id) {
        // Only logs: the bill is queried asynchronously and its fields are written at debug or
        // warn level, with no effect on the UI or on any field.
        BCQuery.getInstance().queryBillByIDAsync(id, new BCCallback() {
            @Override
            public void done(BCResult result) {
                BCQueryBillResult billResult = (BCQueryBillResult)result;
                Log.d(TAG, "------ response info ------");
                Log.d(TAG, "------getResultCode------" + billResult.getResultCode());
                Log.d(TAG, "------getResultMsg------" + billResult.getResultMsg());
                Log.d(TAG, "------getErrDetail------" + billResult.getErrDetail());

                // Bill details are read only when the result code is 0; otherwise just the code,
                // message and error detail above are logged.
                if (billResult.getResultCode() == 0) {
                    Log.d(TAG, "------- bill info ------");
                    BCBillOrder billOrder = billResult.getBill();
                    Log.d(TAG, "订单号:" + billOrder.getBillNum());
                    // The fee is in fen, so the 1 passed by each payment request is logged as 1.
                    Log.d(TAG, "订单金额, 单位为分:" + billOrder.getTotalFee());
                    Log.d(TAG, "渠道类型:" + BCReqParams.BCChannelTypes.getTranslatedChannelName(billOrder.getChannel()));
                    Log.d(TAG, "子渠道类型:" + BCReqParams.BCChannelTypes.getTranslatedChannelName(billOrder.getSubChannel()));
                    Log.d(TAG, "订单是否成功:" + billOrder.getPayResult());
                    // A paid bill logs its channel trade number; an unpaid one logs the revert
                    // flag instead.
                    if (billOrder.getPayResult()) {
                        Log.d(TAG, "渠道返回的交易号，未支付成功时，是不含该参数的:" + billOrder.getTradeNum());
                    } else {
                        Log.d(TAG, "订单是否被撤销，该参数仅在线下产品（例如二维码和扫码支付）有效:" + billOrder.getRevertResult());
                    }
                    // getCreatedTime is taken as epoch milliseconds by wrapping it in a Date.
                    Log.d(TAG, "订单创建时间:" + new Date(billOrder.getCreatedTime()));
                    Log.d(TAG, "扩展参数:" + billOrder.getOptional());
                    Log.w(TAG, "订单是否已经退款成功(用于后期查询): " + billOrder.getRefundResult());
                    Log.w(TAG, "渠道返回的详细信息，按需处理: " + billOrder.getMessageDetail());
                }
            }
        });
    }
	
	
	

	@Override
	public void onClick(View v) {
		// One handler serves the header, the confirm button and the chooser rows; the row views
		// only get this listener after confirm has built the dialog.
		switch (v.getId()) {
		
		case R.id.img_tou:
            finish();
        	break;
        case R.id.btn_confirm:
        	// A new dialog is built on every confirm press. The custom layout is set on its window
        	// after show(), so it replaces the default alert content, and the row views can only
        	// be found after that.
        	mDialog = new AlertDialog.Builder(this).create();
			mDialog.show();
			mDialog.getWindow().setContentView(R.layout.dialog_recharge);
			mTvCancle = (TextView) mDialog.findViewById(R.id.tv_cancle);
			mTvCancle.setOnClickListener(this);
			mRelWeixin = (RelativeLayout) mDialog.findViewById(R.id.rel_weixin);
			mRelWeixin.setOnClickListener(this);
			mRelZhifubao = (RelativeLayout) mDialog.findViewById(R.id.rel_zhifubao);
			mRelZhifubao.setOnClickListener(this);
			mRelYinlian = (RelativeLayout) mDialog.findViewById(R.id.rel_yinlian);
			mRelYinlian.setOnClickListener(this);

			
            break;
			
        case R.id.tv_cancle:
        	// Cancel closes the chooser; picking a channel leaves the chooser open behind the
        	// loading dialog.
        	mDialog.dismiss();
        	break;
        case R.id.rel_weixin:
        	mLoadingDialog.show(); // loading dialog dismiss见bcCallback
            // 此处设置支付的参数，渠道类型、账单标题等
            mMapOptional = new HashMap();
            // A new map on each press keeps this entry apart from the extra parameters sent by the
            // Alipay row.
            mMapOptional.put("testkey1", "测试value值1");

            // Both the installed app and pay support are checked first; if either fails, no
            // request is sent and no callback will come, so the loading dialog must be dismissed
            // here.
            if (BCPay.isWXAppInstalledAndSupported() &&
                          BCPay.isWXPaySupported()) {
                BCPay.getInstance(this).reqWXPaymentAsync(
                              "安卓微信支付测试2",     // 商品描述
                              1,                         // 订单金额(分)
                              BillUtils.genBillNum(),    // 订单流水号
                              mMapOptional,              // 扩展参数(可以null)
                              bcCallback);               // 支付完成后回调入口
            } else {
                Toast.makeText(this, "您尚未安装微信或者安装的微信版本不支持", Toast.LENGTH_LONG).show();
                // 支付结束后的 loading 窗口消失
                mLoadingDialog.dismiss();
            }
        	break;
        case R.id.rel_zhifubao:
        	mLoadingDialog.show();
          // 此处设置支付的参数，渠道类型、账单标题等
            mMapOptional = new HashMap();
            mMapOptional.put("客户端", "安卓");
			mMapOptional.put("consumptioncode", "consumptionCode");
			mMapOptional.put("money", "2");
            // Unlike WeChat, Alipay is requested without an availability check, so any failure
            // arrives through bcCallback.
            BCPay.getInstance(this).reqAliPaymentAsync(
                          "安卓支付宝支付测试",                      // 商品描述
                          1,                                   // 订单金额(分)
                          BillUtils.genBillNum(),              // 订单流水号
                          mMapOptional,                        // 扩展参数(可以null)
                          bcCallback);
        	break;
        	
        case R.id.rel_yinlian:
        	mLoadingDialog.show();
            // 此处设置支付的参数，渠道类型、账单标题等
        	BCPay.PayParams payParam = new BCPay.PayParams();
        	// UnionPay goes through the generic reqPaymentAsync, where the channel type selects
        	// the UnionPay app channel; unlike the other rows, no extra parameters are attached.
        	payParam.channelType = BCReqParams.BCChannelTypes.UN_APP;
        	payParam.billTitle = "安卓银联支付测试";
        	payParam.billTotalFee = 1;
        	payParam.billNum = BillUtils.genBillNum();
        	BCPay.getInstance(this).reqPaymentAsync(
        			payParam,       // 构造的 PayParms 对象
                    bcCallback);                           // 支付完成后回调入口
        	break;
        	
		default:
			break;
		}
	}
	
	

}
