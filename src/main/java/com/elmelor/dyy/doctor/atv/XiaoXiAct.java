/*
 * Runs a chat screen with the party whose id arrives in the "sendid" extra. It polls the server
 * for the latest messages and the remaining purchased seconds, lets the user send typed text or a
 * fixed paid-chat notice, and runs a per-second countdown once a treatment request succeeds. Each
 * network helper reports through an IHttpURLs callback that posts a Message to MainHandler, and
 * the main thread then updates the shared ChatManager list, the second counter and the views. A
 * 5-second daemon Timer started in onCreate drives polling, a 1-second Timer drives the countdown,
 * and onDestroy cancels both.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.ChatEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.ShowMSG;
import com.elmelor.dyy.doctor.http.daoimpl.msg.MsgAdd;
import com.elmelor.dyy.doctor.http.daoimpl.msg.GetSurplusTime;
import com.elmelor.dyy.doctor.http.daoimpl.msg.GetTreatment;
import com.elmelor.dyy.doctor.manager.ChatManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.socket.dbmaster.SingleContext;
import com.elmelor.dyy.doctor.utils.DateUtil;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class XiaoXiAct extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ImageView img_tou, img_tou2;
	private TextView txt_tou;
	// 图片加载器
	private BitmapUtils bitmapUtils = null;
	// 处理网络的句柄
	private MainHandler mainHandler = new MainHandler();

	private PullToRefreshListView list_chat;
	private ListView listview;
	// 自定义适配器
	private ChatAdapter myAdapter;
	private EditText txt_send;
	private Button btn_sendMsg;
	private String sendid;
	private int counter = 1;
	private List<SingleContext> mDataArrays = new ArrayList<SingleContext>();
	private int index;
	private int start;
	public int size;
	/**
	 * Static, so its value outlives this activity instance; together with fistsize and FISTOPEN it
	 * decides when case 1 scrolls the list to the bottom.
	 */
	public static boolean FIRSTTIME = true;
	public int fistsize;
	/**
	 * Starts at 0 and is only ever set to 1 in the shown code, so only the first result after
	 * process start forces a scroll regardless of size.
	 */
	public static int FISTOPEN = 0;
	// 计费按钮
	private Button btn_hour, btn_min, btn_second, btn_start;
	// 开启付费聊天按钮
	private Button btn_shoufei;
	// 剩余秒数与轮询计时器
	private int second = 0;
	private Timer timer = null;
	/**
	 * Guards the polling task; onDestroy clears it so a tick already scheduled does no fetching.
	 */
	private boolean isDesc = true;
	/** 循环计费计时器 */
	private Timer timerJifei = null;
	/** 循环计费运行状态 */
	private boolean isDescJifei = true;
	// 计时界面
	private LinearLayout lay_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// initView must run before startHead, because polled results are handled with myAdapter
		// and the views that initView creates.
		initView();
		startHead();
	}

	/**
	 * initView 初始化界面
	 */

	private void initView() {
		listview = new ListView(this);
		// Requires extras on the launching Intent; getExtras() returns null when there are none,
		// and this line would then throw.
		sendid = getIntent().getExtras().getString("sendid");
		String sendname = getIntent().getExtras().getString("name");
		list_chat = (PullToRefreshListView) findViewById(R.id.list_chat);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou.setText(sendname);
		img_tou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_tou2.setVisibility(View.INVISIBLE);
		txt_send = (EditText) findViewById(R.id.txt_send);
		btn_sendMsg = (Button) findViewById(R.id.btn_sendMsg);
		btn_sendMsg.setOnClickListener(this);
		myAdapter = new ChatAdapter(XiaoXiAct.this);
		bitmapUtils = new BitmapUtils(XiaoXiAct.this, SystemUtil.SDPATH, 0.5f,
				100);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_tou);
		bitmapUtils.configDefaultConnectTimeout(10000);
		// RGB_565 stores 2 bytes per pixel with no alpha channel, halving memory against ARGB_8888
		// for avatars.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);

		// The adapter reads rows from ChatManager's shared list, not from mDataArrays.
		list_chat.setAdapter(myAdapter);
		list_chat.setOnItemClickListener(this);
		list_chat.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull re-runs the same fetch; the spinner is closed by the delayed handler in
				// case 1, not here.
				showMSG();
			}
		});
		// 获取按钮
		btn_hour = (Button) findViewById(R.id.btn_hour);
		btn_min = (Button) findViewById(R.id.btn_min);
		btn_second = (Button) findViewById(R.id.btn_second);
		btn_start = (Button) findViewById(R.id.btn_begin);
		btn_start.setOnClickListener(this);
		btn_shoufei = (Button) findViewById(R.id.btn_shoufei);
		btn_shoufei.setOnClickListener(this);
		// 获取画面
		lay_time = (LinearLayout) findViewById(R.id.lay_time);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Empties the shared list first so getCount returns 0 and no rows from an earlier session
		// are drawn until case 1 refills it.
		ChatManager.getInstance().getADDoctor().clear();
		myAdapter.notifyDataSetChanged();
		showMSG();
		getSurplusTime();
	}

	/**
	 * showMSG 展示消息
	 */
	private void showMSG() {
		// Errors from this fetch are ignored; a success posts what=1 with the result, which must
		// be Serializable or the cast throws.
		ShowMSG showMSG = new ShowMSG(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String err) {

			}

			@Override
			public void despatch(Object obj, Object result) {

			}

			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putSerializable("chat", (Serializable) obj);
				mainHandler.sendMessage(msg);
			}
		}, XiaoXiAct.this);
		// May run on the polling timer thread; the fixed arguments are passed as they stand.
		showMSG.sendLogin(UserManager.getInstance().getUserInfo().getHash(),
				sendid, "3", "0", "30");
	}

	/**
	 * getSurplusTime 获取患者购买剩余时间
	 */
	private void getSurplusTime() {
		GetSurplusTime getSurplusTime = new GetSurplusTime(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -11;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object obj, Object result) {

			}

			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				msg.what = 30;
				// The result arrives as text and is parsed to seconds in case 30.
				msg.getData().putString("times", obj.toString());
				mainHandler.sendMessage(msg);
			}
		}, XiaoXiAct.this);
		getSurplusTime.send(UserManager.getInstance().getUserInfo().getHash(),
				sendid);
	}

	/**
	 * getTreatment 请求开始治疗，成功后启动计费计时
	 */
	private void getTreatment() {
		GetTreatment getTreatment = new GetTreatment(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -11;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object obj, Object result) {

			}

			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				// Case 40 starts the countdown, so ticking begins only after the server accepts
				// the request, not when the dialog is confirmed.
				msg.what = 40;
				msg.getData().putString("times", obj.toString());
				mainHandler.sendMessage(msg);
			}
		}, XiaoXiAct.this);
		getTreatment.send(UserManager.getInstance().getUserInfo().getHash(),
				sendid, 0);
	}

	/**
	 * ChatWithWho 和某人聊天
	 */
	private void ChatWithWho(String msg) {
		MsgAdd chatWithWho = new MsgAdd(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object obj, Object result) {

			}

			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				// Success carries no data; case 2 just re-fetches so the sent message appears from
				// the server list.
				msg.what = 2;
				mainHandler.sendMessage(msg);
			}
		}, XiaoXiAct.this);
		chatWithWho.send(UserManager.getInstance().getUserInfo().getHash(),
				sendid, 1, msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public List<SingleContext> getmDataArrays() {
		return mDataArrays;
	}

	public void setmDataArrays(List<SingleContext> mDataArrays) {
		this.mDataArrays = mDataArrays;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_begin:
			// second holds the last polled value, so a zero or negative count means nothing
			// purchased and no request is made.
			if (second <= 0) {
				MessageBox.paintToast(XiaoXiAct.this,"病人还没有购买时间，请提示病人充值");
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(XiaoXiAct.this);
			builder.setMessage("是否马上开始计时");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getTreatment();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.btn_shoufei:
			// The notice goes through the normal send path as an ordinary message, and any draft
			// in the input box is cleared too.
			ChatWithWho("[系统通知]：医生开启付费聊天模式，请进行充值！");
			txt_send.setText("");
			break;
		case R.id.btn_sendMsg:
			String edt_msg = txt_send.getText().toString().trim();
			// trim() makes whitespace-only input count as empty and be rejected.
			if (edt_msg == null || edt_msg.equals("")) {
				MessageBox.paintToast(XiaoXiAct.this, "不能发送空消息");
			} else {
				ChatWithWho(edt_msg);
				txt_send.setText("");
			}
			break;
		}
	}


	/**
	 * stringFromt 将秒转换成时分秒，绑定到控件上
	 */
	private void stringFromt(long time) {
		// Example: 3725 gives hour 1, min (3725-3600)/60 = 2, second 125-120 = 5, shown as "01",
		// "02", "05"; values under 10 get a leading zero and hours of 100 or more show three
		// digits. The local second shadows the field.
		int hour = (int) (time / 3600);
		int min = (int) ((time-hour*3600) / 60);
		int second = (int) (time-hour*3600-min*60);
		if (hour < 10) {
			btn_hour.setText("0" + String.valueOf(hour));
		} else {
			btn_hour.setText(String.valueOf(hour));
		}
		if (min < 10) {
			btn_min.setText("0" + String.valueOf(min));
		} else {
			btn_min.setText(String.valueOf(min));
		}
		if (second < 10) {
			btn_second.setText("0" + String.valueOf(second));
		} else {
			btn_second.setText(String.valueOf(second));
		}
	}

	/**
	 * startHead 启动计时器，定时刷新消息和剩余时间
	 */
	private void startHead() {
		// Daemon timer, so it does not keep the process alive; the first fetch runs after 1 s and
		// then every 5 s, off the main thread.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isDesc) {
					showMSG();
					getSurplusTime();
				}
			}
		}, 1000, 5000);
	}
	
	// 每秒递减剩余时间并刷新显示
	private void startJifeiHead(){
		// Reset because stopJifeiHead clears it; a cancelled Timer cannot be rescheduled, so a new
		// one is created each time.
		isDescJifei=true;
		timerJifei=new Timer(true);
		timerJifei.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isDescJifei) {
					second--;
					// Clamped at zero; ticks keep posting 31 until case 31 sees zero and stops
					// this timer.
					if (second<=0) {
						second=0;
					}
					Message msg=new Message();
					msg.what=31;
					mainHandler.sendMessage(msg);
				}
			}
		},1000,1000);
	}
	
	private void stopJifeiHead(){
		isDescJifei=false;
		// Null when the countdown never started, for example when the treatment request never
		// succeeded.
		if (timerJifei!=null) {
			timerJifei.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared before cancelling so a poll tick that still fires finds the flag off;
		// stopJifeiHead ends the countdown the same way.
		isDesc = false;
		if (timer != null) {
			timer.cancel();
		}
		stopJifeiHead();
	}

	/**************************界面部分(Start)****************************************/
	/** 内部类 **/
	// =============================================================================
	class ChatAdapter extends BaseAdapter {

		private int default_img;

		/** ViewHolder **/
		class ViewHolder {

			public RelativeLayout re_l, re_r;
			public ImageView img_avater_l, img_avater_r;
			public TextView txt_l, txt_r;
			public TextView datetime_l, datetime_r;

		}

		private LayoutInflater mInflater;
		private Map<Integer, View> mapView = new HashMap<Integer, View>();

		public ChatAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count comes from ChatManager's shared list, which onResume empties and case 1
			// replaces.
			return ChatManager.getInstance().getADDoctor().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows follow the list order left by case 1, which reverses each received batch before
			// appending.
			final ChatEntity chatEntity = ChatManager.getInstance()
					.getADDoctor().get(position);

			String userid = UserManager.getInstance().getUserInfo().getId();

			// The passed-in view is replaced by the mapView lookup, and a fresh layout is inflated
			// whenever that lookup gives null; the one layout holds both the left and the right
			// bubble, and visibility picks one.
			if ((view = mapView.get(position)) == null) {
				view = mInflater.inflate(R.layout.chat_listview_item_left, null);
				viewHolder = new ViewHolder();
				viewHolder.datetime_l = (TextView) view.findViewById(R.id.datetime_l);
				viewHolder.txt_l = (TextView) view.findViewById(R.id.txt_l);
				viewHolder.img_avater_l = (ImageView) view.findViewById(R.id.img_avater_l);
				viewHolder.re_l = (RelativeLayout) view.findViewById(R.id.re_l);

				viewHolder.datetime_r = (TextView) view.findViewById(R.id.datetime_r);
				viewHolder.txt_r = (TextView) view.findViewById(R.id.txt_r);
				viewHolder.img_avater_r = (ImageView) view.findViewById(R.id.img_avater_r);
				viewHolder.re_r = (RelativeLayout) view.findViewById(R.id.re_r);
				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Messages whose user id equals the signed-in user's id go on the right, all others on
			// the left; getUser_id() must not be null here.
			if (chatEntity.getUser_id().equals(userid)) {

				viewHolder.re_l.setVisibility(View.GONE);
				viewHolder.re_r.setVisibility(View.VISIBLE);

				// The raw time is shown first and replaced below once formatting succeeds.
				viewHolder.datetime_r.setText(chatEntity.getTime());
				viewHolder.txt_r.setText(chatEntity.getContent());
				bitmapUtils.display(viewHolder.img_avater_r,
						chatEntity.getAvatar_small());
				// 转换时间戳为日期
				Long timeMillis = Long.parseLong(chatEntity.getTime()) * 1000;
				try {

					viewHolder.datetime_r.setText(DateUtil.format(timeMillis,
							"yyyy-MM-dd HH:mm"));

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				viewHolder.re_r.setVisibility(View.GONE);
				viewHolder.re_l.setVisibility(View.VISIBLE);

				viewHolder.txt_l.setText(chatEntity.getContent());
				bitmapUtils.display(viewHolder.img_avater_l,
						chatEntity.getAvatar_small());

				// 转换时间戳为日期
				Long timeMillis = Long.parseLong(chatEntity.getTime()) * 1000;
				try {

					viewHolder.datetime_l.setText(DateUtil.format(timeMillis,
							"yyyy-MM-dd HH:mm"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return view;
		}

	}

	/**************************界面部分(End)****************************************/

	/**************************处理程序部分(Start)************************************/
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String errString;
			// Codes in use: 1 message list, 2 send succeeded, -2 send failed, 30 remaining time,
			// 40 treatment started, 31 countdown tick.
			switch (msg.what) {
			case -1:
				// 显示错误信息
				errString = msg.getData().getString("err");
				MessageBox.paintToast(XiaoXiAct.this, errString);
				break;
			case 1:
				// 显示消息
				List<ChatEntity> chatEntities = (List<ChatEntity>) msg
						.getData().getSerializable("chat");
				if (chatEntities != null && chatEntities.size() > 0) {
					// Each non-empty result replaces the whole shared list rather than merging; an
					// empty or null result leaves the current rows in place.
					ChatManager.getInstance().removeADDoctor();
					size = chatEntities.size();
					if (FIRSTTIME) {
						fistsize = chatEntities.size();
						FIRSTTIME = false;
					}
					Collections.reverse(chatEntities);
					for (int i = 0; i < chatEntities.size(); i++) {
						ChatManager.getInstance().setADDoctor(
								chatEntities.get(i));
					}
					myAdapter.notifyDataSetChanged();
					// Trace: first result of 10 sets fistsize 10 and scrolls (FISTOPEN 0); the
					// next 10 resets fistsize to 10 and does not scroll; a result of 11 differs
					// from 10 and scrolls, and setting FIRSTTIME true lets the next result take
					// its size as the new baseline.
					if (size != fistsize || FISTOPEN == 0) {
						list_chat.getRefreshableView()
								.setSelection(list_chat.getBottom());
						fistsize = size;
						FIRSTTIME = true;
						FISTOPEN = 1;
					}

				}
				// Completes the pull-to-refresh 500 ms later for every result, including empty
				// ones.
				Handler handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						start++;
						list_chat.onRefreshComplete();
						return false;
					}
				});
				handler.sendEmptyMessageDelayed(0, 500);
				break;
			case 2:
				// 发送后直接刷新消息面板
				showMSG();
				break;
			case -2:
				// 显示发送消息的错误信息
				errString = msg.getData().getString("err");
				MessageBox.paintToast(XiaoXiAct.this, errString);
				break;
			case 30:
				// 获取剩余时间界面
				String times = msg.getData().getString("times");
				try {
					if (times!=null) {
						if (times.length()>0) {
							// Null, empty or unparsable text keeps the previous second value.
							second=Integer.parseInt(times);
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Each poll overwrites second with the server value, so the local countdown is
				// resynced about every 5 s; a positive value shows the clock and hides the
				// paid-chat button.
				if (second > 0) {
					lay_time.setVisibility(View.VISIBLE);
					btn_shoufei.setVisibility(View.GONE);
					stringFromt(second);
				} else {
					second=0;
					lay_time.setVisibility(View.INVISIBLE);
					btn_start.setVisibility(View.VISIBLE);
					btn_shoufei.setVisibility(View.VISIBLE);
					// Reaching zero through polling also stops a running countdown and brings the
					// start and paid-chat buttons back.
					stopJifeiHead();
					stringFromt(second);
				}
				break;
			case 40:
				// Hidden while counting so the start request cannot be sent again until case 31 or
				// case 30 shows it.
				btn_start.setVisibility(View.INVISIBLE);
				startJifeiHead();
				break;
			case 31:
				stringFromt(second);
				// At zero the countdown timer is cancelled and the start button shows again.
				if (second<=0) {
					stopJifeiHead();
					btn_start.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	}

}
