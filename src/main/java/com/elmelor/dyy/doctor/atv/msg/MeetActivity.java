/*
 * Shows the signed-in user's meeting messages in a pull-to-refresh list, fetched with
 * GetMsgListAll using the user's hash. onResume and a pull-down both reset the paging fields and
 * set isReset. Reaching the last row asks again without setting it. The next successful reply
 * therefore either replaces or extends orderEntities. Network callbacks never touch views: they
 * post a Message with a code (1 list, -1 error text, -2 detail text) to MainHandler, which updates
 * the list, the loading panel and isLoading. Tapping any row leaves for an order screen chosen by
 * the user's type.
 */
package com.elmelor.dyy.doctor.atv.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elmelor.dyy.doctor.atv.order.OrderMainTab;
import com.elmelor.dyy.doctor.atv.orderzj.OrderZjMainTab;
import com.elmelor.dyy.doctor.bean.MsgEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.msg.GetMsgListAll;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会诊消息列表
 */
public class MeetActivity extends Activity implements OnItemClickListener, OnRefreshListener<ListView>, OnLastItemVisibleListener, OnClickListener
{

	/**
	 * Static reference to the most recently created instance, assigned at the end of onCreate once
	 * the views exist.
	 */
	public static Activity instance = null;
	private OrderApdater apdater = null;
	/**
	 * Rows shown by the adapter; setOrderEntities only appends, so clearing on a reset is done in
	 * MainHandler before new rows are added.
	 */
	private List<MsgEntity> orderEntities = new ArrayList<MsgEntity>();

	private PullToRefreshListView lv_content; // 消息列表
	private LinearLayout lay_loading; // 加载中提示
	private ProgressBar pb_loading; // 进度动画
	private TextView txt_loading; // 提示信息
	private TextView txt_tou;
	private ImageView img_tou, img_tou2;

	/**
	 * Read once in intiView and sent as the first argument of every list request.
	 */
	private String hash = "";
	/**
	 * Passed unchanged as the last argument of each GetMsgListAll request.
	 */
	private int page = 100;

	// 消息处理
	private MainHandler mainHandler = new MainHandler();
	/**
	 * Set by onResume and onRefresh and cleared only by a case-1 reply, which first empties the
	 * list. A -2 reply leaves it set, so the following successful reply still replaces the list.
	 */
	private boolean isReset = false;
	// a list request is on its way
	private boolean isLoading = false;
	/**
	 * Set to the row count after each non-empty reply and back to 0 on a reset; the request in
	 * getList does not read it.
	 */
	private int start = 0;
	/**
	 * Sent as the fourth request argument; reset to 0 by onResume and onRefresh, otherwise taken
	 * from the first row of the latest non-empty reply.
	 */
	private long timeLine_notice = 0;

	// bitmap加载器
	private BitmapUtils bitmapUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, otherwise the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_msg_notice_list_atv);
		intiView();
		instance = this;
	}

	/**
	 * 初始化界面
	 */
	private void intiView()
	{
		// 头部布局
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(this);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou.setText("会诊消息");
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		// INVISIBLE rather than GONE keeps the right-hand image's space, so the centred title does
		// not shift.
		img_tou2.setVisibility(View.INVISIBLE);

		// 获得用户信息
		hash = UserManager.getInstance().getUserInfo().getHash();

		// 初始化图片加载器
		bitmapUtils = new BitmapUtils(this);
		// The loading placeholder and the failure image are the same default user icon.
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_ico_user);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_ico_user);

		// 消息列表
		lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
		apdater = new OrderApdater();
		lv_content.setAdapter(apdater);
		// The list cannot be scrolled while the pull-down refresh indicator is showing.
		lv_content.setScrollingWhileRefreshingEnabled(false);
		lv_content.setOnRefreshListener(this);
		lv_content.setOnLastItemVisibleListener(this);
		lv_content.setOnItemClickListener(this);

		// 加载中提示
		lay_loading = (LinearLayout) findViewById(R.id.lay_loading);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		txt_loading = (TextView) findViewById(R.id.txt_loading);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Every return to the front shows the spinner panel and rebuilds the list from scratch.
		lay_loading.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.VISIBLE);
		txt_loading.setText("正在加载...");
		lv_content.setVisibility(View.VISIBLE);

		// 获得消息列表
		start = 0;
		timeLine_notice = 0;
		isReset = true;
		getList();
	}

	public List<MsgEntity> getOrderEntities()
	{
		return orderEntities;
	}

	/**
	 * Appends rather than replaces; a caller wanting a fresh list must clear getOrderEntities()
	 * first.
	 */
	public void setOrderEntities(List<MsgEntity> orderEntities)
	{
		this.orderEntities.addAll(orderEntities);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Type "1" opens OrderMainTab and "2" opens OrderZjMainTab, both with extra value "1"; any
		// other type opens nothing. The tapped position is not used.
		String type = UserManager.getInstance().getUserInfo().getType();
		if (type.equals("1"))
		{
			Intent intent = new Intent(this, OrderMainTab.class);
			intent.putExtra("value", "1");
			startActivity(intent);
		} else if (type.equals("2"))
		{
			Intent intent = new Intent(this, OrderZjMainTab.class);
			intent.putExtra("value", "1");
			startActivity(intent);
		}

		// Runs in every case, even when no screen was started.
		finish();
	}

	@Override
	public void onLastItemVisible()
	{
		// Reaching the bottom does not set isReset, so rows from this reply are appended to the
		// current list. Nothing is asked while a request is on its way.
		if (!isLoading)
		{
			getList();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Abbreviated current date and time, shown as the last-updated label before the reload
		// starts.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		// 更新时间
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		isReset = true;
		start = 0;
		timeLine_notice = 0;

		// 刷新
		getList();
	}

	/**
	 * 获得消息列表
	 */
	private void getList()
	{
		// A new request object is built per call. Its callbacks only package results into Messages
		// for mainHandler, which applies them on the main thread.
		GetMsgListAll getMsgListAll = new GetMsgListAll(new IHttpURLs()
		{
			@Override
			public void handleErrorInfo(String err)
			{
				Message msg = new Message();
				msg.what = -1;
				// getData() creates the Message's Bundle on first use, so no Bundle has to be set
				// up.
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object result, Object detail)
			{
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", detail.toString());
				mainHandler.sendMessage(msg);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void despatch(Object result)
			{
				Message msg = new Message();
				msg.what = 1;
				// The result is cast to Serializable so it can travel in the Bundle; a result of
				// any other type fails this cast.
				msg.getData().putSerializable("list", (Serializable) result);
				mainHandler.sendMessage(msg);
			}
		}, this);

		// Set just before sending; MainHandler clears it on any reply, which is what lets
		// onLastItemVisible ask again.
		isLoading = true;
		// The second argument is 1 here and 2 in NoticeActivity. hash, -1, timeLine_notice and
		// page are passed the same way in both.
		getMsgListAll.send(hash, 1, -1, timeLine_notice, page);
	}

	/**
	 * 消息列表适配器
	 */
	private class OrderApdater extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return getOrderEntities().size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the entity; getView reads rows straight from
			// getOrderEntities().
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final MsgEntity info = getOrderEntities().get(position);
			HolderView holderView;

			if (convertView == null)
			{
				holderView = new HolderView();
				// Inflated without a parent. The holder is stored as the view's tag so recycled
				// rows skip the findViewById lookups.
				convertView = getLayoutInflater().inflate(R.layout.dyy_msg_notice_list_time_atv, null);
				holderView.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holderView.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holderView.txt_sys_content = (TextView) convertView.findViewById(R.id.txt_sys_content);
				holderView.txt_news = (TextView) convertView.findViewById(R.id.txt_news);
				holderView.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				convertView.setTag(holderView);
			} else
			{
				holderView = (HolderView) convertView.getTag();
			}

			// Every row shows the same fixed icon.
			holderView.img_icon.setImageResource(R.drawable.huizhengshi);
			holderView.txt_name.setText(info.getTrue_name());
			holderView.txt_sys_content.setText(info.getContent());
			// Multiplying by 1000L forces long arithmetic: a time of 1600000000 becomes
			// 1600000000000 before formatting.
			holderView.txt_time.setText(StringUtil.getDateString(info.getTime() * 1000L, false));

			return convertView;
		}

	}

	/**
	 * Caches one row's child views; it is attached with setTag and recovered with getTag when the
	 * list recycles a row.
	 */
	private class HolderView implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public ImageView img_icon;
		public TextView txt_name;
		public TextView txt_sys_content;
		public TextView txt_news;
		public TextView txt_time;
	}

	@Override
	public void onClick(View v)
	{
		// Only the header's back image is handled, and it just closes the screen.
		switch (v.getId())
		{
		case R.id.img_tou:

			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 消息处理主线程
	 */
	private class MainHandler extends Handler
	{

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Cleared for every reply code, success or failure, so a failed request does not block
			// later loads.
			isLoading = false;

			switch (msg.what)
			{
			case 1:

				if (isReset)
				{
					// The old rows are cleared only once a reply is in hand, so they stay visible
					// while the request is pending.
					getOrderEntities().clear();
					isReset = false;
				}
				List<MsgEntity> msgEntities = (List<MsgEntity>) msg.getData().getSerializable("list");
				if (msgEntities != null && msgEntities.size() > 0)
				{
					setOrderEntities(msgEntities);
					// the newest row's time: the next request asks only for messages after it
					timeLine_notice = msgEntities.get(0).getTime();
					apdater.notifyDataSetChanged();
					start = getOrderEntities().size();
				}

				// Decided from the whole list, not from this reply. An empty page while scrolling
				// keeps the rows, but an empty reply after a reset shows the no-data text.
				if (getOrderEntities() != null && getOrderEntities().size() > 0)
				{
					lay_loading.setVisibility(View.GONE);
					lv_content.setVisibility(View.VISIBLE);
				} else
				{
					lay_loading.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
					txt_loading.setText("没有相关数据");
					lv_content.setVisibility(View.GONE);
				}
				// Stops the pull-down indicator whether or not rows arrived.
				lv_content.onRefreshComplete();
				break;

			case -2:
				// Only during a reset does a -2 reply switch to the no-data view; while scrolling
				// it changes nothing on screen.
				if (isReset)
				{
					lv_content.onRefreshComplete();
					lay_loading.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
					txt_loading.setText("没有相关数据");
					lv_content.setVisibility(View.GONE);
				}
				break;
			case -1:
				// The current rows are kept; only the indicator stops and the error text is
				// toasted.
				lv_content.onRefreshComplete();
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(MeetActivity.this, errString);
				break;
			}
		}
	}
}
