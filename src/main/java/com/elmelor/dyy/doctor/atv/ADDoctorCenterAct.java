/*
 * Shows one doctor's home page: a header with the profile passed in the launching Intent, a weekly
 * morning and afternoon schedule, and a pull-to-refresh list of that doctor's articles, plus a
 * button that follows or unfollows the doctor. The network requests (ListWZ, GetDoctorInfo,
 * Follow, UnFollow) report through IHttpURLs callbacks that only wrap the result in a Message
 * coded by what, and MainHandler applies each result on the main thread. Articles are held in the
 * MyWZManager singleton, which the adapter reads directly, and tapping a row opens WenzhangAct
 * with that article's detail_url.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.ADDoctorEntity;
import com.elmelor.dyy.doctor.bean.WenzhangEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.Follow;
import com.elmelor.dyy.doctor.http.daoimpl.ListWZ;
import com.elmelor.dyy.doctor.http.daoimpl.UnFollow;
import com.elmelor.dyy.doctor.http.daoimpl.msg.GetDoctorInfo;
import com.elmelor.dyy.doctor.manager.MyWZManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ADDoctorCenterAct extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemClickListener {

	/**
	 * True means the next tap on txt_follow sends Follow, false means UnFollow; it starts true,
	 * becomes false when the Intent's follow is "1", and flips only on a successful response
	 * (codes 1 and 2), so a failed request leaves it unchanged and the next tap retries the same
	 * action.
	 */
	private Boolean ISCLICK = true;
	private PullToRefreshListView lv_wz;
	private ListView pulltranslisListView;
	private TextView txt_tou;
	private TextView txt_name;
	private TextView txt_hospital;
	private TextView txt_major;
	private TextView txt_title;
	private ImageView img_tou;
	private ImageView tou2;
	private TextView txt_loading;
	private TextView txt_follow;
	private TextView txt_yy;
	private ImageView img_doctorimg;
	private BitmapUtils bitmapUtils = null;
	private LoadMask loadMask = null;
	private ProgressBar pb_loading;
	private LinearLayout lay_loading;
	/**
	 * Incremented each time an article response ends the refresh, whether it succeeded (code 5) or
	 * failed (code -5).
	 */
	private int start;
	/**
	 * Created with the Activity on the main thread, so it binds to the main looper and every
	 * callback's Message is handled there whichever thread sent it.
	 */
	private MainHandler mainHandler = new MainHandler();
	private List<String> titles = new ArrayList<String>();
	/**
	 * Filled only through setOrderEntities; DoctorsAdapter lists MyWZManager's articles, not this
	 * list.
	 */
	private List<WenzhangEntity> orderEntities = new ArrayList<WenzhangEntity>();
	private DoctorsAdapter adapter = new DoctorsAdapter();
	private String id, truename, hospital, avatar, follow, major, title,
			be_skilled_in;
	private LinearLayout lin_no, lin_sixin, lin_wenzhang;
	private TextView txt_no_data, txt_be_skilled_in;

	private ImageView img_am_1;
	private ImageView img_am_2;
	private ImageView img_am_3;
	private ImageView img_am_4;
	private ImageView img_am_5;
	private ImageView img_am_6;
	private ImageView img_am_7;
	private ImageView img_pm_1;
	private ImageView img_pm_2;
	private ImageView img_pm_3;
	private ImageView img_pm_4;
	private ImageView img_pm_5;
	private ImageView img_pm_6;
	private ImageView img_pm_7;
	/**
	 * Latest schedule from GetDoctorInfo, stored by MainHandler on code 100 before setData draws
	 * it.
	 */
	private ADDoctorEntity adDoctorEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_center);
		View myheadview = LayoutInflater.from(this).inflate(
				R.layout.doctor_center_tou, null);
		// Avatars are cached on disk under SystemUtil.SDPATH; a failed load falls back to
		// doctor_tou, requests time out after 10 * 1000 = 10000 ms, and RGB_565 uses 2 bytes per
		// pixel with no alpha.
		bitmapUtils = new BitmapUtils(this, SystemUtil.SDPATH, 0.5f, 100);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_tou);
		bitmapUtils.configDefaultConnectTimeout(10 * 1000);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);

		// 加载更多
		lay_loading = (LinearLayout) findViewById(R.id.lay_loading);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		txt_loading = (TextView) findViewById(R.id.txt_loading);

		lv_wz = (PullToRefreshListView) this.findViewById(R.id.lv_wz);
		pulltranslisListView = lv_wz.getRefreshableView();
		// The doctor header is a non-selectable first row, so taps on it never reach onItemClick
		// and the article rows come after it.
		pulltranslisListView.addHeaderView(myheadview, null, false);
		pulltranslisListView.setAdapter(adapter);
		// The list cannot scroll while refreshing; the refresh ends 500 ms after MainHandler
		// handles the article response.
		lv_wz.setScrollingWhileRefreshingEnabled(false);
		lv_wz.setOnRefreshListener(this);
		lv_wz.setOnLastItemVisibleListener(this);
		pulltranslisListView.setOnItemClickListener(this);
		lin_no = (LinearLayout) myheadview.findViewById(R.id.lin_no);

		// 接受数据
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		this.id = bundle.getString("id1");
		this.truename = bundle.getString("truename1");
		this.hospital = bundle.getString("hospital1");
		this.avatar = bundle.getString("avatar1");
		this.follow = bundle.getString("follow1");
		this.major = bundle.getString("major1");
		this.title = bundle.getString("title1");
		this.be_skilled_in = bundle.getString("be_skilled_in");
		// Both requests go out before the header views below are looked up; this works because
		// their results arrive as queued messages on mainHandler, which run only after onCreate
		// returns and those fields are assigned.
		loadMyWZ();
		getDoctorInfo();

		txt_name = (TextView) myheadview.findViewById(R.id.txt_name);
		txt_no_data = (TextView) myheadview.findViewById(R.id.txt_no_data);
		txt_title = (TextView) myheadview.findViewById(R.id.txt_title);
		txt_hospital = (TextView) myheadview.findViewById(R.id.txt_hospital);
		txt_major = (TextView) myheadview.findViewById(R.id.txt_major);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(this);
		txt_name.setText(truename);
		txt_hospital.setText(hospital);
		txt_major.setText(major);
		txt_title.setText(title);
		txt_be_skilled_in = (TextView) myheadview
				.findViewById(R.id.txt_doctor_major);
		// Null or empty hides the line entirely (GONE); otherwise it is shown prefixed with "擅长：".
		if (be_skilled_in == null || be_skilled_in.equals("")) {
			txt_be_skilled_in.setVisibility(View.GONE);
		} else {
			txt_be_skilled_in.setVisibility(View.VISIBLE);
			txt_be_skilled_in.setText("擅长：" + be_skilled_in);
		}

		txt_follow = (TextView) findViewById(R.id.txt_tou2);
		txt_follow.setOnClickListener(this);
		// follow must be non-null here. Values other than "0" or "1" leave the follow label
		// unchanged. doctor_center has no message or appointment views, so lin_sixin and txt_yy
		// stay null here.
		if (follow.equals("0")) {
			txt_follow.setText("关注");
			if (lin_sixin != null) lin_sixin.setVisibility(View.GONE);
			if (txt_yy != null) txt_yy.setVisibility(View.GONE);
		} else if (follow.equals("1")) {
			txt_follow.setText("互相关注");
			ISCLICK = false;
		}

		txt_tou = (TextView) findViewById(R.id.txt_tou);
		img_doctorimg = (ImageView) myheadview.findViewById(R.id.img_doctorimg);
		bitmapUtils.display(img_doctorimg, avatar);
		txt_tou.setText("医生主页");
		tou2 = (ImageView) findViewById(R.id.img_tou2);
		loadMask = new LoadMask(this);
		tou2.setVisibility(View.INVISIBLE);

		img_am_1 = (ImageView) myheadview.findViewById(R.id.img_am_1);
		img_am_2 = (ImageView) myheadview.findViewById(R.id.img_am_2);
		img_am_3 = (ImageView) myheadview.findViewById(R.id.img_am_3);
		img_am_4 = (ImageView) myheadview.findViewById(R.id.img_am_4);
		img_am_5 = (ImageView) myheadview.findViewById(R.id.img_am_5);
		img_am_6 = (ImageView) myheadview.findViewById(R.id.img_am_6);
		img_am_7 = (ImageView) myheadview.findViewById(R.id.img_am_7);
		img_pm_1 = (ImageView) myheadview.findViewById(R.id.img_pm_1);
		img_pm_2 = (ImageView) myheadview.findViewById(R.id.img_pm_2);
		img_pm_3 = (ImageView) myheadview.findViewById(R.id.img_pm_3);
		img_pm_4 = (ImageView) myheadview.findViewById(R.id.img_pm_4);
		img_pm_5 = (ImageView) myheadview.findViewById(R.id.img_pm_5);
		img_pm_6 = (ImageView) myheadview.findViewById(R.id.img_pm_6);
		img_pm_7 = (ImageView) myheadview.findViewById(R.id.img_pm_7);


	}

	/**
	 * Each of the seven morning and seven afternoon slots shows its icon only when the entity's
	 * value is exactly 1; any other value, such as 0 or 2, makes it INVISIBLE so the grid keeps
	 * its spacing. A null entity leaves every icon as it was.
	 */
	private void setData(ADDoctorEntity appEntity) {
		if (appEntity != null) {

			if (appEntity.getMorning1() == 1) {
				img_am_1.setVisibility(View.VISIBLE);
			} else {
				img_am_1.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getMorning2() == 1) {
				img_am_2.setVisibility(View.VISIBLE);
			} else {
				img_am_2.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getMorning3() == 1) {
				img_am_3.setVisibility(View.VISIBLE);
			} else {
				img_am_3.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getMorning4() == 1) {
				img_am_4.setVisibility(View.VISIBLE);
			} else {
				img_am_4.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getMorning5() == 1) {
				img_am_5.setVisibility(View.VISIBLE);
			} else {
				img_am_5.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getMorning6() == 1) {
				img_am_6.setVisibility(View.VISIBLE);
			} else {
				img_am_6.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getMorning7() == 1) {
				img_am_7.setVisibility(View.VISIBLE);
			} else {
				img_am_7.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getAfternoon1() == 1) {
				img_pm_1.setVisibility(View.VISIBLE);
			} else {
				img_pm_1.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getAfternoon2() == 1) {
				img_pm_2.setVisibility(View.VISIBLE);
			} else {
				img_pm_2.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getAfternoon3() == 1) {
				img_pm_3.setVisibility(View.VISIBLE);
			} else {
				img_pm_3.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getAfternoon4() == 1) {
				img_pm_4.setVisibility(View.VISIBLE);
			} else {
				img_pm_4.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getAfternoon5() == 1) {
				img_pm_5.setVisibility(View.VISIBLE);
			} else {
				img_pm_5.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getAfternoon6() == 1) {
				img_pm_6.setVisibility(View.VISIBLE);
			} else {
				img_pm_6.setVisibility(View.INVISIBLE);
			}

			if (appEntity.getAfternoon7() == 1) {
				img_pm_7.setVisibility(View.VISIBLE);
			} else {
				img_pm_7.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Requests the schedule for doctor id with the signed-in user's hash; success posts code 100
	 * with the result under "info", failure posts -14, which MainHandler has no case for, so the
	 * schedule stays as last drawn.
	 */
	private void getDoctorInfo() {
		GetDoctorInfo getDoctorInfo = new GetDoctorInfo(new IHttpURLs() {

			@Override
			public void despatch(Object object) {
				Message message = new Message();
				message.what = 100;
				message.getData().putSerializable("info",
						(Serializable) object);
				mainHandler.sendMessage(message);
			}

			@Override
			public void despatch(Object object, Object listener) {

			}

			@Override
			public void handleErrorInfo(String errInfo) {
				Message message = new Message();
				message.what = -14;
				message.getData().putString("err", errInfo);
				mainHandler.sendMessage(message);
			}
		}, this);
		getDoctorInfo.send(UserManager.getInstance().getUserInfo()
				.getHash(), id);
	}

	/**
	 * Requests the doctor's articles with the fixed arguments "0" and "7"; success posts code 5
	 * with the list under "myrwenzhang", failure posts -5.
	 */
	private void loadMyWZ() {
		ListWZ listWZ = new ListWZ(new IHttpURLs() {

			@Override
			public void despatch(Object object) {
				Message msg = new Message();
				msg.what = 5;
				msg.getData().putSerializable("myrwenzhang",
						(Serializable) object);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object object, Object listener) {
			}

			@Override
			public void handleErrorInfo(String errInfo) {
				Message msg = new Message();
				msg.what = -5;
				msg.getData().putString("err", errInfo);
				mainHandler.sendMessage(msg);
			}

		}, this);
		listWZ.sendLogin(UserManager.getInstance().getUserInfo().getHash(), id,
				"0", "7");

	}

	public List<WenzhangEntity> getOrderEntities() {
		return orderEntities;
	}

	/**
	 * Appends rather than replaces, so passing the same list twice duplicates every entry.
	 */
	public void setOrderEntities(List<WenzhangEntity> orderEntities) {
		this.orderEntities.addAll(orderEntities);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;

		case R.id.txt_tou2:
			// The mask is stopped only by MainHandler codes -1, 1 and 2, which the follow requests
			// post on error or success.
			loadMask.startLoad("正在加载...");
			if (ISCLICK) {
				follow();
			} else {
				unfollow();
			}
			break;
		}
	}

	/**
	 * Success posts code 2; failure posts -1, the same code follow() uses, so MainHandler reports
	 * both errors alike.
	 */
	private void unfollow() {
		UnFollow unFollow = new UnFollow(new IHttpURLs() {

			@Override
			public void despatch(Object object) {
				Message msg = new Message();
				msg.what = 2;
				mainHandler.sendMessage(msg);

			}

			@Override
			public void despatch(Object object, Object listener) {

			}

			@Override
			public void handleErrorInfo(String errInfo) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", errInfo);
				mainHandler.sendMessage(msg);
			}

		}, this);
		unFollow.sendLogin(UserManager.getInstance().getUserInfo().getHash(),
				id);
	}

	private void follow() {
		Follow follow = new Follow(new IHttpURLs() {

			@Override
			public void despatch(Object object) {
				Message msg = new Message();
				msg.what = 1;
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object object, Object listener) {

			}

			@Override
			public void handleErrorInfo(String errInfo) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", errInfo);
				mainHandler.sendMessage(msg);
			}

		}, this);
		follow.sendLogin(UserManager.getInstance().getUserInfo().getHash(), id);
	}

	/**
	 * Rows come straight from MyWZManager.getADDoctor(), so the list shows whatever MainHandler
	 * last stored there, and notifyDataSetChanged must follow each change to it.
	 */
	class DoctorsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MyWZManager.getInstance().getADDoctor().size();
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
			// A recycled row is reused when given, so only its title text is reset for each
			// position.
			if (null == view) {
				view = getLayoutInflater().inflate(
						R.layout.yisi_wenzhang_list_item, null);
			}
			// 获取控件
			TextView title = (TextView) view.findViewById(R.id.txt_title);

			// 赋值
			title.setText(MyWZManager.getInstance().getADDoctor().get(position)
					.getTitle());

			return view;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMyWZ();
		getDoctorInfo();
	}

	@Override
	public void onLastItemVisible() {

	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Error from follow or unfollow: the mask stops and the message is shown, while
			// ISCLICK keeps its value so the next tap retries the same request.
			case -1: // 关注
				loadMask.stopLoad();
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(ADDoctorCenterAct.this,
						errString);
				break;

			case -5: // 文章
				// The cached articles are cleared so the list empties, and the no-data text shows
				// in both the footer and the header.
				MyWZManager.getInstance().removeADDoctor();
				adapter.notifyDataSetChanged();
				pb_loading.setVisibility(View.GONE);
				txt_loading.setText("没有相关数据");
				txt_no_data.setVisibility(View.VISIBLE);
				// The refresh ends 500 ms later through a one-off Handler whose callback also
				// advances start.
				Handler handler5 = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						++start;
						lv_wz.onRefreshComplete();
						return false;
					}
				});
				handler5.sendEmptyMessageDelayed(0, 500);
				break;

			case 1: // 关注
				// ISCLICK flips at once so the next tap sends UnFollow, while the mask, the label
				// "取消关注" and the toast wait 2000 ms.
				ISCLICK = false;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMask.stopLoad();
						txt_follow.setText("取消关注");
						MessageBox.paintToast(ADDoctorCenterAct.this,
								"关注成功！");
					}
				}, 2000);
				break;

			case 2: // 取消关注
				// ISCLICK flips at once so the next tap sends Follow, while the mask, the label
				// "关注" and the toast wait 2000 ms.
				ISCLICK = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMask.stopLoad();
						txt_follow.setText("关注");
						MessageBox.paintToast(ADDoctorCenterAct.this,
								"取消关注成功！");
					}
				}, 2000);
				break;

			case 5: // 文章
				// Old articles are cleared before the new ones are appended one by one, so a
				// refresh replaces the list rather than extending it. With a null or empty result
				// the footer stays visible with its progress bar hidden and the text "没有相关数据".
				MyWZManager.getInstance().removeADDoctor();
				List<WenzhangEntity> myrwenzhang = (List<WenzhangEntity>) msg
						.getData().getSerializable("myrwenzhang");
				if (myrwenzhang != null && myrwenzhang.size() > 0) {
					lay_loading.setVisibility(View.GONE);
					for (int i = 0; i < myrwenzhang.size(); i++) {
						MyWZManager.getInstance()
								.setADDoctor(myrwenzhang.get(i));
					}
					adapter.notifyDataSetChanged();
				} else {
					pb_loading.setVisibility(View.GONE);
					txt_loading.setText("没有相关数据");
				}

				Handler handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						++start;
						lv_wz.onRefreshComplete();
						return false;
					}
				});
				handler.sendEmptyMessageDelayed(0, 500);
				break;
			case 100:
				// Stores the schedule until the next code 100 and redraws the icons; a null result
				// leaves them unchanged.
				adDoctorEntity = (ADDoctorEntity) msg.getData().getSerializable(
						"info");
				setData(adDoctorEntity);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts the two rows ahead of the articles, so 2 is subtracted to get
		// MyWZManager's index; for example the row at position 2 opens article 0.
		Intent intent = new Intent(ADDoctorCenterAct.this, WenzhangAct.class);
		intent.putExtra("web", MyWZManager.getInstance().getADDoctor()
				.get(position - 2).getdetail_url());
		startActivity(intent);
	}

}
