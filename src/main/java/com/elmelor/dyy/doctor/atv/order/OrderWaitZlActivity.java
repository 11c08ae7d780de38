/*
 * Shows a paged, pull-to-refresh list of orders requested with status 5 for the signed-in user's
 * hash, and opens a detail screen for a tapped row. onResume and onRefresh reset the offset to 0
 * and call getList, and reaching the last row calls getList for the next page. Each request's
 * callbacks post a Message tagged with the offset it was sent with to MainHandler, which drops
 * answers whose offset no longer matches start. The handler then replaces or extends orderEntities
 * and switches between the list and the empty-state panel. OrderApdater reads orderEntities
 * directly, so every change is followed by notifyDataSetChanged.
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
import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.order.DoctorOrderListAll;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 待诊疗的列表
 */
public class OrderWaitZlActivity extends Activity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	private PullToRefreshListView lv_content;
	private LinearLayout lay_loading;
	private ProgressBar pb_loading;
	private TextView txt_loading;
	private OrderApdater apdater = null;

	/**
	 * Backing list shared by the adapter, the click handler and MainHandler; only the handler
	 * clears it or appends to it.
	 */
	private List<DingdanEntity> orderEntities = new ArrayList<DingdanEntity>();
	/**
	 * User token, read once in intiView and sent with every list request.
	 */
	private String hash = "";

	private int pageSize = 20;
	private MainHandler mainHandler = new MainHandler();
	/**
	 * When true, the next successful answer clears the list before appending, so a refresh
	 * replaces rows instead of adding to them; only the success branch clears it.
	 */
	private boolean isReset = false;

	/**
	 * Set while a list request is in flight, so reaching the last row does not ask for the same
	 * offset again; cleared when its answer arrives.
	 */
	private boolean isLoading = false;
	/**
	 * Offset of the next page, set to the row count after each non-empty page (pages of 20 and 7
	 * rows leave it at 27); it is also the tag that in-flight answers must match.
	 */
	private int start = 0;

	// 请求的订单状态
	private int status = 5;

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
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_ico_user);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_ico_user);

		lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
		apdater = new OrderApdater();
		lv_content.setAdapter(apdater);
		lv_content.setScrollingWhileRefreshingEnabled(false);
		lv_content.setOnRefreshListener(this);
		lv_content.setOnLastItemVisibleListener(this);
		lv_content.setOnItemClickListener(this);
		lay_loading = (LinearLayout) findViewById(R.id.lay_loading);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		txt_loading = (TextView) findViewById(R.id.txt_loading);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen shows the loading panel and reloads from offset 0 with
		// isReset set, so the first answer replaces the rows already held.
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

	/**
	 * Appends rather than replaces; MainHandler clears the list first when a reset is pending.
	 */
	public void setOrderEntities(List<DingdanEntity> orderEntities) {
		this.orderEntities.addAll(orderEntities);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The pull-to-refresh list counts its refresh header as row 0, so the first order
			// arrives as position 1.
			DingdanEntity ordersEntity = getOrderEntities().get(position - 1);
			Intent infoIntent = new Intent(OrderWaitZlActivity.this, OrderWaitZlDetailActivity.class);
			infoIntent.putExtra("orderId", ordersEntity.getId());
			// The detail screen hides its start panel only when this extra is "zj", so with "ys"
			// the start button stays visible.
			infoIntent.putExtra("zj", "ys");
			startActivityForResult(infoIntent, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen returns RESULT_OK after its own follow-up screen succeeds; this list
		// then closes as well.
		if (requestCode == 1000 && RESULT_OK == resultCode) {
			finish();
		}
	}

	@Override
	public void onLastItemVisible() {
		// Reaching the end asks for the next page at offset start, unless a request is still
		// pending.
		if (!isLoading)
			getList();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Current date and time with abbreviated names, shown as the refresh header's last-updated
		// text.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		isReset = true;
		start = 0;
		getList();
	}

	private void getList() {
		// Cleared only when an answer whose offset matches start reaches MainHandler.
		isLoading = true;
		// The offset goes back with the answer, so an answer overtaken by a reset is dropped.
		final int from = start;

		DoctorOrderListAll doctorOrderListAll = new DoctorOrderListAll(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.arg1 = from;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object data, Object error) {
				Message msg = new Message();
				msg.what = -2;
				msg.arg1 = from;
				msg.getData().putString("err", error.toString());
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = from;
				msg.getData().putSerializable("list", (Serializable) data);
				mainHandler.sendMessage(msg);
			}
		}, this);

		// All parameters go as strings: offset, page size, hash and status, e.g. "20", "20", hash,
		// "5" for the second page.
		doctorOrderListAll.send(start + "", pageSize + "", hash, status + "");
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If a page request went out at start 20 and a pull-to-refresh then set start to 0,
			// the page answer carries 20 and is ignored, leaving the refresh's answer to fill the
			// list.
			if (msg.arg1 != start)
				return;
			isLoading = false;
			switch (msg.what) {
			// An answer that comes with an error object changes the screen only during a reset,
			// showing the empty panel; a failed later page leaves the rows as they are.
			case -2:
				if (isReset) {
					lv_content.onRefreshComplete();
					lay_loading.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
					txt_loading.setText("没有相关数据");
					lv_content.setVisibility(View.GONE);
				}
				break;
			case -1:
				// Ends the refresh spinner and shows the message; rows and isReset are left alone,
				// so a pending reset still clears the list on the next success.
				lv_content.onRefreshComplete();
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitZlActivity.this, errString);
				break;
			case 1:
				// Clearing happens only on success, so a failed refresh keeps showing the old
				// rows.
				if (isReset) {
					getOrderEntities().clear();
					apdater.notifyDataSetChanged();
					isReset = false;
				}
				@SuppressWarnings("unchecked")
				List<DingdanEntity> infoEntity = (List<DingdanEntity>) msg.getData().getSerializable("list");

				// An empty or null page leaves start unchanged, so reaching the end again asks for
				// the same offset.
				if (infoEntity != null && infoEntity.size() > 0) {
					setOrderEntities(infoEntity);
					apdater.notifyDataSetChanged();
					start = getOrderEntities().size();
				}

				// The empty panel depends on the whole list, not on this page, so an empty later
				// page keeps earlier rows visible.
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
			// Returns the position, not the entity; the click handler reads orderEntities itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Adapter positions have no header, unlike the positions given to onItemClick.
			DingdanEntity info = getOrderEntities().get(position);

			HolderView holderView;

			// New rows get a HolderView stored as their tag; recycled rows reuse it instead of
			// looking the views up again.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = getLayoutInflater().inflate(R.layout.dyy_order_sh_list_item, null);
				holderView.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);

				holderView.txt_doctor = (TextView) convertView.findViewById(R.id.txt_doctor);

				holderView.txt_expert = (TextView) convertView.findViewById(R.id.txt_expert);

				holderView.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);

				holderView.txt_start_time = (TextView) convertView.findViewById(R.id.txt_start_time);
				holderView.update_time = (TextView) convertView.findViewById(R.id.update_time);

				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			if (info.getDoctor_avatar_small() != null && !info.getDoctor_avatar_small().equals("") && info.getDoctor_avatar_small().contains("http://")) {
				bitmapUtils.display(holderView.img_icon, info.getDoctor_avatar_small());
			} else {
				holderView.img_icon.setImageResource(R.drawable.fe_ico_user);
			}

			holderView.txt_doctor.setText(new StringBuilder("病人：").append(info.getSick_name()));
			holderView.txt_expert.setText(new StringBuilder("专家：").append(info.getExpert_name()));

			holderView.txt_desc.setText(info.getRemark());

			// Times are multiplied by 1000 before formatting; a start time of 0 or less hides the
			// diagnosis-time line.
			if (info.getStart_time() > 0) {

				holderView.txt_start_time.setText(new StringBuilder("诊断时间 :").append(StringUtil.getDateString(info.getStart_time() * 1000, false)));
				holderView.txt_start_time.setVisibility(View.VISIBLE);
			} else {
				holderView.txt_start_time.setText("诊断时间 :");
				holderView.txt_start_time.setVisibility(View.GONE);
			}

			holderView.update_time.setText(new StringBuilder("订单时间 :").append(StringUtil.getDateString(info.getUpdate_time() * 1000, false)));

			return convertView;
		}

	}

	private class HolderView implements Serializable {
		private static final long serialVersionUID = 1L;

		public ImageView img_icon;

		public TextView txt_start_time;
		public TextView txt_doctor;
		public TextView txt_expert;
		public TextView txt_desc;

		public TextView update_time;
	}
}
