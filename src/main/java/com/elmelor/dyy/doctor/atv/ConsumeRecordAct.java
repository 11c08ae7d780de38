/*
 * Shows the current user's consumption records in a pull-to-refresh list. onCreate sets up the
 * title bar, with the back arrow shown and the share icon hidden, and then calls initData.
 * initData shows a loading mask and sends one wallet-history request for the user's hash with the
 * values 0 and 10. The request callbacks never touch views: they wrap the result or the error text
 * in a Message for MainHandler. MainHandler stops the mask and then either builds a
 * ConsumeRecordAdapter over the returned list or shows the error as a toast.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.ConsumeRecordEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.UserWalletHistory;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *  消费记录
 */
public class ConsumeRecordAct  extends Activity  implements OnClickListener{
	private static final String TAG = "ConsumeRecordAct";
	private ImageView img_back;
	private ImageView img_share;
	private TextView txt_comment;
	private TextView mTvRecord;
	private ListView pulltranslisListView;
	private LoadMask loadMask;
	/**
	 * Built when the activity object is built, so it is bound to that thread's looper and
	 * handleMessage runs there, where views may be updated.
	 */
	private MainHandler mainHandler = new MainHandler();
	public ConsumeRecordAdapter mConsumeRecordAdapter;

	/**
	 * Replaced as a whole by the list carried in each success message.
	 */
	public List<ConsumeRecordEntity> mConsumeRecords = new ArrayList<ConsumeRecordEntity>();	
	private PullToRefreshListView list_consume_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_record);
		img_back = (ImageView)findViewById(R.id.img_tou);
		img_share = (ImageView)findViewById(R.id.img_tou2);
		txt_comment = (TextView)findViewById(R.id.txt_tou);
		img_back.setVisibility(View.VISIBLE);
		txt_comment.setText("消费记录");
		img_share.setVisibility(View.INVISIBLE);
		img_back.setOnClickListener(this);
		list_consume_record = (PullToRefreshListView) findViewById(R.id.listview);
		// The adapter is later set on this inner ListView, not on the pull-to-refresh wrapper.
		pulltranslisListView = list_consume_record.getRefreshableView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		loadMask = new LoadMask(this);
		// The mask stays up until MainHandler gets either the success message or the error
		// message.
		loadMask.startLoad("加载中...");
		UserWalletHistory mUserWalletHistory = new UserWalletHistory(new IHttpURLs() {

			@Override
			public void handleErrorInfo(String err) {
				// The error goes out as what = -1 with the text under the key err, the keys
				// MainHandler reads back.
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object currentTableProvider, Object result) {

			}

			@Override
			public void despatch(Object resultObj) {
				Log.e(TAG, "111111111111111");
				Message msg = new Message();
				msg.what = 1;
				// The result must be a Serializable list of ConsumeRecordEntity to fit the bundle,
				// since MainHandler casts it back to that type.
				msg.getData().putSerializable("RecordsEntities", (Serializable) resultObj);
				mainHandler.sendMessage(msg);
			}
		}, this);

		// Sends the current user's hash with 0 and 10; the reply comes back through the callbacks
		// above.
		mUserWalletHistory.sendRequest(UserManager.getInstance().getUserInfo().getHash(), 0, 10);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Row count is the size of the list given at construction.
	 */
	class ConsumeRecordAdapter extends BaseAdapter{
		List<ConsumeRecordEntity> list ;
		
		ConsumeRecordAdapter(List<ConsumeRecordEntity> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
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
			View view = convertView;
			// Reuses the recycled row when the ListView supplies one and inflates
			// item_consume_record only when it does not.
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.item_consume_record, null);
			}
			TextView tv_ditail=(TextView) view.findViewById(R.id.tv_ditail);
			TextView tv_time=(TextView) view.findViewById(R.id.tv_time);
			String strDetail = list.get(position).getMsg();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				// The time is a string of seconds, parsed as an int and multiplied by 1000L to
				// give milliseconds: "1500000000" becomes 1500000000000. If parsing fails, the
				// trace is printed and the time view keeps its old text, which on a reused row is
				// the earlier record's time.
				String date = sdf.format(new Date(Integer.parseInt(list.get(position).getTime()) * 1000L));
				tv_time.setText(date);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Shows only the text before the first full-width comma, with every 用户 removed:
			// "用户充值，余额" gives "充值". A message with no such comma is kept whole apart from that
			// removal.
			tv_ditail.setText(strDetail.split("，")[0].replace("用户", ""));

			return view;
		}
	}
	private class MainHandler extends Handler {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, so the mask closes on success, on error and on any other
			// code.
			loadMask.stopLoad();
			switch (msg.what) {
			case 1:
				// Each success builds a new adapter over the new list instead of updating the one
				// already shown.
				mConsumeRecords = (List<ConsumeRecordEntity>) msg.getData().getSerializable("RecordsEntities");
				mConsumeRecordAdapter = new ConsumeRecordAdapter(mConsumeRecords);
				pulltranslisListView.setAdapter(mConsumeRecordAdapter);
				break;

			case -1:
				String err = msg.getData().getString("err");
				MessageBox.paintToast(ConsumeRecordAct.this, err);
				break;
			default:
				break;
			}
		}

	}
}
