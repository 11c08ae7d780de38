/*
 * Shows the user's system messages in a pull-to-refresh list, loaded and paged as on the meeting
 * message screen but with 2 as the request's second argument. Rows whose msg_func is "add_friend"
 * show ignore and agree buttons until their id is recorded in AllMsgManager's opt map. Ignoring
 * records it at once; agreeing records it after the MsgAgreeFriend request succeeds. Both requests
 * report back through MainHandler: list replies with codes 1, -1 and -2, agree replies with 10 and
 * -20. All view changes therefore happen on the main thread. LoadMask covers the screen while an
 * agree request is pending.
 */
package com.elmelor.dyy.doctor.atv.msg;

import android.app.Activity;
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
import com.elmelor.dyy.doctor.bean.ComparatorMsgList;
import com.elmelor.dyy.doctor.bean.MsgEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.msg.GetMsgListAll;
import com.elmelor.dyy.doctor.http.daoimpl.msg.MsgAgreeFriend;
import com.elmelor.dyy.doctor.manager.AllMsgManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表
 */
public class NoticeActivity extends Activity implements OnItemClickListener, OnRefreshListener<ListView>, OnLastItemVisibleListener, OnClickListener
{

	/**
	 * Static reference to the most recently created instance, set at the end of onCreate.
	 */
	public static Activity instance = null;
	private OrderApdater apdater = null;
	/**
	 * Backing list for the adapter; only appended to by setOrderEntities and only cleared by
	 * MainHandler on a reset.
	 */
	private List<MsgEntity> orderEntities = new ArrayList<MsgEntity>();
	private PullToRefreshListView lv_content; // 消息列表
	private LinearLayout lay_loading; // 加载中提示
	private ProgressBar pb_loading; // 进度动画
	private TextView txt_loading; // 提示信息
	private TextView txt_tou;
	private ImageView img_tou, img_tou2;

	private String hash = ""; // 用户标识
	/**
	 * Sent unchanged as the last argument of every list request.
	 */
	private int page = 100; // 每次获取多少条数据
	// 消息处理
	private MainHandler mainHandler = new MainHandler();
	/**
	 * Cleared only by a case-1 reply, right after it empties the list. A -2 reply leaves it set,
	 * so the next successful reply still replaces the rows.
	 */
	private boolean isReset = false; // 是否需要重置
	private boolean isLoading = false; // 列表请求进行中
	/**
	 * Updated to the row count after each non-empty reply; getList does not send it.
	 */
	private int start = 0; // 从第一页开始
	/**
	 * Fourth request argument; 0 after a reset, otherwise the first row's time from the latest
	 * non-empty reply.
	 */
	private long timeLine_notice = 0; // 消息列表更新时间戳

	// bitmap加载器
	private BitmapUtils bitmapUtils = null;
	// 加载遮罩
	private LoadMask loadMask = null;

	// 比较器
	private ComparatorMsgList comparatorMsgList = new ComparatorMsgList();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or the platform throws.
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
		// Created before any request can start, so msgAgreeFriend and MainHandler always have a
		// mask to start and stop.
		loadMask = new LoadMask(this);

		// 头部布局
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(this);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou.setText("系统服务");
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);

		// 获得用户信息
		hash = UserManager.getInstance().getUserInfo().getHash();

		// 初始化图片加载器
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_ico_user);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_ico_user);

		// 消息列表
		lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
		apdater = new OrderApdater();
		lv_content.setAdapter(apdater);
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
		// Every return to the front shows the spinner and reloads the list from scratch.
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

	public void setOrderEntities(List<MsgEntity> orderEntities)
	{
		// Appends only; replacing the list relies on MainHandler clearing it first.
		this.orderEntities.addAll(orderEntities);
	}

	/**
	 * Tapping a row does nothing; the only row actions are the ignore and agree buttons bound in
	 * getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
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
		// Abbreviated current date and time, shown as the last-updated label.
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
		// The callbacks touch no views; they hand results to mainHandler as Messages so the list
		// is changed on the main thread.
		GetMsgListAll getMsgListAll = new GetMsgListAll(new IHttpURLs()
		{
			@Override
			public void handleErrorInfo(String err)
			{
				Message msg = new Message();
				msg.what = -1;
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
				msg.getData().putSerializable("list", (Serializable) result);
				mainHandler.sendMessage(msg);
			}
		}, this);

		// Cleared only by the list reply codes 1, -2 and -1, never by the agree replies 10 and
		// -20.
		isLoading = true;
		// Same call as in MeetActivity except the second argument, which is 2 here.
		getMsgListAll.send(hash, 2, -1, timeLine_notice, page);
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
			// Returns the position itself; getView reads rows straight from getOrderEntities().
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
				// Inflated without a parent; the holder is stored as the tag so recycled rows skip
				// the lookups.
				convertView = getLayoutInflater().inflate(R.layout.dyy_msg_notice_list_time_atv, null);
				holderView.lay_opt = (LinearLayout) convertView.findViewById(R.id.lay_opt);
				holderView.txt_canle = (TextView) convertView.findViewById(R.id.txt_canle);
				holderView.txt_sure = (TextView) convertView.findViewById(R.id.txt_sure);
				holderView.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holderView.txt_sys_content = (TextView) convertView.findViewById(R.id.txt_sys_content);
				holderView.txt_news = (TextView) convertView.findViewById(R.id.txt_news);
				holderView.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				convertView.setTag(holderView);
			} else
			{
				holderView = (HolderView) convertView.getTag();
			}

			// The opt map is keyed by message id and reached through AllMsgManager.getInstance().
			// An ignored or agreed request keeps its buttons hidden even after the list is
			// reloaded.
			if (info.getMsg_func().equals("add_friend") && !AllMsgManager.getInstance().getOptMap().containsKey(info.getId()))
			{
				holderView.lay_opt.setVisibility(View.VISIBLE);

				// Final copy so the anonymous listener can hide this row's panel.
				final HolderView holder = holderView;
				// 忽略
				holderView.txt_canle.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Hides the panel at once with no network call; the map entry keeps it
						// hidden when the row is bound again.
						holder.lay_opt.setVisibility(View.GONE);

						AllMsgManager.getInstance().getOptMap().put(info.getId(), info);
					}
				});

				// 同意
				holderView.txt_sure.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The panel stays visible until case 10 records the id and refreshes the
						// adapter.
						msgAgreeFriend(info);
					}
				});

			} else
			{
				// Rows are recycled, so a view that once showed buttons for a friend request must
				// be hidden again here.
				holderView.lay_opt.setVisibility(View.GONE);
			}

			holderView.txt_name.setText(info.getTrue_name());
			holderView.txt_sys_content.setText(info.getContent());
			// Multiplying by 1000L keeps the product in long: 1600000000 becomes 1600000000000.
			holderView.txt_time.setText(StringUtil.getDateString(info.getTime() * 1000L, false));

			return convertView;
		}

	}

	/**
	 * Caches one row's child views, including the ignore/agree panel, as the view's tag.
	 */
	private class HolderView implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public LinearLayout lay_opt;
		public TextView txt_canle;
		public TextView txt_sure;
		public TextView txt_name;
		public TextView txt_sys_content;
		public TextView txt_news;
		public TextView txt_time;
	}

	@Override
	public void onClick(View v)
	{
		// Only the header's back image is handled; it closes the screen.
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
	 * 
	 * 方法说明：同意添加好友
	 * 
	 */
	private void msgAgreeFriend(final MsgEntity info)
	{
		// 开启加载
		loadMask.startLoad("正在处理，请稍等");
		// Success sends the same MsgEntity back so case 10 knows which id to record; errors post
		// -20.
		MsgAgreeFriend agreeFriend = new MsgAgreeFriend(new IHttpURLs()
		{
			@Override
			public void handleErrorInfo(String err)
			{
				Message msg = new Message();
				msg.what = -20;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object result, Object detail)
			{
			}

			@SuppressWarnings("unchecked")
			@Override
			public void despatch(Object result)
			{
				Message msg = new Message();
				msg.what = 10;
				// The tapped entity travels in the Bundle, which needs MsgEntity to be
				// Serializable.
				msg.getData().putSerializable("info", info);
				mainHandler.sendMessage(msg);
			}
		}, this);

		// The friend's user_id is converted to a String for the request.
		agreeFriend.send(hash, info.getUser_id() + "");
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

			switch (msg.what)
			{
			// 同意添加好友
			case 10:
				loadMask.stopLoad();

				MsgEntity agreed = (MsgEntity) msg.getData().getSerializable("info");
				MessageBox.paintToast(NoticeActivity.this, "添加成功");
				// Recording the id and then notifying makes getView rebind the row with its panel
				// hidden.
				AllMsgManager.getInstance().getOptMap().put(agreed.getId(), agreed);
				apdater.notifyDataSetChanged();
				break;

			case -20:
				loadMask.stopLoad();
				// Only the mask and a failure toast change; the list and isLoading are left as
				// they were.
				MessageBox.paintToast(NoticeActivity.this, "添加失败");

				break;
			case 1:
				// Each list case clears isLoading itself, because codes 10 and -20 also pass
				// through this handler.
				isLoading = false;

				if (isReset)
				{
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

				// Judged on the whole list: an empty page while scrolling keeps the rows, an empty
				// reply after a reset shows the no-data text.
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
				isLoading = false;
				// Only during a reset does a -2 reply switch to the no-data view.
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
				isLoading = false;
				// Code -1 comes only from getList's callback; the mask is stopped here as well,
				// and the rows are kept while the error text is toasted.
				loadMask.stopLoad();
				lv_content.onRefreshComplete();
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(NoticeActivity.this, errString);
				break;
			}
		}
	}
}
