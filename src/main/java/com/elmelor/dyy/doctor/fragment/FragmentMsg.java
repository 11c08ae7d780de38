/*
 * Shows a health-news screen: a news list with a looping headline banner as its header.
 * loadTopNews fetches the headlines and loadNews fetches pages of news; each posts its result or
 * error to MainHandler, which fills the shared TopNewsManager and NewsManager stores and refreshes
 * the banner or the list. NewsAdapter reads NewsManager directly, and initImgView rebuilds the
 * banner's images, titles and dots from TopNewsManager. A second handler moves the banner on every
 * 3 seconds and pauses while it is touched. Pull-to-refresh and onResume reload the first news
 * page, and reaching the end of the list fetches the next page.
 */
package com.elmelor.dyy.doctor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.atv.WenzhangAct;
import com.elmelor.dyy.doctor.bean.NewEntity;
import com.elmelor.dyy.doctor.bean.TopNewEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.ListNews;
import com.elmelor.dyy.doctor.http.daoimpl.ListTopNews;
import com.elmelor.dyy.doctor.manager.NewsManager;
import com.elmelor.dyy.doctor.manager.TopNewsManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Explain 健康资讯界面
 */
public class FragmentMsg extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener {

	private ArrayList<ImageView> imageList;
	/**
	 * Index of the banner dot that is currently enabled, so the next page change can disable it
	 * again.
	 */
	protected int lastPosition;
	private TextView txt_title;
	private LinearLayout pointGroup;
	private BitmapUtils bitmapUtils = null; // 加载图片工具类
	private PullToRefreshListView mPullToRefreshListView;
	private ArrayAdapter<String> mAdapter;
	private ListView pulltorefreshtoListView;
	private ArrayList<String> titleList;
	private ArrayList<String> urlList;
	private boolean isRunning = true;
	private boolean isJump = true;
	private NewsAdapter myAdapter = null;
	private MainHandler mainHandler = new MainHandler();
	/**
	 * Offset sent with the next news request; it is reset to 0 for a reload and set to the stored
	 * item count after each page arrives.
	 */
	private int start = 0;
	private Context mContext;
	private MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
	private ViewPager viewPager;
	private int index;
	private ArrayList<String> mArrayList = new ArrayList<String>();
	/**
	 * Set before a first-page reload so the next news response clears the stored list before
	 * appending; a headline response also clears the headline store while it is set.
	 */
	private boolean isReset = false;
	/**
	 * True from the moment a news request is sent until its success or error message is handled;
	 * it keeps onLastItemVisible from sending overlapping requests.
	 */
	private boolean isLoading = false;
	/**
	 * Number of headlines in the last response; when it is below 4 the headlines are stored twice,
	 * and the banner code checks it to map pages and hide the extra dots.
	 */
	public int numoftopnews;
	/**
	 * Page index modulo the image count, kept for the banner click listener.
	 */
	private int selectedPosition;
	private int start2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 添加listview头部头视图
		View view = inflater.inflate(R.layout.fragment_msg, null);
		// mContext is already set because onAttach runs before onCreateView.
		View myheadview = LayoutInflater.from(mContext).inflate(
				R.layout.viewpager_head, null);
		// The request starts before the header views are looked up, but its result is applied
		// later through mainHandler.
		loadTopNews();
		myAdapter = new NewsAdapter();
		txt_title = (TextView) myheadview.findViewById(R.id.txt_top);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listv_news_list);

		// 实例化一个简单的字符串适配器
		mAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, mArrayList);
		mPullToRefreshListView.setAdapter(myAdapter);
		// The image loader for both the list and the banner uses one placeholder for loading and
		// for failure, a 10-second connect timeout, and RGB_565, which stores two bytes per pixel
		// and no alpha.
		bitmapUtils = new BitmapUtils(mContext, SystemUtil.SDPATH, 0.5f, 100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultConnectTimeout(10000);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		mPullToRefreshListView.setOnItemClickListener(this);
		pulltorefreshtoListView = mPullToRefreshListView.getRefreshableView();
		// The banner becomes a non-selectable header row above the news items.
		pulltorefreshtoListView.addHeaderView(myheadview, null, false);
		pointGroup = (LinearLayout) myheadview.findViewById(R.id.point_group);
		viewPager = (ViewPager) myheadview.findViewById(R.id.viewpager);
		viewPager.setCurrentItem(1073741823);
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disabling the list while a finger is on the banner keeps the list from acting on
				// the swipe, and any pending auto-advance is cancelled.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pulltorefreshtoListView.setEnabled(false);
					handler.removeMessages(0);
				}
				// After release or a cancel the list is enabled again and auto-scroll resumes after a
				// full 3-second wait, not the remainder of the old one.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					pulltorefreshtoListView.setEnabled(true);
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 3000);
				}
				return false;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 页面滑动事件
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				isJump = false;
			}

			// 当页面被选中时的回调方法， page：position
			@Override
			public void onPageSelected(int page) {
				// Reduces the huge pager index to an index into imageList, which may hold each
				// headline twice.
				int position = page % imageList.size();
				selectedPosition = position;
				// With fewer than 4 headlines the store holds every headline twice, but only the
				// first half of the dots is visible. A page in the second half is moved back by
				// half the size: with 3 headlines stored as 6, page 4 is above 6/2-1 = 2, so it
				// becomes 4-3 = 1, and dot 1 and title 1 are shown.
				if (numoftopnews < 4) {
					if (position > TopNewsManager.getInstance().getNew().size() / 2 - 1) {
						position = position
								- TopNewsManager.getInstance().getNew().size()
								/ 2;
						pointGroup.getChildAt(position).setEnabled(true);
						pointGroup.getChildAt(lastPosition).setEnabled(false);
						txt_title.setText(titleList.get(position));
						lastPosition = position;
					} else {
						pointGroup.getChildAt(position).setEnabled(true);
						pointGroup.getChildAt(lastPosition).setEnabled(false);
						txt_title.setText(titleList.get(position));
						lastPosition = position;
					}
				} else {
					pointGroup.getChildAt(position).setEnabled(true);
					pointGroup.getChildAt(lastPosition).setEnabled(false);
					txt_title.setText(titleList.get(position));
					lastPosition = position;
				}
				isJump = true;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		isRunning = true;
		// Starts the banner auto-advance; each message then reschedules the next one through the
		// handler field.
		handler.sendEmptyMessageDelayed(0, 3000);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull reloads from offset 0, and the response replaces the stored news
						// instead of adding to it.
						isReset = true;
						start = 0;
						loadNews();
					}
				});
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		// 刷新时禁止滚动列表
		mPullToRefreshListView.setScrollingWhileRefreshingEnabled(false);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;

	}

	/**
	 * Handles results on the thread that owns mainHandler: -2 is a headline error and only ends
	 * the refresh, -1 is a news error and also shows the error text, 1 is a news page and 2 is the
	 * headline list.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -2:// 头条新闻
				mPullToRefreshListView.onRefreshComplete();
				break;
			case -1:
				isLoading = false;
				mPullToRefreshListView.onRefreshComplete();
				String errString = msg.getData().getString("err");
				// The toast is skipped once the fragment is detached, since there is no activity
				// to show it in.
				if (getActivity() != null) {
					MessageBox.paintToast(getActivity(), errString);
				}
				break;
			case 1:// 最新资讯
				isLoading = false;
				// The old items are cleared here instead of when the request is sent, so the list
				// keeps showing them until the new page arrives.
				if (isReset) {
					NewsManager.getInstance().removeNews();
					myAdapter.notifyDataSetChanged();
					isReset = false;
				}
				List<NewEntity> newsEntity = (List<NewEntity>) msg.getData()
						.getSerializable("addnew");
				if (newsEntity != null && newsEntity.size() > 0) {
					for (int i = 0; i < newsEntity.size(); i++) {
						NewsManager.getInstance().setNew(newsEntity.get(i));
						// After the loop, start equals the stored count. For example, two 5-item
						// pages give 10, which becomes the offset of the next request.
						start = NewsManager.getInstance().getNew().size();
						System.out.println("新闻的条数试试是" + start);
					}
					myAdapter.notifyDataSetChanged();
				}
				// The refresh indicator is closed 500 ms after the page is handled, through a
				// one-off handler on this thread.
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						
						start2=start2+1;
						mPullToRefreshListView.onRefreshComplete();
						return false;
					}
				}).sendEmptyMessageDelayed(0, 500);
				break;
			case 2://轮播类容
				if (isReset) {
					TopNewsManager.getInstance().removeNews();
				}
				mPullToRefreshListView.onRefreshComplete();
				List<TopNewEntity> topnewsEntity = (List<TopNewEntity>) msg
						.getData().getSerializable("topnew");
				// A null response counts as 0 headlines; the store is then left as it was, unless
				// isReset cleared it above.
				numoftopnews = topnewsEntity == null ? 0 : topnewsEntity.size();
				if (numoftopnews < 4) {
					if (topnewsEntity != null && topnewsEntity.size() > 0) {
						TopNewsManager.getInstance().removeNews();
						for (int i = 0; i < topnewsEntity.size(); i++) {
							TopNewsManager.getInstance().setNew(
									topnewsEntity.get(i));
						}
						// The second pass stores every headline again, so 1 to 3 headlines become
						// 2 to 6 entries, which initImgView and onPageSelected then treat as two
						// halves.
						for (int i = 0; i < topnewsEntity.size(); i++) {
							TopNewsManager.getInstance().setNew(
									topnewsEntity.get(i));
						}
					}
				} else {
					if (numoftopnews > 3 && topnewsEntity != null
							&& topnewsEntity.size() > 0) {
						TopNewsManager.getInstance().removeNews();
						for (int i = 0; i < topnewsEntity.size(); i++) {
							TopNewsManager.getInstance().setNew(
									topnewsEntity.get(i));
						}
					}
				}
				// initImgView must run before the check below, because it recreates titleList from
				// the store.
				initImgView();
				// 没有轮播内容时不设置标题和适配器
				if (!titleList.isEmpty()) {
					txt_title.setText(titleList.get(0));
					myPagerAdapter.notifyDataSetChanged();
					viewPager.setAdapter(myPagerAdapter);
				}
				break;
			}
		}
	}

	/**
	 * @细节 加载头条新闻
	 **/
	private void loadTopNews() {
		ListTopNews listtopnews = new ListTopNews(new IHttpURLs() {
			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putSerializable("topnew",
						(Serializable) obj);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object old, Object obj) {

			}

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

		}, getActivity());
		// The headline request uses the current user's hash, so a user must be stored before the
		// view is created.
		int type = 1;
		// Top news request: type 1, offset 0, up to 20 items.
		int offset = 0;
		int limit = 20;
		listtopnews.sendLogin(UserManager.getInstance().getUserInfo()
				.getHash(), type, offset, limit);
	}

	/**
	 * @细节 加载最新新闻
	 **/

	private void loadNews() {
		ListNews listNews = new ListNews(new IHttpURLs() {
			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putSerializable("addnew",
						(Serializable) obj);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object old, Object obj) {

			}

			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

		}, getActivity());
		String type = "1";
		String limit = "5";
		// isLoading is set before sending and is cleared only by the success (1) or error (-1)
		// message.
		isLoading = true;
		listNews.sendLogin(UserManager.getInstance().getUserInfo().getHash(),
				type, start + "", limit);
	}

	/**
	 * Binds rows straight to the NewsManager store, so callers must call notifyDataSetChanged
	 * after changing that store.
	 */
	class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return NewsManager.getInstance().getNew().size();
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
		public View getView(int position, View view, ViewGroup parent) {
			View v = null;
			// A recycled row is reused; its image, title and view count are then overwritten for
			// the new position.
			if (view == null) {
				v = getActivity().getLayoutInflater().inflate(
						R.layout.news_list_item, null);
			} else {
				v = view;
			}
			ImageView image = (ImageView) v.findViewById(R.id.img_1);
			TextView txt_title1 = (TextView) v.findViewById(R.id.txt_title1);
			TextView txt_view_num = (TextView) v
					.findViewById(R.id.txt_view_num);
			bitmapUtils.display(image, NewsManager.getInstance().getNew()
					.get(position).getCover_url());
			txt_title1.setText(NewsManager.getInstance().getNew().get(position)
					.getTitle());
			txt_view_num.setText("阅读   "
					+ NewsManager.getInstance().getNew().get(position)
							.getView_num());
			return v;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		Intent intent = new Intent();
		intent.putExtra("web",
				NewsManager.getInstance().getNew().get(position - 2).getDetail_url());
		intent.putExtra("id", NewsManager.getInstance().getNew().get(position - 2)
				.getId());
		intent.setClass(mContext, WenzhangAct.class);
		startActivity(intent);
	}

	// 给viewpager添加数据内容
	private void initImgView() {
		// The lists are recreated on every headline response, and the old dots are removed, so the
		// banner matches the store exactly.
		imageList = new ArrayList<ImageView>();
		titleList = new ArrayList<String>();
		urlList = new ArrayList<String>();
		imageList.clear();
		pointGroup.removeAllViews();
		for (index = 0; index < TopNewsManager.getInstance().getNew().size(); index++) {
			ImageView image = new ImageView(mContext);
			bitmapUtils.display(image, TopNewsManager.getInstance().getNew()
					.get(index).getCover_url());
			// ImgView中的图片内容填充
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setId(index);
			imageList.add(image);
			System.out.println("initImgView的imagelist长度" + imageList.size());
			titleList.add(TopNewsManager.getInstance().getNew().get(index)
					.getTitle());
			urlList.add(TopNewsManager.getInstance().getNew().get(index)
					.getjump_url());
			imageList.get(index).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent=new Intent();
					// Opens the headline for the last selected page (selectedPosition), not the image
					// that was clicked by id.
					intent.putExtra("web",
							TopNewsManager.getInstance().getNew().get(selectedPosition)
							.getjump_url());
					System.out.println("打印的链接是时是打印的链接是时是"+TopNewsManager.getInstance().getNew().get(selectedPosition)
							.getjump_url());					
					intent.putExtra("id",
							TopNewsManager.getInstance().getNew().get(selectedPosition)
									.getId());
					intent.setClass(mContext, WenzhangAct.class);
					startActivity(intent);
				};
			});
			// 实例化ImgView的point点
			ImageView point = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 15;
			params.gravity = Gravity.CENTER_VERTICAL;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.wf_point_bg);
			// Only the first dot starts enabled, matching the title set to titleList.get(0) after
			// this method returns.
			if (index == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}
			pointGroup.addView(point);
		}
		// Hides the dots of the duplicated second half: with 2 headlines stored as 4, dots 2 and 3
		// become GONE.
		if (numoftopnews < 4) {
			for (int i = 0; i < TopNewsManager.getInstance().getNew().size() / 2; i++) {
				pointGroup.getChildAt(
						TopNewsManager.getInstance().getNew().size() / 2 + i)
						.setVisibility(View.GONE);
			}
		}
	}

	// viewpager的适配器
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A near-endless count makes the banner appear to loop; each page index is mapped onto
			// imageList with the modulo below.
			return Integer.MAX_VALUE;
		}

		@Override
		// o标记的是每一个对象返回是imagview;
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 实例化每一个item
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent, and with few images the same ImageView can be asked
			// for again on another page, so it is detached from its old parent first.
			ViewGroup parent = (ViewGroup) imageList.get(
					position % imageList.size()).getParent();
			if (parent != null) {
				parent.removeView(imageList.get(position % imageList.size()));
			}
			container.addView(imageList.get(position % imageList.size()));
			return imageList.get(position % imageList.size());
		}

		// 销毁指定的位置的
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With one headline stored twice, the destroyed page's view may now be the shown page's,
			// which stays.
			if (object != imageList.get(viewPager.getCurrentItem() % imageList.size())) {
				container.removeView((View) object);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isReset = true;
		start = 0;
		loadNews();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the banner auto-scroll that onCreateView started.
		isRunning = false;
		handler.removeMessages(0);
	}

	@Override
	public void onLastItemVisible() {
		// Loads the next 5 items from the current offset when the list end is visible, unless a
		// request is still on its way.
		if (!isLoading) {
			loadNews();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Moves the banner one page on; while isRunning it keeps a single pending message by
			// clearing earlier ones before queuing the next one 3 seconds later.
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			if (isRunning) {
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 3000);
			}
		};
	};
}
