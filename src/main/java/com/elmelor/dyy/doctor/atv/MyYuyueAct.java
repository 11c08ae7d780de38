/*
 * Lists the user's appointment orders, filtered by a status code chosen with radio buttons, in a
 * list backed by the shared DingdanManager list. Each filter change empties that list, shows the
 * mask and calls listDingdan, which records the status and sends a ListDingdan request with the
 * user's hash. Replies come back as messages to mainHandler, tagged with the status they were
 * asked for, so a reply for an earlier filter can be ignored before the list is refilled. Tapping
 * a row opens DingdanDetailAct with that order's id and status.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.ListDingdan;
import com.elmelor.dyy.doctor.manager.DingdanManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.List;

public class MyYuyueAct extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	/**
	 * Empties the shared order list first, so rows left from an earlier visit are not shown before
	 * the first reply.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_yuyue);
		DingdanManager.getInstance().removeADDoctor();
		initView();
	}
	
	private void initView() {
		loadMask = new LoadMask(this);
		bitmapUtils = new BitmapUtils(this);
		mAdapter = new DoctorsAdapter();
		radiogroup = (RadioGroup)this.findViewById(R.id.radiogroup);
		list_dingdan = (ListView)this.findViewById(R.id.list_dingdan);
		lin_xian = (LinearLayout)this.findViewById(R.id.lin_xian);
		list_dingdan.setAdapter(mAdapter);
		img_tou = (ImageView)this.findViewById(R.id.img_tou);
		btn_1 = (RadioButton)this.findViewById(R.id.btn_1);
		// btn_1 is checked before the listener is attached, so this does not fire
		// onCheckedChanged; its status "4" is requested explicitly at the end of initView.
		btn_1.setChecked(true);
		radiogroup.setOnCheckedChangeListener(this);
		txt_tou = (TextView)this.findViewById(R.id.txt_tou);
		img_tou2 = (ImageView)this.findViewById(R.id.img_tou2);
		txt_tou.setText("预约订单");
		img_tou2.setVisibility(View.INVISIBLE);
		img_tou.setOnClickListener(this);
		list_dingdan.setOnItemClickListener(this);
		// Users of type "3" see neither lin_xian nor btn_4, so they cannot pick status "1".
		if(UserManager.getInstance().getUserInfo().getType().equals("3")){
			lin_xian.setVisibility(View.GONE);
			btn_4 = (RadioButton)this.findViewById(R.id.btn_4);
			btn_4.setVisibility(View.GONE);
		}
		listDingdan("4");
	}
	private RadioButton btn_1;
	private RadioButton btn_2;
	private RadioButton btn_3;
	private RadioButton btn_4;
	private RadioButton btn_5;
	private LinearLayout lin_xian;
	private RadioGroup radiogroup;
	private ListView list_dingdan;
	private DoctorsAdapter mAdapter;
	private ImageView img_tou;
	private TextView txt_tou;
	private ImageView img_tou2;
	
	private BitmapUtils bitmapUtils = null;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Buttons map to status codes in reverse order: btn_1 to "4", btn_2 to "3", btn_3 to "2",
		// btn_4 to "1", with btn_5 mapping to "5". Each clears the list first; a slow reply of an
		// earlier filter is dropped by the handler.
		switch (checkedId) {
		case R.id.btn_1:
			DingdanManager.getInstance().removeADDoctor();
			loadMask.startLoad("正在加载");
			listDingdan("4");
			break;
		case R.id.btn_2:
			DingdanManager.getInstance().removeADDoctor();
			loadMask.startLoad("正在加载");
			listDingdan("3");
			break;
		case R.id.btn_3:
			DingdanManager.getInstance().removeADDoctor();
			loadMask.startLoad("正在加载");
			listDingdan("2");
			break;
		case R.id.btn_4:
			DingdanManager.getInstance().removeADDoctor();
			loadMask.startLoad("正在加载");
			listDingdan("1");
			break;
		case R.id.btn_5:
			DingdanManager.getInstance().removeADDoctor();
			loadMask.startLoad("正在加载");
			listDingdan("5");
			break;
		default:
			break;
		}
		// Refreshes the list right after clearing, so it shows as empty under the mask until the
		// reply refills it.
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Stores the status in the field before sending, while the callback puts its own captured
	 * status into the message, so the handler can compare the two. The two-argument despatch does
	 * nothing.
	 */
	private void listDingdan(String status ) {
		this.status = status;

		IHttpURLs onFound = new IHttpURLs() {

			@Override
			public void despatch(Object response, Object response1) {
				
			}

			@Override
			public void handleErrorInfo(String response) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err",response);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object response) {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putSerializable("dingdan",(Serializable)response);
				msg.getData().putString("status",status);
				mainHandler.sendMessage(msg);
				
			}
		};
		ListDingdan dingdan = new ListDingdan(onFound, this);
		dingdan.sendLogin(UserManager.getInstance().getUserInfo().getHash(),status);
		
	}
	/**
	 * Reads rows straight from DingdanManager by position; getItem returns the position, not the
	 * order.
	 */
	class DoctorsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return DingdanManager.getInstance().getADDoctor().size();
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
			if(view == null) {
				view = getLayoutInflater().inflate(R.layout.yuyuedingdan_list_item, null);
			}
			ImageView image = (ImageView)view.findViewById(R.id.img_1);
			TextView txt_1 = (TextView)view.findViewById(R.id.txt_1);
			TextView txt_2 = (TextView)view.findViewById(R.id.txt_2);
			TextView txt_3 = (TextView)view.findViewById(R.id.txt_3);
			// xUtils BitmapUtils loads the small avatar from its address into the row's image, so
			// a recycled row has its image replaced.
			bitmapUtils.display(image, DingdanManager.getInstance().getADDoctor().get(position).getDoctor_avatar_small());
			// The first line joins the doctor's and the expert's names; the second shows the
			// condition text.
			txt_1.setText("医生："+DingdanManager.getInstance().getADDoctor().get(position).getDoctor_name()+"   专家 ："+DingdanManager.getInstance().getADDoctor().get(position).getExpert_name());
			txt_2.setText(DingdanManager.getInstance().getADDoctor().get(position).getCondition());
			return view;
		}
		
	}
	/**
	 * Created along with the activity, so it handles messages on the thread that builds it, where
	 * the views are changed.
	 */
	private MainHandler mainHandler = new MainHandler();
	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A reply for another status than the last one asked for is dropped. Clears again
				// when the reply arrives, so a reply that lands after another one cannot append to
				// its rows. An empty result leaves the list empty.
				if(!status.equals(msg.getData().getString("status"))) break;
				DingdanManager.getInstance().removeADDoctor();
				mAdapter.notifyDataSetChanged();
				// The mask is stopped only for the status now in force; a dropped reply for an
				// earlier filter leaves the mask up for the pending request.
				loadMask.stopLoad();
				List<DingdanEntity> orders = (List<DingdanEntity>)msg.getData().getSerializable("dingdan");
				if(orders != null && orders.size()>0){
					for (int i = 0; i <orders.size() ; i++) {
						DingdanManager.getInstance().setADDoctor(orders.get(i));
						System.out.println(DingdanManager.getInstance().getADDoctor().get(i).getDoctor_name());
					}
					
					mAdapter.notifyDataSetChanged();
					
				}
				break;
			// Error replies carry no status, so the server text is shown and the mask stopped
			// whichever filter is current; the list keeps whatever it held.
			case -1:
				loadMask.stopLoad();
				String response = msg.getData().getString("err");
				MessageBox.paintToast(MyYuyueAct.this,response);
				mAdapter.notifyDataSetChanged();
				
				break;
		
			}
		}
	}
	private LoadMask loadMask = null;
	/**
	 * The last status passed to listDingdan; only replies tagged with it are shown.
	 */
	private String status;
	/**
	 * The position is used directly as the index into DingdanManager's list. The status is turned
	 * into a string by joining it to "" before it goes into the Bundle.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(MyYuyueAct.this,DingdanDetailAct.class);
		Bundle bundle = new Bundle();
		System.out.println("订单id是iiiiiiiiii"+DingdanManager.getInstance().getADDoctor().get(position).getId());
		System.out.println("订单status是sssssssssss"+DingdanManager.getInstance().getADDoctor().get(position).getStatus());
		bundle.putString("id", DingdanManager.getInstance().getADDoctor().get(position).getId());
		bundle.putString("status", "" + DingdanManager.getInstance().getADDoctor().get(position).getStatus());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
}
