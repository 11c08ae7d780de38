/*
 * Shows a list of entries kept in the MYDoctorManager singleton. The list is filled page by page
 * from the server, and a keyword search can replace it. Pull-to-refresh and onResume reset the
 * offset and reload from zero, reaching the last row asks for the next page, and every edit of the
 * search box sends a search. Each request callback posts a Message to MainHandler. On the main
 * thread, MainHandler updates the shared cache, the flags isReset, isLoading and isSearch, the
 * next offset and the loading views, then tells DoctorsAdapter to redraw, and the adapter and
 * click handlers read rows straight from that cache.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.MYDoctorEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.ListMYDoctor;
import com.elmelor.dyy.doctor.http.daoimpl.SearchADDoctor;
import com.elmelor.dyy.doctor.manager.MYDoctorManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.LoadMask;

import java.io.Serializable;
import java.util.List;

public class MyCenterDoctorAct extends Activity implements View.OnClickListener,
		PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, TextWatcher {

	/**
	 * It is created during field initialisation on the main thread, so it is bound to the main
	 * looper and every network callback's message is handled there.
	 */
	private MainHandler mainHandler = new MainHandler();
	private PullToRefreshListView list_my_doctor;
	private BitmapUtils bitmapUtils;
	private TextView txt_tou;
	private ImageView img_tou, img_tou2;
	private DoctorsAdapter mAdapter;
	/**
	 * Offset sent with the next page request. It is set to 0 on a reset and to the cached list's
	 * size after each page arrives.
	 */
	private int start = 0;
	/**
	 * When true, the next page reply clears the cache before adding to it, so the list is replaced
	 * rather than extended.
	 */
	private boolean isReset = false;
	private boolean isLoading = false;// 有一页在请求中
	private boolean isSearch = false;// 列表显示的是搜索结果
	private TextView txt_loading;
	private LinearLayout lay_loading;
	private ProgressBar pb_loading;
	private int start1;
	/**
	 * The last search result as delivered by the search callback.
	 */
	public List<MYDoctorEntity> mAddoctorEntity;
	private EditText edit_search_doctor2;
	private LoadMask loadMask = null;//加载条
	public String mErrString;//错误信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_center_doctor);
		mAdapter = new DoctorsAdapter();
		loadMask = new LoadMask(this);
		edit_search_doctor2 = (EditText) findViewById(R.id.edit_search_doctor2);
		edit_search_doctor2.addTextChangedListener(this);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou.setText("我的病人");
		img_tou.setOnClickListener(this);
		img_tou2.setVisibility(View.INVISIBLE);
		// Images load with a 10000 ms connect timeout and RGB_565, which uses two bytes per pixel
		// with no alpha, and they are cached on disk. The two default images cover loading and
		// failure.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_tou);
		bitmapUtils.configDefaultConnectTimeout(10000);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		list_my_doctor = (PullToRefreshListView) this
				.findViewById(R.id.list_my_doctor);
		list_my_doctor.setAdapter(mAdapter);
		txt_loading = (TextView) findViewById(R.id.txt_loading);
		lay_loading = (LinearLayout) findViewById(R.id.lay_loading);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		// A pull resets to the first page, and the reply then clears both the cache and any shown
		// search result.
		list_my_doctor
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isReset = true;
						start = 0;
						lay_loading.setVisibility(View.VISIBLE);
						pb_loading.setVisibility(View.VISIBLE);
						txt_loading.setText("正在加载...");
						loadMyDoctor();
					}

				});
		list_my_doctor.setOnLastItemVisibleListener(this);
		// The list cannot be scrolled while a refresh indicator is showing.
		list_my_doctor.setScrollingWhileRefreshingEnabled(false);
		list_my_doctor.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lay_loading.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.VISIBLE);
		txt_loading.setText("正在加载...");
		isReset = true;
		start = 0;
		loadMyDoctor();
	}

	/**
	 * Marks a page as in flight and asks ListMYDoctor for entries from start, with "6" as the last
	 * argument. Success posts what=2 with the list, and failure posts what=-2 with the error text,
	 * for MainHandler to handle.
	 */
	private void loadMyDoctor() {
		isLoading = true;
		ListMYDoctor listmydoctor = new ListMYDoctor(new IHttpURLs() {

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
				msg.getData().putSerializable("mydoctor", (Serializable) o);
				mainHandler.sendMessage(msg);

			}
		}, this);
		listmydoctor.sendLogin(UserManager.getInstance().getUserInfo()
				.getHash(), start + "", "6");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps no list of its own: the count and every row are read from the MYDoctorManager cache at
	 * call time. Each change MainHandler makes to that cache is followed by notifyDataSetChanged.
	 */
	class DoctorsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MYDoctorManager.getInstance().getMYDoctor().size();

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
		public View getView(final int position, View view, ViewGroup group) {
			// The click listener reads the entry when the click happens, so if the list changed in
			// between it may give a different entry.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.my_doctor_list_item,
						null);
			}
			// Rows are recycled, so the listeners and texts are set again on every call.
			LinearLayout img_sixin = (LinearLayout) view.findViewById(R.id.img_sixin);
			LinearLayout img_yuyue = (LinearLayout) view.findViewById(R.id.img_yuyue);
			img_yuyue.setVisibility(View.GONE);
			img_sixin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							XiaoXiAct.class);
					intent.putExtra("sendid",
							MYDoctorManager.getInstance().getMYDoctor()
									.get(position).getUser_id());
					intent.putExtra("name", MYDoctorManager.getInstance()
							.getMYDoctor().get(position).getTrue_name());
					startActivity(intent);
				}
			});

			img_yuyue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			ImageView image = (ImageView) view.findViewById(R.id.img_1);
			TextView ziliao = (TextView) view.findViewById(R.id.txt_ysziliao);
			TextView ziliao2 = (TextView) view.findViewById(R.id.txt_ysziliao2);
			TextView true_name = (TextView) view.findViewById(R.id.txt_name);
			// The small avatar URL goes through bitmapUtils, which shows its configured default
			// images while loading or after a failure.
			bitmapUtils.display(image, MYDoctorManager.getInstance()
					.getMYDoctor().get(position).getAvatar_small());
			// The second line shows gender and birthday separated by two spaces.
			ziliao2.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(position).getGender()
					+ "  "
					+ MYDoctorManager.getInstance().getMYDoctor().get(position)
							.getBirthday());
			ziliao.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(position).getAddress());
			true_name.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(position).getTrue_name());
			return view;
		}
	}

	@Override
	public void onLastItemVisible() {
		// Reaching the last row asks for the next page from start. isReset is left false, so the
		// result is appended. Nothing is asked while a page is on its way or search results are
		// shown.
		if (isLoading || isSearch) return;
		loadMyDoctor();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			MYDoctorEntity appDoctorEntity = MYDoctorManager
					.getInstance().getMYDoctor().get(position - 1);
			Intent intent = new Intent();
			intent.putExtra("id3", appDoctorEntity.getUser_id());
			intent.putExtra("truename3", appDoctorEntity.getTrue_name());
			intent.putExtra("hospital3", appDoctorEntity.getGender());
			intent.putExtra("avatar3", appDoctorEntity.getAvatar_small());
			intent.putExtra("major3", appDoctorEntity.getBirthday());
			intent.putExtra("title3", appDoctorEntity.getAddress());
			intent.setClass(MyCenterDoctorAct.this, MYDoctorCenterAct.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		keyWsearchMD();
	}

	/**
	 * Shows the load mask and sends the trimmed text to SearchADDoctor from offset "0", with "7"
	 * as the other argument. The reply posts what=1 with the result or what=-1 with the error.
	 */
	private void keyWsearchMD() {
		loadMask.startLoad("正在加载...");
		SearchADDoctor searchADDoctor = new SearchADDoctor(new IHttpURLs() {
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
				msg.getData().putSerializable("searchdoctor", (Serializable) o);
				mainHandler.sendMessage(msg);
			}
		}, this);

		searchADDoctor.sendLogin(UserManager.getInstance().getUserInfo()
				.getHash(), "0", "7", edit_search_doctor2.getText().toString()
				.trim());
	}

	/**
	 * 
	 * @Description: 处理服务器返回的数据
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The codes are 2 for a page result, -2 for a page error, 1 for a search result and -1
			// for a search error.
			switch (msg.what) {
			case 2:
				// Only the first reply after a reset clears the cache and leaves search mode, and
				// later pages are appended.
				if (isReset) {
					MYDoctorManager.getInstance().removeMYDoctor();
					isReset = false;
					isSearch = false;
				}
				isLoading = false;
				lay_loading.setVisibility(View.GONE);
				list_my_doctor.setVisibility(View.VISIBLE);
				List<MYDoctorEntity> page = (List<MYDoctorEntity>) msg
						.getData().getSerializable("mydoctor");

				if (page != null && page.size() > 0) {
					for (int i = 0; i < page.size(); i++) {
						MYDoctorManager.getInstance().setMYDoctor(
								page.get(i));
						// start follows the cache size, so after a reset and a reply of 6 entries
						// it is 6 and the next request asks from 6. A null or empty page leaves
						// start unchanged.
						start = MYDoctorManager.getInstance().getMYDoctor()
								.size();
					}
				}
				mAdapter.notifyDataSetChanged();
				// Ends the pull-to-refresh indicator 500 ms later, and start1 counts these
				// completions.
				new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {

						start1 = start1 + 1;
						list_my_doctor.onRefreshComplete();
						return false;
					}
				}).sendEmptyMessageDelayed(0, 500);
				break;
			case 1:
				// A search result always replaces the whole cached list, including entries loaded
				// by paging. start is not reset here; no page is loaded onto search results until a
				// reset brings the followed list back.
				isSearch = true;
				MYDoctorManager.getInstance().removeMYDoctor();
				loadMask.stopLoad();
				mAddoctorEntity = (List<MYDoctorEntity>) msg.getData()
						.getSerializable("searchdoctor");
				if (mAddoctorEntity != null
						&& mAddoctorEntity.size() > 0) {
					for (int i = 0; i < mAddoctorEntity.size(); i++) {
						MYDoctorManager.getInstance().setMYDoctor(
								mAddoctorEntity.get(i));
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			// A failed search also empties the cache and sets isSearch, so paging stays off until
			// a reset. The error text is kept in mErrString, and the mask stays up for another
			// 2000 ms.
			case -1:
				mErrString = msg.getData().getString("err");
				new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						loadMask.stopLoad();
						return false;
					}
				}).sendEmptyMessageDelayed(0, 2000);
				isSearch = true;
				MYDoctorManager.getInstance().removeMYDoctor();
				mAdapter.notifyDataSetChanged();
				break;
			// A failed page shows the empty-state text and hides the list only when it was a reset
			// load. A failed append just clears isLoading so that the next request can go out.
			case -2:
				isLoading = false;
				if (isReset) {
					list_my_doctor.onRefreshComplete();
					lay_loading.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
					txt_loading.setText("还没有关注您的病人");
					list_my_doctor.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}
}
