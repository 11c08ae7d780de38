/*
 * Shows the signed-in user's log entries in a pull-to-refresh list and lets the user open, add or
 * delete them. The entries live in the MyRiziManager singleton, which the adapter reads on every
 * call. ListRizi and DeleteRizi report back through IHttpURLs callbacks that post Messages to
 * MainHandler. Codes -2 and 2 carry a load's failure or result, and -1 and 1 carry a delete's.
 * MainHandler refills the cache, redraws the list and closes the refresh indicator. The list is
 * loaded in onCreate, on every onResume, on pull-to-refresh and after each successful delete.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.RiziEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.DeleteRizi;
import com.elmelor.dyy.doctor.http.daoimpl.ListRizi;
import com.elmelor.dyy.doctor.manager.MyRiziManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.DateUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.List;

/**
 * 个人中心日志
 */
public class MyCenterRizhiAct extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private LoadMask loadMask;
	private BitmapUtils bitmapUtils;
	private PullToRefreshListView list_my_rizi;
	private DoctorsAdapter mAdapter;
	/**
	 * A Handler built with no Looper binds to the thread that creates the activity, the main
	 * thread, so handleMessage may touch views even when a callback posts from another thread.
	 */
	private MainHandler mainHandler = new MainHandler();
	private ImageView img_tou2, img_tou;
	private TextView txt_tou, txt_tou2;
	/**
	 * The id of the entry chosen for deletion; the confirm button sets it before deleteRizi reads
	 * it.
	 */
	private String id;
	/**
	 * Incremented by one each time the delayed refresh-complete callback in MainHandler runs.
	 */
	private int start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_rizi);
		loadMask = new LoadMask(this);
		bitmapUtils = new BitmapUtils(this);
		mAdapter = new DoctorsAdapter();
		list_my_rizi = (PullToRefreshListView) findViewById(R.id.list_my_rizi);
		list_my_rizi.setAdapter(mAdapter);
		list_my_rizi.setOnRefreshListener(this);
		// 获取头部控件
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou2 = (TextView) findViewById(R.id.txt_tou2);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(this);
		txt_tou2.setVisibility(View.VISIBLE);
		txt_tou2.setText("增加");
		txt_tou2.setOnClickListener(this);
		txt_tou.setText("我的日志");
		img_tou2.setVisibility(View.GONE);
		list_my_rizi.setOnItemClickListener(this);
		// onResume also calls loadMyRizi, so a fresh start issues two list requests.
		loadMyRizi();
		list_my_rizi.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long rowId) {
						// The list stays disabled while the dialog is open; both buttons enable it
						// again.
						list_my_rizi.setEnabled(false);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MyCenterRizhiAct.this);
						builder.setMessage("是否删除日志？");

						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// List positions are one ahead of cache indexes, so a long
										// press at position 1 deletes cache entry 0.
										id = MyRiziManager.getInstance().getADDoctor().get(position - 1).getId();
										// deleteRizi reads the field id, so it must be set on the
										// line above first.
										deleteRizi();
										// The mask is stopped by the success message (what 1) and
										// by a failed delete (what -1), which also shows a toast.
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
						// Returning true consumes the long press, so onItemClick does not also
						// open the detail screen.
						return true;
					}
				});
	}

	/**
	 * 删除日志
	 */
	private void deleteRizi() {
		// A failure posts what -1 with the error text, and a success posts what 1 with no payload;
		// the two-argument despatch is ignored.
		DeleteRizi deleteRizi = new DeleteRizi(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object o, Object ob) {

			}

			@Override
			public void despatch(Object o) {
				Message msg = new Message();
				msg.what = 1;
				mainHandler.sendMessage(msg);
			}

		}, this);
		deleteRizi.sendLogin(UserManager.getInstance().getUserInfo()
				.getHash(), id);
	}

	/**
	 * 加载日志
	 */
	private void loadMyRizi() {
		// The result object is posted under "myrizi" with what 2; the cast requires it to be
		// Serializable. Failures post what -2.
		ListRizi listRizi = new ListRizi(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object o, Object ob) {

			}

			@Override
			public void despatch(Object o) {
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putSerializable("myrizi", (Serializable) o);
				mainHandler.sendMessage(msg);
			}

		}, this);
		// The list is requested with the session hash and the user's own id.
		listRizi.sendLogin(
				UserManager.getInstance().getUserInfo().getHash(), UserManager.getInstance().getUserInfo().getId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		case R.id.txt_tou2:
			Intent intent = new Intent(MyCenterRizhiAct.this,
					ZengjiaRiziAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Reloading on every resume makes entries added in ZengjiaRiziAct appear on return.
		loadMyRizi();
		super.onResume();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMyRizi();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		Intent intent = new Intent(MyCenterRizhiAct.this, RiziDetailAct.class);
		Bundle bundle = new Bundle();
		// The detail screen gets the cache index, using the same one-off shift as the long-press
		// handler.
		bundle.putInt("position", position - 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Every count and row is read straight from MyRiziManager, so notifyDataSetChanged must follow
	 * each change to that cache.
	 */
	class DoctorsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return MyRiziManager.getInstance().getADDoctor().size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again below so no stale text
			// remains.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.my_rizi_list_item,
						null);
			}

			ImageView image = (ImageView) view.findViewById(R.id.img_1);
			TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
			TextView txt_time = (TextView) view.findViewById(R.id.txt_time);
			TextView txt_context = (TextView) view.findViewById(R.id.txt_context);
			// Each entry needs at least one picture URL, because index 0 of getPic_list is read
			// here and again for the image.
			System.out.println("返回的日志的图片是是是是是是"
					+ MyRiziManager.getInstance().getADDoctor().get(position)
							.getPic_list()[0]);
			bitmapUtils.display(image, MyRiziManager.getInstance()
					.getADDoctor().get(position).getPic_list()[0]);
			txt_title.setText(MyRiziManager.getInstance().getADDoctor()
					.get(position).getTitle());
			try {
				// The time is a string of seconds, multiplied by 1000 to get milliseconds; for
				// example "60" becomes 60000. Non-numeric text is caught and the time field is
				// left as it was.
				txt_time.setText(DateUtil.format(Long.parseLong(MyRiziManager.getInstance()
						.getADDoctor().get(position).getTime()) * 1000, "yyyy-MM-dd HH:mm"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			txt_context.setText(MyRiziManager.getInstance().getADDoctor()
					.get(position).getContent());
			return view;
		}
	}

	/**
	 * 处理请求结果消息
	 * 
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				// Closes the mask opened by the delete confirm button before showing the error.
				loadMask.stopLoad();
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(MyCenterRizhiAct.this, errString);
				break;
			case -2:
				// A failed load only shows a toast, because no mask is started for loads.
				MessageBox.paintToast(MyCenterRizhiAct.this, msg.getData().getString("err"));
				break;
			case 1:
				loadMask.stopLoad();
				// After a delete, the list is fetched again from the server rather than trimmed
				// locally.
				loadMyRizi();
				MessageBox.paintToast(MyCenterRizhiAct.this, "删除成功");
				break;
			case 2:
				// Cached entries are cleared before the null check, so an empty or null result
				// leaves the list empty.
				MyRiziManager.getInstance().removeADDoctor();
				mAdapter.notifyDataSetChanged();
				List<RiziEntity> rizis = (List<RiziEntity>) msg.getData()
						.getSerializable("myrizi");
				if (rizis != null && rizis.size() > 0) {
					MyRiziManager.getInstance().removeADDoctor();
					// Entries are appended to the cache in the order the server returned them.
					for (int i = 0; i < rizis.size(); i++) {
						MyRiziManager.getInstance().setADDoctor(
								rizis.get(i));
					}
					mAdapter.notifyDataSetChanged();
				}
				// Closes the pull-to-refresh indicator 500 ms after the data is applied.
				Handler handler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						start = start + 1;
						list_my_rizi.onRefreshComplete();
						return false;
					}
				});
				handler.sendEmptyMessageDelayed(0, 500);
				break;
			}

		}
	}

}
