/*
 * Shows a home screen with a header of up to two "my doctor" rows and a pull-to-refresh list of
 * other doctors that loads page by page. ListMYDoctor and ListADDoctor requests report back
 * through IHttpURLs callbacks, which post Messages to MainHandler. The handler stores results in
 * the MYDoctorManager and ADDoctorManager singletons, then redraws the header with setView or
 * notifies DoctorsAdapter, which reads the ad-doctor list live. onResume and pull-to-refresh reset
 * paging and reload both lists. Reaching the list end requests the next ad-doctor page. Clicks
 * open detail or search activities with the chosen doctor's fields as Intent extras.
 */
package com.elmelor.dyy.doctor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.atv.ADDoctorCenterAct;
import com.elmelor.dyy.doctor.atv.MYDoctorCenterAct;
import com.elmelor.dyy.doctor.atv.MyCenterDoctorAct;
import com.elmelor.dyy.doctor.atv.SousuoYishengAct;
import com.elmelor.dyy.doctor.bean.ADDoctorEntity;
import com.elmelor.dyy.doctor.bean.MYDoctorEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.ListADDoctor;
import com.elmelor.dyy.doctor.http.daoimpl.ListMYDoctor;
import com.elmelor.dyy.doctor.manager.ADDoctorManager;
import com.elmelor.dyy.doctor.manager.MYDoctorManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.List;

/**
 * The fragment is its own click listener, row-click listener and end-of-list listener, and
 * onCreateView wires all three.
 */
public class FragmentHome extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener {

	private PullToRefreshListView fragment_home_listview;
	private ListView pulltranslisListView;
	private ImageView img_1, img_2, img_gender, img_gender1;
	private LinearLayout lin_lin1, lin_lin2, lin_no, lin_search;
	private String id, truename, hospital, avatar, title, major, follow;
	private TextView txt_mydoctor;
	private DoctorsAdapter mAdapter;
	private Context mContext;
	private TextView txt_name1, txt_name2, txt_ysziliao, txt_ysziliao2,
			txt_ysziliao11, txt_ysziliao22, txt_more;

	/**
	 * Set by onResume and pull-to-refresh, and read by the next successful ad-doctor reply, which
	 * clears the stored list before appending and then clears this flag.
	 */
	private boolean isReset = false;
	/**
	 * True from the moment loadADDoctor sends until reply 1 or -1 arrives, so onLastItemVisible
	 * cannot start a second page request while one is pending.
	 */
	private boolean isLoading = false;
	/**
	 * Offset sent with the next ad-doctor request: 0 after a reset, otherwise the number of ad
	 * doctors stored so far.
	 */
	private int start = 0;
	private int start2;
	private BitmapUtils bitmapUtils = null;
	/**
	 * Built at field initialisation, so it runs on the looper of the thread that constructs the
	 * fragment. The request callbacks post here, and all manager and view changes happen on that
	 * thread.
	 */
	private MainHandler mainHandler = new MainHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list layout is the root view, and the inflated fragment_home layout below becomes
		// its non-selectable header.
		View rootView = inflater.inflate(R.layout.fragment_home_listview, null);
		View myheadview = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_home, null);
		img_1 = (ImageView) myheadview.findViewById(R.id.img_1);
		img_gender = (ImageView) myheadview.findViewById(R.id.img_gender);
		img_gender1 = (ImageView) myheadview.findViewById(R.id.img_gender1);
		img_2 = (ImageView) myheadview.findViewById(R.id.img_2);
		txt_name1 = (TextView) myheadview.findViewById(R.id.txt_name1);
		txt_more = (TextView) myheadview.findViewById(R.id.txt_more);
		txt_more.setOnClickListener(this);
		txt_name2 = (TextView) myheadview.findViewById(R.id.txt_name2);
		txt_ysziliao = (TextView) myheadview.findViewById(R.id.txt_ysziliao);
		txt_ysziliao2 = (TextView) myheadview.findViewById(R.id.txt_ysziliao2);
		txt_ysziliao11 = (TextView) myheadview
				.findViewById(R.id.txt_ysziliao11);
		txt_ysziliao22 = (TextView) myheadview
				.findViewById(R.id.txt_ysziliao22);

		// mContext is already set here because onAttach runs before onCreateView. doctor_tou is
		// shown while an avatar loads and when loading fails.
		bitmapUtils = new BitmapUtils(mContext, SystemUtil.SDPATH, 0.5f, 100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.doctor_tou);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_tou);
		bitmapUtils.configDefaultConnectTimeout(10000);
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory
		// at the cost of alpha.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		mAdapter = new DoctorsAdapter();
		TextView searchDoctorView = (TextView) myheadview
				.findViewById(R.id.edit_search_doctor);
		Drawable searchIcon = getResources().getDrawable(R.drawable.search);
		// setCompoundDrawables draws using the drawable's own bounds, so without these 60x60
		// bounds the icon would have no size.
		searchIcon.setBounds(0, 0, 60, 60);
		fragment_home_listview = (PullToRefreshListView) rootView
				.findViewById(R.id.listv_home_list);
		pulltranslisListView = fragment_home_listview.getRefreshableView();
		// On older Android versions a header must be added before setAdapter. The false argument
		// makes the header not selectable, but it still takes a position in onItemClick.
		pulltranslisListView.addHeaderView(myheadview, null, false);
		pulltranslisListView.setAdapter(mAdapter);
		searchDoctorView.setCompoundDrawables(null, null, searchIcon, null);
		searchDoctorView.setOnClickListener(this);
		lin_lin1 = (LinearLayout) myheadview.findViewById(R.id.lin_lin1);
		lin_no = (LinearLayout) myheadview.findViewById(R.id.lin_no);
		// Hidden first; setView then shows or hides it from the current MYDoctorManager size.
		lin_no.setVisibility(View.GONE);
		txt_mydoctor = (TextView) myheadview.findViewById(R.id.txt_mydoctor);
		lin_lin1.setOnClickListener(this);
		lin_lin2 = (LinearLayout) myheadview.findViewById(R.id.lin_lin2);
		lin_lin2.setOnClickListener(this);

		// Draws the header from whatever MYDoctorManager already holds, before any network reply
		// arrives.
		setView();

		//  获取搜索框
		lin_search = (LinearLayout) myheadview.findViewById(R.id.lin_search);
		lin_search.setOnClickListener(this);
		// A pull resets paging so the next ad-doctor reply replaces the list, and it reloads both
		// lists.
		fragment_home_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						isReset = true;
						start = 0;
						loadADDoctor();
						loadMyDoctor();
					}
				});
		fragment_home_listview.setOnItemClickListener(this);
		fragment_home_listview.setOnLastItemVisibleListener(this);
		// Blocks scrolling during a refresh, so the end-of-list listener is not triggered while a
		// reset is pending.
		fragment_home_listview.setScrollingWhileRefreshingEnabled(false);
		return rootView;
	}

	@Override
	public void onResume() {
		// Runs every time the fragment returns to the foreground, so the ad list is rebuilt from
		// offset 0 and the header is reloaded each time.
		isReset = true;
		start = 0;
		loadMyDoctor();
		loadADDoctor();
		super.onResume();
	}

	/**
	 * Asks for the user's own doctors with the arguments "0" and "3". Success posts what=2 with
	 * the list, and failure posts what=-2 with the tip text.
	 */
	private void loadMyDoctor() {
		ListMYDoctor listmydoctor = new ListMYDoctor(new IHttpURLs() {
			@Override
			public void despatch(Object entity, Object extra) {
			}

			@Override
			public void despatch(Object entity) {
				// The entity must be Serializable to go into the Bundle; otherwise this cast
				// throws ClassCastException.
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putSerializable("mydoctor",
						(Serializable) entity);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void handleErrorInfo(String tip) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", tip);
				mainHandler.sendMessage(msg);
			}
		}, getActivity());
		listmydoctor.sendLogin(UserManager.getInstance().getUserInfo()
				.getHash(), "0", "3");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;

	}

	/**
	 * Requests one ad-doctor page at offset start with size "5". Success posts what=1 and failure
	 * posts what=-1.
	 */
	private void loadADDoctor() {
		ListADDoctor listaddoctor = new ListADDoctor(new IHttpURLs() {
			@Override
			public void despatch(Object entity, Object extra) {
			}

			@Override
			public void despatch(Object entity) {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putSerializable("addoctor",
						(Serializable) entity);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void handleErrorInfo(String tip) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", tip);
				mainHandler.sendMessage(msg);
			}
		}, getActivity());
		isLoading = true;
		// For example, with 10 doctors already stored the request carries "10" and "5", which
		// fetches the following page.
		listaddoctor.sendLogin(UserManager.getInstance().getUserInfo()
				.getHash(), start + "", "5");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_search_doctor:
			Intent intentSearch = new Intent(getActivity(),
					SousuoYishengAct.class);
			startActivity(intentSearch);
			// Called right after startActivity so the two animations apply to this transition.
			getActivity().overridePendingTransition(R.anim.ap2, R.anim.ap1);
			break;
		case R.id.txt_more:
			Intent intentMoreDoctor = new Intent(mContext,
					MyCenterDoctorAct.class);
			startActivity(intentMoreDoctor);
			break;
		case R.id.lin_lin1:
			// lin_lin1 is visible only when the list has at least one entry, so index 0 exists
			// when this runs. The title3 extra carries getAddress.
			id = MYDoctorManager.getInstance().getMYDoctor().get(0).getUser_id();
			truename = MYDoctorManager.getInstance().getMYDoctor().get(0).getTrue_name();
			avatar = MYDoctorManager.getInstance().getMYDoctor().get(0).getAvatar_small();
			title = MYDoctorManager.getInstance().getMYDoctor().get(0).getAddress();
			Intent intent = new Intent();
			intent.putExtra("id3", this.id);
			intent.putExtra("truename3", this.truename);
			intent.putExtra("avatar3", this.avatar);
			intent.putExtra("title3", this.title);
			intent.setClass(mContext, MYDoctorCenterAct.class);
			startActivity(intent);
			break;
		case R.id.lin_lin2:
			// lin_lin2 is visible only when the list has at least two entries. hospital3 carries
			// getGender and major3 carries getBirthday.
			id = MYDoctorManager.getInstance().getMYDoctor().get(1).getUser_id();
			truename = MYDoctorManager.getInstance().getMYDoctor().get(1).getTrue_name();
			hospital = MYDoctorManager.getInstance().getMYDoctor().get(1).getGender();
			avatar = MYDoctorManager.getInstance().getMYDoctor().get(1).getAvatar_small();
			major = MYDoctorManager.getInstance().getMYDoctor().get(1).getBirthday();
			title = MYDoctorManager.getInstance().getMYDoctor().get(1).getAddress();
			System.out.println("lin1的title3是"+title);
			Intent intent2 = new Intent();
			intent2.putExtra("id3", this.id);
			intent2.putExtra("truename3", this.truename);
			intent2.putExtra("hospital3", this.hospital);
			intent2.putExtra("avatar3", this.avatar);
			intent2.putExtra("major3", this.major);
			intent2.putExtra("title3", this.title);
			intent2.setClass(mContext, MYDoctorCenterAct.class);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}

	// 我的医生的基本显示
	public void setView() {
		// Chooses the header layout by list size: 0 shows the empty placeholder, 1 fills row one,
		// 2 fills both rows, and 3 or more also shows the "more" link. For example, a size of 5
		// takes the final else branch.
		if (MYDoctorManager.getInstance().getMYDoctor().size() == 0) {
			txt_mydoctor.setText("我的医友");
			lin_no.setVisibility(View.VISIBLE);
			txt_more.setVisibility(View.GONE);
			lin_lin1.setVisibility(View.GONE);
			lin_lin2.setVisibility(View.GONE);
		} else if (MYDoctorManager.getInstance().getMYDoctor().size() == 1) {
			txt_mydoctor.setText("我的医友");
			lin_lin1.setVisibility(View.VISIBLE);
			lin_no.setVisibility(View.GONE);
			lin_lin2.setVisibility(View.GONE);
			txt_more.setVisibility(View.GONE);
			bitmapUtils
					.display(img_1, MYDoctorManager.getInstance().getMYDoctor()
							.get(0).getAvatar_small());
			txt_name1.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(0).getTrue_name());
			txt_ysziliao.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(0).getAddress());
			txt_ysziliao2.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(0).getAge()
					+ "岁");
			// Only the value "2" swaps in the woman icon. Any other value leaves img_gender as it
			// already was.
			if(MYDoctorManager.getInstance().getMYDoctor().get(0).getGender().equals("2")){
				img_gender.setImageResource(R.drawable.woman);
			}

		} else if (MYDoctorManager.getInstance().getMYDoctor().size() == 2) {
			txt_mydoctor.setText("我的医友");
			lin_lin1.setVisibility(View.VISIBLE);
			lin_lin2.setVisibility(View.VISIBLE);
			lin_no.setVisibility(View.GONE);
			txt_more.setVisibility(View.GONE);
			bitmapUtils
					.display(img_1, MYDoctorManager.getInstance().getMYDoctor()
							.get(0).getAvatar_small());
			txt_name1.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(0).getTrue_name());
			txt_ysziliao.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(0).getAddress());
			txt_ysziliao2.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(0).getAge()
					+ "岁");
			if(MYDoctorManager.getInstance().getMYDoctor().get(0).getGender().equals("2")){
				img_gender.setImageResource(R.drawable.woman);
			}
			bitmapUtils
					.display(img_2, MYDoctorManager.getInstance().getMYDoctor()
							.get(1).getAvatar_small());
			txt_name2.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(1).getTrue_name());
			txt_ysziliao11.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(1).getAddress());
			txt_ysziliao22.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(1).getAge()
					+ "岁");
			if(MYDoctorManager.getInstance().getMYDoctor().get(1).getGender().equals("2")){
				img_gender1.setImageResource(R.drawable.woman);
			}
		} else {
			txt_mydoctor.setText("我的医友");
			lin_lin1.setVisibility(View.VISIBLE);
			lin_lin2.setVisibility(View.VISIBLE);
			lin_no.setVisibility(View.GONE);
			txt_more.setVisibility(View.VISIBLE);
			bitmapUtils
					.display(img_1, MYDoctorManager.getInstance().getMYDoctor()
							.get(0).getAvatar_small());
			txt_name1.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(0).getTrue_name());
			txt_ysziliao.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(0).getAddress());
			txt_ysziliao2.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(0).getAge()
					+ "岁");
			if(MYDoctorManager.getInstance().getMYDoctor().get(0).getGender().equals("2")){
				img_gender.setImageResource(R.drawable.woman);
			}
			bitmapUtils
					.display(img_2, MYDoctorManager.getInstance().getMYDoctor()
							.get(1).getAvatar_small());
			txt_name2.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(1).getTrue_name());
			txt_ysziliao11.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(1).getAddress());
			txt_ysziliao22.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(1).getAge()
					+ "岁");
			if(MYDoctorManager.getInstance().getMYDoctor().get(1).getGender().equals("2")){
				img_gender1.setImageResource(R.drawable.woman);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// The position counts two rows ahead of the first doctor, so position 2 reads list entry 0
		// and position 6 reads entry 4.
		String id = ADDoctorManager.getInstance().getADDoctor()
				.get(position - 2).getDoctor_id();
		String truename = ADDoctorManager.getInstance().getADDoctor()
				.get(position - 2).getTrue_name();
		String hospital = ADDoctorManager.getInstance().getADDoctor()
				.get(position - 2).getHospital();
		String avatar = ADDoctorManager.getInstance().getADDoctor()
				.get(position - 2).getAvatar_small();
		String follow = ADDoctorManager.getInstance().getADDoctor()
				.get(position - 2).getIs_follow();
		String major = ADDoctorManager.getInstance().getADDoctor()
				.get(position - 2).getMajor();
		String title = ADDoctorManager.getInstance().getADDoctor()
				.get(position - 2).getTitle();
		String be_skilled_in = ADDoctorManager.getInstance().getADDoctor()
				.get(position - 2).getBe_skilled_in();
		Intent intent = new Intent();
		intent.putExtra("id1", id);
		intent.putExtra("truename1", truename);
		intent.putExtra("hospital1", hospital);
		intent.putExtra("avatar1", avatar);
		intent.putExtra("follow1", "no");
		intent.putExtra("major1", major);
		intent.putExtra("title1", title);
		intent.putExtra("be_skilled_in", be_skilled_in);
		intent.setClass(mContext, ADDoctorCenterAct.class);
		startActivity(intent);

	}

	@Override
	public void onLastItemVisible() {
		// Each time the end is reached, the page at offset start is requested, unless a request
		// is still on its way. Replies append because isReset is false outside a refresh.
		if (!isLoading) {
			loadADDoctor();
		}
	}

	/**
	 * Reads ADDoctorManager on every call, so each change to that list must be followed by
	 * notifyDataSetChanged, as MainHandler does.
	 */
	class DoctorsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ADDoctorManager.getInstance().getADDoctor().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a doctor object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused as it is, and only an absent one is inflated.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.doctor_list_item, null);
			}
			ImageView image = (ImageView) view
					.findViewById(R.id.img_ystxitemavatar);
			TextView ziliao = (TextView) view.findViewById(R.id.txt_ysziliao);
			TextView ziliao2 = (TextView) view.findViewById(R.id.txt_ysziliao2);
			@SuppressWarnings("unused")
			TextView yszcView = (TextView) view.findViewById(R.id.txt_yszcitem);
			TextView true_name = (TextView) view.findViewById(R.id.txt_ysmzitem);
			TextView txt_be_skilled_in = (TextView) view
					.findViewById(R.id.txt_be_skilled_in);
			bitmapUtils.display(image, ADDoctorManager.getInstance()
					.getADDoctor().get(position).getAvatar_small());
			// Joins the hospital and major with two spaces, for example hospital "A" and major "B"
			// become "A  B".
			ziliao2.setText(ADDoctorManager.getInstance().getADDoctor()
					.get(position).getHospital()
					+ "  "
					+ ADDoctorManager.getInstance().getADDoctor()
							.get(position).getMajor());
			ziliao.setText(ADDoctorManager.getInstance().getADDoctor()
					.get(position).getTitle());
			true_name.setText(ADDoctorManager.getInstance().getADDoctor()
					.get(position).getTrue_name());
			txt_be_skilled_in.setText("擅长："
					+ ADDoctorManager.getInstance().getADDoctor().get(position)
							.getBe_skilled_in());
			return view;
		}

	}

	/**
	 * Applies request results on the handler's thread. Case 1 appends ad doctors, 2 replaces my
	 * doctors, -1 reports an ad-doctor error, and -2 empties my doctors.
	 */
	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String tip;
			List<ADDoctorEntity> adDoctorList;
			List<MYDoctorEntity> myDoctorList;
			switch (msg.what) {
			case 1:
				// Clearing isLoading first lets the next end-of-list event request another page.
				isLoading = false;
				// 1、清空数据
				if (isReset) {// 用户刷新
					// Clearing here and then appending makes a refresh replace the list. Without
					// it, a refresh would duplicate the first page.
					ADDoctorManager.getInstance().removeADDoctor();
					mAdapter.notifyDataSetChanged();
					isReset = false;
				}
				// 2添加数据
				adDoctorList = (List<ADDoctorEntity>) (msg.getData()
						.getSerializable("addoctor"));
				if (adDoctorList != null && adDoctorList.size() > 0) {
					for (int i = 0; i < adDoctorList.size(); i++) {
						ADDoctorManager.getInstance().setADDoctor(
								adDoctorList.get(i));
						// Tracks the stored count, so after the loop start equals the list size.
						// For example, a reset followed by 5 entries gives 5.
						start = ADDoctorManager.getInstance().getADDoctor()
								.size();
					}
					mAdapter.notifyDataSetChanged();

				}
				// Closes the refresh indicator 500 ms after the reply. The callback returns false,
				// so the new Handler's own handleMessage, which does nothing by default, also
				// runs.
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						start2++;
						fragment_home_listview.onRefreshComplete();
						return false;
					}
				}).sendEmptyMessageDelayed(0, 500);
				break;
			case 2:
				// 1、清空数据
				MYDoctorManager.getInstance().removeMYDoctor();
				myDoctorList = (List<MYDoctorEntity>) (msg.getData()
						.getSerializable("mydoctor"));
				if (myDoctorList != null && myDoctorList.size() > 0) {
					for (int i = 0; i < myDoctorList.size(); i++) {
						MYDoctorManager.getInstance().setMYDoctor(
								myDoctorList.get(i));
					}
				}
				// Redraws the header rows from the new contents.
				setView();
				break;
			case -1:
				isLoading = false;
				fragment_home_listview.onRefreshComplete();
				tip = msg.getData().getString("err");
				// An ad-doctor error ends the refresh and shows a toast while the screen is there. The
				// list and start are kept, but isReset stays set until a successful reply arrives.
				if (getActivity() != null) {
					MessageBox.paintToast(getActivity(), tip);
				}
				break;
			case -2:
				tip = msg.getData().getString("err");
				// On failure the stored list is emptied, and setView then shows the placeholder
				// and hides both rows.
				MYDoctorManager.getInstance().removeMYDoctor();
				setView();
				break;
			default:
				break;
			}
		}
	}

}
