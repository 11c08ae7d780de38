/*
 * Shows the consultation orders screen as a TabActivity with four tabs. Each tab runs its own
 * activity for one order state: awaiting review, awaiting payment, awaiting treatment and
 * finished. initViews sets up the header, builds the tabs from views of one inflated layout, then
 * picks the opening tab from the launching intent.
 */
package com.elmelor.dyy.doctor.atv.orderzj;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;

/**
 * 会诊订单
 */
public class OrderZjMainTab extends TabActivity implements View.OnClickListener{
	private ImageView img_tou;//头部左边图片
	private ImageView img_tou2;//头部右边图片
	private TextView txt_tou;//头部标题

	/**
	 * Static, so these persist across instances; mtabIndex is the tab reopened when the launch
	 * value is "1".
	 */
	private static TabHost tabHost;
	public static int mtabIndex = 0;
	
	/**
	 * Indexes follow the order of the addTab calls in initViews, so TAB_TWO is the payment tab and
	 * TAB_FOUR the finished tab.
	 */
	public static final int TAB_ONE = 0;
	public static final int TAB_TWO = 1;
	public static final int TAB_THREE = 2;
	public static final int TAB_FOUR = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_order_main_tab_atv);
		initViews();
	}
	
	private void initViews()
	{
		//=======================头部===========================
		img_tou = (ImageView) findViewById(R.id.img_tou);//头部左边图片
		img_tou.setOnClickListener(this);
		
		txt_tou = (TextView) findViewById(R.id.txt_tou);//头部标题
		txt_tou.setText("预约订单");
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);//头部右边图片
		img_tou2.setVisibility(View.INVISIBLE);
		//=======================头部===========================
		tabHost = getTabHost();
		View tabs = LayoutInflater.from(this).inflate(R.layout.dyy_order_main_tab_widget,
					null, false);
		// Each indicator is detached from its parent in the inflated layout, because a view that
		// already has a parent cannot be added to the tab widget.
		View tab1 = tabs.findViewById(R.id.lay_tab1);
		((ViewGroup) tab1.getParent()).removeView(tab1);
		
		View tab5 = tabs.findViewById(R.id.lay_tab5);
		((ViewGroup) tab5.getParent()).removeView(tab5);
		
		View tab3 = tabs.findViewById(R.id.lay_tab3);
		((ViewGroup) tab3.getParent()).removeView(tab3);
		
		View tab4 = tabs.findViewById(R.id.btn_tab4);
		((ViewGroup) tab4.getParent()).removeView(tab4);
		Intent intent = null;
		TabHost.TabSpec spec = null;
		intent = new Intent().setClass(this, OrderWaitShZjActivity.class);
		spec = tabHost.newTabSpec("待审核").setIndicator(tab1).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, OrderWaitZJPayActivity.class);
		spec = tabHost.newTabSpec("待缴费").setIndicator(tab5).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, OrderWaitZlZjActivity.class);
		spec = tabHost.newTabSpec("待诊疗").setIndicator(tab3).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, OrderFinishZjActivity.class);
		spec = tabHost.newTabSpec("已完成").setIndicator(tab4).setContent(intent);
		tabHost.addTab(spec);


		
		// The intent must carry a "value" string extra: "3" opens the payment tab, "1" reopens
		// mtabIndex, "4" the finished tab, and any other value keeps the first tab added.
		String skip = this.getIntent().getExtras().getString("value");
		if (skip.equals("3")) {
			tabHost.setCurrentTab(TAB_TWO);
		}else if (skip.equals("1")) {
			tabHost.setCurrentTab(mtabIndex);
		}else if (skip.equals("4")) {
			tabHost.setCurrentTab(TAB_FOUR);
		}
	}

	@Override
	public void onClick(View v) {
				switch (v.getId()) {		
				case R.id.img_tou://左边按钮  -- 返回
					this.finish();
					break;		
				default:
					break;
				}
	}
}
