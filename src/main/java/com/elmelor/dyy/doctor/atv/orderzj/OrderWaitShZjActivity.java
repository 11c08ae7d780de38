/*
 * Lists orders from ExpertOrderListAll with status 3 in a pull-to-refresh list, 20 per request,
 * and a tap opens OrderWaitShZjDetailActivity for that order's id. onResume and onRefresh start
 * over from offset 0 with isReset set, and onLastItemVisible fetches the next page. getList sends
 * the request with the current start, and its callbacks post Messages to MainHandler with the
 * offset in arg1 and a what code: 1 list, -2 error answer, -1 failure. MainHandler, on the
 * activity's thread, discards page answers a reset overtook, replaces or extends the list,
 * advances start and toggles the list against the loading or empty layout.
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.orderzj.ExpertOrderListAll;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderWaitShZjActivity extends Activity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	private PullToRefreshListView lv_content;
	private OrderApdater apdater = null;
	/**
	 * Rows shown by the adapter; it grows by whole pages and is emptied only by the first list
	 * answer after a reset.
	 */
	private List<DingdanEntity> orderEntities = new ArrayList<DingdanEntity>();
	/**
	 * The current user's hash, sent with each request.
	 */
	private String hash = "";
	private int pageSize = 20;
	private MainHandler mainHandler = new MainHandler();
	/**
	 * True from a resume or pull-down until a list answer for offset 0 arrives; meanwhile answers
	 * for other offsets are dropped.
	 */
	private boolean isReset = false;
	/** True from getList until its answer reaches MainHandler; one list request is out at a time. */
	private boolean isLoading = false;
	/**
	 * e.g. after pages of 20 and 7 orders, start is 27.
	 */
	private int start = 0;
	private LinearLayout lay_loading;
	private ProgressBar pb_loading;
	private TextView txt_loading;
	/**
	 * Status filter sent as the request's last argument.
	 */
	private int status = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_order_main_list_atv);
		intiView();
	}
	/**
	 * Avatar loader; the user icon is both its loading and its failure image.
	 */
	private BitmapUtils bitmapUtils = null;
	private void intiView() {
		// Requires a signed-in user, since getUserInfo() is used without a null check.
		hash = UserManager.getInstance().getUserInfo().getHash();
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_ico_user);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_ico_user);
		lv_content = (PullToRefreshListView) this.findViewById(R.id.lv_content);
		apdater = new OrderApdater();
		lv_content.setAdapter(apdater);
		// The list cannot scroll while the refresh header is showing.
		lv_content.setScrollingWhileRefreshingEnabled(false);
		lv_content.setOnRefreshListener(this);
		lv_content.setOnLastItemVisibleListener(this);
		lv_content.setOnItemClickListener(this);

		lay_loading = (LinearLayout) this.findViewById(R.id.lay_loading);
		pb_loading = (ProgressBar) this.findViewById(R.id.pb_loading);
		txt_loading = (TextView) this.findViewById(R.id.txt_loading);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume brings back the spinner and reloads the first page, so edits made on the
		// detail screen show on return.
		lay_loading.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.VISIBLE);
		txt_loading.setText("正在加载...");
		lv_content.setVisibility(View.VISIBLE);
		start = 0;
		isReset = true;
		// While a request is out, the reset waits for its answer in MainHandler.
		if (!isLoading) getList();
	}


	public List<DingdanEntity> getOrderEntities() {
		return orderEntities;
	}

	public void setOrderEntities(List<DingdanEntity> orderEntities) {
		// Adds to the held rows instead of replacing them; replacement is done by clearing first
		// in MainHandler.
		this.orderEntities.addAll(orderEntities);
	}
	/**
	 * 条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Row indexes are the clicked position minus one; an exception from a bad index is
			// printed and nothing opens.
			final DingdanEntity ordersEntity = this.getOrderEntities().get(position - 1);
			Intent infoIntent = new Intent(OrderWaitShZjActivity.this, OrderWaitShZjDetailActivity.class);
			infoIntent.putExtra("orderId", ordersEntity.getId());
			startActivity(infoIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 滑动到底部自动查询更多
	 */
	@Override
	public void onLastItemVisible() {
		// Called each time the last row is visible. It requests from start, which only moves
		// forward after a non-empty page, and skips while a request is still out.
		if (!isLoading) getList();

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Abbreviated date and time of this refresh, for the header's last-updated label.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		isReset = true;
		start = 0;
		// While a request is out, the reset waits for its answer in MainHandler.
		if (!isLoading) getList();

	}

	private void getList() {
		isLoading = true;
		// The offset sent goes back with the answer, so that MainHandler knows a page from a reset.
		final int from = start;
		ExpertOrderListAll expertOrderListAll = new ExpertOrderListAll(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				// No answer: what -1 and the error text, later shown as a toast.
				Message msg = new Message();
				msg.what = -1;
				msg.arg1 = from;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object data, Object error) {
				// Answer with an error object: what -2; shown as the empty state only during a
				// reset.
				Message msg = new Message();
				msg.what = -2;
				msg.arg1 = from;
				msg.getData().putString("err", error.toString());
				mainHandler.sendMessage(msg);

			}

			@Override
			public void despatch(Object list) {
				// Casting to Serializable throws ClassCastException for a non-null list that is
				// not Serializable.
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = from;
				msg.getData().putSerializable("list", (Serializable) list);
				mainHandler.sendMessage(msg);
			}
		}, this);
		// start is an item offset and pageSize is the item count per request.
		expertOrderListAll.send("" + start, "" + pageSize, hash, "" + status);
	}
	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The answer closes the request whatever its kind, allowing a new one.
			isLoading = false;
			// A page answer that a reset overtook is dropped, and the reset goes out now.
			if (isReset && msg.arg1 != 0) {
				// e.g. onRefresh sets start to 0 while the page from 40 is out; that answer
				// arrives tagged 40, is skipped, and this call asks for offset 0.
				getList();
				return;
			}
			switch (msg.what) {
			case 1:
				// The old rows stay on screen until the reset's answer arrives, and are cleared
				// only then.
				if (isReset) {
					getOrderEntities().clear();
					isReset = false;
				}
				@SuppressWarnings("unchecked")
				List<DingdanEntity> infoEntity = (List<DingdanEntity>) msg.getData().getSerializable("list");
				if (infoEntity != null && infoEntity.size() > 0) {
					setOrderEntities(infoEntity);
					apdater.notifyDataSetChanged();
					// start follows the number of rows held, so the next page begins right after
					// the last one.
					start = getOrderEntities().size();
				}

				// No rows, e.g. a reset answered with an empty list, hides the list and shows the
				// no-data text with no spinner.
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
			// For a later page a -2 changes nothing.
			case -2:
				if (isReset) {
					lv_content.onRefreshComplete();
					lay_loading.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
					txt_loading.setText("没有相关数据");
					lv_content.setVisibility(View.GONE);
				}
				break;
			// The toast leaves isReset as it was, so after a failed reset the next offset-0 list
			// answer still replaces the list.
			case -1:
				lv_content.onRefreshComplete();
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitShZjActivity.this, errString);
				break;
			}
		}

	}
	/**
	 * Binds orderEntities to rows; positions double as items and ids.
	 */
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
			final DingdanEntity info = getOrderEntities().get(position);
			HolderView holderView;

			// A new row is inflated only without a recycled view; its children are cached in the
			// HolderView tag.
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
			if (info.getDoctor_avatar_small() != null&&!info.getDoctor_avatar_small().equals("")&&info.getDoctor_avatar_small().contains("http://")) {
				bitmapUtils.display(holderView.img_icon, info.getDoctor_avatar_small());
			} else {
				holderView.img_icon.setImageResource(R.drawable.fe_ico_user);
			}
			holderView.txt_doctor.setText("医生："+info.getDoctor_name());
			holderView.txt_expert.setText("病人："+info.getSick_name());
			holderView.txt_desc.setText(info.getRemark());
			// A zero or negative start time hides its row.
			if(info.getStart_time()>0){
				// Multiplied by 1000 before formatting, e.g. 1500 becomes 1500000.
				holderView.txt_start_time.setText("诊断时间 :" + StringUtil.getDateString(info.getStart_time() * 1000, false));
				holderView.txt_start_time.setVisibility(View.VISIBLE);
			}else{
				holderView.txt_start_time.setText("诊断时间 :");
				holderView.txt_start_time.setVisibility(View.GONE);
			}
			// The order time always shows, scaled by 1000 like the start time.
			holderView.update_time.setText("订单时间 :" + StringUtil.getDateString(info.getUpdate_time() * 1000, false));
			return convertView;
		}
	}
	/**
	 * One row's child views, looked up once when the row is inflated.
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
}
