/*
 * Shows the doctor's message screen: a pull-to-refresh list of chat conversations below a header
 * that holds a notice row and a meetings entry. Three GetMsgListAll requests, for contacts,
 * notices and meetings, are sent when the user pulls to refresh and every five seconds from a
 * Timer started in onCreate. Each response callback posts a Message to MainHandler, and its what
 * value picks the part of the UI to update. Conversation rows come from AllMsgManager's people
 * list, copied into orderEntities, which backs OrderApdater. onDestroy clears isDesc and cancels
 * the timer so polling stops.
 */
package com.elmelor.dyy.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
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
import com.elmelor.dyy.doctor.atv.ChatAct;
import com.elmelor.dyy.doctor.atv.XiaoXiAct;
import com.elmelor.dyy.doctor.atv.msg.MeetActivity;
import com.elmelor.dyy.doctor.atv.msg.NoticeActivity;
import com.elmelor.dyy.doctor.bean.MsgEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.msg.GetMsgListAll;
import com.elmelor.dyy.doctor.manager.AllMsgManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// 会诊与通知
public class FragmentNews extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>{
	
	private PullToRefreshListView lv_content;
	private OrderApdater apdater = null;
	private List<MsgEntity> orderEntities = new ArrayList<MsgEntity>();
	/**
	 * The current user's hash, read in onCreateView and again in initView, and passed as the first
	 * argument of every send call.
	 */
	private String hash = "";
	/**
	 * Passed as the fourth argument of the matching request; the code here never changes them from
	 * 0.
	 */
	private long timeLine_people=0,timeLine_notice=0,timeLine_meet=0;
	/**
	 * Passed as the last argument of all three requests.
	 */
	private int page = 20;
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the fragment; callbacks from any thread hand their results over through it.
	 */
	private MainHandler mainHandler = new MainHandler();
	private TextView txt_news,txt_meet_news,txt_meet;
	private TextView  txt_sys_content;
	private BitmapUtils bitmapUtils = null;
	private LinearLayout lin_huizhengshi,lay_sys_content;
	private Timer timer = null;
	/**
	 * Read by the timer task before each round of requests.
	 */
	private boolean isDesc = true;// 界面未关闭时为 true
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		hash = UserManager.getInstance().getUserInfo().getHash();
		View view = inflater.inflate(R.layout.fragment_news, null);
		initView(view);
		return view;
	}

	private void initView(View view){
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_news_heard, null);
		txt_meet = (TextView)header.findViewById(R.id.txt_meet);
		txt_meet.setOnClickListener(this);
		lay_sys_content = (LinearLayout)header.findViewById(R.id.lay_sys_content);
		lay_sys_content.setOnClickListener(this);
		txt_sys_content = (TextView)header.findViewById(R.id.txt_sys_content);
		txt_sys_content.setOnClickListener(this);
		txt_news = (TextView)header.findViewById(R.id.txt_news);
		txt_meet_news = (TextView)header.findViewById(R.id.txt_meet_news);
		
		
		hash = UserManager.getInstance().getUserInfo().getHash();
		bitmapUtils = new BitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_ico_user);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_ico_user);
		
		lv_content = (PullToRefreshListView)view.findViewById(R.id.lv_content);
		
		apdater = new OrderApdater();
		// Passing false as the last argument makes the header non-selectable, so taps on it never
		// reach onItemClick; it is added before setAdapter, the order older ListView versions
		// require.
		lv_content.getRefreshableView().addHeaderView(header,null,false);
		lv_content.setAdapter(apdater);
		// Blocks list scrolling while a refresh is running.
		lv_content.setScrollingWhileRefreshingEnabled(false);
		lv_content.setOnRefreshListener(this);
		lv_content.setOnItemClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_sys_content:
		case R.id.lay_sys_content:
			Intent intentNotice = new Intent(getActivity(), NoticeActivity.class);
	        startActivity(intentNotice);
			break;
			
		case R.id.lin_huizhengshi:
			Intent intent = new Intent(getActivity(), ChatAct.class);
			startActivity(intent);
			break;
			
		case R.id.txt_meet:
			Intent intentMeet = new Intent(getActivity(), MeetActivity.class);
	        startActivity(intentMeet);
			break;
	
		default:
			break;
		}
	}
	
	
	private class MainHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Error from handleErrorInfo: stops the refresh animation and shows a toast only while
			// the fragment is still attached to an activity.
			case -1:
				lv_content.onRefreshComplete();
				String errString = msg.getData().getString("err");
				if (getActivity() != null) {
					MessageBox.paintToast(getActivity(), errString);
				}
				break;
			// Meeting result: only toggles the txt_meet_news marker; INVISIBLE keeps its layout
			// space, so the header does not shift.
			case 1:
				List<MsgEntity> infoEntityMeet = (List<MsgEntity>) msg
						.getData().getSerializable("list");
				if (infoEntityMeet != null && infoEntityMeet.size()>0) {
					txt_meet_news.setVisibility(View.VISIBLE);
				}else {
					txt_meet_news.setVisibility(View.INVISIBLE);
				}
				
				break;
			case 2:
				List<MsgEntity> infoEntityNotice = (List<MsgEntity>) msg
				.getData().getSerializable("list");
				if (infoEntityNotice != null && infoEntityNotice.size()>0) {
					// The last element is shown as the notice text; for a three-item list that is
					// index 2.
					MsgEntity msgEntity = infoEntityNotice.get(infoEntityNotice.size()-1);
					txt_sys_content.setText(msgEntity.getContent());
					txt_news.setVisibility(View.VISIBLE);
				}else {
					txt_news.setVisibility(View.INVISIBLE);
				}
				
				break;
			// Contact result: the manager and the local list are emptied and the adapter notified
			// first, so a null or empty response leaves an empty list rather than stale rows.
			case 3:
				AllMsgManager.getInstance().getPeoList().clear();
				AllMsgManager.getInstance().getMsgMap().clear();
				getOrderEntities().clear();
				apdater.notifyDataSetChanged();
				List<MsgEntity> infoEntityPeople = (List<MsgEntity>) msg
				.getData().getSerializable("list");
				if (infoEntityPeople != null && infoEntityPeople.size()>0) {
					AllMsgManager.getInstance().setMsg(infoEntityPeople);
					// setOrderEntities appends, so the clear at the start of this case is what
					// keeps rows from being duplicated on every poll.
					setOrderEntities(AllMsgManager.getInstance().getPeoList());
					apdater.notifyDataSetChanged();
				}
				// Only the contact response ends the pull-to-refresh state; notice and meeting
				// responses leave it alone.
				lv_content.onRefreshComplete();
				break;
			default:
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

		/**
		 * View-holder pattern: a recycled row reuses the HolderView stored in its tag instead of
		 * calling findViewById again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			MsgEntity info = getOrderEntities().get(position);
			HolderView holderView = null;
			if (convertView == null) { // 将布局转换成view。
				holderView = new HolderView();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_news_list_item, null);
				holderView.image = (ImageView) convertView.findViewById(R.id.img_avatar);
				holderView.name = (TextView) convertView.findViewById(R.id.txt_name);
				holderView.content = (TextView) convertView.findViewById(R.id.txt_content);
				holderView.time = (TextView) convertView.findViewById(R.id.txt_time);
				convertView.setTag(holderView);
			} else { // 通过tag找到缓存的布局。
				holderView = (HolderView) convertView.getTag();
			}
			String id = UserManager.getInstance().getUserInfo().getId();
			// If the current user sent the message, the row shows the recipient's avatar and name;
			// otherwise it shows the sender's.
			if (Long.toString(info.getUser_id()).equals(id)) {
				if (info.getTo_avatar_small() != null && !info.getTo_avatar_small().equals("")
						&& info.getTo_avatar_small().contains("http://")) {
					bitmapUtils.display(holderView.image, info.getTo_avatar_small());
				} else {
					holderView.image.setImageResource(R.drawable.fe_ico_user);
				}
				holderView.name.setText(info.getTo_true_name());
			} else {
				if (info.getAvatar_small() != null && !info.getAvatar_small().equals("")
						&& info.getAvatar_small().contains("http://")) {
					bitmapUtils.display(holderView.image, info.getAvatar_small());
				} else {
					holderView.image.setImageResource(R.drawable.fe_ico_user);
				}
				holderView.name.setText(info.getTrue_name());
			}
			holderView.content.setText(info.getContent());
			// The message time is in seconds and is converted to milliseconds; for example, 1500
			// becomes 1,500,000. The L suffix makes the product a long.
			holderView.time .setText(StringUtil.getDateString(info.getTime()*1000L,false));
			return convertView;
		}

	}
	/**
	 * Holds a row's child views so getView can find them through the view tag.
	 */
	private class HolderView implements Serializable {
		private static final long serialVersionUID = 1L;
		private ImageView image;
		private TextView name;
		private TextView content;
		private TextView time;
	}
	
	
	public List<MsgEntity> getOrderEntities() {
		return orderEntities;
	}

	/**
	 * Appends to the existing list rather than replacing it; callers must clear it first to avoid
	 * duplicates.
	 */
	public void setOrderEntities(List<MsgEntity> orderEntities) {
		this.orderEntities.addAll(orderEntities);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Two is subtracted because the position includes the pull-to-refresh list's own header
		// plus the header view added in initView, so the first message row arrives as position 2.
		MsgEntity entity = getOrderEntities().get(position-2);
		String sendid = null;
		String name = null;
		String id = UserManager.getInstance().getUserInfo().getId();
		// Uses the same rule as getView, so the chat opens with whichever party is not the current
		// user.
		if(Long.toString(entity.getUser_id()).equals(id)){
			sendid = Long.toString(entity.getTo_user_id());
			name = entity.getTo_true_name();
		}else{
			sendid = Long.toString(entity.getUser_id());
			name = entity.getTrue_name();
		}
		Intent intent = new Intent(getActivity(),XiaoXiAct.class);
		Bundle bundle = new Bundle();
		// XiaoXiAct receives the other party's id under "sendid" and their name under "name".
		bundle.putString("sendid", sendid);
		bundle.putString("name", name);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pull-to-refresh header's "last updated" label is set to the current date and time,
		// in abbreviated form.
		String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);	
		// The manager's lists are cleared before the requests go out; the contact branch of
		// MainHandler clears them again when the result arrives.
		AllMsgManager.getInstance().getPeoList().clear();
		AllMsgManager.getInstance().getMsgMap().clear();
		getPeopleList();
		getNoticeList();
		getMeetList();
	}
	// 聊天联系人列表
	private void getPeopleList() {
		// handleErrorInfo posts what -1 with the error text; a successful result is posted as what
		// 3 with the list under the key "list", and MainHandler rebuilds the conversation list
		// from it.
		GetMsgListAll getMsgListAll = new GetMsgListAll(new IHttpURLs() {
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			public void despatch(Object data, Object error) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", error.toString());
				mainHandler.sendMessage(msg);
			}

			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 3;
				msg.getData().putSerializable("list", (Serializable) data);
				mainHandler.sendMessage(msg);
			}
		},getActivity());
		// The second argument, 3, selects the contact request; getNoticeList and getMeetList pass
		// 2 and 1, matching the what codes their callbacks post.
		getMsgListAll.send(hash, 3, -1, timeLine_people,page); 
	}
	
//	通知
	private void getNoticeList() {
		GetMsgListAll getMsgListAll = new GetMsgListAll(new IHttpURLs() {
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			public void despatch(Object data, Object error) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", error.toString());
				mainHandler.sendMessage(msg);
			}

			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putSerializable("list", (Serializable) data);
				mainHandler.sendMessage(msg);
			}
		},getActivity());
		// Its success callback posts what 2, which updates the notice text and the txt_news
		// marker.
		getMsgListAll.send(hash, 2, -1, timeLine_notice,page); 
	}
//	会议
	private void getMeetList() {
		GetMsgListAll getMsgListAll = new GetMsgListAll(new IHttpURLs() {
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			public void despatch(Object data, Object error) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", error.toString());
				mainHandler.sendMessage(msg);
			}

			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putSerializable("list", (Serializable) data);
				mainHandler.sendMessage(msg);
			}
		},getActivity());
		// Its success callback posts what 1, which only toggles the meeting marker.
		getMsgListAll.send(hash, 1, -1, timeLine_meet,page); 
	}
	
	private void startHead() {
		// The Timer is a daemon timer, so it does not keep the process alive; its task runs on the
		// timer's own thread, and results reach the UI only through mainHandler.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(isDesc){
					getPeopleList();
					getNoticeList();
					getMeetList();
				}
			}
		}, 1000, 5 * 1000);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Polling starts when the fragment is created, before onCreateView has built the views.
		startHead();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing isDesc stops a task that has already started from sending requests; cancel
		// stops any later runs.
		isDesc = false;
		if (timer != null) {
			timer.cancel();
		}
	}
}
