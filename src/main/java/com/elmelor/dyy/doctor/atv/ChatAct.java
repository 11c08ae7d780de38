/*
 * Shows a chat screen made of a pull-to-refresh message list, a text box and a send button.
 * onCreate sets the layout and then calls initView, which finds the views, attaches the inner
 * ChatAdapter and registers the activity as the click listener for both the list and the button.
 * The adapter reports a fixed 20 rows and draws each one in its left-hand form. The message list
 * in mDataArrays can be read or replaced from outside through its getter and setter.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.socket.dbmaster.SingleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天窗口
 */
public class ChatAct extends Activity implements OnItemClickListener, OnClickListener{

	private ListView list_chat;
	private EditText txt_send;
	private Button btn_sendMsg;
	private ChatAdapter myAdapter;
	private BitmapUtils bitmapUtils = null;
	/**
	 * Starts at 1 and goes up by one on each press of the send button.
	 */
	private int clickCount = 1;
	/**
	 * Starts empty; setmDataArrays swaps in a new list.
	 */
	private List<SingleContext> mDataArrays = new ArrayList<SingleContext>();	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();
	}
	private void initView(){
		// The pull-to-refresh widget wraps an ordinary ListView, and getRefreshableView returns
		// that inner list, so the adapter and the item listener are set on it rather than on the
		// wrapper.
		list_chat = ((PullToRefreshListView)findViewById(R.id.list_chat)).getRefreshableView();
		txt_send = (EditText)findViewById(R.id.txt_send);
		btn_sendMsg = (Button)findViewById(R.id.btn_sendMsg);
		btn_sendMsg.setOnClickListener(this);
		myAdapter = new ChatAdapter(this);
		bitmapUtils = new BitmapUtils(this);
		list_chat.setAdapter(myAdapter);
		list_chat.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	
	public List<SingleContext> getmDataArrays() {
		return mDataArrays;
	}

	/**
	 * Stores the given reference, so later changes the caller makes to that list are seen here
	 * too.
	 */
	public void setmDataArrays(List<SingleContext> mDataArrays) {
		this.mDataArrays = mDataArrays;
	}

	class ChatAdapter extends BaseAdapter{	
		private LayoutInflater mInflater;
		/**
		 * Row views keyed by position, checked in getView before a new row is inflated.
		 */
		private Map<Integer, View> mapView = new HashMap<Integer, View>();
		private int default_img;
		public ChatAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);		
		}

		@Override
		public int getCount() {	
			// The row count is fixed at 20 and does not depend on mDataArrays.
			return 20;
		}

		@Override
		public Object getItem(int position) {			
			// The item is the position itself, boxed as an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are looked up by position in mapView, and the recycled view the ListView passes
			// in is not used.
			View rowView = mapView.get(position);
			ViewHolder holder;
			// When nothing is cached, a left-side row is inflated and its child views are kept in
			// a ViewHolder set as the tag, so a later hit can read them back without searching the
			// view tree.
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.chat_listview_item_left, null);
				holder = new ViewHolder();
				holder.datetime_l = (TextView)rowView.findViewById(R.id.datetime_l);
				holder.txt_l = (TextView)rowView.findViewById(R.id.txt_l);
				holder.img_avater_l = (ImageView)rowView.findViewById(R.id.img_avater_l);
				holder.re_l = (RelativeLayout)rowView.findViewById(R.id.re_l);

				holder.datetime_r = (TextView)rowView.findViewById(R.id.datetime_r);
				holder.txt_r = (TextView)rowView.findViewById(R.id.txt_r);
				holder.img_avater_r = (ImageView)rowView.findViewById(R.id.img_avater_r);
				holder.re_r = (RelativeLayout)rowView.findViewById(R.id.re_r);
				rowView.setTag(holder);
			}else{
				holder = (ViewHolder)rowView.getTag();
			}
			// Reset on every call: the right block is hidden and the left block and its text are
			// shown, so each row ends up in its left-hand form whatever state it held before.
			holder.re_r.setVisibility(View.GONE);
			holder.re_l.setVisibility(View.VISIBLE);
			holder.txt_l.setVisibility(View.VISIBLE);

			return rowView;
		}

		/**
		 * Holds both halves of one row, right and left, so getView can switch their visibility
		 * directly.
		 */
		class ViewHolder {
			public TextView datetime_r;
			public TextView txt_r;
			public ImageView img_avater_r;
			public RelativeLayout re_r;

			public TextView datetime_l;
			public TextView txt_l;
			public ImageView img_avater_l;
			public RelativeLayout re_l;
		}
	}
	/**
	 * Registered for the send button in initView; each press only raises clickCount by one.
	 */
	@Override
	public void onClick(View v) {
		clickCount++;
	}
}
