/*
 * Lists orders with status 2 in pages of 20 inside a pull-to-refresh list. onResume and a pull
 * both reset the offset to 0 and mark the next answer as a reset, while reaching the last row asks
 * for the page at the current offset. Each request's callbacks post a Message tagged with the
 * offset it was sent for. MainHandler drops answers whose offset no longer matches, clears the
 * rows on a reset answer, appends the page and advances start to the new row count. Tapping a row
 * opens OrderWaitShDetailActivity with that order's id.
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

public class OrderWaitShActivity extends Activity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
	
	private PullToRefreshListView lv_content;
	private OrderApdater apdater = null;
	private List<DingdanEntity> orderEntities = new ArrayList<DingdanEntity>();
	private String hash = "";
	/**
	 * Number of rows asked for per request; it is sent as a string.
	 */
	private int pageSize =20;
	private MainHandler mainHandler = new MainHandler();
	/**
	 * Set by onResume and onRefresh. The next accepted success clears the old rows before
	 * appending and then turns it off. An accepted -2 answer while it is set shows the empty
	 * notice.
	 */
	private boolean isReset = false;
	/**
	 * Set while a list request is in flight, so reaching the last row does not ask for the same
	 * offset again; cleared when its answer arrives.
	 */
	private boolean isLoading = false;
	/**
	 * Offset of the next page. It is 0 after a reset and equals the row count after each non-empty
	 * page.
	 */
	private int start = 0;
	/**
	 * Order status sent with every request; nothing here changes it.
	 */
	private int status = 2;
	/**
	 * Panel shown in place of the list while loading or when there are no rows.
	 */
	private LinearLayout lay_loading;  
	private BitmapUtils bitmapUtils=null;
	private ProgressBar pb_loading;
	private TextView txt_loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_order_main_list_atv);
		
		intiView();
	}
	
	private void intiView(){
		hash =  UserManager.getInstance().getUserInfo().getHash();
		
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_ico_user);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_ico_user);
		
		lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
		apdater = new OrderApdater();
		lv_content.setAdapter(apdater);
		// Blocks scrolling while a pull refresh is running.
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
		
		lay_loading.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.VISIBLE);
		txt_loading.setText("正在加载...");
		lv_content.setVisibility(View.VISIBLE);
		start = 0;
		isReset=true;
		getList();
		
	}

	public List<DingdanEntity> getOrderEntities() {
		return orderEntities;
	}

	/**
	 * Appends rather than replaces. Clearing happens only in MainHandler on a reset answer.
	 */
	public void setOrderEntities(List<DingdanEntity> orderEntities) {
		this.orderEntities.addAll(orderEntities);
	}
	
	/**
	 * Reads the activity's list directly, so every change to that list is followed by
	 * notifyDataSetChanged. getItem returns the position, not the entity.
	 */
	private class OrderApdater extends BaseAdapter{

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
			
			HolderView holderView;
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if(convertView == null){
				holderView = new HolderView();
				convertView = getLayoutInflater().inflate(R.layout.dyy_order_sh_list_item, null);
				holderView.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holderView.txt_doctor = (TextView) convertView.findViewById(R.id.txt_doctor);
				holderView.txt_expert = (TextView) convertView.findViewById(R.id.txt_expert);
				holderView.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
				holderView.txt_start_time = (TextView) convertView.findViewById(R.id.txt_start_time);
				holderView.update_time = (TextView) convertView.findViewById(R.id.update_time);
				
				convertView.setTag(holderView);
			}
			else {
				holderView = (HolderView) convertView.getTag();
			}
			if(info.getDoctor_avatar_small() != null && !info.getDoctor_avatar_small().equals("") && info.getDoctor_avatar_small().contains("http://")){
				bitmapUtils.display(holderView.img_icon, info.getDoctor_avatar_small());
			}
			else {
				holderView.img_icon.setImageResource(R.drawable.fe_ico_user);
			}
			holderView.txt_doctor.setText("病人："+info.getSick_name());
			holderView.txt_expert.setText("专家："+info.getExpert_name());
			holderView.txt_desc.setText(info.getRemark());
			// A start time of zero or less hides the line. Positive values are seconds, scaled to
			// milliseconds for formatting.
			if(info.getStart_time() > 0){
				holderView.txt_start_time.setText("诊断时间 :" + StringUtil.getDateString(info.getStart_time()*1000L, false));
				holderView.txt_start_time.setVisibility(View.VISIBLE);
			}else {
				holderView.txt_start_time.setText("诊断时间 :");
				holderView.txt_start_time.setVisibility(View.GONE);
			}
			holderView.update_time.setText("订单时间 :" + StringUtil.getDateString(info.getUpdate_time()*1000L, false));
			
			return convertView;
		}
	}
	
	
	private class HolderView implements Serializable {
		private static final long serialVersionUID = 1L;
		public ImageView img_icon;
		public TextView txt_doctor;
		public TextView txt_expert;
		public TextView txt_desc;
		public TextView txt_start_time;
		public TextView update_time;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header row reports position 0, so get(-1) throws and is caught, and a header tap
		// opens nothing.
		try {
			// position is offset by one for the pull-to-refresh header
			DingdanEntity ordersEntity = getOrderEntities().get(position - 1);
			
			Intent infoIntent = new Intent(this, OrderWaitShDetailActivity.class);
			infoIntent.putExtra("orderId", ordersEntity.getId());
			startActivity(infoIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Requests the next page starting at the current offset, unless a request is still pending.
	 */
	@Override
	public void onLastItemVisible() {
		if (!isLoading)
			getList();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Labels the pull header with the current date and time.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		isReset = true;
		start = 0;
		getList();
		
	}
	
	private void getList(){		
		// Stays set until MainHandler accepts an answer whose offset equals start.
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
			public void despatch(Object data, Object other) {
				Message msg = new Message();
				msg.what = -2;
				msg.arg1 = from;
				// other must be non-null here, or toString throws on the callback thread.
				msg.getData().putString("err", other.toString());
				mainHandler.sendMessage(msg);
			}
			
			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = from;
				msg.getData().putSerializable("list", (Serializable)data);
				mainHandler.sendMessage(msg);
			}
		}, this);
		// Offset, page size and status are all sent as strings; start 40 sends "40", "20", "2".
		doctorOrderListAll.send("" + start,"" + pageSize,hash,""+status);
	}
	
	private class MainHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// For example, a page asked for at offset 40 that answers after a pull has reset start
			// to 0 is dropped, and isLoading stays set for the pending reset request.
			if (msg.arg1 != start)
				return;
			isLoading = false;
			switch (msg.what) {
			// Acts only on a reset, where it shows the empty notice. For a later page it leaves
			// the list as it is.
			case -2:
				if(isReset){
					lv_content.onRefreshComplete();
					lay_loading.setVisibility(View.VISIBLE);	
					pb_loading.setVisibility(View.GONE);
					txt_loading.setText("没有相关数据");
					lv_content.setVisibility(View.GONE);
				}
				
				break;
			case -1:
				lv_content.onRefreshComplete();
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitShActivity.this, errString);
				break;
			case 1:
				// Clearing before appending makes a reload replace the rows: 30 old rows and a
				// 5-row answer leave 5, not 35.
				if(isReset){
					getOrderEntities().clear();
					apdater.notifyDataSetChanged();
					isReset = false;
				}
				List<DingdanEntity> infoEntity = (List<DingdanEntity>) msg.getData().getSerializable("list");
				// An empty page leaves start unchanged, so the next last-row event asks for the
				// same offset again.
				if(infoEntity != null && infoEntity.size() > 0){
					setOrderEntities(infoEntity);
					apdater.notifyDataSetChanged();
					start = getOrderEntities().size();
				}
				// Shows the list when any rows remain, and otherwise replaces it with the no-data
				// notice without the spinner.
				if(getOrderEntities() != null && getOrderEntities().size() > 0){
					lay_loading.setVisibility(View.GONE);
					lv_content.setVisibility(View.VISIBLE);
				}
				else {
					lay_loading.setVisibility(View.VISIBLE);	
					pb_loading.setVisibility(View.GONE);
					txt_loading.setText("没有相关数据");
					lv_content.setVisibility(View.GONE);
				}
				lv_content.onRefreshComplete();
				break;

			default:
				break;
			}
			
		}
	}

}
