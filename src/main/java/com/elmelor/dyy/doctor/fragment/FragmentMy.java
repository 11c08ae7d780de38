/*
 * Builds the doctor's personal-center screen. onCreateView inflates the layout, sets up the avatar
 * image loader and makes this fragment the click listener for every menu row, hiding two rows when
 * the user type is "2". Each onResume asks Myinfo for the profile using the current user's hash,
 * and the callback wraps either the result or the error in a Message for MainHandler. MainHandler
 * stores the profile in MYInfoManager and fills the avatar, name, age, gender and verification
 * views, or shows the error as a toast. onClick opens one activity per row and picks the order
 * screen by user type.
 */
package com.elmelor.dyy.doctor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.atv.MyCenterDoctorAct;
import com.elmelor.dyy.doctor.atv.MyCenterRizhiAct;
import com.elmelor.dyy.doctor.atv.MyInfoAct;
import com.elmelor.dyy.doctor.atv.MySettingsAct;
import com.elmelor.dyy.doctor.atv.MyWalletAct;
import com.elmelor.dyy.doctor.atv.MyWenZhang;
import com.elmelor.dyy.doctor.atv.WebViewInfoActivity;
import com.elmelor.dyy.doctor.atv.order.OrderMainTab;
import com.elmelor.dyy.doctor.atv.orderzj.OrderZjMainTab;
import com.elmelor.dyy.doctor.bean.MyInfoEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.Myinfo;
import com.elmelor.dyy.doctor.manager.MYInfoManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;

public class FragmentMy extends Fragment implements View.OnClickListener{

	
	/**
	 * Image loader for the avatar, built in onCreateView and used by MainHandler, so a profile
	 * message must not be handled before the view exists.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Created with the fragment, so it is bound to the Looper of the thread that constructed it.
	 * Network callbacks post here, and the views are updated on that thread.
	 */
	private MainHandler mainHandler = new MainHandler();
	private LoadMask loadMask;
	/**
	 * Set in onAttach, which runs before onCreateView, so the LoadMask and BitmapUtils created
	 * there receive a non-null context.
	 */
	private Context mContext;
	private LinearLayout lin_my_center;
	private ImageView img_my_info;
	private TextView txt_name;
	private TextView txt_renzhen;
	private TextView txt_age;
	/**
	 * Written by MainHandler from the profile's gender code.
	 */
	private String gender;
	private ImageView img_gender;
	private ImageView img_renzhen;
	private LinearLayout lin_wodeyuyue;
	private LinearLayout lin_wodeyisheng;
	private LinearLayout lin_wodeqianbao;
	private LinearLayout lin_wodebingli;
	private LinearLayout lin_woderizhi;
	private LinearLayout lin_shezhi;
	private LinearLayout lin_zhinengdaozhen;
	private LinearLayout lin_view;
	private LinearLayout lin_wenzhang;
	private LinearLayout mLinWallet;
	private LinearLayout mLinRizhi;

	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.my_center, null);
        loadMask = new LoadMask(mContext);
		//加载图片基础类
		bitmapUtils = new BitmapUtils(mContext, SystemUtil.SDPATH,0.5f,100);
		// The same doctor_tou placeholder is shown while loading and on failure, with a 10000 ms
		// connect timeout and disk caching on.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_tou);
		bitmapUtils.configDefaultConnectTimeout(10000);
		bitmapUtils.configDefaultLoadingImage(R.drawable.doctor_tou);
		bitmapUtils.configDiskCacheEnabled(true);
        
        
        lin_wodeyuyue=(LinearLayout)view.findViewById(R.id.lin_wodeyuyue);
        lin_view=(LinearLayout)view.findViewById(R.id.lin_view);
    	lin_wenzhang=(LinearLayout)view.findViewById(R.id.lin_wenzhang);
    	lin_wenzhang.setOnClickListener(this);
        img_my_info=(ImageView)view.findViewById(R.id.img_my_info);
        img_gender=(ImageView)view.findViewById(R.id.img_gender);
        img_renzhen=(ImageView)view.findViewById(R.id.img_renzhen);
        txt_age=(TextView)view.findViewById(R.id.txt_age);
        txt_renzhen=(TextView)view.findViewById(R.id.txt_renzhen);
        txt_name=(TextView)view.findViewById(R.id.txt_name);
        lin_my_center=(LinearLayout)view.findViewById(R.id.lin_my_center);
        lin_wodeyisheng=(LinearLayout)view.findViewById(R.id.lin_wodeyisheng);
		lin_wodeqianbao=(LinearLayout)view.findViewById(R.id.lin_wodeqianbao);
		lin_wodebingli=(LinearLayout)view.findViewById(R.id.lin_wodebingli);
		lin_woderizhi=(LinearLayout)view.findViewById(R.id.lin_woderizhi);
		lin_shezhi=(LinearLayout)view.findViewById(R.id.lin_shezhi);
		lin_wodeyuyue.setOnClickListener(this);
		lin_zhinengdaozhen=(LinearLayout)view.findViewById(R.id.lin_zhinengdaozhen);
		lin_zhinengdaozhen.setOnClickListener(this);
        lin_my_center.setOnClickListener(this);
        lin_wodeyisheng.setOnClickListener(this);
        lin_wodeqianbao.setOnClickListener(this);
        lin_wodebingli.setOnClickListener(this);
        lin_woderizhi.setOnClickListener(this);
        lin_shezhi.setOnClickListener(this);
		
		// Reading the type may throw when user info or type is missing. The exception is only
		// printed, and every row stays visible.
		try {
			if(UserManager.getInstance().getUserInfo().getType().equals("2")){
				lin_wodeyisheng.setVisibility(View.GONE);
				lin_view.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // These are the same view ids as lin_wodeqianbao and lin_woderizhi, so the second
        // setOnClickListener just re-registers this fragment on the same views.
        mLinWallet = (LinearLayout) view.findViewById(R.id.lin_wodeqianbao);
        mLinWallet.setOnClickListener(this);
        mLinRizhi = (LinearLayout) view.findViewById(R.id.lin_woderizhi);
        mLinRizhi.setOnClickListener(this);
        
        return view;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Refetches the profile on every resume, including when returning from any activity opened
		// by onClick.
		myinfo();
	}
	
	/**
	 * Fires the profile request. The result arrives through the IHttpURLs callbacks below, which
	 * only build Messages and leave all UI work to mainHandler.
	 */
	private void myinfo(){
		Myinfo myinfo = new Myinfo(new IHttpURLs() {
			
			@Override
			public void handleErrorInfo(String errorInfo) {
				// Code -2 carries the error text under the key "err".
				Message message = new Message();
				message.what = -2;
				message.getData().putString("err", errorInfo);
				mainHandler.sendMessage(message);
			}
			
			// Two-argument results produce no message, so the screen only updates from the
			// one-argument form.
			@Override
			public void despatch(Object object1, Object object2) {
				
			}
			
			@Override
			public void despatch(Object object) {
				Message message = new Message();
				message.what=2;
				// Code 2 carries the result under "myinfo". The cast requires the result to be
				// Serializable, otherwise a ClassCastException is thrown inside the callback.
				message.getData().putSerializable("myinfo", (Serializable)object);
				mainHandler.sendMessage(message);
			}
		} , getActivity());
		// Sends the current user's hash as the only credential for the request.
		myinfo.sendLogin(UserManager.getInstance().getUserInfo().getHash());
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_my_center:
			Intent intentMyInfo=new Intent(mContext,MyInfoAct.class);
			startActivity(intentMyInfo);
			break;
		case R.id.lin_wodeyuyue:
			// Only "1" and "2" open a screen; any other value, null included, makes the click do
			// nothing. "1".equals(type) avoids a NullPointerException on a null type.
			String type = UserManager.getInstance().getUserInfo().getType();
			if("1".equals(type)){
				Intent intentOrder=new Intent(mContext,OrderMainTab.class);
				intentOrder.putExtra("value", "1");
				startActivity(intentOrder);
			}else if("2".equals(type)){
				Intent intentOrderZj=new Intent(mContext,OrderZjMainTab.class);
				intentOrderZj.putExtra("value", "1");
				startActivity(intentOrderZj);
			}
			break;
		case R.id.lin_wodeyisheng:
			Intent intentMyCenterDoctor=new Intent(mContext,MyCenterDoctorAct.class);
			startActivity(intentMyCenterDoctor);
			break;
		case R.id.lin_zhinengdaozhen:
			Intent intentweb=new Intent();
			// Passes a fixed address under "web" and the page title under "name" for
			// WebViewInfoActivity to read.
			intentweb.putExtra("web", "http://triage.example/j_spring_security_check?u=sample");
			intentweb.putExtra("name", "智能导诊");
			intentweb.setClass(mContext, WebViewInfoActivity.class);
			startActivity(intentweb);
			break;
		case R.id.lin_wodeqianbao:
			Intent intentWallet=new Intent(mContext,MyWalletAct.class);
			startActivity(intentWallet);
			break;
		case R.id.lin_wenzhang:
			Intent intentWenZhang=new Intent(mContext,MyWenZhang.class);
			startActivity(intentWenZhang);
			break;
		case R.id.lin_woderizhi:
			Intent intentRizhi=new Intent(mContext,MyCenterRizhiAct.class);
			startActivity(intentRizhi);
			break;
		case R.id.lin_shezhi:
			Intent intentSettings=new Intent(mContext,MySettingsAct.class);
			startActivity(intentSettings);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dispatches on msg.what: -2 shows an error toast, 2 stores and displays the profile, and any
	 * other code is ignored.
	 */
	private class MainHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -2:
				String errString = msg.getData().getString("err");
				// The activity is null once the fragment is detached, for example when the reply
				// arrives after leaving the screen, and the toast is then skipped.
				if(getActivity()!=null){
					MessageBox.paintToast(getActivity(), errString);
				}
				break;
			case 2:
				// The old entry is removed before the new one is set, so every read below uses
				// get(0) and sees the fresh profile.
				MYInfoManager.getInstance().removeMYDoctor();
				MyInfoEntity myInfoEntity = (MyInfoEntity) msg.getData().getSerializable("myinfo");
				MYInfoManager.getInstance().setMYDoctor(myInfoEntity);
				bitmapUtils.display(img_my_info, MYInfoManager.getInstance().getMYDoctor().get(0).getAvatar_small());
				// Gender "1" shows the man drawable and "2" the woman drawable. Any other code
				// leaves the previous image and gender value.
				if(MYInfoManager.getInstance().getMYDoctor().get(0).getGender().equals("1")){
					gender = "男";
					img_gender.setImageResource(R.drawable.man);
				}else if(MYInfoManager.getInstance().getMYDoctor().get(0).getGender().equals("2")){
					gender = "女";
					img_gender.setImageResource(R.drawable.woman);
				}
				txt_name.setText(MYInfoManager.getInstance().getMYDoctor().get(0).getTrue_name());
				// Age is shown with the 岁 suffix, for example 35 becomes "35岁".
				txt_age.setText(MYInfoManager.getInstance().getMYDoctor().get(0).getAge()+"岁");
				// Status "1" sets the verified image, the 已认证 label and an orange color. Any other
				// status only swaps the image, so the text keeps whatever it already held.
				if(MYInfoManager.getInstance().getMYDoctor().get(0).getStatus().equals("1")){
					img_renzhen.setImageResource(R.drawable.yiren);
					txt_renzhen.setText("已认证");
					txt_renzhen.setTextColor(Color.parseColor("#F8A409"));
				}else{
					img_renzhen.setImageResource(R.drawable.weiiren);
				}
				break;
			}
		}
	}

}
