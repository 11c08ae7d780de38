/*
 * Shows a doctor's certification status, loads the two photos already on the server, lets the user
 * replace either one, and submits the resulting address list. Replies from ListPai and Commit
 * arrive through IHttpURLs callbacks, which wrap them in Messages for MainHandler; the handler
 * stops the load mask and updates the views on the main thread. Picking a photo runs loadImg, and
 * onActivityResult then resolves the file, saves a copy, uploads it, and records the returned
 * address under the slot set by the last upload button tapped. commit sends whatever addresses
 * have been recorded by then.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.Commit;
import com.elmelor.dyy.doctor.http.daoimpl.ListPai;
import com.elmelor.dyy.doctor.manager.MYInfoManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for uploading two certification photos and submitting them for review. imgurlList holds
 * the server's addresses of the uploads, index 0 for the first slot and index 1 for the second,
 * and is sent as a JSON array on submit.
 */
public class RenZhengAct extends Activity implements View.OnClickListener{
	private TextView txt_tou, txt_tou2;
	private ImageView img_tou, img_tou2;
	private TextView txt_status;
	private ImageView img_show,img_show1;
	private TextView img_upload,img_upload2;
	/**
	 * Draws both the server photos and the locally picked files into the two ImageViews, with its
	 * disk cache under SystemUtil.SDPATH.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Local path of the most recently picked file; the upload callback displays whatever this
	 * holds when the reply arrives.
	 */
	private String filePath=null;
	private List<ImageView> imgList = new ArrayList<ImageView>();
	private LoadMask loadMask = null;
	/**
	 * Created along with the activity, so it is bound to the main thread's looper; every network
	 * callback posts here instead of touching views directly.
	 */
	private MainHandler mainHandler = new MainHandler();
	private Button btn_renzheng;
	private LinearLayout lin_notpass,lin_pass;
	private int num=0;
	private List<String> imgurlList=new ArrayList<String>();
	private List<ImageView> listimg = new ArrayList<ImageView>();
	/** The address each slot (1 and 2) last uploaded, as held in imgurlList. */
	private String[] slotUrls = new String[2];
	/**
	 * Slot the next picked file fills, 1 or 2, set by the upload button tapped; the upload
	 * callback reads it when the reply comes, so picking again before then changes where that
	 * reply lands.
	 */
	private int slot=1;
	private String status="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renzheng);
		try {
			// The status lookup is guarded; the branch below reads this status, so an empty doctor
			// list leaves it "" and txt_status at its layout text.
			status = MYInfoManager.getInstance().getMYDoctor().get(0).getStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadMask = new LoadMask(this);
		this.bitmapUtils = new BitmapUtils(this, SystemUtil.SDPATH,
				0.5f, 100);
		// RGB_565 stores two bytes per pixel instead of four and drops alpha.
		this.bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		this.bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_tou);
		this.bitmapUtils.configDefaultConnectTimeout(10000);
		this.bitmapUtils.configDiskCacheEnabled(true);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou2=(TextView) findViewById(R.id.txt_tou2);
		txt_tou2.setVisibility(View.VISIBLE);
		txt_tou2.setText("提交");
		txt_tou2.setOnClickListener(this);
		txt_status = (TextView) findViewById(R.id.txt_status);
		img_show = (ImageView) findViewById(R.id.img_show);
		img_show1=(ImageView) findViewById(R.id.img_show1);
		listimg.add(img_show);
		listimg.add(img_show1);
		
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		txt_tou2 = (TextView) findViewById(R.id.txt_tou2);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		img_upload=(TextView) findViewById(R.id.img_upload);
		img_upload2=(TextView) findViewById(R.id.img_upload2);
		btn_renzheng=(Button) findViewById(R.id.btn_renzheng);
		btn_renzheng.setOnClickListener(this);
		lin_notpass=(LinearLayout) findViewById(R.id.lin_notpass);
		// The not-passed panel is always hidden; lin_pass is shown only for the status codes "0",
		// "1" and "2".
		lin_notpass.setVisibility(View.GONE);
		lin_pass=(LinearLayout) findViewById(R.id.lin_pass);
		img_upload.setOnClickListener(this);
		img_upload2.setOnClickListener(this);
		txt_tou.setText("我的认证");
		img_tou.setOnClickListener(this);
		img_tou2.setVisibility(View.GONE);
		imgList.add(img_show);
		imgList.add(img_show1);
		if("1".equals(status)){
			txt_status.setText("审核通过");
			lin_pass.setVisibility(View.VISIBLE);
		}else if("0".equals(status)){
			txt_status.setText("未审核");
			lin_pass.setVisibility(View.VISIBLE);
		}else if("2".equals(status)){
			txt_status.setText("审核不通过");
			lin_pass.setVisibility(View.VISIBLE);
			
		}
		// Fetches the photos already stored; the reply reaches MainHandler as message 50.
		showPhotos();
		try {
			// The status is read again after the views are set up: an approved status ("1") hides
			// the submit text and both upload buttons. A missing doctor or a null status throws
			// into the catch and leaves them shown.
			status = MYInfoManager.getInstance().getMYDoctor().get(0).getStatus();
			if(status.equals("1")){
				txt_tou2.setVisibility(View.GONE);
				img_upload.setVisibility(View.GONE);
				img_upload2.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	private void showPhotos(){
		// ListPai's two-argument despatch carries both addresses; they are packed under img1 and
		// img2 and drawn into listimg entries 0 and 1, while errors go out as message -1.
		ListPai listpai=new ListPai(new IHttpURLs() {
			
			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
		        msg.what = -1;
		        msg.getData().putString("err", err);
		        mainHandler.sendMessage(msg);
				
			}
			
			@Override
			public void despatch(Object obj, Object result) {
				Message msg = new Message();
				msg.what = 50;
				msg.getData().putSerializable("img1", (Serializable)obj);
				msg.getData().putSerializable("img2", (Serializable)result);
				mainHandler.sendMessage(msg);
				
			}
			
			@Override
			public void despatch(Object obj) {
				
			}
		}, this);
		listpai.sendLogin(UserManager.getInstance().getUserInfo().getHash());
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			finish();
			break;
		case R.id.txt_tou2:
			// The mask started here is stopped by MainHandler when commit's reply arrives as
			// message 1 or -1.
			loadMask.startLoad("正在提交请稍后");
			commit();
			break;
		case R.id.img_upload:
			slot=1;
			loadImg();
			break;
		case R.id.img_upload2:
			slot=2;
			loadImg();
			break;
		}
	}

	/**
	 * Sends the JSON list of uploaded addresses, for example ["http://host/a.jpg","http://host/b.jpg"].
	 * Its order follows the slot rules in the upload callback.
	 */
	private void commit() {
		Commit commit = new Commit(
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
						// A success reply carries no data; message 1 toasts and closes the screen.
						Message msg = new Message();
						msg.what = 1;
						mainHandler.sendMessage(msg);
					}
				}, RenZhengAct.this);
		Gson gson=new Gson();
	 	// An empty list serializes as [] and is still sent; a slot whose upload reply was not a
	 	// JSON object contributes null.
	 	String jsonStr=gson.toJson(imgurlList);
	 	System.out.println("#################"+jsonStr);
		commit.sendLogin(
				UserManager.getInstance().getUserInfo().getHash(),
				jsonStr);

	}
	private void loadImg() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Any type is allowed; the chooser result comes back to onActivityResult with request code
		// 0, which is not checked there.
		intent.setType("*/*");

		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {

			startActivityForResult(
					Intent.createChooser(intent, "请选择一个要上传的文件"), 0);
		} catch (ActivityNotFoundException ex) {

			Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();

		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked: a cancelled pick does nothing, and any accepted pick starts
		// an upload.
		switch (resultCode) {
		case RESULT_OK:
			loadMask.startLoad("正在上传...");
			// Get the Uri of the selected file
			Uri uri = data.getData();
			if (uri.toString().startsWith("content://com.android.providers.media.documents/document/image%3A")) {
				
				String []photo_split=uri.toString().split("%3A");
				
				System.out.println("醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉"+data.getData());
				uri=Uri.parse("content://media/external/images/media/"+photo_split[1]);
			}
			
			
			System.out.println("醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉"+data.getData());
			
			HttpUtils http=new HttpUtils();
			// Resolves the picked file to a filesystem path. The displayed image is this local
			// path; imgurlList gets the address that the upload answers.
			filePath=getRealFilePath(this, uri);
			// A file without a path (no data column, an empty cursor) is not uploaded.
			if (filePath == null) {
				loadMask.stopLoad();
				break;
			}
			
			// The upload sends a re-saved copy named from the current time in milliseconds plus
			// .jpg under SystemUtil.SDPATH, not the picked file itself.
			Bitmap bitmap = SystemUtil.getimage(filePath);
			
			Calendar c = Calendar.getInstance();
			Long finaltime = c.getTimeInMillis();
			String name = Long
					.toString(finaltime) + ".jpg";
			SystemUtil.saveBitmapFile(
					bitmap, SystemUtil.SDPATH+name);
			File file=new File(SystemUtil.SDPATH+name);
			 System.out.println("文件是否存在"+file.exists()+"文件大小"+file.length());
			 System.out.println("得到的文件路径是 "+filePath);
			 
			 String uploadHost="https://upload.example/api/attach/upload";
			 RequestParams params=new RequestParams();
			 params.addBodyParameter("type", "1");
			 params.addBodyParameter("hash", UserManager.getInstance().getUserInfo().getHash());
			 params.addBodyParameter("file", file);
			 
			 // Connect and read both time out after 6 seconds; a timeout reaches onFailure, which
			 // only stops the mask and toasts the error code.
			 http.configTimeout(6000);
			 http.configSoTimeout(6000);
			 
			 http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					loadMask.stopLoad();
					String imgurl = null;
					try {
						// optString gives "" when url is missing; only a body that is not a JSON
						// object leaves imgurl null.
						imgurl = new JSONObject(responseInfo.result).optString("url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A slot uploaded again replaces its earlier address; slot 1 inserts at the front.
					imgurlList.remove(slotUrls[slot - 1]);
					slotUrls[slot - 1] = imgurl;
					// Trace: uploading slot 2 first gives [B]; slot 1 then gives [A,B];
					// re-uploading slot 2 as C removes B and inserts at min(1,1)=1, giving [A,C].
					if(slot==1){
						bitmapUtils.display(img_show, filePath);
						imgurlList.add(0, imgurl);
					}else if(slot==2){
						bitmapUtils.display(img_show1, filePath);
						// second slot; appended if the first image was not uploaded yet
						imgurlList.add(Math.min(1, imgurlList.size()), imgurl);
						
					}
					MessageBox.paintToast(RenZhengAct.this, "上传成功");
					
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					loadMask.stopLoad();
					MessageBox.paintToast(RenZhengAct.this, "上传失败错误信息"+error.getExceptionCode());
				}
			});
			
			break;

		default:
			break;
		}

	}
	/**
	 * Returns the filesystem path behind uri. A URI with no scheme or a file URI gives its path,
	 * and a content URI gives the DATA column of its first row. A null uri, any other scheme, a
	 * null or empty cursor, or a missing column gives null. The cursor is closed before returning.
	 */
	public static String getRealFilePath(final Context context, final Uri uri ) {
	    if ( null == uri ) return null;
	    final String scheme = uri.getScheme();
	    String data = null;
	    if ( scheme == null )
	        data = uri.getPath();
	    else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
	        data = uri.getPath();
	    } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
	        
	        Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
	        if ( null != cursor ) {
	            if ( cursor.moveToFirst() ) {
	                int index = cursor.getColumnIndex( ImageColumns.DATA );
	                if ( index > -1 ) {
	                    data = cursor.getString( index );
	                }
	            }
	            cursor.close();
	        }
	    }
	    return data;
	}
	
	private class MainHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message stops the mask, whichever request sent it.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(RenZhengAct.this, errString);
				break;
			case 1:
				MessageBox.paintToast(RenZhengAct.this, "提交成功,请等候验证");
				finish();
				break;
			case 50:
				// The Serializable values put by showPhotos are read back as Strings.
				String img1= msg.getData().getString("img1");
				String img2= msg.getData().getString("img2");
				bitmapUtils.display(listimg.get(0), img1);
				bitmapUtils.display(listimg.get(1), img2);
				break;
			default:
				break;

			}
		}
	}

}
