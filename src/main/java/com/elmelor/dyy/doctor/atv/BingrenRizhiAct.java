/*
 * Shows the log entries of one person, whose id and name arrive as intent extras, in a
 * pull-to-refresh list, and lets the user delete an entry with a long press or open it with a tap.
 * Entries live in the shared MyRiziManager list: the adapter only reads it, and MainHandler
 * refills it when a ListRizi reply arrives. Every network callback posts a coded Message to
 * mainHandler, and the screen is updated only there. Loading runs on each onResume, on each
 * pull-down, and again after a successful delete, so the list is re-fetched rather than edited in
 * place.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.RiziEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.DeleteRizi;
import com.elmelor.dyy.doctor.http.daoimpl.ListRizi;
import com.elmelor.dyy.doctor.manager.MyBingLiManager;
import com.elmelor.dyy.doctor.manager.MyRiziManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.DateUtil;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.List;

public class BingrenRizhiAct extends Activity implements OnClickListener,
		OnItemClickListener {

	PullToRefreshListView list_my_rizi;

	/**
	 * Built when the activity is constructed on the main thread, so it is bound to the main looper
	 * and handleMessage can touch views. Message codes: 1 means the delete succeeded, -1 that it
	 * failed, 2 that the list loaded, and -2 that the list failed.
	 */
	private MainHandler mainHandler = new MainHandler();
	private DoctorsAdapter mAdapter;
	private int start;
	ImageView img_tou, img_tou2;
	TextView txt_tou, txt_tou2;
	private LoadMask loadMask;
	private BitmapUtils bitmapUtils;
	/**
	 * Server id of the entry picked in the delete dialog; it must be set before deleteRizi runs,
	 * because deleteRizi reads it from here.
	 */
	private String id;
	private LinearLayout lay_loading;
	private ProgressBar pb_loading;
	private TextView txt_loading;
	/**
	 * Filled from the "sendid" extra; loadMyRizi sends it to ask for that person's entries.
	 */
	private String receiveid;
	private String truename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_rizi);
		this.loadMask = new LoadMask(this);
		// Both the loading placeholder and the failure image are fe_img_default. The timeout is 10
		// * 1000 ms, or 10 s. RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888,
		// which halves bitmap memory.
		bitmapUtils = new BitmapUtils(this, SystemUtil.SDPATH, 0.5f, 100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultConnectTimeout(10 * 1000);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		Intent intent = getIntent();
		// getExtras returns null when the intent has none, and the next line would then throw, so
		// the caller must supply "sendid" and "truename".
		Bundle bundle = intent.getExtras();
		receiveid = bundle.getString("sendid");
		truename = bundle.getString("truename");
		// 显示“正在加载...”
		txt_loading = (TextView) findViewById(R.id.txt_loading);
		lay_loading = (LinearLayout) findViewById(R.id.lay_loading);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou2 = (TextView) findViewById(R.id.txt_tou2);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(this);
		txt_tou2.setVisibility(View.INVISIBLE);
		txt_tou2.setText("增加");
		txt_tou2.setOnClickListener(this);

		txt_tou.setText(truename + "的日志");
		img_tou2.setVisibility(View.GONE);
		this.mAdapter = new DoctorsAdapter();
		this.list_my_rizi = (PullToRefreshListView) findViewById(R.id.list_my_rizi);
		list_my_rizi.setAdapter(mAdapter);
		list_my_rizi.setOnItemClickListener(this);// 设置listview的条目点击,进入看具体的条目
		list_my_rizi
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The shared list is cleared and the adapter notified first, so rows stay
						// empty until a reply reaches case 2 or -2.
						MyRiziManager.getInstance().removeADDoctor();
						mAdapter.notifyDataSetChanged();
						loadMyRizi();
					}
				});

		ListView actualListView = list_my_rizi.getRefreshableView();
		// Registered on the inner ListView, so the position counts the header row just as
		// onItemClick's does. Returning true consumes the long press, so a tap is not also
		// delivered and the detail screen does not open.
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long rowId) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BingrenRizhiAct.this);
				builder.setMessage("是否删除日志？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The list has a header row, so position 1 is entry 0.
								id = MyRiziManager.getInstance().getADDoctor()
										.get(position - 1).getId();
								// The mask stays up until MainHandler receives code 1 or -1.
								loadMask.startLoad("正在删除");
								deleteRizi();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				return true;
			}
		});
	}

	/**
	 * Sends the current user's hash and the chosen id. Any success reply posts code 1 without
	 * looking at its content; an error posts -1 with its text under "err".
	 */
	private void deleteRizi() {
		DeleteRizi deleteRizi = new DeleteRizi(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object obj0, Object obj1) {
			}

			@Override
			public void despatch(Object obj0) {
				Message msg = new Message();
				msg.what = 1;
				mainHandler.sendMessage(msg);
			}
		}, this);
		deleteRizi.sendLogin(UserManager.getInstance().getUserInfo().getHash(),
				id);
	}

	/**
	 * The success callback hands obj0 on under "myrizi"; the cast requires the reply object to be
	 * Serializable, and the request is keyed by the user hash and receiveid.
	 */
	private void loadMyRizi() {
		ListRizi listRizi = new ListRizi(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object obj0, Object obj1) {

			}

			@Override
			public void despatch(Object obj0) {
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putSerializable("myrizi", (Serializable) obj0);
				mainHandler.sendMessage(msg);

			}
		}, this);
		listRizi.sendLogin(UserManager.getInstance().getUserInfo()
				.getHash(), receiveid);

	}

	@Override
	public void onClick(View v) {
		// After returning from ZengjiaRiziAct, onResume reloads the list, so a new entry appears
		// without any extra step here.
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		case R.id.txt_tou2:
			Intent intent = new Intent(BingrenRizhiAct.this,
					ZengjiaRiziAct.class);
			startActivity(intent);
			break;

		}

	}

	// 每次回到界面时显示“正在加载...”并重新加载日志
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onresume被执行了");
		lay_loading.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.VISIBLE);
		txt_loading.setText("正在加载...");
		loadMyRizi();

	}

	/**
	 * 点击list集合里面的每个条目跳转到对应的界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(BingrenRizhiAct.this,
				RiziDetailAct.class);
		Bundle bundle = new Bundle();
		// The index passed on points into the list MyRiziManager holds, shifted by one for the
		// header row, just as in the delete dialog.
		bundle.putInt("position", position-1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Holds no data of its own: the count and every row are read from MyRiziManager on each call.
	 * Any code that changes that list must then call notifyDataSetChanged, as each writer in this
	 * file does.
	 */
	class DoctorsAdapter extends BaseAdapter {
		int lastPosition;

		@Override
		public int getCount() {

			return MyRiziManager.getInstance().getADDoctor().size();
		}

		@Override
		public Object getItem(int position) {

			lastPosition = position;
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A recycled row is reused, and every child view is set again below, so no content is
			// left over from an earlier entry.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.my_rizi_list_item,
						null);
			}

			ImageView image = (ImageView) view.findViewById(R.id.img_1);
			TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
			TextView txt_time = (TextView) view.findViewById(R.id.txt_time);
			TextView txt_context = (TextView) view
					.findViewById(R.id.txt_context);
			System.out.println("返回的日志的图片是是是是是是"
					+ MyRiziManager.getInstance().getADDoctor().get(position)
							.getPic_list()[0]);
			// Only the first image of each entry is shown; an entry with an empty pic_list would
			// throw ArrayIndexOutOfBoundsException here.
			bitmapUtils.display(image, MyRiziManager.getInstance()
					.getADDoctor().get(position).getPic_list()[0]);

			// getTime holds seconds as a decimal string; multiplying by 1000 gives milliseconds,
			// so "60" becomes 60000.
			Long timeMillis = Long.parseLong(MyRiziManager.getInstance()
					.getADDoctor().get(position).getTime())*1000;
			try {
				txt_time.setText(DateUtil.format(timeMillis, "yyyy-MM-dd HH:mm"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			txt_title.setText(MyRiziManager.getInstance().getADDoctor()
					.get(position).getTitle());
			txt_context.setText(MyRiziManager.getInstance().getADDoctor()
					.get(position).getContent());

			return view;
		}
	}

	/**
	 * Runs every result on the main thread in the order posted. Codes 1 and 2 refresh data, while
	 * -1 and -2 show the error and empty the list through MyBingLiManager before notifying the
	 * adapter.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 删除的接口
				// A delete does not edit the shared list; the list is fetched again, and the
				// following code 2 message replaces it.
				loadMask.stopLoad();
				loadMyRizi();
				list_my_rizi.onRefreshComplete();
				MessageBox.paintToast(BingrenRizhiAct.this, "删除成功");

				break;

			case 2:
				lay_loading.setVisibility(View.GONE);
				list_my_rizi.setVisibility(View.VISIBLE);
				List<RiziEntity> riziEntities = (List<RiziEntity>) msg
						.getData().getSerializable("myrizi");
				// The entries are replaced only when the reply has at least one; a null or empty
				// reply leaves the held entries as they are, but the list is still shown.
				if (riziEntities != null && riziEntities.size() > 0) {

					// Clearing first and then adding each entry in order makes the shared list
					// mirror the reply.
					MyRiziManager.getInstance().removeADDoctor();
					for (int i = 0; i < riziEntities.size(); i++) {
						MyRiziManager.getInstance().setADDoctor(
								riziEntities.get(i));
					}
					mAdapter.notifyDataSetChanged();

				}

				// A one-off Handler created on the main thread closes the pull-to-refresh header
				// 500 ms later. Returning false also passes the message to the Handler's own
				// handleMessage, which does nothing by default.
				new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						start = start + 1;
						list_my_rizi.onRefreshComplete();
						return false;
					}

				}).sendEmptyMessageDelayed(0, 500);
				break;

			case -1:
				loadMask.stopLoad();
				MyBingLiManager.getInstance().removeADDoctor();
				mAdapter.notifyDataSetChanged();
				list_my_rizi.onRefreshComplete();
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(BingrenRizhiAct.this, errString);
				break;

			case -2:

				list_my_rizi.onRefreshComplete();
				// The list is replaced by "没有相关数据" in the loading area with the spinner hidden.
				// That state lasts until a code 2 message hides lay_loading and shows the list
				// again.
				lay_loading.setVisibility(View.VISIBLE);
				pb_loading.setVisibility(View.GONE);
				txt_loading.setText("没有相关数据");
				list_my_rizi.setVisibility(View.GONE);
				MyBingLiManager.getInstance().removeADDoctor();
				mAdapter.notifyDataSetChanged();

				new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						start = start + 1;
						list_my_rizi.onRefreshComplete();
						return false;
					}
				}).sendEmptyMessageDelayed(0, 500);
				break;

			}

		}
	}

}
