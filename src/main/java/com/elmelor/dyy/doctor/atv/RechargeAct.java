/*
 * Shows a recharge screen where the user picks an amount tile, then opens a payment-method dialog
 * and starts an asynchronous BeeCloud payment over WeChat, Alipay or UnionPay. One click handler
 * serves the header, the tiles, the recharge button and the dialog rows, and any id it does not
 * name falls through to tile selection. Tile selection stores the payable amount in mPayFor, which
 * the dialog displays. All three payment requests share one callback that reports the outcome, may
 * post a message to a handler offering the UnionPay plugin install, and then queries the bill by
 * id for logging. The BeeCloud and WeChat setup in onCreate runs before any click can start a
 * payment, and onDestroy tears it down.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.elmelor.dyy.doctor.utils.BillUtils;
import com.unionpay.UPPayAssistEx;

import java.util.Date;
import java.util.HashMap;

public class RechargeAct extends Activity implements View.OnClickListener {
	private static final String TAG = "RechargeAct";
	private ImageView img_back;
	private ImageView img_share;
	private TextView txt_comment;
	private TextView txt_right;

	private RelativeLayout mRel_50;
	private RelativeLayout mRel_100;
	private RelativeLayout mRel_200;
	private RelativeLayout mRel_500;
	private RelativeLayout mRel_1000;
	private RelativeLayout mRel_self;
	private Button mBtnRecharge;// 充值按钮

	private ImageView mIv_checked_50;
	private ImageView mIv_checked_100;
	private ImageView mIv_checked_200;
	private ImageView mIv_checked_500;
	private ImageView mIv_checked_1000;
	private ImageView mIv_checked_self;

	/**
	 * Rebuilt on every recharge-button click, so the close icon dismisses whichever instance was
	 * built last.
	 */
	private AlertDialog mDialog;
	private TextView mTvPayFor;
	private RelativeLayout mRelWeixin;
	private RelativeLayout mRelZhifubao;
	private RelativeLayout mRelYinlian;
	private ImageView mIvClose;

	/**
	 * Extra key-value pairs sent with a bill; each WeChat or Alipay click replaces it with a fresh
	 * map, so keys from one channel never carry over to the other.
	 */
	private HashMap mMapOptional = new HashMap();
	/**
	 * Created once in onCreate and shown when a payment starts; bcCallback, or the branch where
	 * WeChat is unsupported, dismisses it.
	 */
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		img_back = (ImageView) findViewById(R.id.img_tou);
		img_share = (ImageView) findViewById(R.id.img_tou2);
		txt_comment = (TextView) findViewById(R.id.txt_tou);
		txt_right = (TextView) findViewById(R.id.txt_tou2);
		// Reuses the shared title bar: back icon shown, right icon hidden, and the right text
		// becomes the link to the rules screen.
		img_back.setVisibility(View.VISIBLE);
		txt_comment.setText("充值");
		img_share.setVisibility(View.INVISIBLE);
		txt_right.setVisibility(View.VISIBLE);

		txt_right.setText("兑换规则");

		img_back.setOnClickListener(this);
		txt_right.setOnClickListener(this);

		mRel_50 = (RelativeLayout) findViewById(R.id.rel_50);
		mRel_100 = (RelativeLayout) findViewById(R.id.rel_100);
		mRel_200 = (RelativeLayout) findViewById(R.id.rel_200);
		mRel_500 = (RelativeLayout) findViewById(R.id.rel_500);
		mRel_1000 = (RelativeLayout) findViewById(R.id.rel_1000);
		mRel_self = (RelativeLayout) findViewById(R.id.rel_self);

		mRel_50.setOnClickListener(this);
		mRel_100.setOnClickListener(this);
		mRel_200.setOnClickListener(this);
		mRel_500.setOnClickListener(this);
		mRel_1000.setOnClickListener(this);
		mRel_self.setOnClickListener(this);

		mIv_checked_50 = (ImageView) findViewById(R.id.iv_checked_50);
		mIv_checked_100 = (ImageView) findViewById(R.id.iv_checked_100);
		mIv_checked_200 = (ImageView) findViewById(R.id.iv_checked_200);
		mIv_checked_500 = (ImageView) findViewById(R.id.iv_checked_500);
		mIv_checked_1000 = (ImageView) findViewById(R.id.iv_checked_1000);
		mIv_checked_self = (ImageView) findViewById(R.id.iv_checked_self);

		mBtnRecharge = (Button) findViewById(R.id.btn_recharge);
		mBtnRecharge.setOnClickListener(this);

		// 在这里调用BeeCloud.setAppIdAndSecret设置APP ID和Secret
		BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID",
				"YOUR_BEECLOUD_APP_SECRET");
		// A non-null return is treated as an error text; it is only shown, so the screen stays
		// usable and a later WeChat click is still checked by isWXAppInstalledAndSupported.
		String initInfo = BCPay.initWechatPay(this, "YOUR_WECHAT_APP_ID");
		if (null != initInfo) {
			Toast.makeText(this, "微信初始化失败：" + initInfo, Toast.LENGTH_LONG).show();
		}

		// 设置PayPal参数，如果不使用PayPal支付，则不用关注此设置
		BCPay.initPayPal(
				"YOUR_PAYPAL_CLIENT_ID",
				"YOUR_PAYPAL_SECRET",
				BCPay.PAYPAL_PAY_TYPE.SANDBOX, Boolean.FALSE);

		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setMessage("启动第三方支付，请稍候...");
		mLoadingDialog.setIndeterminate(true);
		// Cancelable, so the user can close the waiting indicator with back while the payment app
		// is starting.
		mLoadingDialog.setCancelable(true);
	}

	@Override
	public void onClick(View v) {
		// Header, button and dialog-row ids are matched explicitly; any other id, which covers the
		// amount tiles, reaches default and goes to checkGoodItem.
		switch (v.getId()) {
		case R.id.img_tou:
			this.finish();
			break;
		case R.id.btn_recharge:
			// show() comes before setContentView so the custom layout fills the window the dialog
			// has just set up; the rows below are then looked up on mDialog itself.
			mDialog = new AlertDialog.Builder(this).create();
			mDialog.show();
			mDialog.getWindow().setContentView(R.layout.dialog_recharge);

			mTvPayFor = (TextView) mDialog.findViewById(R.id.tvPayFor);
			// Shows the selected amount in yuan, 50 when no tile has been tapped yet.
			mTvPayFor.setText("金额: " + mPayFor + "元");

			mRelWeixin = (RelativeLayout) mDialog.findViewById(R.id.rel_weixin);
			mRelWeixin.setOnClickListener(this);

			mRelZhifubao = (RelativeLayout) mDialog
					.findViewById(R.id.rel_zhifubao);
			mRelZhifubao.setOnClickListener(this);

			mRelYinlian = (RelativeLayout) mDialog
					.findViewById(R.id.rel_yinlian);
			mRelYinlian.setOnClickListener(this);

			mIvClose = (ImageView) mDialog.findViewById(R.id.ivClose);
			mIvClose.setOnClickListener(this);
			// Back presses and outside taps do not close it; ivClose does.
			mDialog.setCancelable(false);
			break;
		case R.id.txt_tou2:
			Intent intent = new Intent(this, RechargeRuleAct.class);
			startActivity(intent);
			break;
		// 微信
		case R.id.rel_weixin:
			// The loading dialog is shown before the availability check, so the else branch must
			// dismiss it itself; otherwise bcCallback dismisses it.
			mLoadingDialog.show();
			mMapOptional = new HashMap();
			mMapOptional.put("testkey1", "测试value值1");

			if (BCPay.isWXAppInstalledAndSupported()
					&& BCPay.isWXPaySupported()) {
				BCPay.getInstance(RechargeAct.this).reqWXPaymentAsync(
						"大医苑充值", // 订单标题
						1, // 订单金额(单位：分)
						BillUtils.genBillNum(), // 订单流水号
						mMapOptional, // 扩展参数
						bcCallback); // 支付完成后回调入口
				Log.e(TAG, "=============BillNum():" + BillUtils.genBillNum());
			} else {
				Toast.makeText(RechargeAct.this, "您尚未安装微信或者安装的微信版本不支持",
						Toast.LENGTH_LONG).show();
				mLoadingDialog.dismiss();
			}

			break;
		// 支付宝
		case R.id.rel_zhifubao:
			// No client check precedes this request, so the loading dialog stays up until
			// bcCallback runs.
			mLoadingDialog.show();
			mMapOptional = new HashMap();
			mMapOptional.put("客户端", "安卓");
			String consumptionCode = "consumptionCode";// 消费码
			mMapOptional.put("consumptioncode", consumptionCode);
			mMapOptional.put("money", "2");

			BCPay.getInstance(RechargeAct.this).reqAliPaymentAsync("大医苑充值", // 订单标题
					1, // 订单金额(单位：分)
					BillUtils.genBillNum(), // 订单流水号
					mMapOptional, // 扩展参数
					bcCallback); // 支付完成后回调入口
			break;
		// 银联
		case R.id.rel_yinlian:
			mLoadingDialog.show();
			// UnionPay goes through the generic reqPaymentAsync with PayParams and channel UN_APP,
			// and sends no optional map.
			BCPay.PayParams payParam = new BCPay.PayParams();
			payParam.channelType = BCReqParams.BCChannelTypes.UN_APP;
			payParam.billTitle = "安卓银联支付测试"; // 订单标题
			payParam.billTotalFee = 1; // 订单金额(单位：分)
			payParam.billNum = BillUtils.genBillNum(); // 订单流水号

			BCPay.getInstance(RechargeAct.this).reqPaymentAsync(payParam,
					bcCallback);
			break;
		case R.id.ivClose:
			// Dismisses only the dialog built by the latest btn_recharge click.
			mDialog.dismiss();
			break;

		default:
			checkGoodItem(v.getId());
			break;
		}
	}

	/**
	 * Amount in yuan the user pays for the selected tile, e.g. tapping the 100 tile sets 90.
	 */
	private int mPayFor = 50;
	/**
	 * 点击充值选项选中现在的条目
	 */
	private void checkGoodItem(int id) {
		// Clears every tile first so that at most one tile ends up highlighted.
		cancleCheckedAll();
		switch (id) {
		case R.id.rel_50:
			mPayFor = 50;
			mRel_50.setBackgroundResource(R.drawable.bg_rechage_item_selcted);
			mIv_checked_50.setVisibility(View.VISIBLE);
			break;
		case R.id.rel_100:
			mPayFor = 90; // 优惠10元
			mRel_100.setBackgroundResource(R.drawable.bg_rechage_item_selcted);
			mIv_checked_100.setVisibility(View.VISIBLE);
			break;
		case R.id.rel_200:
			// The payable amount is below the tile's face value: 200 becomes 180, 500 becomes 400,
			// 1000 becomes 700.
			mPayFor = 180;
			mRel_200.setBackgroundResource(R.drawable.bg_rechage_item_selcted);
			mIv_checked_200.setVisibility(View.VISIBLE);
			break;
		case R.id.rel_500:
			mPayFor = 400;
			mRel_500.setBackgroundResource(R.drawable.bg_rechage_item_selcted);
			mIv_checked_500.setVisibility(View.VISIBLE);
			break;
		case R.id.rel_1000:
			mPayFor = 700;
			mRel_1000.setBackgroundResource(R.drawable.bg_rechage_item_selcted);
			mIv_checked_1000.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 去掉充值选项中所有点击效果
	 */
	private void cancleCheckedAll() {
		// 背景颜色恢复
		mRel_50.setBackgroundResource(R.drawable.bg_rechage_item_normal);
		mRel_100.setBackgroundResource(R.drawable.bg_rechage_item_normal);
		mRel_200.setBackgroundResource(R.drawable.bg_rechage_item_normal);
		mRel_500.setBackgroundResource(R.drawable.bg_rechage_item_normal);
		mRel_1000.setBackgroundResource(R.drawable.bg_rechage_item_normal);
		mRel_self.setBackgroundResource(R.drawable.bg_rechage_item_normal);

		// 设置点击图标隐藏
		mIv_checked_50.setVisibility(View.INVISIBLE);
		mIv_checked_100.setVisibility(View.INVISIBLE);
		mIv_checked_200.setVisibility(View.INVISIBLE);
		mIv_checked_500.setVisibility(View.INVISIBLE);
		mIv_checked_1000.setVisibility(View.INVISIBLE);
		mIv_checked_self.setVisibility(View.INVISIBLE);
	}

	// 微信、支付宝、银联支付结果回调函数
	BCCallback bcCallback = new BCCallback() {
		@Override
		public void done(final BCResult bcResult) {
			// The outcome handling is posted with runOnUiThread so the Toasts and follow-up calls
			// run on the main thread, whatever thread calls done.
			final BCPayResult payResult = (BCPayResult) bcResult;
			mLoadingDialog.dismiss();
			RechargeAct.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String result = payResult.getResult();
					String reason = payResult.getErrMsg() + " # "
					+ payResult.getDetailInfo();
					String errCode = String.valueOf(payResult.getErrCode());

					// result is compared to SUCCESS, CANCEL, FAIL and UNKNOWN in turn; any other
					// string gets the generic toast.
					if (result.equals("SUCCESS")) {
						Toast.makeText(RechargeAct.this, "用户支付成功", Toast.LENGTH_LONG).show();
					} else if (result.equals("CANCEL")) {
						Toast.makeText(RechargeAct.this, "用户取消支付", Toast.LENGTH_LONG).show();
					} else if (result.equals("FAIL")) {
						String message = "支付失败, 原因: " + errCode + " # " + reason;
						// A specific Alipay configuration failure gets a fixed notice in place of
						// the code-and-reason text.
						if (payResult.getErrMsg().equals("PAY_FACTOR_NOT_SET")
								&& payResult.getDetailInfo().startsWith(
										"支付宝参数")) {
							message = "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解";
						}

						Toast.makeText(RechargeAct.this, message, Toast.LENGTH_LONG).show();

						Log.e(TAG, message);

						// 处理银联返回值
						if (payResult.getErrMsg().equals(
								"FAIL_PLUGIN_NOT_INSTALLED")
								|| payResult.getErrMsg().equals(
										"FAIL_PLUGIN_NEED_UPGRADE")) {
							// A missing or outdated plugin raises the install prompt through
							// mHandler with what = 1, the only value the handler acts on.
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					}

					else if (result.equals("UNKNOWN")) {
						Toast.makeText(RechargeAct.this, "订单状态未知", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(RechargeAct.this, "invalid return", Toast.LENGTH_LONG).show();
					}
					// Whatever the outcome, a returned bill id triggers a server-side query whose
					// details are only logged.
					if (payResult.getId() != null) {
						Log.w(TAG, "bill id retrieved : " + payResult.getId());
						getBillInfoByID(payResult.getId());
					}
				}
			});
		}
	};

	// 提示安装或升级银联支付控件
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {

				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						RechargeAct.this);

				builder.setTitle("提示");
				builder.setMessage("完成支付需要安装或者升级银联支付控件，是否安装？");

				// The 确定 button starts the UnionPay plugin installer; 取消 only closes the prompt.
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UPPayAssistEx.installUPPayPlugin(RechargeAct.this);
								dialog.dismiss();
							}
						});

				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();
			}
			// Returns true for every message, so none falls through to the Handler's own
			// handleMessage.
			return true;
		}
	});

	// 调用查询接口
	void getBillInfoByID(String id) {
		// Asynchronous lookup of the bill by the id from the payment result; it only logs and
		// changes no screen state.
		BCQuery.getInstance().queryBillByIDAsync(id, new BCCallback() {
			@Override
			public void done(BCResult result) {
				BCQueryBillResult billResult = (BCQueryBillResult) result;
				Log.d(TAG, "------ response info ------");
				Log.d(TAG, "------getResultCode------" + billResult.getResultCode());
				Log.d(TAG, "------getResultMsg------" + billResult.getResultMsg());
				Log.d(TAG, "------getErrDetail------" + billResult.getErrDetail());
				// Result code 0 means the query succeeded; otherwise only the code, message and
				// detail above are logged.
				if (billResult.getResultCode() == 0) {
					Log.d(TAG, "------- bill info ------");
					BCBillOrder billOrder = billResult.getBill();
					Log.d(TAG, "订单号:" + billOrder.getBillNum());
					Log.d(TAG, "订单金额, 单位为分:" + billOrder.getTotalFee());
					Log.d(TAG,
							"渠道类型:"
									+ BCReqParams.BCChannelTypes.getTranslatedChannelName(billOrder
											.getChannel()));
					Log.d(TAG,
							"子渠道类型:"
									+ BCReqParams.BCChannelTypes.getTranslatedChannelName(billOrder
											.getSubChannel()));
					Log.d(TAG, "订单是否成功:" + billOrder.getPayResult());

					if (billOrder.getPayResult()) {
						Log.d(TAG,
								"渠道返回的交易号，未支付成功时，是不含该参数的:"
										+ billOrder.getTradeNum());
					} else {
						// 该参数仅在线下产品（例如二维码和扫码支付）有效
						Log.d(TAG,
								"订单是否被撤销，该参数仅在线下产品（例如二维码和扫码支付）有效:"
										+ billOrder.getRevertResult());
					}
					// getCreatedTime is passed to Date as milliseconds since the epoch.
					Log.d(TAG, "订单创建时间:" + new Date(billOrder.getCreatedTime()));
					Log.d(TAG, "扩展参数:" + billOrder.getOptional());
					Log.w(TAG, "订单是否已经退款成功(用于后期查询): " + billOrder.getRefundResult());
					Log.w(TAG,
							"渠道返回的详细信息，按需处理: "
									+ billOrder.getMessageDetail());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down BCPay state and its WeChat and Baidu attachments once the screen is
		// destroyed.
		BCPay.clear();
		BCPay.detachWechat();
		BCPay.detachBaiduPay();
	}
}
