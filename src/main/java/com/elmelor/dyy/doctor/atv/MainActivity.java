package com.elmelor.dyy.doctor.atv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.database.SettingManager;
import com.elmelor.dyy.doctor.database.WinDBManager;
import com.elmelor.dyy.doctor.fragment.FragmentHome;
import com.elmelor.dyy.doctor.fragment.FragmentMsg;
import com.elmelor.dyy.doctor.fragment.FragmentMy;
import com.elmelor.dyy.doctor.fragment.FragmentNews;

/**
 * 主界面：找医生、资讯、消息、我的四个标签
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** The running main screen; MySettingsAct finishes it on logout. */
	public static MainActivity main;

	private Button btn_zhaoyisheng;// 找医生
	private Button btn_zixun;// 资讯
	private Button btn_xiaoxi;// 消息
	private Button btn_wode;// 我的
	private Button[] tabs;
	/**
	 * -1 until the first showTab, so that call has no shown fragment to hide.
	 */
	private int current = -1;
	/** The tabs' fragments, in the order of the buttons. */
	final Fragment[] fragments = new Fragment[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		main = this;
		// A notification can open this screen in a fresh process, where login never ran: the
		// settings hold the hash that the tabs send.
		SettingManager.getInstance().initialize(this);
		// 本地消息表
		WinDBManager.getInstance().initialize(this);

		btn_zhaoyisheng = (Button) findViewById(R.id.btn_zhaoyisheng);
		btn_zixun = (Button) findViewById(R.id.btn_zixun);
		btn_xiaoxi = (Button) findViewById(R.id.btn_xiaoxi);
		btn_wode = (Button) findViewById(R.id.btn_wode);
		// This order must match the indexes that onClick passes and that showTab maps to
		// fragments.
		tabs = new Button[] { btn_zhaoyisheng, btn_zixun, btn_xiaoxi, btn_wode };
		for (Button tab : tabs) {
			tab.setOnClickListener(this);
		}
		// "JPush" is "1" after login and "20" when a notification was tapped; a notification
		// opens the messages tab.
		String jpush = getIntent().getStringExtra("JPush");
		showTab("20".equals(jpush) ? 2 : 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zhaoyisheng:
			showTab(0);
			break;
		case R.id.btn_zixun:
			showTab(1);
			break;
		case R.id.btn_xiaoxi:
			showTab(2);
			break;
		case R.id.btn_wode:
			showTab(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the tab's fragment, made and added on its first showing, and hides the shown one;
	 * tapping the tab that is shown does nothing. The fragments live as long as this screen, so
	 * an answer that comes after a tab is left still finds its screen, and FragmentNews polls
	 * the messages until this screen is destroyed.
	 */
	private void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Skipped on the first call, when no tab has been shown yet.
		if (current >= 0) {
			transaction.hide(fragments[current]);
		}
		if (fragments[index] == null) {
			switch (index) {
			case 0:
				fragments[index] = new FragmentHome();
				break;
			case 1:
				fragments[index] = new FragmentMsg();
				break;
			case 2:
				fragments[index] = new FragmentNews();
				break;
			default:
				fragments[index] = new FragmentMy();
				break;
			}
			// Each fragment is added once; later showings only show it, so the same fragment is
			// never added twice.
			transaction.add(R.id.content, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commit();
		// Only the shown tab's button is selected, and the other three are cleared.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
		current = index;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause, so JPush sees when this screen is in front.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
