/*
 * Lets the user attach picked files to an order approval, upload each one, and then submit a
 * written opinion together with the returned file URLs. Each image slot tap opens a file chooser
 * through loadImg, and the result arrives in onActivityResult. That method resolves the URI to a
 * path with getRealFilePath, re-saves the decoded bitmap as a timestamped .jpg and uploads it.
 * Each successful upload stores the returned URL and advances the shared counter num to reveal the
 * next slot. The confirm button sends the opinion and the URLs as JSON through getApprove, whose
 * callbacks post to MainHandler for the UI outcome.
 */
package com.elmelor.dyy.doctor.atv.order;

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
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.elmelor.dyy.doctor.http.daoimpl.order.DoctorOrderShApprove;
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

public class OrderWaitShDetailApproveActivity extends Activity implements View.OnClickListener{

	private ImageView btn_back;
	private TextView txt_title;
	private ImageView img_tou2;
	
	private Button btn_sure;
	private EditText edt_description;
	
	private ImageView img_d_1;
	private ImageView img_d_2;
	private ImageView img_d_3;
	private ImageView img_d_4;
	private ImageView img_d_5;
	private ImageView img_d_6;
	private ImageView img_d_7;
	private ImageView img_d_8;
	private ImageView img_d_9;
	private String filePath = null;
	/**
	 * URLs returned by the upload server, in upload order; on confirm they are sent as a JSON
	 * array, and "[]" if nothing was uploaded.
	 */
	private List<String> imgurlList = new ArrayList<String>();
	
	
	private BitmapUtils bitmapUtils;
	
	private ImageView[] img_d = new ImageView[9];
	private List<ImageView> imgList = new ArrayList<ImageView>();
	private List<String> img_d_file = new ArrayList<String>();
	
	
	private LoadMask loadMask;
	
	/**
	 * Created with the activity on the main thread, so the handler posts back to the main looper
	 * whatever thread the network callbacks use.
	 */
	private MainHandler mainHandler = new MainHandler();
	
	private String orderId = "";
	private String hash = "";
	/**
	 * Number of successful uploads, which is also the index in imgList of the slot that receives
	 * the next upload.
	 */
	private int num = 0;
	
	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, including unknown codes, so the mask started by getApprove
			// is hidden whatever the outcome.
			loadMask.stopLoad();
			switch (msg.what) {
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(OrderWaitShDetailApproveActivity.this, errString);
				break;
			// Code 41 is posted by the despatch callback in getApprove on success.
			case 41:
				String info = msg.getData().getString("info");
				MessageBox.paintToast(OrderWaitShDetailApproveActivity.this, info);
				
				Intent intent = new Intent(OrderWaitShDetailApproveActivity.this, OrderMainTab.class);
				intent.putExtra("value", "2");
				// The existing OrderMainTab instance, held in a static field, is closed before a
				// fresh one is started with value "2".
				OrderMainTab.maintab.finish();
				startActivity(intent);
				
				finish();
				
				break;
			default:
				break;
			}
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dyy_order_sh_detail_approve_atv);
		loadMask = new LoadMask(this);
		
		intiView();
	}
	
	private void intiView(){
		hash = UserManager.getInstance().getUserInfo().getHash();
		// Both values are kept in fields for getApprove; orderId comes from the launching intent's
		// "orderId" extra.
		orderId = getIntent().getStringExtra("orderId");
		
		bitmapUtils = new BitmapUtils(this);
		
		btn_back = (ImageView)findViewById(R.id.img_tou);
		btn_back.setOnClickListener(this);
		txt_title = (TextView)findViewById(R.id.txt_tou);
		txt_title.setText("审核通过操作");
		img_tou2 = (ImageView)findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.INVISIBLE);
		
		edt_description = (EditText)findViewById(R.id.edt_description);
		
		img_d_1 = (ImageView)findViewById(R.id.img_d_1);
		img_d_2 = (ImageView)findViewById(R.id.img_d_2);
		img_d_3 = (ImageView)findViewById(R.id.img_d_3);
		img_d_4 = (ImageView)findViewById(R.id.img_d_4);
		img_d_5 = (ImageView)findViewById(R.id.img_d_5);
		img_d_6 = (ImageView)findViewById(R.id.img_d_6);
		img_d_7 = (ImageView)findViewById(R.id.img_d_7);
		img_d_8 = (ImageView)findViewById(R.id.img_d_8);
		img_d_9 = (ImageView)findViewById(R.id.img_d_9);
		
		
		
		// List order matches slot order 1 to 9, so num maps directly to the slot being filled.
		imgList.add(img_d_1);
		imgList.add(img_d_2);
		imgList.add(img_d_3);
		imgList.add(img_d_4);
		imgList.add(img_d_5);
		imgList.add(img_d_6);
		imgList.add(img_d_7);
		imgList.add(img_d_8);
		imgList.add(img_d_9);
		
		img_d_1.setOnClickListener(this);
		img_d_2.setOnClickListener(this);
		img_d_3.setOnClickListener(this);
		img_d_4.setOnClickListener(this);
		img_d_5.setOnClickListener(this);
		img_d_6.setOnClickListener(this);
		img_d_7.setOnClickListener(this);
		img_d_8.setOnClickListener(this);
		img_d_9.setOnClickListener(this);
		
		
		
		btn_sure = (Button)findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_tou:
			this.finish();
			break;
		// Every slot runs the same chooser and the tapped slot is not recorded; the upload result
		// always lands in slot num.
		case R.id.img_d_1:
			loadImg();
			break;
		case R.id.img_d_2:
			loadImg();
			break;
		case R.id.img_d_3:
			loadImg();
			break;
		case R.id.img_d_4:
			loadImg();
			break;
		case R.id.img_d_5:
			loadImg();
			break;
		case R.id.img_d_6:
			loadImg();
			break;
		case R.id.img_d_7:
			loadImg();
			break;
		case R.id.img_d_8:
			loadImg();
			break;
		case R.id.img_d_9:
			loadImg();
			break;
		case R.id.btn_sure:
			Gson gson = new Gson();
			// For example, two uploads give ["u1","u2"].
			String jsonStr = gson.toJson(imgurlList);
			System.out.println("#################"+jsonStr);
			String description = edt_description.getText().toString().trim();
			// The opinion is required, but pictures are optional, so an empty URL list can still
			// be submitted.
			if(description!=null&&description.length()>0){
				getApprove(description,jsonStr);
			}else {
				MessageBox.paintToast(this, "请输入意见");
			}
			break;
		default:
			break;
		}
	}
	private void loadImg(){
		Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
		// Any file type can be picked; files that do not decode to a bitmap are dropped in
		// onActivityResult.
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
	try {
		// Request code 0 is not checked on return; onActivityResult only switches on the result
		// code.
		startActivityForResult(
		Intent.createChooser(intent, "请选择一个要上传的文件"),0);
	} catch (ActivityNotFoundException ex) {
	    Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();}
		
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks fall to the default branch and do nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			loadMask.startLoad("正在上传");
			Uri uri =  data.getData();
			// Image document-provider URIs are mapped to the media store entry with the same id;
			// other URIs are looked up as they are
			if(uri.toString().startsWith("content://com.android") && uri.toString().contains("image%3A")){
				String[] photo_split = uri.toString().split("%3A");
				System.out.println("醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉"+data.getData());
				
				uri = Uri.parse("content://media/external/images/media/"+photo_split[1]);
			}
			System.out.println("醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉"+data.getData());
			HttpUtils http = new HttpUtils();
			filePath = getRealFilePath(this, uri);
			Bitmap bitmap = SystemUtil.getimage(filePath);
			// No file path, or not an image: the pick is ignored.
			if (bitmap == null) {
				loadMask.stopLoad();
				break;
			}
			// The upload copy is named after the current epoch milliseconds, for example
			// 123456789.jpg.
			Calendar c = Calendar.getInstance();
    		Long finaltime = c.getTimeInMillis();
    		String name = (Long.toString(finaltime)) + ".jpg";
    		
			// This re-saved copy is what gets uploaded, not the original file; filePath is kept
			// only for the thumbnail.
			SystemUtil.saveBitmapFile(bitmap, SystemUtil.SDPATH + name);
			
			File file = new File(SystemUtil.SDPATH + name);
			
			System.out.println("文件是否存在"+file.exists()+"文件大小"+file.length());
			
			 System.out.println("得到的文件路径是 "+filePath);
	        System.out.println("得到的文件路径是 " + filePath);
	        
	        // Only used for the log line below.
	        File files=new File(filePath);
	        System.out.println("文件+++++++++是否存在" +files.exists()+"文件大小"+files.length());
	        
			String uploadHost = "https://api.example/api/attach/upload";
			RequestParams params = new RequestParams();
			// The request is a multipart form with the fields type "1", the user hash, and the
			// file.
			params.addBodyParameter("type", "1");
			params.addBodyParameter("hash", UserManager.getInstance().getUserInfo().getHash());
			params.addBodyParameter("file", file);
			http.send(HttpRequest.HttpMethod.POST,
					uploadHost, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							loadMask.stopLoad();
							// The filled slot stops taking taps and the next slot is shown; after
							// the ninth upload num is 9 and no slot is revealed.
							if(num<=imgList.size()){
								imgList.get(num).setClickable(false);
							}
							
							num++;
							if(num<=imgList.size()-1){
								imgList.get(num).setVisibility(View.VISIBLE);
							}
							String result = responseInfo.result;
							try {
								JSONObject json =new JSONObject(result);
								// optString yields "" when "url" is absent, so an empty entry is
								// added; if parsing fails, nothing is added but the thumbnail is
								// still shown.
								imgurlList.add(json.optString("url"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Slot num-1 is the one just filled, because num was incremented
							// above.
							bitmapUtils.display(imgList.get(num-1), filePath);
							 MessageBox.paintToast(OrderWaitShDetailApproveActivity.this, "上传成功");
							
							System.out.println(result);
						}

						@Override
						public void onFailure( HttpException error,
								String msg) {
							loadMask.stopLoad();
							// num is left unchanged, so the same slot can be tapped and retried.
							MessageBox.paintToast(OrderWaitShDetailApproveActivity.this, "上传失败错误信息" + error.getExceptionCode());
						}
					});
			break;
		default:
			break;
		}
		
		
		
		
	}
	/**
	* 根据Uri的不同协议(一是文件对应的file开头，二是android相册对应的content开头)，调取不同的函数转换为绝对路径
	* @param uri 文件的Uri
	* @return 最终要得到文件的绝对路径；如果无法成功得到绝对路径，则返回null，以免影响Http提交数据

	*/

	public static String getRealFilePath(Context context, Uri uri) {
		
		// A null URI or an unrecognised scheme returns null. No scheme or the file scheme uses the
		// URI path. The content scheme queries the DATA column.
		String data = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			    if (scheme == null)
			    data = uri.getPath();
			else
			    if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			    data = uri.getPath();
			} else
			    if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			    Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			    if (null != cursor) {
			       if (cursor.moveToFirst()) {
			        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			        // getColumnIndex returns -1 when the provider has no DATA column, and the path
			        // then stays null.
			        if (index > -1) {
			          data = cursor.getString(index);
			         }
			      }
			    cursor.close();
			    }
			}
		 }
		return data;
	}
	
	
	private void getApprove(String description,String pic_urls){
		loadMask.startLoad("正在提交，请稍等...");
		// The callbacks turn results into messages so that MainHandler does the toast and
		// navigation on the main thread.
		DoctorOrderShApprove detail = new DoctorOrderShApprove(new IHttpURLs() {
			
			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);
			}
			
			@Override
			public void despatch(Object data, Object other) {
				
			}
			
			@Override
			public void despatch(Object data) {
				Message msg = new Message();
				msg.what = 41;
				// The handler reads this back with getString, so it expects the payload to be a
				// String.
				msg.getData().putSerializable("info", (Serializable) data);
				mainHandler.sendMessage(msg);
				
			}
		}, this);
		// pic_urls is the JSON array string built in onClick.
		detail.sendLogin(hash, orderId,description,pic_urls);
	}

}
