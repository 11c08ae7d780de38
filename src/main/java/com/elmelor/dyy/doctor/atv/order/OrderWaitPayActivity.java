/*
 * Lists this user's orders with status 4 in a pull-to-refresh list, up to 20 per request, and
 * opens a detail screen for a tapped row. Every request goes through getList, which sends the
 * offset start. The answer comes back to MainHandler on the UI thread as a Message tagged with
 * that offset. The handler drops answers whose offset no longer matches start, appends the rows
 * and moves start to the list size. onResume and onRefresh both reset start to 0 and set isReset,
 * so the next accepted page replaces the list instead of extending it.
 */
package com.elmelor.dyy.doctor.atv.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.order.DoctorOrderListAll;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderWaitPayActivity extends Activity implements
		OnItemClickListener, OnRefreshListener<ListView>,
		OnLastItemVisibleListener {

	private OrderApdater apdater = null;
	
	private List<DingdanEntity> orderEntities = new ArrayList<DingdanEntity>();

	private PullToRefreshListView lv_content;
	private LinearLayout lay_loading;
	private ProgressBar pb_loading;
	private TextView txt_loading;

	private String hash = "";

	private int pageSize = 20;

	private MainHandler mainHandler = new MainHandler();

	/**
	 * True from a reset until a page of rows arrives. It makes case 1 clear the old rows before
	 * appending, and makes case -2 show the empty state.
	 */
	private boolean isReset = false;

	/**
	 * Set while a list request is in flight, so reaching the last row does not ask for the same
	 * offset again; cleared when its answer arrives.
	 */
	private boolean isLoading = false;

	/**
	 * Offset of the next page; after each non-empty page it equals the number of rows held, e.g.
	 * 20 after one full page, then 27 if the next page brings 7.
	 */
	private int start = 0;// 开始的起点

	private int status = 4;

	private BitmapUtils bitmapUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_order_main_list_atv);
		intiView();
	}
	
	private void intiView() {
		hash = UserManager.getInstance().getUserInfo().getHash();
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_ico_user);// 加载中显示图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_ico_user);// 加载失败显示图片
		lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
		apdater = new OrderApdater();
		lv_content.setAdapter(apdater);
		lv_content.setScrollingWhileRefreshingEnabled(false);
		lv_content.setOnRefreshListener(this);
		lv_content.setOnLastItemVisibleListener(this);
		this.lv_content.setOnItemClickListener(this);

		lay_loading = (LinearLayout) findViewById(R.id.lay_loading);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		txt_loading = (TextView) findViewById(R.id.txt_loading);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lay_loading.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.VISIBLE);
		txt_loading.setText("正在加载...");
		lv_content.setVisibility(View.VISIBLE);
		start = 0;
		isReset = true;
		getList();
	}

	public List<DingdanEntity> getOrderEntities() {
		return orderEntities;
	}

	public void setOrderEntities(List<DingdanEntity> orderEntities) {
		this.orderEntities.addAll(orderEntities);
	}

	private class HolderView implements Serializable {
		private static final long serialVersionUID = 1L;
		public ImageView img_icon;
		public TextView txt_doctor; // 病人姓名
		public TextView txt_expert; // 专家姓名
		public TextView txt_desc; // 备注
		public TextView txt_start_time; // 诊断时间
		public TextView update_time; // 订单时间
		
	}

	private class OrderApdater extends BaseAdapter {
		@Override
		public int getCount() {
			return getOrderEntities().size();
		}

		/**
		 * Returns the position itself rather than the order; onItemClick reads the order from the
		 * list directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DingdanEntity info = getOrderEntities().get(position);
			HolderView holderView;
			// Rows are recycled with their holder kept in the view tag. Every field below must
			// therefore be set on each call, or a reused row shows another order's values.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = getLayoutInflater().inflate(
						R.layout.dyy_order_sh_list_item, null);
				holderView.img_icon = (ImageView) convertView
						.findViewById(R.id.img_icon);
				holderView.txt_doctor = (TextView) convertView
						.findViewById(R.id.txt_doctor);
				holderView.txt_expert = (TextView) convertView
						.findViewById(R.id.txt_expert);
				holderView.txt_desc = (TextView) convertView
						.findViewById(R.id.txt_desc);
				holderView.txt_start_time = (TextView) convertView
						.findViewById(R.id.txt_start_time);
				holderView.update_time = (TextView) convertView
						.findViewById(R.id.update_time);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			if (info.getDoctor_avatar_small() != null
					&& !info.getDoctor_avatar_small().equals("")
					&& info.getDoctor_avatar_small().contains("http://"))
				bitmapUtils.display(holderView.img_icon,
						info.getDoctor_avatar_small());
			else
				holderView.img_icon.setImageResource(R.drawable.fe_ico_user);

			holderView.txt_doctor.setText("病人：" + info.getSick_name());
			holderView.txt_expert.setText("专家：" + info.getExpert_name());
			holderView.txt_desc.setText(info.getRemark());
			// Times are in seconds: multiplying by 1000L keeps the product in long arithmetic,
			// e.g. 1500000000 becomes 1500000000000 milliseconds. A row with no positive start
			// time hides this line.
			if (info.getStart_time() > 0) {
				holderView.txt_start_time.setText("诊断时间 :"
						+ StringUtil.getDateString(info.getStart_time()* 1000L, false));
				holderView.txt_start_time.setVisibility(View.VISIBLE);
			} else {
				holderView.txt_start_time.setText("诊断时间 :");
				holderView.txt_start_time.setVisibility(View.GONE);
			}
			holderView.update_time.setText("订单时间 :"
					+ StringUtil.getDateString(info.getUpdate_time()* 1000L, false));
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// List positions run one ahead of orderEntities, so row position 1 maps to entry 0; an
			// out-of-range position is caught and only logged.
			DingdanEntity ordersEntity = getOrderEntities()
					.get(position - 1);
			Intent infoIntent = new Intent(this,OrderWaitPayDetailActivity.class);
			infoIntent.putExtra("orderId", ordersEntity.getId());
			this.startActivity(infoIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits while a request is in flight, so the same offset is not requested twice.
	 */
	@Override
	public void onLastItemVisible() {
		if (!isLoading)
			getList();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Puts the refresh time in the pull header, then restarts from offset 0 the same way
		// onResume does.
		String label = DateUtils.formatDateTime(
				getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		isReset = true;
		// 获取列表
		start = 0;
		getList();
	}

	private void getList() {
		isLoading = true;
		// The offset goes back with the answer, so an answer overtaken by a reset is dropped.
		final int from = start;
		// Each callback posts to mainHandler, so the list and views are only touched on the UI
		// thread. arg1 carries the captured offset, and what names the callback: -1 error, -2 the
		// two-argument despatch, 1 a list.
		DoctorOrderListAll doctorOrderListAll = new DoctorOrderListAll(
				new IHttpURLs() {
					@Override
					public void handleErrorInfo(String err) {
						Message msg = new Message();
						msg.what = -1;
						msg.arg1 = from;
						msg.getData().putString("err", err);
						mainHandler.sendMessage(msg);
					}

					@Override
					public void despatch(Object data, Object other) {
						Message msg = new Message();
						msg.what = -2;
						msg.arg1 = from;
						msg.getData().putString("err", other.toString());
						mainHandler.sendMessage(msg);

					}

					@Override
					public void despatch(Object list) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = from;
						msg.getData().putSerializable("list",
								(Serializable) list);
						mainHandler.sendMessage(msg);

					}
				}, this);
		doctorOrderListAll.send(start + "", pageSize + "", hash, status
				+ "");
	}

	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An answer for another offset is stale and is ignored without clearing isLoading. For
			// example, a request for offset 20 may still be running when a refresh resets start to
			// 0.
			if (msg.arg1 != start)
				return;
			isLoading = false;
			switch (msg.what) {
			case -1: // 网络请求出错错误
				lv_content.onRefreshComplete();
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitPayActivity.this,errString);
				break;
			case 1:
				// Old rows are cleared only now, on the first page after a reset, so they stay
				// visible while the request runs.
				if (isReset) {
					getOrderEntities().clear();
					apdater.notifyDataSetChanged();
					isReset = false;
				}
				List<DingdanEntity> infoEntity = (List<DingdanEntity>) msg
						.getData().getSerializable("list");
				// An empty page leaves start unchanged, so reaching the last row again asks for
				// the same offset.
				if (infoEntity != null && infoEntity.size() > 0) {
					setOrderEntities(infoEntity);
					apdater.notifyDataSetChanged();
					start = getOrderEntities().size();
				}

				// With no rows, the loading panel turns into a no-data message and the list is
				// hidden.
				if (getOrderEntities() != null
						&& getOrderEntities().size() > 0) {
					lay_loading.setVisibility(View.GONE);
					lv_content.setVisibility(View.VISIBLE);
				} else {
					lay_loading.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
					txt_loading.setText("没有相关数据");
					lv_content.setVisibility(View.GONE);
				}
				lv_content.onRefreshComplete();
				break;
			case -2:
				// Outside a reset this answer changes no view. After a reset it shows the no-data
				// state but keeps isReset and the old rows, so the next page still replaces them.
				if (isReset) {
					lv_content.onRefreshComplete();
					lay_loading.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
					txt_loading.setText("没有相关数据");
					lv_content.setVisibility(View.GONE);
				}
				break;
			}
		}
	}
}
