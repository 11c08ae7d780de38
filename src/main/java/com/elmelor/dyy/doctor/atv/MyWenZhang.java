/*
 * Shows the user's articles in a pull-to-refresh list whose rows live in the shared MyWZManager
 * list, and lets the user delete one or open the add and detail screens. loadMyWZ sends a ListWZ
 * request from offset start, and its callbacks post numbered messages to mainHandler, where all
 * list and view changes happen. A full reload sets isReset and puts start back to 0, so old rows
 * are dropped only when the new reply arrives. Reaching the last row appends from the current
 * start. delete sends a DeleteWZ request, and a success triggers such a full reload.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.WenzhangEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.DeleteWZ;
import com.elmelor.dyy.doctor.http.daoimpl.ListWZ;
import com.elmelor.dyy.doctor.manager.MYInfoManager;
import com.elmelor.dyy.doctor.manager.MyWZManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.DateUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.List;

public class MyWenZhang extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener {

	public String deleteId;
	/**
	 * Sets up the header, the loading panel and the list but asks for no data; the first request
	 * comes from onResume, which Android runs right after onCreate.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_wenzhang);
		loadMask = new LoadMask(this);
		bitmapUtils = new BitmapUtils(this);
		mAdapter = new DoctorsAdapter();
		txt_tou = (TextView)findViewById(R.id.txt_tou);
		txt_tou2 = (TextView)findViewById(R.id.txt_tou2);
		img_tou = (ImageView)findViewById(R.id.img_tou);
		img_tou2 =(ImageView)findViewById(R.id.img_tou2);
		txt_tou.setText("我的文章");
		img_tou.setOnClickListener(this);
		// The second header slot shows the text 增加 instead of its image and opens AddWZAct when
		// tapped.
		img_tou2.setVisibility(View.GONE);
		txt_tou2.setText("增加");
		txt_loading = (TextView)findViewById(R.id.txt_loading);
		lay_loading = (LinearLayout)findViewById(R.id.lay_loading);
		pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
		// The loading panel stays up until the first reply is handled: a success hides it, and a
		// failed first page turns it into a no-data notice.
		lay_loading.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.VISIBLE);
		txt_loading.setText("正在加载...");
		txt_tou2.setVisibility(View.VISIBLE);
		txt_tou2.setOnClickListener(this);
		list_my_wz=(PullToRefreshListView)findViewById(R.id.list_my_wz);
		list_my_wz.setAdapter(mAdapter);
		list_my_wz.setOnItemClickListener(this);
		list_my_wz.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh restarts from offset 0. isReset makes the reply replace the rows
				// instead of appending, so the old rows stay on screen until then.
				isReset = true;
				start = 0;
				loadMyWZ();
			}
		});
		list_my_wz.setOnLastItemVisibleListener(this);
		list_my_wz.setScrollingWhileRefreshingEnabled(false);
	}
	/**
	 * Sends a DeleteWZ request for deleteId with the user's hash. A success posts message 1 and a
	 * failure posts -1 with the error text; the handler stops the loading mask for both. The
	 * two-argument despatch does nothing, so only the one-argument form reports success.
	 */
	private void delete() {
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
				mainHandler.sendMessage(msg);
			}
		};
		DeleteWZ deleteWZ = new DeleteWZ(onFound, this.getParent());
		// deleteId is set by the confirm button just before delete() runs, so it holds the id of
		// the row the user confirmed.
		deleteWZ.sendLogin(UserManager.getInstance().getUserInfo().getHash(), deleteId);
	}
	/**
	 * Marks a page as in flight, then asks ListWZ for the articles of the first doctor in
	 * MYInfoManager, passing start as a string. A reply posts 2 with the result and an error posts
	 * -2; the handler clears isLoading for either.
	 */
	private void loadMyWZ() {
		isLoading = true;
		IHttpURLs onFound = new IHttpURLs() {

			@Override
			public void despatch(Object response, Object response1) {
				
			}

			@Override
			public void handleErrorInfo(String response) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err",response);
				mainHandler.sendMessage(msg);
			}

			@Override
			public void despatch(Object response) {
				Message msg = new Message();
				msg.what = 2;
				// The reply is cast to Serializable so it can travel in the message Bundle; the
				// handler reads it back as a list of WenzhangEntity.
				msg.getData().putSerializable("myrwenzhang",(Serializable)response);
				mainHandler.sendMessage(msg);
				
			}
		};
		ListWZ listWZ = new ListWZ(onFound, this);
		listWZ.sendLogin(UserManager.getInstance().getUserInfo().getHash(),MYInfoManager.getInstance().getMYDoctor().get(0).getDoctor_id(),start+"", "7");
		
	}
	
	private TextView txt_tou;
	private ImageView img_tou;
	
	private TextView txt_tou2;
	private ImageView img_tou2;
	@Override
	protected void onResume() {
		super.onResume();
		lay_loading.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.VISIBLE);
		txt_loading.setText("正在加载...");
		isReset = true;
		start = 0;
		loadMyWZ();
	}
	private LoadMask loadMask;
	
	private BitmapUtils bitmapUtils;
	private int start1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		case R.id.txt_tou2:
			Intent intent = new Intent(MyWenZhang.this, AddWZAct.class);
			startActivity(intent);
			break;
		}
	}
	private TextView txt_loading;
	private LinearLayout lay_loading;
	private ProgressBar pb_loading;
	
	/**
	 * Reads straight from MyWZManager's list, so mAdapter must be notified after each change to
	 * that list; getItem returns the position, not the article.
	 */
	class DoctorsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MyWZManager.getInstance().getADDoctor().size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			if(view == null) {
				view = getLayoutInflater().inflate(R.layout.my_wenzhang_list_item, null);
			}
			LinearLayout lin_delete=(LinearLayout) view.findViewById(R.id.lin_delete);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.lin_edit);
			// A new listener is set on each bind, so a recycled row always deletes the article at
			// its current position; the id is looked up only when the user confirms.
			lin_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(MyWenZhang.this);
						builder.setMessage("是否删除日志？");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										deleteId=MyWZManager.getInstance().getADDoctor().get(position).getId();
										// The mask stays up until the delete reply reaches
										// mainHandler, which stops it for every message.
										loadMask.startLoad("正在删除");
										delete();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								});
						builder.create().show();
					}
				});
			TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
			TextView txt_post_time = (TextView) view.findViewById(R.id.txt_post_time);
			TextView txt_view_num = (TextView) view.findViewById(R.id.txt_view_num);
			txt_title.setText(MyWZManager.getInstance().getADDoctor().get(position).getTitle());
		    // post_time is read as seconds and scaled to milliseconds before formatting, e.g.
		    // "86400" gives 86400000, which is then shown as a yyyy-MM-dd date.
		    Long postTimeMillis = Long.parseLong(MyWZManager.getInstance().getADDoctor().get(position).getPost_time())* 1000L;

			try {
				txt_post_time.setText(DateUtil.format(postTimeMillis,"yyyy-MM-dd"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			txt_view_num.setText("阅读 "+MyWZManager.getInstance().getADDoctor().get(position).getView_num());
			return view;
		}
		
	}
	
	private PullToRefreshListView list_my_wz;
	private DoctorsAdapter mAdapter;
	
	/**
	 * The detail screen gets position-1 as the index into the shared article list, so the click
	 * position is taken to be one ahead of the data index.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent= new Intent(MyWenZhang.this, WenzhangDedialAct.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position-1);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	
	private int start = 0;
	private boolean isReset = false;
	private boolean isLoading = false;// 有一页在请求中
	
	@Override
	public void onLastItemVisible() {
		// Appends the next page from the current start. isReset stays false here, so existing rows
		// are kept. Nothing is asked while a page is on its way.
		if(isLoading) return;
		loadMyWZ();
	}
	private MainHandler mainHandler = new MainHandler();
	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Every message ends the mask, including list replies that never started one.
			loadMask.stopLoad();
			switch (msg.what) {
			// The delete succeeded: reload from offset 0 with isReset set, so the deleted article
			// drops out when the fresh page arrives.
			case 1:
				lay_loading.setVisibility(View.VISIBLE);
				pb_loading.setVisibility(View.VISIBLE);
				txt_loading.setText("正在加载...");
				isReset = true;
				start = 0;
				loadMyWZ();
				MessageBox.paintToast(MyWenZhang.this,"删除成功");
				break;
			case -1:
				MessageBox.paintToast(MyWenZhang.this,"删除失败");
				break;
			case 2:
				// First page of a reset: the old rows are dropped only now that a reply is in
				// hand, and only once, since isReset is cleared.
				if(isReset){
					MyWZManager.getInstance().removeADDoctor();
					mAdapter.notifyDataSetChanged();
					isReset = false;
				}
				isLoading = false;
				lay_loading.setVisibility(View.GONE);
				list_my_wz.setVisibility(View.VISIBLE);
				List<WenzhangEntity> articles = (List<WenzhangEntity>)msg.getData().getSerializable("myrwenzhang");
				if(articles != null && articles.size() > 0){
					for (int i = 0; i < articles.size(); i++) {
						MyWZManager.getInstance().setADDoctor(articles.get(i));
					}
					// The next append starts after the rows already held: replies of 5 and then 3
					// articles move start to 5, then to 8. An empty reply leaves start as it was.
					start = MyWZManager.getInstance().getADDoctor().size();
					
					mAdapter.notifyDataSetChanged();
					
				}
				// Ends the pull-refresh spinner half a second later through a handler on this same
				// thread.
				Handler handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						start1++;
						list_my_wz.onRefreshComplete();
						return false;
					}
				});
				handler.sendEmptyMessageDelayed(0, 500);
				break;
			case -2:
				isLoading = false;
				// Only a failed first page or refresh shows the no-data notice and hides the list;
				// a failed later page keeps the rows already shown. isReset stays set here, so the
				// next successful reply still clears before filling.
				if(isReset){
					list_my_wz.onRefreshComplete();
					lay_loading.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
					txt_loading.setText("没有相关数据");
					list_my_wz.setVisibility(View.GONE);
				}
				Handler handler1 = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						start1++;
						list_my_wz.onRefreshComplete();
						return false;
					}
				});
				handler1.sendEmptyMessageDelayed(0, 500);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
}
