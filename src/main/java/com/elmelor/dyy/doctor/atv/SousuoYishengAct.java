/*
 * Searches for doctors as the user types and lists the results. Each change to the search box
 * calls keyWsearchD, which sends a SearchADDoctor request. Its callback posts a Message to
 * MainHandler, which runs on the UI thread, replaces the contents of the doctor list held by
 * MYDoctorManager's singleton and refreshes the adapter. SDoctorsAdapter and onItemClick both
 * index into that same shared list, so every change to it is followed by notifyDataSetChanged.
 * Tapping a row opens MYDoctorCenterAct for that doctor, and the txt_sousuo view closes the
 * screen.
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
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.SearchADDoctor;
import com.elmelor.dyy.doctor.manager.MYDoctorManager;
import com.elmelor.dyy.doctor.manager.SearchDoctorManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;

import java.io.Serializable;
import java.util.List;

public class SousuoYishengAct extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		TextWatcher {
	private TextView sousuo;
	private EditText edit_search_doctor2;
	private ListView list_sousuo;
	/**
	 * Created on the main thread with the activity, so it is bound to the main looper and its
	 * handleMessage may touch views even when the request callbacks run elsewhere.
	 */
	private MainHandler mainHandler = new MainHandler();
	private SDoctorsAdapter mAdapter;
	private BitmapUtils bitmapUtils = null;
	private LoadMask loadMask = null;
	private LinearLayout lin_wu;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sousuo_yisheng);

		// The loading and failed images are both the default doctor head, so a row shows that
		// picture while its avatar downloads or after the download fails. RGB_565 takes 2 bytes
		// per pixel instead of the 4 used by ARGB_8888, and the connect timeout is 10000 ms.
		bitmapUtils = new BitmapUtils(this, SystemUtil.SDPATH, 0.5f, 100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.doctor_tou);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_tou);
		bitmapUtils.configDefaultConnectTimeout(10000);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		mAdapter = new SDoctorsAdapter();

		loadMask = new LoadMask(this);

		EditText searchEdit = (EditText) findViewById(R.id.edit_search_doctor2);

		Drawable searchIcon = getResources().getDrawable(R.drawable.search);
		// setCompoundDrawables only draws a drawable whose bounds are set, so the icon is sized to
		// 70 by 70 pixels before it is placed at the left of the box.
		searchIcon.setBounds(0, 0, 70, 70);
		searchEdit.setCompoundDrawables(searchIcon, null, null, null);

		sousuo = (TextView) findViewById(R.id.txt_sousuo);
		edit_search_doctor2 = (EditText) findViewById(R.id.edit_search_doctor2);
		lin_wu = (LinearLayout) findViewById(R.id.lin_wu);
		list_sousuo = (ListView) findViewById(R.id.list_sousuo);
		list_sousuo.setAdapter(mAdapter);
		sousuo.setOnClickListener(this);
		list_sousuo.setOnItemClickListener(this);
		// No search runs at start-up; the first request goes out only when the text first changes.
		edit_search_doctor2.addTextChangedListener(this);

	}

	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				lin_wu.setVisibility(View.GONE);
				// Old results are removed before the new ones are added, so each response replaces
				// the list rather than adding to it. Notifying at once keeps the ListView in step
				// with the now empty list.
				MYDoctorManager.getInstance().removeMYDoctor();
				mAdapter.notifyDataSetChanged();
				loadMask.stopLoad();
				// The list is cleared before this null check, so an empty or null result leaves
				// the list empty and shows the empty-result view.
				List<MYDoctorEntity> addoctorEntity = (List<MYDoctorEntity>) msg
						.getData().getSerializable("searchdoctor");
				if (addoctorEntity != null && addoctorEntity.size() > 0) {

					// Copies each returned doctor into the shared list in the order received, then
					// a single notify redraws all rows.
					for (int i = 0; i < addoctorEntity.size(); i++) {
						MYDoctorManager.getInstance().setMYDoctor(
								addoctorEntity.get(i));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					lin_wu.setVisibility(View.VISIBLE);
				}
				break;
			case -1:

				msg.getData().getString("err");
				// show the empty-result view after a short delay
				new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						loadMask.stopLoad();
						lin_wu.setVisibility(View.VISIBLE);
						return false;
					}
				}).sendEmptyMessageDelayed(0, 2000);
				// The list is emptied at once, while the mask and the empty view wait for the 2000
				// ms delay set above.
				MYDoctorManager.getInstance().removeMYDoctor();
				mAdapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// txt_sousuo is the only view registered with this listener; clicking it closes the
		// activity.
		case R.id.txt_sousuo:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Called after every edit, so each keystroke sends its own request. Errors become what -1 with
	 * the text under "err", and results become what 1 with the object under "searchdoctor". The
	 * two-argument despatch does nothing.
	 */
	private void keyWsearchD() {

		IHttpURLs httpInterface = new IHttpURLs() {

			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);

			}

			public void despatch(Object obj, Object result) {

			}

			public void despatch(Object obj) {
				Message msg = new Message();
				msg.what = 1;
				// obj must be Serializable or this cast throws; MainHandler later casts the same
				// value to List<MYDoctorEntity>.
				msg.getData().putSerializable("searchdoctor",
						(Serializable) obj);
				mainHandler.sendMessage(msg);
			}
		};
		SearchADDoctor searchaddoctor = new SearchADDoctor(httpInterface, this);
		// Sends the current user's hash, the fixed values "0" and "7", and the trimmed search
		// text, so text made only of spaces is sent as an empty string.
		searchaddoctor.sendLogin(UserManager.getInstance().getUserInfo()
				.getHash(), "0", "7", edit_search_doctor2.getText().toString()
				.trim());

	}

	class SDoctorsAdapter extends BaseAdapter {

		/**
		 * The count is read from the shared list on each call, so it follows whatever MainHandler
		 * last put there.
		 */
		public int getCount() {
			return MYDoctorManager.getInstance().getMYDoctor().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in. Every field below is set
			// again for each position, so a reused row keeps no data from an earlier doctor.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.sick_list_item, null);
			}

			ImageView image = (ImageView) convertView
					.findViewById(R.id.img_ystxitemavatar);
			ImageView img_gender3 = (ImageView)convertView.findViewById(R.id.img_gender3);
			
			TextView ziliao = (TextView) convertView
					.findViewById(R.id.txt_ysziliao);
			TextView ziliao2 = (TextView) convertView
					.findViewById(R.id.txt_ysziliao2);
			TextView view1 = (TextView) convertView
					.findViewById(R.id.txt_yszcitem);
			TextView true_name = (TextView) convertView
					.findViewById(R.id.txt_ysmzitem);
			
			// Loads the avatar asynchronously through the configured cache, showing the default
			// head until it arrives.
			bitmapUtils
					.display(image, MYDoctorManager.getInstance().getMYDoctor()
							.get(position).getAvatar_small());
			
			
			
			// Appends the age suffix 岁 to the age value.
			ziliao2.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(position).getAge() + "岁");
			
			ziliao.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(position).getAddress());
			
			// Gender "2" shows the woman icon, any other the man icon, so a recycled row never keeps
			// an earlier doctor's.
			if("2".equals(MYDoctorManager.getInstance().getMYDoctor().get(position).getGender())){
				img_gender3.setImageResource(R.drawable.woman);
			}else{
				img_gender3.setImageResource(R.drawable.man);
			}
			true_name.setText(MYDoctorManager.getInstance().getMYDoctor()
					.get(position).getTrue_name());
			return convertView;
		}

	}

	/**
	 * position indexes the same shared list the adapter shows. The doctor's address is passed
	 * under the key "title3".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MYDoctorEntity entity = MYDoctorManager.getInstance().getMYDoctor()
				.get(position);
		String userId = entity.getUser_id();
		String truename = entity.getTrue_name();
		String avatar = entity.getAvatar_small();
		String title = entity.getAddress();
		Intent intent = new Intent();
		intent.putExtra("id3", userId);
		intent.putExtra("truename3", truename);
		intent.putExtra("avatar3", avatar);
		intent.putExtra("title3", title);
		intent.setClass(this, MYDoctorCenterAct.class);
		this.startActivity(intent);
	}

	/**
	 * Only this callback starts a search; the other two TextWatcher methods just print to the
	 * console.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		System.out.println("@@@@@@@@@@@@@@@");
		keyWsearchD();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		System.out.println("111111111111111");

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		System.out.println("2222222222222222");
	}

}
