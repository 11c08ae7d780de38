/*
 * Lists the medical records of one patient, whose id comes from the "sendid" extra and whose name
 * comes from "truename". loadMyRizi sends a request through ListBingli with the logged-in user's
 * hash, and its callbacks post a message to MainHandler. On code 2 the handler replaces the
 * contents of the MyBingLiManager singleton and refreshes DoctorsAdapter; on code -2 it empties
 * that list and shows a no-data notice. The adapter reads every row straight from MyBingLiManager,
 * so the singleton must change together with a notifyDataSetChanged call. Pulling down clears the
 * stored list before reloading, and tapping a row opens BingLiDetailAct with the row's index.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.elmelor.dyy.doctor.bean.BingliEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.ListBingli;
import com.elmelor.dyy.doctor.manager.MyBingLiManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.DateUtil;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;

import java.io.Serializable;
import java.util.List;

public class BingrenBingLiAct extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private PullToRefreshListView list_my_rizi;
	/**
	 * Built while the activity is constructed on the main thread, so it handles the messages from
	 * the request callbacks on the UI thread, where the views may be touched.
	 */
	private MainHandler mainHandler = new MainHandler();
	private LoadMask loadMask;
	private BitmapUtils bitmapUtils;
	private LinearLayout lay_loading;
	private TextView txt_loading;
	private ProgressBar pb_loading;
	private ImageView img_tou, img_tou2;
	private TextView txt_tou, txt_tou2;
	/**
	 * Incremented each time a refresh finishes in MainHandler.
	 */
	private int start;
	/**
	 * Patient id read from the "sendid" extra and sent with every list request.
	 */
	private String receiveid;
	private DoctorsAdapter mAdapter;
	private String truename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_rizi);
		loadMask = new LoadMask(BingrenBingLiAct.this);
		// Caches row thumbnails on disk under SystemUtil.SDPATH; rows show fe_img_default while
		// loading or on failure, and RGB_565 uses half the memory per pixel of ARGB_8888.
		bitmapUtils = new BitmapUtils(BingrenBingLiAct.this,
				SystemUtil.SDPATH, 0.5f, 100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultConnectTimeout(10000);// 设置超时时间
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// 设置图片压缩类型
		bitmapUtils.configDiskCacheEnabled(true);
		receiveid = getIntent().getExtras().getString("sendid");
		truename = getIntent().getExtras().getString("truename");

		txt_loading = (TextView) findViewById(R.id.txt_loading);
		lay_loading = (LinearLayout) findViewById(R.id.lay_loading);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		lay_loading.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.VISIBLE);
		txt_loading.setText("正在加载...");
		// The first request is sent here and again from onResume, which runs right after onCreate,
		// so opening the screen issues two loads.
		loadMyRizi();
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou2 = (TextView) findViewById(R.id.txt_tou2);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(this);
		txt_tou2.setVisibility(View.INVISIBLE);
		txt_tou2.setText("增加");
		txt_tou2.setOnClickListener(this);
		txt_tou.setText(truename + "的病历");
		img_tou2.setVisibility(View.GONE);
		mAdapter = new DoctorsAdapter();
		list_my_rizi = (PullToRefreshListView) findViewById(R.id.list_my_rizi);
		list_my_rizi.setAdapter(mAdapter);
		list_my_rizi.setOnItemClickListener(this);
		list_my_rizi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clears the stored list and notifies the adapter first, so the old rows vanish
				// while the new request runs.
				MyBingLiManager.getInstance().removeADDoctor();
				mAdapter.notifyDataSetChanged();
				loadMyRizi();
			}
		});
		ListView listView = list_my_rizi.getRefreshableView();
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Disables the list while the dialog is open; both buttons enable it again.
				list_my_rizi.setEnabled(false);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BingrenBingLiAct.this);
				builder.setMessage("是否删除病历？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loadMask.startLoad("正在删除");
								dialog.dismiss();
								list_my_rizi.setEnabled(true);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								list_my_rizi.setEnabled(true);
							}
						});
				builder.create().show();
				return true;
			}
		});
	}

	private void loadMyRizi() {
		ListBingli listBingli = new ListBingli(new IHttpURLs() {
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			public void despatch(Object entity, Object reponse) {
			}

			public void despatch(Object daoEntity) {
				Message msg = new Message();
				msg.what = 2;
				// daoEntity is expected to be a Serializable list of BingliEntity, since
				// MainHandler casts it back on code 2.
				msg.getData().putSerializable("myrizi",
						(Serializable) daoEntity);
				mainHandler.sendMessage(msg);
			}
		}, BingrenBingLiAct.this);
		// Sends the logged-in user's hash and the patient id; UserManager must already hold user
		// info.
		listBingli.sendLogin(UserManager.getInstance().getUserInfo()
				.getHash(), receiveid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		lay_loading.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.VISIBLE);
		txt_loading.setText("正在加载...");
		loadMyRizi();
	}

	/**
	 * The adapter keeps no data of its own; its count and rows come from MyBingLiManager on each
	 * call.
	 */
	class DoctorsAdapter extends BaseAdapter {
		int lastPosition;

		@Override
		public int getCount() {
			return MyBingLiManager.getInstance().getADDoctor().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than an entity, and records it in lastPosition.
			this.lastPosition = position;
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the recycled row when one is given; the child views are looked up again on
			// every call.
			if (view == null) {
				view = getLayoutInflater()
						.inflate(R.layout.my_rizi_list_item, null);
			}
			ImageView image = (ImageView) view.findViewById(R.id.img_1);
			TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
			TextView txt_time = (TextView) view.findViewById(R.id.txt_time);
			TextView txt_context = (TextView) view
					.findViewById(R.id.txt_context);
			// Each entity needs at least one picture, since only index 0 of its picture array is
			// displayed.
			bitmapUtils.display(image, MyBingLiManager.getInstance()
					.getADDoctor().get(position).getPic_list()[0]);
			// The time field holds seconds as text; "1500000000" becomes 1500000000000 ms before
			// it is formatted as yyyy-MM-dd HH:mm.
			Long timeMillis = Long.parseLong(MyBingLiManager.getInstance()
					.getADDoctor().get(position).getTime()) * 1000;
			try {
				txt_time.setText(DateUtil.format(timeMillis, "yyyy-MM-dd HH:mm"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			txt_title.setText(MyBingLiManager.getInstance().getADDoctor()
					.get(position).getTitle());
			txt_context.setText(MyBingLiManager.getInstance().getADDoctor()
					.get(position).getContent());

			return view;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(BingrenBingLiAct.this,
				BingLiDetailAct.class);
		Bundle bundle = new Bundle();
		// Positions from the pull-to-refresh list count its header row as 0, so the first record
		// arrives as 1 and is sent as index 0.
		bundle.putInt("position", position - 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success: a null or empty list leaves the stored records and rows unchanged, while a
			// non-empty one replaces them in order.
			case 2: {
				lay_loading.setVisibility(View.GONE);
				list_my_rizi.setVisibility(View.VISIBLE);
				List<BingliEntity> bingliEntities = (List<BingliEntity>) msg
						.getData().getSerializable("myrizi");
				if (bingliEntities != null && bingliEntities.size() > 0) {
					MyBingLiManager.getInstance().removeADDoctor();
					for (int i = 0; i < bingliEntities.size(); i++) {
						MyBingLiManager.getInstance().setADDoctor(
								bingliEntities.get(i));
					}
					mAdapter.notifyDataSetChanged();
				}

				// Ends the refresh animation 500 ms later on a new Handler instead of at once.
				new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						start++;
						list_my_rizi.onRefreshComplete();
						return false;
					}
				}).sendEmptyMessageDelayed(0, 500);
				break;
			}
			// Error: hides the list, shows "没有相关数据" without the spinner and clears the stored
			// records.
			case -2: {
				list_my_rizi.onRefreshComplete();
				lay_loading.setVisibility(View.VISIBLE);
				pb_loading.setVisibility(View.GONE);
				txt_loading.setText("没有相关数据");
				list_my_rizi.setVisibility(View.GONE);
				MyBingLiManager.getInstance().removeADDoctor();
				mAdapter.notifyDataSetChanged();
				new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						start++;
						list_my_rizi.onRefreshComplete();
						return false;
					}
				}).sendEmptyMessageDelayed(0, 500);
				msg.getData().getString("err");
				break;
			}
			}
		}
	}
}
