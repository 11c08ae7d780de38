/*
 * Profile screen for one person picked from a list. The extras id3, truename3, avatar3 and title3
 * fill the name, subtitle and avatar. Taps open the message, record or log screens with that id
 * and name, or toggle follow state. ISCLICK decides whether a tap sends a follow or an unfollow
 * request, each carrying the current user's hash and the id. The callbacks post Messages to
 * MainHandler, which flips ISCLICK and relabels the follow text after a delay, while errors stop
 * the load mask at once.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.Follow;
import com.elmelor.dyy.doctor.http.daoimpl.UnFollow;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

public class MYDoctorCenterAct extends Activity implements View.OnClickListener {

	
	private ImageView img_doctorimg,img_tou,img_tou2;
	private TextView txt_name,txt_address,txt_title,txt_hospital,txt_major,txt_msg
	,txt_follow,txt_yy,txt_tou;
	private LinearLayout lin_bingli,lin_rizhi,lin_wenzhang;
	/**
	 * id and truename are forwarded as extras to the screens opened from onClick, and id is also
	 * sent with follow and unfollow requests.
	 */
	private String id,truename,avatar,follow,hospital,major;
	/**
	 * True means the next tap on the follow text sends a follow request; it starts true and
	 * changes only in the handler after a successful request.
	 */
	private Boolean ISCLICK=true;
	/**
	 * 内存缓存图片的方式直接调用bitmaputils工具类
	 */
	private BitmapUtils bitmapUtils = null;
	/**
	 * Bound to the Looper of the thread that constructs the activity, so the callbacks' messages
	 * are handled there.
	 */
	private MainHandler mainHandler = new MainHandler();
	private LoadMask loadMask = null;// 等待框
	private String title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sick_center_tou);

		img_doctorimg = (ImageView) findViewById(R.id.img_doctorimg2);
		// 设置图片使用缓存方式显示

		bitmapUtils = new BitmapUtils(this, SystemUtil.SDPATH, 0.5f, 100);
		bitmapUtils
		.configDefaultLoadFailedImage(R.drawable.doctor_tou);
		bitmapUtils.configDefaultConnectTimeout(10000);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);

		// 这里接收点击列表项传过来的值
		Intent intent = this.getIntent();
		// The keys end in 3 and must match what the opening screen puts into the Intent.
		Bundle bundle = intent.getExtras();
		//获取传参数来的id，姓名，头像，职位
		id = bundle.getString("id3");
		
		truename = bundle.getString("truename3");
		avatar = bundle.getString("avatar3");
		title = bundle.getString("title3");
		
		
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_address = (TextView) findViewById(R.id.txt_address);
		txt_msg = (TextView) findViewById(R.id.txt_msg);
		txt_msg.setOnClickListener(MYDoctorCenterAct.this);
		txt_name.setText(truename);
		// The subtitle view shows the title extra, not an address.
		txt_address.setText(title);
		
		
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(MYDoctorCenterAct.this);
		lin_bingli = (LinearLayout) findViewById(R.id.lin_bingli);
		lin_rizhi = (LinearLayout) findViewById(R.id.lin_rizhi);
		lin_bingli.setOnClickListener(MYDoctorCenterAct.this);
		lin_rizhi.setOnClickListener(MYDoctorCenterAct.this);
		
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		bitmapUtils.display(img_doctorimg, avatar);
		txt_tou.setText("\u75c5\u4eba\u4e3b\u9875");
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);
		// The follow toggle is the title-bar view with id txt_tou2, so its taps arrive in the
		// R.id.txt_tou2 case of onClick.
		txt_follow = (TextView) findViewById(R.id.txt_tou2);
		txt_follow.setOnClickListener(MYDoctorCenterAct.this);
		loadMask = new LoadMask(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			this.finish();
			break;
		case R.id.txt_msg:
			Intent msgIntent = new Intent(MYDoctorCenterAct.this, XiaoXiAct.class);
			msgIntent.putExtra("sendid", id);
			msgIntent.putExtra("name", truename);
			startActivity(msgIntent);
			break;
		case R.id.lin_bingli://病历
			 Intent bingliIntent = new Intent(MYDoctorCenterAct.this, BingrenBingLiAct.class);
			 bingliIntent.putExtra("sendid", id);
			 bingliIntent.putExtra("truename", truename);
			 startActivity(bingliIntent);
			break;
		case R.id.lin_rizhi://日志
			 Intent rizhiIntent = new Intent(MYDoctorCenterAct.this, BingrenRizhiAct.class);
			 rizhiIntent.putExtra("sendid", id);
			 rizhiIntent.putExtra("truename", truename);
			 startActivity(rizhiIntent);
			break;
		case R.id.txt_tou2:
			// The mask is started before either request; handler case -1 stops it at once, and
			// cases 1 and 2 stop it after their delay.
			loadMask.startLoad("正在加载...");
			// ISCLICK changes only after a successful response, so a second tap before the reply
			// arrives repeats the same request.
			if (ISCLICK) {
				follow();
			} else {
				unfollow();
			}
			break;
		
		default:
			break;
		}
	}
	//取消关注的功能
	private void unfollow() {
		
		// Errors become what -1 with the text under "err", and the one-argument despatch becomes
		// what 2.
		UnFollow unFollow = new UnFollow(new IHttpURLs() {
			
			@Override
			public void handleErrorInfo(String errorInfo) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", errorInfo);

				// 调用handler给它传递信息
				mainHandler.sendMessage(msg);
			}
			
			@Override
			public void despatch(Object data, Object data2) {
				
				
			}
			
			@Override
			public void despatch(Object data) {
				
				Message msg = new Message();
				msg.what = 2;
				//调用handler给它传参数
				mainHandler.sendMessage(msg);
				
			}
		}, MYDoctorCenterAct.this);
			// The request carries the logged-in user's hash from the UserManager singleton,
			// followed by the profile id.
			String userhash = UserManager.getInstance().getUserInfo().getHash();
			unFollow.sendLogin(userhash, id);
		}
		
	//关注的功能
	private void follow() {
		// Same callback mapping as unfollow, except that success becomes what 1.
		Follow follow = new Follow(new IHttpURLs() {
			
			@Override
			public void handleErrorInfo(String errorInfo) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", errorInfo);

				// 调用handler给它传递信息
				mainHandler.sendMessage(msg);
			}
			
			@Override
			public void despatch(Object data, Object data2) {
				
				
			}
			
			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 1;
				//调用handler给它传参数
				mainHandler.sendMessage(msg);
				
			}
		}, MYDoctorCenterAct.this);
			String userhash = UserManager.getInstance().getUserInfo().getHash();
			follow.sendLogin(userhash, id);
		}
	

	/**
	 * 获取handlermessage类的消息sendmessages 继而在这里进行处理
	 * 
	 */
	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			
			
			

			// Shared by both requests: stops the mask right away and shows the error text stored
			// under "err".
			case -1:
				loadMask.stopLoad();
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(MYDoctorCenterAct.this, errString);
				
				break;
			// ISCLICK flips at once, so a tap during the delay already sends an unfollow request
			// even though the label has not changed yet.
			case 1:
				// The UI is updated after a fixed 2000 ms delay.
				ISCLICK = false;
				// This Handler is created inside handleMessage, so it uses the same Looper, and
				// the delayed runnable can touch the views.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						loadMask.stopLoad();
						txt_follow.setText("\u53d6\u6d88\u5173\u6ce8");
						MessageBox.paintToast(MYDoctorCenterAct.this, "\u5173\u6ce8\u6210\u529f\uff01");
						
					}
				}, 2000);
				break;

			// Mirrors case 1: the next tap will follow again, and after 2000 ms the mask stops and
			// the label changes back.
			case 2:
				ISCLICK = true;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						loadMask.stopLoad();
						txt_follow.setText("\u5173\u6ce8");
						MessageBox.paintToast(MYDoctorCenterAct.this, "\u53d6\u6d88\u5173\u6ce8\u6210\u529f\uff01");
					}
				}, 2000);
				break;
				
			default:
				break;

			}

		}
	}

	
}
