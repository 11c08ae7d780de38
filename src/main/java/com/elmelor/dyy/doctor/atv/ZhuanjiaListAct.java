/*
 * Fetches the expert list for the logged-in user, shows it in a ListView and returns the tapped
 * row's position to the caller. listZhuanjia starts a ListZhuanjia request whose error and data
 * callbacks only post Messages to mainHandler, so list updates and error toasts run on the main
 * thread. MainHandler replaces the contents of ZhuanjiaManager's shared list. ZhuanjiaAdapter
 * reads that list directly for its count and its rows and keeps no copy. Avatars load
 * asynchronously through a BitmapUtils configured in initView.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.ZhuanjiaEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.ListZhuanjia;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.manager.ZhuanjiaManager;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.List;

public class ZhuanjiaListAct extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private ListView zhuanjia;
	private ZhuanjiaAdapter mAdapter;
	private ImageView img_tou;
	private ImageView img_tou2;
	private TextView txt_tou;

	/**
	 * Created in initView before the adapter is attached, so it exists whenever a row is drawn.
	 */
	private  BitmapUtils bitmapUtils = null;
	
	/**
	 * Built while the activity is constructed, so it is bound to the main thread's looper, and
	 * every request result is handled there.
	 */
	private MainHandler mainHandler = new MainHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zhuanjia_list);
		this.initView();
	}
	
	private void initView(){
		bitmapUtils = new BitmapUtils(this);
		// 加载中显示的图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		// 加载失败显示的图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_tou);
		// 连接超时
		bitmapUtils.configDefaultConnectTimeout(10000);
		// 设置图片压缩质量,2字节
		 bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		 // Decoded avatars are also kept on disk, so showing the list again need not fetch them
		 // anew.
		 bitmapUtils.configDiskCacheEnabled(true);
		
		
		// The adapter shows whatever ZhuanjiaManager already holds until mainHandler replaces it
		// with the fetched list.
		mAdapter = new ZhuanjiaAdapter();
        this.img_tou = (ImageView) this.findViewById(R.id.img_tou);
        this.img_tou2 = (ImageView) this.findViewById(R.id.img_tou2);
        this.txt_tou = (TextView) this.findViewById(R.id.txt_tou);
        this.img_tou2.setVisibility(View.INVISIBLE);
        this.txt_tou.setText("专家列表");
        img_tou.setOnClickListener(this);
        this.zhuanjia = (ListView) this.findViewById(R.id.list_zhuanjia);	
        this.zhuanjia.setAdapter(mAdapter);	
        this.zhuanjia.setOnItemClickListener(this);
        // The request starts only after the adapter and listeners are in place, so any result can
        // be drawn at once.
        this.listZhuanjia();
	}
	
	/**
	 * Needs a logged-in user in UserManager, since that user's hash is sent with the request.
	 */
	private void listZhuanjia() {
		ListZhuanjia listZhuanjia = new ListZhuanjia(new IHttpURLs() {
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				// what = -1 carries the error text; what = 1 carries the list under the key
				// addoctor, which MainHandler reads back.
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}
			
			// This two-argument variant is ignored; only the one-argument despatch delivers the
			// list.
			@Override
			public void despatch(Object data, Object extra) {
			}
			
			
			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 1;
				// The data is cast to Serializable so it fits in the Bundle; MainHandler casts it
				// back to a list of ZhuanjiaEntity.
				msg.getData().putSerializable("addoctor", (Serializable)data);
				mainHandler.sendMessage(msg);
			}
		},this);
		listZhuanjia.sendLogin(UserManager.getInstance().getUserInfo().getHash());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		Intent intent;
		Bundle bundle = new Bundle();
		intent = new Intent();
		bundle.putInt("id", position);
		intent.putExtras(bundle);
		// Returns the tapped position, which indexes ZhuanjiaManager's list, under the key id with
		// result code -2; the caller only receives it if it started this activity for a result.
		setResult(-2,intent);
		finish();
	}
	
	
	
	private class MainHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(ZhuanjiaListAct.this, errString);
				break;
			case 1:
				// The shared list is cleared first, so a refresh replaces the old entries instead
				// of appending to them.
				ZhuanjiaManager.getInstance().removeADDoctor();
				mAdapter.notifyDataSetChanged();
				List<ZhuanjiaEntity> zhuanjiaEntities = (List<ZhuanjiaEntity> )msg.getData().getSerializable("addoctor");
				// The cleared list is redrawn at once, so an empty result shows no stale rows.
				if (zhuanjiaEntities != null && zhuanjiaEntities.size() > 0) {
					for (int i = 0; i < zhuanjiaEntities.size(); i++) {
						// Entries are added one at a time through setADDoctor, in the order they
						// were received.
						ZhuanjiaManager.getInstance().setADDoctor(zhuanjiaEntities.get(i));
					}
	                mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	
	class ZhuanjiaAdapter extends BaseAdapter{
		
		/**
		 * Count and rows read ZhuanjiaManager's list on every call, so changes there appear after
		 * notifyDataSetChanged.
		 */
		public int getCount() {
			return ZhuanjiaManager.getInstance().getADDoctor().size();
		}

		
		public Object getItem(int position) {
			// Returns the position, not the entity; code that needs the entity must index
			// ZhuanjiaManager's list.
			return position;
		}

		
		public long getItemId(int position) {
			return position;
		}

		
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// A row is inflated only when no recycled view is offered; every field of a
				// recycled row is overwritten below, so no old content remains.
				view = getLayoutInflater().inflate(R.layout.zhuanjia_list_item, null);
			}
			final ImageView image = (ImageView) view.findViewById(R.id.img_2);
			TextView   ziliao = (TextView) view.findViewById(R.id.txt_ysziliao11);
			TextView   ziliao2 = (TextView) view.findViewById(R.id.txt_ysziliao22);
			TextView      true_name = (TextView) view.findViewById(R.id.txt_name2);
			
			// Loads the small avatar URL asynchronously and shows the loading and failure images
			// set in initView.
			bitmapUtils.display(image, ZhuanjiaManager.getInstance().getADDoctor().get(position).getAvatar_small());
			// Hospital and major share one line, separated by two spaces.
			ziliao2.setText(ZhuanjiaManager.getInstance().getADDoctor().get(position).getHospital()+"  "+ZhuanjiaManager.getInstance().getADDoctor().get(position).getMajor());
			ziliao.setText(ZhuanjiaManager.getInstance().getADDoctor().get(position).getTitle());
			true_name.setText(ZhuanjiaManager.getInstance().getADDoctor().get(position).getTrue_name());
			
			return view;
		}
		
		
	}


	@Override
	public void onClick(View v) {
		// Only the header back arrow is registered with this listener; it closes the list without
		// setting a result.
		switch (v.getId()) {
		// 返回
        case R.id.img_tou:
        	finish();
        	break;
		default:
			break;
		}
	}

}
