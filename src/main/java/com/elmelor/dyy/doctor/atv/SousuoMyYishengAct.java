/*
 * Searches the user's doctors as the search text changes and lists the matches; tapping a row
 * opens MYDoctorCenterAct with that entry's fields. Each text change sends SearchMYDoctor with the
 * trimmed text, and its callback posts the result list to MainHandler on the main thread. The
 * handler clears MYDoctorManager's shared doctor list and refills it. SDoctorsAdapter and
 * onItemClick both read rows from that same singleton list, so a position indexes the list last
 * loaded. Errors clear the list and show the empty view after two seconds.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.MYDoctorEntity;
import com.elmelor.dyy.doctor.database.SettingManager;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.SearchMYDoctor;
import com.elmelor.dyy.doctor.manager.MYDoctorManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;

import java.io.Serializable;
import java.util.List;

public class SousuoMyYishengAct extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,TextWatcher{
	private EditText edit_search_doctor2;
	private TextView sousuo;
	private ListView list_sousuo;
	private LinearLayout lin_wu;
	private MainHandler mainHandler = new MainHandler();
	private BitmapUtils bitmapUtils = null;
	private LoadMask loadMask = null;
	private SDoctorsAdapter mAdapter ;
	private String key;
	/**
	 * Hold the clicked row's values on their way into intent extras; follow is never assigned in
	 * this class, so follow3 is sent as null.
	 */
	private String follow,truename,title,hospital,major,avatar,id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sousuo_yisheng);
		bitmapUtils = new BitmapUtils(this,SystemUtil.SDPATH,0.5f,100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.doctor_tou);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_tou);
		bitmapUtils.configDefaultConnectTimeout(10000);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		mAdapter = new SDoctorsAdapter();
		loadMask = new LoadMask(this);
		SettingManager.getInstance().initialize(
				this);
		sousuo = (TextView) findViewById(R.id.txt_sousuo);
		edit_search_doctor2 = (EditText) findViewById(R.id.edit_search_doctor2);
		lin_wu= (LinearLayout) findViewById(R.id.lin_wu);
		list_sousuo = (ListView) findViewById(R.id.list_sousuo);
		list_sousuo.setAdapter(mAdapter);
		
		Drawable drawable = getResources().getDrawable(R.drawable.search);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the icon is sized
		// to 70 by 70 pixels first.
		drawable.setBounds(0, 0, 70, 70);
		edit_search_doctor2.setCompoundDrawables(drawable, null, null, null);

		sousuo.setOnClickListener(this);
		list_sousuo.setOnItemClickListener(this);
		// The empty view starts hidden and is shown only by MainHandler after a reply.
		lin_wu.setVisibility(View.GONE);
		edit_search_doctor2.addTextChangedListener(this);
		list_sousuo.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_sousuo:
			// The search text view closes the screen.
			finish();
             break;
		}
		
	}
	private void keyWsearchMD() {
		SearchMYDoctor searchMYDoctor = new SearchMYDoctor(
				new IHttpURLs() {
					@SuppressWarnings("rawtypes")
					@Override
					public void handleErrorInfo(String err) {
						Message msg = new Message();
						msg.what = -1;
						msg.getData().putString("err", err);
						mainHandler.sendMessage(msg);
					}

					@Override
					public void despatch(Object obj, Object result) {

					}

					@SuppressWarnings("rawtypes")
					@Override
					public void despatch(Object obj) {
						Message msg = new Message();
						msg.what = 1;
						msg.getData().putSerializable("searchdoctor", (Serializable) obj);
						mainHandler.sendMessage(msg);
						}
				}, SousuoMyYishengAct.this);
		// Runs on every edit, including when the field becomes empty, so each keystroke sends one
		// request.
		searchMYDoctor.sendLogin(
				UserManager.getInstance().getUserInfo().getHash(),
				"0", "7", edit_search_doctor2.getText().toString().trim());
	}
	private class MainHandler extends Handler {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:

				String errString = msg.getData().getString("err");
				// A one-off Handler on the main thread delays the mask stop and the empty view by
				// 2000 ms, while the list is cleared and redrawn at once.
				new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message delayed) {
						loadMask.stopLoad();
						lin_wu.setVisibility(View.VISIBLE);
						return false;
					}
				}).sendEmptyMessageDelayed(0, 2000);
				MYDoctorManager.getInstance().removeMYDoctor();
				mAdapter.notifyDataSetChanged();
				break;

			case 1:
				lin_wu.setVisibility(View.GONE);
				// Old results are cleared before new ones are added, so an empty reply leaves an
				// empty list and shows the empty view.
				MYDoctorManager.getInstance().removeMYDoctor();
				mAdapter.notifyDataSetChanged();
			    loadMask.stopLoad();
				@SuppressWarnings({ "unchecked", "unused" })
				List<MYDoctorEntity> addoctorEntity = (List<MYDoctorEntity>) msg
						.getData().getSerializable(
								"searchdoctor");
				// A null or empty result takes the else branch and shows the empty view; otherwise
				// each entry is appended to the shared list in reply order.
				if(addoctorEntity!=null&&addoctorEntity.size()>0){
					for (int i = 0; i < addoctorEntity.size(); i++) {
						MYDoctorManager.getInstance().setMYDoctor(addoctorEntity.get(i));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					lin_wu.setVisibility(View.VISIBLE);
				}
				


				break;

			}
		}

	}
	/**
	 * Reads every row from MYDoctorManager's list at draw time, so calling notifyDataSetChanged
	 * after each change to that list keeps the count and the rows in step.
	 */
	class SDoctorsAdapter extends BaseAdapter {
	    @Override
	    public int getCount() {
	    	return MYDoctorManager.getInstance().getMYDoctor().size();
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns the position itself, not the entity.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int position, View view, ViewGroup parent) {
	    	if (view == null)
	    		view = getLayoutInflater().inflate(R.layout.sick_list_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.img_ystxitemavatar);
			ImageView img_gender3 = (ImageView)view.findViewById(R.id.img_gender3);
			TextView ziliao=(TextView) view.findViewById(R.id.txt_ysziliao);
			TextView ziliao2=(TextView) view.findViewById(R.id.txt_ysziliao2);
			TextView view1 = (TextView) view.findViewById(R.id.txt_yszcitem);
			TextView true_name = (TextView) view.findViewById(R.id.txt_ysmzitem);
			bitmapUtils.display(image, MYDoctorManager.getInstance()
					.getMYDoctor().get(position).getAvatar_small());
			// The birthday field is shown followed by the 岁 suffix.
			ziliao2.setText(MYDoctorManager.getInstance()
					.getMYDoctor().get(position).getBirthday()+"岁");
			ziliao.setText(MYDoctorManager.getInstance()
					.getMYDoctor().get(position).getAddress());
			// Gender "2" sets the woman icon and any other the man icon, so recycled rows never
			// keep another row's.
			if ("2".equals(MYDoctorManager.getInstance()
					.getMYDoctor().get(position).getGender())) {
				img_gender3.setImageResource(R.drawable.woman);
			} else {
				img_gender3.setImageResource(R.drawable.man);
			}
			true_name.setText(MYDoctorManager.getInstance()
					.getMYDoctor().get(position).getTrue_name());
	        return view;
	    }
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		
			// Reads the row from the shared list by position, matching what the adapter drew from
			// that list. The extras carry gender as hospital3, birthday as major3 and address as
			// title3.
			id = MYDoctorManager.getInstance()
					.getMYDoctor().get(position).getUser_id();
			truename=MYDoctorManager.getInstance().getMYDoctor().get(position).getTrue_name();
			hospital=MYDoctorManager.getInstance().getMYDoctor().get(position).getGender();
			avatar=MYDoctorManager.getInstance().getMYDoctor().get(position).getAvatar_small();
			major=MYDoctorManager.getInstance().getMYDoctor().get(position).getBirthday();
			title=MYDoctorManager.getInstance().getMYDoctor().get(position).getAddress();
			Intent intent = new Intent();
			intent.putExtra("id3", id);
			intent.putExtra("truename3", truename);
			intent.putExtra("hospital3", hospital);
			intent.putExtra("avatar3", avatar);
			intent.putExtra("follow3", follow);
			intent.putExtra("major3", major);
			intent.putExtra("title3", title);
			intent.setClass(SousuoMyYishengAct.this,
					MYDoctorCenterAct.class);
			startActivity(intent);
			
	}
	@Override
	public void afterTextChanged(Editable s) {
		System.out.println("@@@@@@@@@@@@@@@");
		// Each edit triggers one search request through keyWsearchMD.
		keyWsearchMD();
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		System.out.println("111111111111111");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		System.out.println("2222222222222222");
	}

}
