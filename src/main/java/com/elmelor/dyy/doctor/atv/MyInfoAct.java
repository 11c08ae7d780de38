/*
 * Shows the signed-in doctor's profile, taken from the first entry held by MYInfoManager, and lets
 * the doctor edit text fields, tick weekly morning and afternoon checkboxes, upload a picked image
 * and save everything. initView copies the stored profile into the views and into fourteen int
 * flags, and checkbox listeners keep those flags in step with the boxes. Picking an image runs
 * loadImg, then onActivityResult, which resolves a local path with getRealFilePath, re-saves the
 * bitmap under SystemUtil.SDPATH and posts it; the server's "url" field is kept in imgurl. The
 * save button runs tianxietijiaao, which sends the fields, imgurl and the flags through Tianxie.
 * Tianxie's callbacks reach MainHandler as messages, and MainHandler stops the load mask and shows
 * a toast.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.MyInfoEntity;
import com.elmelor.dyy.doctor.bean.SickEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.Tianxie;
import com.elmelor.dyy.doctor.manager.MYInfoManager;
import com.elmelor.dyy.doctor.manager.NewsManager;
import com.elmelor.dyy.doctor.manager.SicksManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick dispatches on the view id for four views: back, save, avatar and the qualification row.
 */
public class MyInfoAct extends Activity implements View.OnClickListener {
	private static final int DATE_DIALOG = 0;
	private TextView txt_tou, txt_tou2, txt_renzheng;
	private ImageView img_tou, img_tou2, img_my_info;
	private EditText hospital, title, major, true_name;
	private BitmapUtils bitmapUtils;
	/** 时间设置 **/
	private Calendar c = null;
	private LoadMask loadMask = null;
	/**
	 * Created with the activity, so it binds to the main thread's Looper; Tianxie callbacks reach
	 * the UI only through messages posted here.
	 */
	private MainHandler mainHandler = new MainHandler();
	private LinearLayout lin_zige;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Filled only by MainHandler case 1.
	 */
	private ArrayList<String> mArrayList = new ArrayList<String>();
	/**
	 * Local path of the last picked file; after an upload it is also the source shown in
	 * img_my_info.
	 */
	private String url = null;// 选中文件的路径
	/**
	 * Set only when the stored gender is "1" or "2"; otherwise it keeps its earlier value, which
	 * is null on first use.
	 */
	private String genderfinal;
	/******************* 上午时段 ********************/
	private CheckBox ck_am_1;
	private CheckBox ck_am_2;
	private CheckBox ck_am_3;
	private CheckBox ck_am_4;
	private CheckBox ck_am_5;
	private CheckBox ck_am_6;
	private CheckBox ck_am_7;
	/**
	 * Each flag is 1 for a ticked box and 0 for an unticked one, and is sent as is on save. A
	 * stored value other than 0 or 1 shows as unticked but is sent unchanged until its box is
	 * toggled.
	 */
	private int am1 = 0;
	private int am2 = 0;
	private int am3 = 0;
	private int am4 = 0;
	private int am5 = 0;
	private int am6 = 0;
	private int am7 = 0;
	/******************* 下午时段 ********************/
	private CheckBox ck_pm_1;
	private CheckBox ck_pm_2;
	private CheckBox ck_pm_3;
	private CheckBox ck_pm_4;
	private CheckBox ck_pm_5;
	private CheckBox ck_pm_6;
	private CheckBox ck_pm_7;
	private int pm1 = 0;
	private int pm2 = 0;
	private int pm3 = 0;
	private int pm4 = 0;
	private int pm5 = 0;
	private int pm6 = 0;
	private int pm7 = 0;
	/**
	 * Stays null until an upload response parses as JSON; then it holds the "url" field, or ""
	 * when that field is absent, since optString falls back to an empty string.
	 */
	private String imgurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);
		this.initView();
	}

	/**
	 * Every read goes through getMYDoctor().get(0), so the manager must already hold at least one
	 * doctor entry with non-null status, text fields and gender before this activity starts.
	 */
	private void initView() {
		// One mask is shared by the upload and the submit flows; each flow must stop it on every
		// exit.
		loadMask = new LoadMask(this);
		bitmapUtils = new BitmapUtils(this);
		BitmapUtils bitmapUtils2 = new BitmapUtils(this, SystemUtil.SDPATH,
				0.5f, 100);
		// RGB_565 stores two bytes per pixel instead of four. A failed load shows the doctor_tou
		// drawable.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.doctor_tou);
		bitmapUtils.configDefaultConnectTimeout(10000);
		bitmapUtils.configDiskCacheEnabled(true);
		img_my_info = (ImageView) this.findViewById(R.id.img_my_info);
		img_my_info.setOnClickListener(this);
		bitmapUtils.display(img_my_info, MYInfoManager.getInstance()
				.getMYDoctor().get(0).getAvatar_small());
		img_tou = (ImageView) this.findViewById(R.id.img_tou);
		true_name = (EditText) this.findViewById(R.id.true_name);
		txt_renzheng = (TextView) this.findViewById(R.id.txt_renzheng);
		// Only status "1" changes the label to the verified text in black; any other status keeps
		// the layout's default text.
		if (MYInfoManager.getInstance().getMYDoctor().get(0).getStatus()
				.equals("1")) {
			txt_renzheng.setText("已认证");
			txt_renzheng.setTextColor(Color.parseColor("#000000"));
		}
		// The EditTexts are registered as click targets, but onClick has no case for their ids, so
		// a tap only does the widget's default editing.
		true_name.setOnClickListener(this);
		hospital = (EditText) this.findViewById(R.id.hospital);
		hospital.setOnClickListener(this);
		title = (EditText) this.findViewById(R.id.title);
		title.setOnClickListener(this);
		major = (EditText) this.findViewById(R.id.major);
		major.setOnClickListener(this);
		// 赋值

		hospital.setText(MYInfoManager.getInstance().getMYDoctor().get(0)
				.getHospital());
		title.setText(MYInfoManager.getInstance().getMYDoctor().get(0)
				.getTitle());
		major.setText(MYInfoManager.getInstance().getMYDoctor().get(0)
				.getMajor());
		true_name.setText(MYInfoManager.getInstance().getMYDoctor().get(0)
				.getTrue_name());
		lin_zige = (LinearLayout) this.findViewById(R.id.lin_zige);
		lin_zige.setOnClickListener(this);

		img_tou2 = (ImageView) this.findViewById(R.id.img_tou2);
		img_tou2.setVisibility(View.GONE);
		txt_tou = (TextView) this.findViewById(R.id.txt_tou);
		txt_tou2 = (TextView) this.findViewById(R.id.txt_tou2);
		txt_tou2.setVisibility(View.VISIBLE);
		txt_tou.setText(" 我的资料");
		img_tou2.setVisibility(View.GONE);
		txt_tou2.setText("保存");
		img_tou.setOnClickListener(this);
		txt_tou2.setOnClickListener(this);
		// Flags are loaded before any listener is attached, so the setChecked calls below cannot
		// overwrite them through a listener.
		am1 = MYInfoManager.getInstance().getMYDoctor().get(0).getMorning1();
		am2 = MYInfoManager.getInstance().getMYDoctor().get(0).getMorning2();
		am3 = MYInfoManager.getInstance().getMYDoctor().get(0).getMorning3();
		am4 = MYInfoManager.getInstance().getMYDoctor().get(0).getMorning4();
		am5 = MYInfoManager.getInstance().getMYDoctor().get(0).getMorning5();
		am6 = MYInfoManager.getInstance().getMYDoctor().get(0).getMorning6();
		am7 = MYInfoManager.getInstance().getMYDoctor().get(0).getMorning7();
		pm1 = MYInfoManager.getInstance().getMYDoctor().get(0).getAfternoon1();
		pm2 = MYInfoManager.getInstance().getMYDoctor().get(0).getAfternoon2();
		pm3 = MYInfoManager.getInstance().getMYDoctor().get(0).getAfternoon3();
		pm4 = MYInfoManager.getInstance().getMYDoctor().get(0).getAfternoon4();
		pm5 = MYInfoManager.getInstance().getMYDoctor().get(0).getAfternoon5();
		pm6 = MYInfoManager.getInstance().getMYDoctor().get(0).getAfternoon6();
		pm7 = MYInfoManager.getInstance().getMYDoctor().get(0).getAfternoon7();

		ck_am_1 = (CheckBox) this.findViewById(R.id.ck_am_1);
		ck_am_2 = (CheckBox) this.findViewById(R.id.ck_am_2);
		ck_am_3 = (CheckBox) this.findViewById(R.id.ck_am_3);
		ck_am_4 = (CheckBox) this.findViewById(R.id.ck_am_4);
		ck_am_5 = (CheckBox) this.findViewById(R.id.ck_am_5);
		ck_am_6 = (CheckBox) this.findViewById(R.id.ck_am_6);
		ck_am_7 = (CheckBox) this.findViewById(R.id.ck_am_7);

		ck_pm_1 = (CheckBox) this.findViewById(R.id.ck_pm_1);
		ck_pm_2 = (CheckBox) this.findViewById(R.id.ck_pm_2);
		ck_pm_3 = (CheckBox) this.findViewById(R.id.ck_pm_3);
		ck_pm_4 = (CheckBox) this.findViewById(R.id.ck_pm_4);
		ck_pm_5 = (CheckBox) this.findViewById(R.id.ck_pm_5);
		ck_pm_6 = (CheckBox) this.findViewById(R.id.ck_pm_6);
		ck_pm_7 = (CheckBox) this.findViewById(R.id.ck_pm_7);

		// Boxes are set before their listeners exist; attaching the listeners first would rewrite
		// each flag as 0 or 1 during this setup.
		if (am1 == 1) {
			ck_am_1.setChecked(true);
		} else {
			ck_am_1.setChecked(false);
		}
		if (am2 == 1) {
			ck_am_2.setChecked(true);
		} else {
			ck_am_2.setChecked(false);
		}
		if (am3 == 1) {
			ck_am_3.setChecked(true);
		} else {
			ck_am_3.setChecked(false);
		}
		if (am4 == 1) {
			ck_am_4.setChecked(true);
		} else {
			ck_am_4.setChecked(false);
		}
		if (am5 == 1) {
			ck_am_5.setChecked(true);
		} else {
			ck_am_5.setChecked(false);
		}
		if (am6 == 1) {
			ck_am_6.setChecked(true);
		} else {
			ck_am_6.setChecked(false);
		}
		if (am7 == 1) {
			ck_am_7.setChecked(true);
		} else {
			ck_am_7.setChecked(false);
		}
		if (pm1 == 1) {
			ck_pm_1.setChecked(true);
		} else {
			ck_pm_1.setChecked(false);
		}
		if (pm2 == 1) {
			ck_pm_2.setChecked(true);
		} else {
			ck_pm_2.setChecked(false);
		}
		if (pm3 == 1) {
			ck_pm_3.setChecked(true);
		} else {
			ck_pm_3.setChecked(false);
		}
		if (pm4 == 1) {
			ck_pm_4.setChecked(true);
		} else {
			ck_pm_4.setChecked(false);
		}
		if (pm5 == 1) {
			ck_pm_5.setChecked(true);
		} else {
			ck_pm_5.setChecked(false);
		}
		if (pm6 == 1) {
			ck_pm_6.setChecked(true);
		} else {
			ck_pm_6.setChecked(false);
		}
		if (pm7 == 1) {
			ck_pm_7.setChecked(true);
		} else {
			ck_pm_7.setChecked(false);
		}

		// Each of the fourteen listeners mirrors one box into its flag; tianxietijiaao later reads
		// the flags, not the boxes.
		ck_am_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					am1 = 1;
				} else {
					am1 = 0;
				}
			}
		});

		ck_am_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					am2 = 1;
				} else {
					am2 = 0;
				}
			}
		});

		ck_am_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					am3 = 1;
				} else {
					am3 = 0;
				}
			}
		});
		ck_am_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					am4 = 1;
				} else {
					am4 = 0;
				}
			}
		});
		ck_am_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					am5 = 1;
				} else {
					am5 = 0;
				}
			}
		});
		ck_am_6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					am6 = 1;
				} else {
					am6 = 0;
				}
			}
		});
		ck_am_7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					am7 = 1;
				} else {
					am7 = 0;
				}
			}
		});
		/************* 下午变换 *************/
		ck_pm_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pm1 = 1;
				} else {
					pm1 = 0;
				}
			}
		});

		ck_pm_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pm2 = 1;
				} else {
					pm2 = 0;
				}

			}
		});

		ck_pm_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pm3 = 1;
				} else {
					pm3 = 0;
				}
			}
		});
		ck_pm_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pm4 = 1;
				} else {
					pm4 = 0;
				}
			}
		});
		ck_pm_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pm5 = 1;
				} else {
					pm5 = 0;
				}
			}
		});
		ck_pm_6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pm6 = 1;
				} else {
					pm6 = 0;
				}
			}
		});
		ck_pm_7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pm7 = 1;
				} else {
					pm7 = 0;
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Unlisted ids fall through the switch with no action.
		switch (v.getId()) {
		case R.id.img_tou:
			this.finish();
			break;
		case R.id.txt_tou2:
			this.tianxietijiaao();
			break;
		case R.id.img_my_info:
			loadImg();
			break;
		case R.id.lin_zige:
			Intent intent = new Intent(this, RenZhengAct.class);
			this.startActivity(intent);
			break;

		}
	}

	private void loadImg() {
		// Asks any app that can return an openable item of any MIME type; the result comes back to
		// onActivityResult with request code 0.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"),
					0);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. A cancelled pick goes to default, so no mask is started
		// and no upload runs.
		switch (resultCode) {
		case RESULT_OK:
			// data.getData：这里你可以直接对返回的Uri做处理，比如上传或是再解析
			loadMask.startLoad("正在上传");
			Uri uri = data.getData();
			if (uri.toString().startsWith("content://com.android.providers.media.documents")) {
				String[] photo_split = uri.toString().split("%3A");
				System.out.println("醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉" + data.getData());
				uri = Uri.parse("content://media/external/images/media/"
						+ photo_split[1]);
			}
			System.out.println("醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉醉"
					+ data.getData());
			HttpUtils http = new HttpUtils();

			// May be null when the URI is neither file nor content, or when the provider has no
			// DATA column; such a pick is then ignored.
			url = this.getRealFilePath(this, uri);
			if (url == null) {
				loadMask.stopLoad();
				break;
			}

			// The picked file is decoded through SystemUtil.getimage and written again under
			// SDPATH. The name is the current time in milliseconds, for example 123456789 gives
			// "123456789.jpg", so repeated uploads get distinct names.
			Bitmap bitmap = SystemUtil.getimage(url);

			Calendar c = Calendar.getInstance();
			Long finaltime = c.getTimeInMillis();
			final String name = Long.toString(finaltime) + ".jpg";
			SystemUtil.saveBitmapFile(bitmap, SystemUtil.SDPATH + name);
			// The re-saved copy is what gets posted, not the originally picked file.
			File file = new File(SystemUtil.SDPATH + name);
			System.out.println("文件是否存在" + file.exists() + "文件大小" + file.length());
			System.out.println("得到的文件路径是 " + url);
			// 开始上传
			String uploadHost = "https://clinic.example/api/attach/upload";
			// The multipart body carries type "1", the signed-in user's hash and the file.
			RequestParams params = new RequestParams();
			params.addBodyParameter("type", "1");
			params.addBodyParameter("hash", UserManager.getInstance()
					.getUserInfo().getHash());
			params.addBodyParameter("file", file);
			// Connect and socket timeouts are 6000 ms each.
			http.configTimeout(6000);
			http.configSoTimeout(6000);
			http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							loadMask.stopLoad();
							String result = responseInfo.result;

							JSONObject obj;
							try {
								// A JSON parse failure is only printed. imgurl keeps its earlier
								// value and the success toast still shows.
								obj = new JSONObject(result);
								imgurl = obj.optString("url");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Displays the local path in url, not the server's imgurl.
							bitmapUtils.display(img_my_info, url);
							MessageBox.paintToast(MyInfoAct.this, "上传成功");
							System.out.println(result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Shows the exception code from the HTTP error in the toast.
							loadMask.stopLoad();
							MessageBox.paintToast(MyInfoAct.this,
									"上传失败错误信息" + error.getExceptionCode());
						}
					});

			break;
		default:
			break;
		}
		// Runs for every result code, after the switch.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the path itself for a URI with no scheme or with the file scheme. For a content URI
	 * it queries the first row's DATA column and returns that value, or null when there is no
	 * cursor, no row or no such column. For any other scheme it returns null. The cursor is closed
	 * whenever the query returns one.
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
					new String[] { MediaStore.Images.ImageColumns.DATA },
					null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Starts the mask and builds a Tianxie whose error callback posts what -1 with the "err" text,
	 * and whose one-argument despatch posts what 2. The two-argument despatch does nothing, so a
	 * result delivered that way never stops the mask.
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
			public void despatch(Object o, Object ob) {

			}

			@Override
			public void despatch(Object o) {
				Message msg = new Message();
				msg.what = 2;
				mainHandler.sendMessage(msg);
			}
		}, this);
		/**** 确定传回值男女 ****/
		if (MYInfoManager.getInstance().getMYDoctor().get(0).getGender()
				.equals("1")) {
			genderfinal = "1";
		} else if (MYInfoManager.getInstance().getMYDoctor().get(0).getGender()
				.equals("2")) {
			genderfinal = "2";
		}
		// Argument order is hash, name, gender, stored birthday, hospital, major, title, imgurl,
		// am1 to am7, then pm1 to pm7; it must match Tianxie's parameter list. imgurl is null here
		// unless an upload succeeded earlier in this activity.
		tianxie.sendLogin(UserManager.getInstance().getUserInfo().getHash(),
				true_name.getText().toString(), genderfinal, MYInfoManager
						.getInstance().getMYDoctor().get(0).getBirthday(),
				hospital.getText().toString(), major.getText().toString(),
				title.getText().toString(), imgurl, am1, am2, am3, am4, am5,
				am6, am7, pm1, pm2, pm3, pm4, pm5, pm6, pm7);
	}

	/**
	 * Every message first stops the load mask, then what selects the toast or list update. The
	 * Tianxie callbacks in this file post only -1 and 2.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadMask.stopLoad();
			switch (msg.what) {
			// Shows the error text that handleErrorInfo placed under "err".
			case -1:
				String errString = msg.getData().getString("err");

				MessageBox.paintToast(MyInfoAct.this, errString);

				break;
			case -2:
				MessageBox.paintToast(MyInfoAct.this, msg.getData().getString("err"));
				break;
			// Reads a list of SickEntity stored under "sick" and always clears mArrayList. For a
			// non-empty list it also clears NewsManager's news, adds each entity to SicksManager,
			// reads the name back from SicksManager at the same index i, and refreshes mAdapter.
			case 1:
				@SuppressWarnings("unchecked")
				List<SickEntity> sicksEntity = (List<SickEntity>) msg
						.getData().getSerializable("sick");
				mArrayList.clear();
				if (sicksEntity != null && sicksEntity.size() > 0) {
					NewsManager.getInstance().removeNews();

					for (int i = 0; i < sicksEntity.size(); i++) {
						SicksManager.getInstance().setSick(sicksEntity.get(i));
						mArrayList.add(SicksManager.getInstance().getSick()
								.get(i).getName());
					}
					mAdapter.notifyDataSetChanged();
				}

				break;
			// After its toast, case 2 falls into default, which only breaks.
			case 2:
				MessageBox.paintToast(MyInfoAct.this, "提交成功");
			default:
				break;

			}
		}
	}
}
