/*
 * Shows appointment orders as a title bar over five tabs, each running its own list activity
 * inside this TabActivity. initViews builds everything once from onCreate. It inflates one layout
 * holding all five indicator views, detaches each one, and adds the tabs in a fixed order. The
 * "value" string extra on the starting intent then picks the tab that opens first.
 */
package com.elmelor.dyy.doctor.atv.order;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;

public class OrderMainTab extends TabActivity implements OnClickListener {
	private ImageView img_tou,img_tou2;
	private TextView txt_tou;
	private static TabHost tabHost;
	public final static int TAB_ONE = 0;
	public final static int TAB_TWO = 1;
	public final static int TAB_THREE = 2;
	public final static int TAB_FOUR = 3;
	public final static int TAB_FIVE = 4;
	/**
	 * Static, so a value set here outlives this instance; it starts at TAB_ONE and is read when
	 * the extra is "1".
	 */
	public static int mtabIndex = TAB_ONE;

	public static TabActivity maintab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_order_main_tab_atv);
		initViews();
		
	}


	private void initViews() {
		maintab = this;
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setOnClickListener(this);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou.setText("预约订单");
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);
		tabHost = this.getTabHost();
		View tabs = LayoutInflater.from(this).inflate(
				R.layout.dyy_order_main_tab_widget, null, false);
		// Each indicator is removed from the inflated container first, because Android will not
		// add a view that already has a parent to another parent, and addTab does that with the
		// indicator.
		View tab1 = tabs.findViewById(R.id.lay_tab1);
		((ViewGroup) tab1.getParent()).removeView(tab1);
		View tab2 = tabs.findViewById(R.id.lay_tab2);
		((ViewGroup) tab2.getParent()).removeView(tab2);
		View tab5 = tabs.findViewById(R.id.lay_tab5);
		((ViewGroup) tab5.getParent()).removeView(tab5);
		View tab3 = tabs.findViewById(R.id.lay_tab3);
		((ViewGroup) tab3.getParent()).removeView(tab3);
		View tab4 = tabs.findViewById(R.id.btn_tab4);
		((ViewGroup) tab4.getParent()).removeView(tab4);
		TabSpec tabSpec = null;
		Intent intent = null;

		// Adding order fixes the tab indices: 待审核 0, 已提交 1, 待缴费 (built from lay_tab5) 2, 待诊疗 3,
		// 已完成 4.
		intent = new Intent().setClass(this, OrderWaitShActivity.class);
		tabSpec = tabHost.newTabSpec("待审核").setIndicator(tab1).setContent(intent);
		tabHost.addTab(tabSpec);

		intent = new Intent().setClass(this, OrderWaitTjActivity.class);
		tabSpec = tabHost.newTabSpec("已提交").setIndicator(tab2).setContent(intent);
		tabHost.addTab(tabSpec);
		
		intent = new Intent().setClass(this, OrderWaitPayActivity.class);
		tabSpec = tabHost.newTabSpec("待缴费").setIndicator(tab5).setContent(intent);
		tabHost.addTab(tabSpec);
		
		intent = new Intent().setClass(this, OrderWaitZlActivity.class);
		tabSpec = tabHost.newTabSpec("待诊疗").setIndicator(tab3).setContent(intent);
		tabHost.addTab(tabSpec);

		intent = new Intent().setClass(this, OrderFinishActivity.class);
		tabSpec = tabHost.newTabSpec("已完成").setIndicator(tab4).setContent(intent);
		tabHost.addTab(tabSpec);
		
		// The starting intent must carry extras with a "value" string, or this line or the equals
		// calls throw. "2" opens index 1, "1" opens mtabIndex, "4" index 3 and "5" index 4; any
		// other value leaves the current tab as it is.
		String search = this.getIntent().getExtras().getString("value");
		//根据传入的值设置默认选中的tab
		if(search.equals("2")){
			tabHost.setCurrentTab(TAB_TWO);
		}else if(search.equals("1")){
			tabHost.setCurrentTab(mtabIndex);
		}else if(search.equals("4")){
			tabHost.setCurrentTab(TAB_FOUR);
		}else if(search.equals("5")){
			tabHost.setCurrentTab(TAB_FIVE);
		}
		 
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

}
