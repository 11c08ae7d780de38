/*
 * Shows a pull-to-refresh list of orders, fetched page by page with status 5 and the signed-in
 * user's hash, and opens an order detail screen when a row is tapped. Returning to the screen or
 * pulling down resets the offset to 0, and reaching the last row asks for the next page from the
 * current offset. Every request goes through getList, whose callbacks post the answer, tagged with
 * its offset, to MainHandler on the main thread. MainHandler owns the shared state: it clears
 * isLoading, drops stale pages during a reset, appends rows, advances start and switches between
 * the list and the empty-state panel.
 */
package com.elmelor.dyy.doctor.atv.orderzj;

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
import com.elmelor.dyy.doctor.atv.order.OrderWaitZlDetailActivity;
import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.orderzj.ExpertOrderListAll;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderWaitZlZjActivity extends Activity implements
		AdapterView.OnItemClickListener, OnRefreshListener<ListView>,
		OnLastItemVisibleListener {

	private PullToRefreshListView lv_content;
	private OrderApdater apdater = null;
	/**
	 * Single backing list for both the adapter and tap lookups; rows are only ever appended, and
	 * the list is cleared only when a successful reset answer arrives.
	 */
	private List<DingdanEntity> orderEntities = new ArrayList<DingdanEntity>();
	/**
	 * Read once in intiView and sent with every list request, so it stays the same for the life of
	 * this screen.
	 */
	private String hash = "";
	/**
	 * Requested page size; the next offset comes from the rows actually received, not from this
	 * value.
	 */
	private int pageSize = 20;
	private MainHandler mainHandler = new MainHandler();
	/**
	 * Set by onResume and onRefresh; while it is true, the next successful offset-0 answer
	 * replaces the list instead of extending it, and answers for any other offset are discarded.
	 */
	private boolean isReset = false;
	/** True from getList until its answer reaches MainHandler; one list request is out at a time. */
	private boolean isLoading = false;
	/**
	 * Offset of the next page; after each non-empty answer it equals the number of rows held, e.g.
	 * 0, then 20, then 40 with full pages.
	 */
	private int start = 0;
	/**
	 * Fixed status filter, sent as a string with every request.
	 */
	private int status = 5;
	private BitmapUtils bitmapUtils = null;
	private LinearLayout lay_loading;
	private ProgressBar pb_loading;
	private TextView txt_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android throws if a window feature is requested
		// after content is added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dyy_order_main_list_atv);
		intiView();
	}

	private void intiView() {
		hash = UserManager.getInstance().getUserInfo().getHash();
		bitmapUtils = new BitmapUtils(this);
		// The placeholder icon is shown both while an avatar loads and when loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_ico_user);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_ico_user);
		lv_content = (PullToRefreshListView) this
				.findViewById(R.id.lv_content);
		apdater = new OrderApdater();
		lv_content.setAdapter(apdater);
		// With scrolling blocked during a refresh, the user cannot scroll to the last row while
		// the refresh runs.
		lv_content.setScrollingWhileRefreshingEnabled(false);
		lv_content.setOnRefreshListener(this);
		lv_content.setOnLastItemVisibleListener(this);
		lv_content.setOnItemClickListener(this);
		this.lay_loading = (LinearLayout) findViewById(R.id.lay_loading);
		this.pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		this.txt_loading = (TextView) findViewById(R.id.txt_loading);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen shows the loading panel and restarts from offset 0, so the
		// list is rebuilt after the detail screen closes.
		this.lay_loading.setVisibility(View.VISIBLE);
		this.pb_loading.setVisibility(View.VISIBLE);
		this.txt_loading.setText("正在加载...");
		lv_content.setVisibility(View.VISIBLE);
		start = 0;
		isReset = true;
		// While a request is out, the reset waits for its answer in MainHandler.
		if (!isLoading) getList();
	}

	public List<DingdanEntity> getOrderEntities() {
		return orderEntities;
	}

	/**
	 * Appends rather than replaces; callers pass only the newly received page.
	 */
	public void setOrderEntities(List<DingdanEntity> orderEntities) {
		this.orderEntities.addAll(orderEntities);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Row positions are one ahead of list indexes, so position 1 opens order 0; an
			// out-of-range position throws and is only logged by the catch.
			DingdanEntity ordersEntity = getOrderEntities().get(position - 1);
			Intent infoIntent = new Intent(this, OrderWaitZlDetailActivity.class);
			infoIntent.putExtra("orderId", ordersEntity.getId());
			infoIntent.putExtra("zj", "zj");
			this.startActivity(infoIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLastItemVisible() {
		// Every time the last row shows, another page is requested from the current offset,
		// unless a request is still out: the offset moves only when its answer arrives.
		if (!isLoading) getList();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The time of this pull becomes the header's last-updated label, with date and time
		// abbreviated.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		isReset = true;
		start = 0;
		// While a request is out, the reset waits for its answer in MainHandler.
		if (!isLoading) getList();
	}

	/**
	 * Sends one list request for the current start and turns each callback outcome into a Message
	 * for MainHandler: 1 with the list, -1 with an error text, -2 with the error object's text.
	 */
	private void getList() {
		isLoading = true;
		// The offset sent goes back with the answer, so that MainHandler knows a page from a reset.
		final int from = start;
		// 获取列表
		ExpertOrderListAll expertOrderListAll = new ExpertOrderListAll(new IHttpURLs() {

					@Override
					public void handleErrorInfo(String err) {
						Message msg = new Message();
						msg.what = -1;
						msg.arg1 = from;
						msg.getData().putString("err", err);
						mainHandler.sendMessage(msg);
					}

					@Override
					public void despatch(Object data, Object errorInfo) {
						Message msg = new Message();
						msg.what = -2;
						msg.arg1 = from;
						// errorInfo must be non-null here, since toString is called on it;
						// MainHandler does not read this text for -2.
						msg.getData().putString("err", errorInfo.toString());
						mainHandler.sendMessage(msg);
					}

					@Override
					public void despatch(Object data) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = from;
						// The cast requires the loader to deliver a serializable list; otherwise a
						// ClassCastException is thrown here.
						msg.getData().putSerializable("list",
								(Serializable) data);
						mainHandler.sendMessage(msg);
					}
				}, this);
		// All arguments go out as strings, e.g. start 20, pageSize 20 and status 5 become "20", "20"
		// and "5".
		expertOrderListAll.send("" + start, "" + pageSize, hash, "" + status);
	}

	/**
	 * Caches one row's views in the row's tag, so recycled rows skip the findViewById lookups in
	 * getView.
	 */
	private class HolderView implements Serializable {
		private static final long serialVersionUID = 1L;
		public ImageView img_icon;
		public TextView txt_doctor;
		public TextView txt_expert;
		public TextView txt_desc;
		public TextView txt_start_time;
		public TextView update_time;
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any answer ends the outstanding request, so the flag is cleared before every branch,
			// including the resend below.
			isLoading = false;
			// A page answer that a reset overtook is dropped, and the reset goes out now.
			if (isReset && msg.arg1 != 0) {
				// Example: a page from offset 20 is out when the user pulls down; onRefresh sets
				// start to 0 without sending, this answer arrives with arg1 20 and is dropped, and
				// getList now asks for offset 0.
				getList();
				return;
			}
			switch (msg.what) {
			case 1:
				// 获取列表
				if (isReset) {
					// Clearing only when the reset answer arrives keeps the old rows on screen
					// until their replacement is in hand.
					getOrderEntities().clear();
					isReset = false;
				}
				@SuppressWarnings("unchecked")
				List<DingdanEntity> infoEntity = (List<DingdanEntity>) msg
						.getData().getSerializable("list");
				// A null or empty page leaves start unchanged, so the next last-row event asks for
				// the same offset again.
				if (infoEntity != null && infoEntity.size() > 0) {
					setOrderEntities(infoEntity);
					apdater.notifyDataSetChanged();
					start = getOrderEntities().size();
				}
				// 设置加载提示
				if (getOrderEntities() != null && getOrderEntities().size() > 0) {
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
			case -1:
				// Errors leave the list, the offset and isReset as they are, so a later successful
				// offset-0 answer still replaces the list.
				lv_content.onRefreshComplete();
				// 提示错误信息
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitZlZjActivity.this, errString);
				break;
			case -2:
				// Outside a reset, this outcome changes nothing on screen.
				if (isReset) {
					lv_content.onRefreshComplete();
					// 设置加载提示
					lay_loading.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
					txt_loading.setText("没有相关数据");
					lv_content.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	private class OrderApdater extends BaseAdapter {
		@Override
		public int getCount() {
			return getOrderEntities().size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			DingdanEntity info = getOrderEntities().get(position);
			HolderView holderView = null;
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
					&& !info.getDoctor_avatar_small().equals("")) {
				if (info.getDoctor_avatar_small().contains("http://")) {
					bitmapUtils.display(holderView.img_icon,
							info.getDoctor_avatar_small());
				}else{
					holderView.img_icon.setImageResource(R.drawable.fe_ico_user);
				}
			}else{
				holderView.img_icon.setImageResource(R.drawable.fe_ico_user);
			}
			
			holderView.txt_doctor.setText("医生：" + info.getDoctor_name());
			holderView.txt_expert.setText("病人：" + info.getSick_name());
			holderView.txt_desc.setText(info.getRemark());
			// Times are multiplied by 1000 before formatting, e.g. 1500000000 becomes
			// 1500000000000; a start time of 0 or less hides this line.
			if (info.getStart_time() > 0) {
				holderView.txt_start_time.setText("诊断时间 :"
						+ StringUtil.getDateString(
								info.getStart_time() * 1000L, false));
				holderView.txt_start_time.setVisibility(View.VISIBLE);
			} else {
				holderView.txt_start_time.setText("诊断时间 :");
				holderView.txt_start_time.setVisibility(View.GONE);
			}
			// The update time is always shown, even when it is 0.
			holderView.update_time.setText("订单时间 :"
					+ StringUtil.getDateString(info.getUpdate_time() * 1000L,
							false));
			return convertView;
		}
	}

}
