/*
 * Runs a login screen: it checks the phone and password, sends them through Login, and turns the
 * asynchronous answer into navigation. The shown Login and Myinfo callbacks do not touch views;
 * each posts a Message with a numeric what code to mainHandler, which stops the loading mask and
 * handles that code. The remember-password checkbox keeps savePwd and SettingManager in step, and
 * that flag decides whether credentials are prefilled at startup and saved after a successful
 * login. onActivityResult uploads a file whose path is resolved by getRealFilePath.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.MyInfoEntity;
import com.elmelor.dyy.doctor.bean.UserInfoEntity;
import com.elmelor.dyy.doctor.database.SettingManager;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.Login;
import com.elmelor.dyy.doctor.http.daoimpl.Myinfo;
import com.elmelor.dyy.doctor.manager.MYInfoManager;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.File;
import java.io.Serializable;

public class loginActivity extends Activity implements View.OnClickListener {

	private EditText edit_login_phone;// 手机号
	private EditText edit_login_pwd;// 密码

	private TextView txt_forget_pwd;// 忘记密码
	private TextView txt_zhuce;// 注册
	private TextView txt_tou;// 标题头
	private Button btn_login;// 登录

	private ImageView img_tou2;
	private ImageView img_tou1;
	private CheckBox ck_rem_pwd;
	/**
	 * Holds "yes" while remembering is on and "" otherwise; it is read at startup and checked
	 * again in the login-success branch.
	 */
	private String savePwd = "";
	private LoadMask loadMask = null;
	/**
	 * Created during field initialization on the main thread, so handleMessage runs on that
	 * thread's looper.
	 */
	private MainHandler mainHandler = new MainHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login2);

		initview();
	}

	private void initview() {
		btn_login = (Button) findViewById(R.id.btn_login);// 登录
		loadMask = new LoadMask(loginActivity.this);
		// Must come before every readSetting, writeSetting and deleteSetting call below, including
		// those in the checkbox listener.
		SettingManager.getInstance().initialize(loginActivity.this);
		edit_login_phone = (EditText) findViewById(R.id.edit_login_phone);
		edit_login_pwd = (EditText) findViewById(R.id.edit_login_pwd);
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		System.out.println("networkInfo is not null" + networkInfo);
		// A toast appears only when a network exists but reports unavailable; when
		// getActiveNetworkInfo returns null, nothing is shown.
		if (networkInfo != null) {
			try {
				boolean isAvailable = networkInfo.isAvailable();
				if (!isAvailable) {
					Toast.makeText(loginActivity.this, "无网络连接，请设置", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ck_rem_pwd = (CheckBox) findViewById(R.id.ck_rem_pwd);
		// The listener is attached before the saved state is restored. setChecked(true) below
		// therefore fires it and writes "yes" again, while setChecked(false) on a box that is
		// already unchecked does not fire it.
		ck_rem_pwd
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							savePwd = "yes";
							SettingManager.getInstance().writeSetting(
									SettingManager.SAVE_PASSWORD, savePwd);
						} else {

							// Unchecking clears the flag and deletes the stored PASSWORD, but
							// leaves USERNAME in place.
							savePwd = "";
							SettingManager.getInstance().writeSetting(
									SettingManager.SAVE_PASSWORD, "");
							SettingManager.getInstance().deleteSetting(
									SettingManager.PASSWORD);
						}
					}
				});
		// The stored flag replaces the in-memory value; anything other than "yes" leaves the box
		// unchecked.
		savePwd = SettingManager.getInstance()
				.readSetting(SettingManager.SAVE_PASSWORD, savePwd, "")
				.toString();

		if (savePwd.equals("yes")) {
			ck_rem_pwd.setChecked(true);
			String savedPwd = "";
			savedPwd = SettingManager.getInstance()
					.readSetting(SettingManager.PASSWORD, savedPwd, "")
					.toString();
			String savedPhone = SettingManager.getInstance()
					.readSetting(SettingManager.USERNAME, savedPwd, "")
					.toString();
			// Both fields are filled only when a non-empty password was stored, so a saved phone
			// number on its own is never restored.
			if (savedPwd != null && !savedPwd.equals("")) {
				edit_login_pwd.setText(savedPwd);
				edit_login_phone.setText(savedPhone);
			}

		} else {
			ck_rem_pwd.setChecked(false);
		}
		edit_login_pwd = (EditText) findViewById(R.id.edit_login_pwd);

		txt_forget_pwd = (TextView) findViewById(R.id.txt_forget_pwd);

		txt_zhuce = (TextView) findViewById(R.id.txt_zhuce);

		txt_tou = (TextView) findViewById(R.id.txt_tou);

		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		// Both header images are hidden, so this screen has no back control in its header.
		img_tou2.setVisibility(View.INVISIBLE);

		img_tou1 = (ImageView) findViewById(R.id.img_tou);
		img_tou1.setVisibility(View.INVISIBLE);

		txt_tou.setText("登录");
		btn_login.setOnClickListener(this);
		txt_forget_pwd.setOnClickListener(this);
		txt_zhuce.setOnClickListener(this);

	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_login:// 登录按钮
			login();
			break;
		case R.id.txt_forget_pwd:// 忘记密码
			Intent forget_intent = new Intent(loginActivity.this,
					FindPWDAct.class);
			startActivity(forget_intent);
			break;
		case R.id.txt_zhuce:// 注册
			// The registration link opens YanzShoujiAct directly, with no extras.
			Intent register_intent = new Intent(loginActivity.this,
					YanzShoujiAct.class);
			startActivity(register_intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the profile for the hash held by UserManager, so it needs case 1 to have stored a
	 * UserInfoEntity first. Success posts what=2 with the serializable result, and errors post
	 * what=-2.
	 */
	private void myinfo() {
		Myinfo myinfo = new Myinfo(new IHttpURLs() {
			@Override
			public void despatch(Object obj, Object obj1) {

			}

			@Override
			public void handleErrorInfo(String errorStr) {
				Message msg = new Message();
				msg.what = -2;
				msg.getData().putString("err", errorStr);
				mainHandler.sendMessage(msg);

			}

			@Override
			public void despatch(Object obj) {
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putSerializable("myinfo", (Serializable) obj);
				mainHandler.sendMessage(msg);
			}
		}, loginActivity.this);
		myinfo.sendLogin(UserManager.getInstance().getUserInfo().getHash());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not requestCode, so any activity that returns RESULT_OK here
		// starts an upload.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			HttpUtils http = new HttpUtils();
			String url = getRealFilePath(loginActivity.this, uri);
			System.out.println("得到的文件路径是 " + url);
			File file = new File(url);
			// Logs the resolved path, whether the file exists and its size, before the file is
			// sent.
			System.out.println("文件是否存在" + file.exists() + "文件大小"
					+ file.length());
			String uploadHost = "http://upload.example/api/attach/upload";
			// A multipart POST body with three fields: type, hash and the file itself.
			RequestParams params = new RequestParams();
			params.addBodyParameter("type", "1");
			params.addBodyParameter("hash", "YOUR_UPLOAD_HASH");
			params.addBodyParameter("file", file);

			// The callback shows the server's result text on success, or the exception code on
			// failure.
			http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							MessageBox.paintToast(loginActivity.this,
									"上传成功" + "result" + result);
							System.out.println(result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							{
								MessageBox.paintToast(loginActivity.this,
										"上传失败" + "错误信息"
												+ error.getExceptionCode());
							}
						}
					});

		}
	}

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
					new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			// The cursor is closed only when the query returned one; an index of -1 means the
			// column is absent.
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

	private void login() {
		String phone = edit_login_phone.getText().toString().trim();
		String password = edit_login_pwd.getText().toString().trim();
		// Same trimmed emptiness checks as on the registration screen, phone first, so at most one
		// toast appears.
		if (phone == null || phone.equals("")) {
			MessageBox.paintToast(loginActivity.this, "号码不能为空");
		} else if (password == null || password.equals("")) {
			MessageBox.paintToast(loginActivity.this, "密码不能为空");
		} else {
			// The mask started here is stopped in handleMessage when the success or error message
			// arrives.
			loadMask.startLoad("正在登录，请稍后...");
			Login login = new Login(new IHttpURLs() {
				@Override
				public void despatch(Object typeAndId, Object hash) {
					Message msg = new Message();
					msg.what = 1;
					msg.getData().putString("hash", (String) hash);
					msg.getData().putString("typeandid", (String) typeAndId);
					mainHandler.sendMessage(msg);
				}

				@Override
				public void handleErrorInfo(String errorStr) {
					Message msg = new Message();
					msg.what = -1;
					msg.getData().putString("err", errorStr);
					mainHandler.sendMessage(msg);
				}

				@Override
				public void despatch(Object obj) {

				}
			}, loginActivity.this);
			login.sendLogin(phone, password, "3");
		}
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// stopLoad runs for every message code, including 2 and -2 from myinfo, which never
			// start the mask.
			loadMask.stopLoad();
			switch (msg.what) {
			case 1:
				String hash = msg.getData().getString("hash");
				String typeAndId = msg.getData().getString("typeandid");
				// The first character is the user type and the rest is the id; for example "0123"
				// gives type "0" and id "123". An empty string makes substring(0, 1) throw
				// StringIndexOutOfBoundsException.
				final String finaltype = typeAndId.substring(0, 1);
				String finalid = typeAndId.substring(1, typeAndId.length());
				MessageBox.paintToast(loginActivity.this, "登录成功");
				// The hash is stored as TOKEN in settings and also kept in memory through
				// UserManager for later requests.
				SettingManager.getInstance().writeSetting(SettingManager.TOKEN,
						hash);
				UserInfoEntity userInfoEntity = new UserInfoEntity();
				userInfoEntity.setHash(hash);
				userInfoEntity.setType(finaltype);
				userInfoEntity.setId(finalid);
				UserManager.getInstance().setUserInfo(userInfoEntity);
				// Uses the flag kept current by the checkbox listener. The untrimmed field text is
				// what gets stored, not the trimmed values that were sent.
				if (savePwd.equals("yes")) {
					SettingManager.getInstance().writeSetting(
							SettingManager.PASSWORD,
							edit_login_pwd.getText().toString());
					SettingManager.getInstance().writeSetting(
							SettingManager.USERNAME,
							edit_login_phone.getText().toString());
				} else {
					SettingManager.getInstance().deleteSetting(
							SettingManager.PASSWORD);
				}
				// Type "0" is sent to TianxieXinxiAct with extra default="11"; any other type
				// opens MainActivity with extra JPush="1".
				if (finaltype.equals("0")) {
					MessageBox.paintToast(loginActivity.this, "登录为医生，请先填写资料");
					Intent intent = new Intent(loginActivity.this,
							TianxieXinxiAct.class);
					intent.putExtra("default", "11");
					startActivity(intent);
				} else {
					Intent intent = new Intent(loginActivity.this,
							MainActivity.class);
					intent.putExtra("JPush", "1");
					startActivity(intent);
				}
				// Finishing removes the login screen from the back stack, so Back does not return
				// to it.
				finish();
				break;
			// Both -1 (login error) and -2 (profile error) just show the error text carried under
			// "err".
			case -1:
				String errString = msg.getData().getString("err");
				MessageBox.paintToast(loginActivity.this, errString);
				break;
			case -2:
				String netErr = msg.getData().getString("err");
				MessageBox.paintToast(loginActivity.this, netErr);
				break;
			case 2:
				// Keeps the fetched profile in the MYInfoManager singleton; nothing on this screen
				// changes.
				MyInfoEntity myInfoEntity = (MyInfoEntity) msg.getData()
						.getSerializable("myinfo");
				MYInfoManager.getInstance().setMYDoctor(myInfoEntity);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push library's resume and pause calls are paired with this activity's own onResume
		// and onPause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
