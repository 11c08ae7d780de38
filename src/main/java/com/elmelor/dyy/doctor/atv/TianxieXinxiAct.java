/*
 * A doctor fills in a profile form on this screen, uploads two certificate images, and then
 * submits everything in two server calls. Tapping an image slot opens a system file chooser. The
 * chosen picture is re-saved as a timestamped JPEG and posted with the user's hash, and the
 * returned URL is appended to imgurlList. The submit button checks the name, the sex and that two
 * URLs exist, then commit() sends the URL list as JSON. Its success message makes MainHandler run
 * tianxietijiaao(), whose success opens the login screen. The network callbacks never touch views
 * directly; they post codes to mainHandler, and imgurlList, isload and num carry the slot state
 * between calls.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.imagedemo.ImagePagerActivity;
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
import com.elmelor.dyy.doctor.http.daoimpl.Listsick;
import com.elmelor.dyy.doctor.http.daoimpl.Tianxie;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TianxieXinxiAct extends Activity implements OnClickListener {
	private Button btn_commit_information;
	/**
	 * Server URLs of the uploaded images in upload order: index 0 belongs to img_a and index 1 to
	 * img_b. Its size drives setview, the submit checks and the JSON sent by commit.
	 */
	private ArrayList<String> imgurlList = new ArrayList<String>();
	private BitmapUtils bitmapUtils;
	private Boolean aisload;
	private Boolean bisload;
	private String gender;
	private TextView edit_birthday;
	/**
	 * Index of the slot the next successful upload fills; onSuccess increments it and setview
	 * resets it to imgurlList.size().
	 */
	private int num = 0;
	private Calendar c = null;
	private LoadMask loadMask = null;
	private ImageView img_a, img_b, img_a1, img_b1;
	private ImageView img_tou, img_tou1, img_tou2;
	private TextView txt_tou, txt_tou2;
	private MainHandler mainHandler = new MainHandler();
	private LinearLayout lin_sex, lin_birthday, lin_bingshi;
	private String hash;
	private String true_name;
	private String birthday;
	private String hospital;
	private String major;
	private String title;
	private String imgurl;
	private EditText edit_truename, edit_hospital, edit_major, edit_title;
	private ArrayList<ImageView> imgList1;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 0;
	private TextView txt_sex;
	private ArrayAdapter<String> mAdapter;
	private ArrayList<String> mArrayList = new ArrayList<String>();
	/**
	 * Per-slot mode: true means a tap picks a file to upload, false means a tap opens the image
	 * browser; onSuccess flips the flag of the slot it fills.
	 */
	private Boolean[] isload = new Boolean[2];
	private ArrayList<ImageView> imgList = null;
	private String filePath = null;
	/**
	 * None of these fourteen schedule values is assigned anywhere in this class, so tianxietijiaao
	 * always sends zeros for them.
	 */
	private int am1 = 0;
	private int am2 = 0;
	private int am3 = 0;
	private int am4 = 0;
	private int am5 = 0;
	private int am6 = 0;
	private int am7 = 0;
	private int pm1 = 0;
	private int pm2 = 0;
	private int pm3 = 0;
	private int pm4 = 0;
	private int pm5 = 0;
	private int pm6 = 0;
	private int pm7 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_iin);
		initView();
	}

	/**
	 * Both slots start in upload mode. imgList holds the main slot views and imgList1 the
	 * companion views at the same index; setview and onSuccess rely on that index pairing. Images
	 * use a disk cache under SystemUtil.SDPATH, a 10 s connect timeout and RGB_565, which takes 2
	 * bytes per pixel.
	 */
	private void initView() {
		aisload = true;
		bisload = true;
		isload[0] = aisload;
		isload[1] = bisload;
		imgList1 = new ArrayList<ImageView>();
		bitmapUtils = new BitmapUtils(this, SystemUtil.SDPATH, 0.5f, 100);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultConnectTimeout(10000);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDiskCacheEnabled(true);
		imgList = new ArrayList<ImageView>();
		btn_commit_information = (Button) findViewById(R.id.btn_commit_information);
		edit_hospital = (EditText) findViewById(R.id.edit_hospital);
		edit_major = (EditText) findViewById(R.id.edit_major);
		edit_title = (EditText) findViewById(R.id.edit_title);
		edit_birthday = (TextView) findViewById(R.id.edit_birthday);
		img_a = (ImageView) findViewById(R.id.img_a);
		img_b = (ImageView) findViewById(R.id.img_b);
		img_a1 = (ImageView) findViewById(R.id.img_a1);
		img_b1 = (ImageView) findViewById(R.id.img_b1);
		imgList.add(img_a);
		imgList.add(img_b);
		imgList1.add(img_a1);
		imgList1.add(img_b1);
		img_a.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once slot 0 holds an upload, a tap browses the whole URL list starting at index
				// 0.
				if (isload[0]) {// 希望上传
					upload_img(img_a);
				} else {
					// 浏览查看
					imageBrower(0, imgurlList);
				}

			}
		});

		img_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isload[1]) {// 希望上传
					upload_img(img_b);
				} else {
					// 浏览查看
					imageBrower(1, imgurlList);
				}
			}
		});
		img_a1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing index 0 shifts any second URL down into slot 0; for example, [A, B]
				// becomes [B], and setview then shows B in img_a and the add icon in img_b.
				imgurlList.remove(0);
				setview();
			}
		});
		img_b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imgurlList.remove(1);
				setview();
			}
		});
		// The hash is read once here for listsick and tianxietijiaao, while the upload and
		// commit() read it again from UserManager.
		loadMask = new LoadMask(TianxieXinxiAct.this);
		hash = UserManager.getInstance().getUserInfo().getHash();
		txt_sex = (TextView) findViewById(R.id.txt_sex);
		edit_truename = (EditText) findViewById(R.id.edit_truename);
		lin_sex = (LinearLayout) findViewById(R.id.lin_sex);
		lin_sex.setOnClickListener(this);
		lin_birthday = (LinearLayout) findViewById(R.id.lin_birthday);
		lin_birthday.setOnClickListener(this);
		lin_bingshi = (LinearLayout) findViewById(R.id.lin_bingshi);
		lin_bingshi.setOnClickListener(this);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		// The second call wins, so img_tou2 ends INVISIBLE and keeps its layout space.
		img_tou2.setVisibility(View.GONE);
		img_tou2.setVisibility(View.INVISIBLE);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou.setVisibility(View.GONE);
		txt_tou.setText("   填写个人信息");
		btn_commit_information.setOnClickListener(this);

	}

	/**
	 * Rebuilds the slots from imgurlList: everything is hidden, one slot per stored URL is shown
	 * and loaded, then the slot right after the last URL gets the add icon and upload mode.
	 * Example: with one URL, slot 0 shows it, slot 1 shows the icon, isload[1] is true and num
	 * becomes 1.
	 */
	private void setview() {
		for (int i = 0; i < imgList.size(); i++) {
			imgList.get(i).setVisibility(View.GONE);
			imgList1.get(i).setVisibility(View.GONE);

		}
		for (int i = 0; i < imgurlList.size(); i++) {
			imgList.get(i).setVisibility(View.VISIBLE);
			imgList1.get(i).setVisibility(View.VISIBLE);
			bitmapUtils.display(imgList.get(i), imgurlList.get(i));

		}
		imgList.get(imgurlList.size()).setVisibility(View.VISIBLE);
		imgList.get(imgurlList.size()).setImageResource(R.drawable.tianjia);
		isload[imgurlList.size()] = true;
		num = imgurlList.size();
	}

	/**
	 * Asks for any openable content of any type with request code 0; the reply arrives in
	 * onActivityResult, which picks the target slot from num.
	 */
	protected void upload_img(ImageView img) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			startActivityForResult(
					Intent.createChooser(intent, "请选择一个要上传的文件"), 0);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(TianxieXinxiAct.this, "请安装文件管理器",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ImagePagerActivity receives the full URL list and the start index under the keys image_urls
	 * and image_index.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(TianxieXinxiAct.this,
				ImagePagerActivity.class);

		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any RESULT_OK reply starts an upload; a cancelled pick
		// falls to default and leaves the mask untouched.
		switch (resultCode) {
		case RESULT_OK: {
			loadMask.startLoad("正在上传");
			Uri uri = data.getData();
			if (uri.toString()
					.startsWith("content://com.android.providers.media.documents/document/image%3A")) {
				String[] photo_split = uri.toString().split("%3A");
				System.out.println("\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189" + data.getData());
				uri = Uri.parse("content://media/external/images/media/"
						+ photo_split[1]);
			}
			System.out.println("\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189\u9189" + data.getData());
			HttpUtils http = new HttpUtils();
			filePath = getRealFilePath(this, uri);
			// a file without a path (no data column) is not uploaded
			if (filePath == null) {
				loadMask.stopLoad();
				break;
			}

			// The picture is decoded through SystemUtil and saved again under the current time in
			// milliseconds plus .jpg, and that copy, not the picked file, is the one posted.
			Bitmap bitmap = SystemUtil.getimage(filePath);
			Calendar c = Calendar.getInstance();
			Long finaltime = c.getTimeInMillis();
			String name = Long.toString(finaltime) + ".jpg";
			SystemUtil.saveBitmapFile(bitmap, SystemUtil.SDPATH + name);

			File file = new File(SystemUtil.SDPATH + name);
			System.out.println("文件是否存在" + file.exists() + "文件大小" + file.length());
			System.out.println("得到的文件路径是 " + filePath);
			System.out.println("得到的文件路径是 " + filePath);
			File files = new File(filePath);
			System.out.println("文件+++++++++是否存在" + files.exists() + "文件大小"
					+ files.length());
			String uploadHost = "http://api.example/api/attach/upload";
			// The multipart body carries type 1, the user's hash and the re-saved file.
			RequestParams params = new RequestParams();
			params.addBodyParameter("type", "1");
			params.addBodyParameter("hash", UserManager.getInstance()
					.getUserInfo().getHash());
			params.addBodyParameter("file", file);
			http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// For num 0 this shows img_a1, switches isload[0] from upload to
							// browse, advances num to 1, reveals img_b and stores the returned URL
							// at index 0.
							loadMask.stopLoad();
							if (num <= imgList.size()) {
								(imgList1.get(num)).setVisibility(View.VISIBLE);
								if (isload[num]) {
									isload[num] = false;
								} else {
									isload[num] = true;
								}
							}
							num++;
							if (num <= imgList.size() - 1) {
								(imgList.get(num)).setVisibility(View.VISIBLE);
							}
							String result = responseInfo.result;

							// optString yields an empty string when url is absent; a body that is
							// not JSON is only printed, and no URL is added.
							try {
								JSONObject obj = new JSONObject(result);
								imgurlList.add(obj.optString("url"));
								imgurl = obj.optString("url");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The slot just filled, num - 1, shows the local file path rather than
							// the server URL.
							bitmapUtils.display(imgList.get(num - 1),
									filePath);
							img_b.setVisibility(View.VISIBLE);

							MessageBox.paintToast(TianxieXinxiAct.this, "上传成功");
							System.out.println(result);

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							loadMask.stopLoad();
							MessageBox.paintToast(TianxieXinxiAct.this,
									"上传失败错误信息" + error.getExceptionCode());
						}
					});

		}

		break;
		default:
			break;
		}

	}

	/**
	 * 通过Uri传递的图片信息，转化成图片的路径
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key-down is reported as not handled and is not passed to the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onBackPressed() {
		// Sends the whole task to the background before the default handling finishes this
		// activity.
		this.moveTaskToBack(true);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// lin_bingshi is registered for clicks but has no case here, so tapping it does nothing.
		switch (v.getId()) {
		case R.id.lin_sex:
			new AlertDialog.Builder(TianxieXinxiAct.this)
					.setTitle("选择性别")
					.setItems(
							new String[] { "男", "女" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										txt_sex.setText("男");
									} else {
										txt_sex.setText("女");
									}

								}
							}).create().show();
			break;
		case R.id.lin_birthday:
			showDialog(DATE_DIALOG);
			break;
		case R.id.btn_commit_information:
			// Checks run in order: name, sex, first certificate, second certificate. Birthday,
			// hospital, major and title are not required; for example, a name and sex with one URL
			// only prompts for the registration certificate.
			if ((edit_truename.getText() == null)
					|| edit_truename.getText().toString().equals("")) {
				MessageBox.paintToast(TianxieXinxiAct.this, "请输入姓名");
			} else if ((txt_sex.getText() == null)
					|| txt_sex.getText().toString().equals("")) {
				MessageBox.paintToast(TianxieXinxiAct.this, "请输入性别");
			} else if (imgurlList.size() == 0) {
				MessageBox.paintToast(TianxieXinxiAct.this, "请上传上传身份证");
			} else if (imgurlList.size() == 1) {
				MessageBox.paintToast(TianxieXinxiAct.this, "请上传上传医师职业注册证");
			} else {
				commit();
			}
			break;

		}

	}

	/**
	 * First step of submission: the URL list goes out as a JSON array such as ["u1","u2"]. Success
	 * posts code 1, which starts tianxietijiaao, and an error posts code -1 with the message under
	 * err.
	 */
	private void commit() {
		Commit commit = new Commit(new IHttpURLs() {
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

			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				msg.what = 1;
				mainHandler.sendMessage(msg);
			}
		}, this);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(imgurlList);
		commit.sendLogin(UserManager.getInstance().getUserInfo().getHash(),
				jsonStr);

	}

	/**
	 * Every message first stops the mask. Code -1 or -2 toasts the error text, 1 starts the
	 * profile submission, and 2 opens the login screen and finishes this activity.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadMask.stopLoad();
			switch (msg.what) {
			case -1: // 添加失败
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(TianxieXinxiAct.this, errString);
				break;
			// Code 1 runs the profile submission whether commit() or listsick() posted it; the
			// sick payload is not read here.
			case 1:
				tianxietijiaao();
				break;
			case 2:
				MessageBox.paintToast(TianxieXinxiAct.this, "提交成功，请登陆");
				Intent intent = new Intent(TianxieXinxiAct.this,
						loginActivity.class);
				startActivity(intent);
				finish();
				break;
			case -2:
				String errString2 = msg.getData().getString("err");
				MessageBox.paintToast(TianxieXinxiAct.this, errString2);
				break;
			}
		}
	}

	@SuppressWarnings("unused")
	private void listsick() {
		// Errors are posted as code -2, and success as code 1 with the result under the key sick.
		Listsick listsick = new Listsick(new IHttpURLs() {
			@Override
			public void handleErrorInfo(String err) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", err);
				mainHandler.sendMessage(msg);

			}

			@Override
			public void despatch(Object obj, Object result) {

			}

			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putSerializable("sick", (Serializable) obj);
				mainHandler.sendMessage(msg);
			}
		}, this);
		listsick.sendLogin(hash);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case DATE_DIALOG:
			// The picker opens on today's date. Calendar months count from zero, so month 2 with
			// day 5 is written as year-3-5, without zero padding.
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int dayOfMonth) {
							edit_birthday.setText(new StringBuilder()
									.append(year).append("-").append(month + 1)
									.append("-").append(dayOfMonth)
									.toString());
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Second step of submission, run after the URLs are accepted; its success posts code 2. The
	 * mask started here is stopped by MainHandler on either outcome.
	 */
	private void tianxietijiaao() {
		loadMask.startLoad("正在提交，请稍后...");
		Tianxie tianxie = new Tianxie(new IHttpURLs() {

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

			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				msg.what = 2;
				mainHandler.sendMessage(msg);
			}
		}, this);

		true_name = edit_truename.getText().toString().trim();
		gender = txt_sex.getText().toString();
		// Only the exact text 男 maps to the first code; any other text, including an empty one,
		// sends 2.
		if (gender.equals("男")) {
			gender = "1 ";
		} else {
			gender = "2";
		}
		// The birthday is sent as the displayed text and may be empty, since submit does not check
		// it.
		birthday = edit_birthday.getText().toString();
		tianxie.sendLogin(hash, true_name, gender, birthday, edit_hospital
				.getText().toString().trim(), edit_major.getText().toString()
				.trim(), edit_title.getText().toString().trim(), null, am1, am2,
				am3, am4, am5, am6, am7, pm1, pm2, pm3, pm4, pm5, pm6, pm7);
	}
}
