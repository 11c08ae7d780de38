/*
 * Runs the settings screen: every row, the header back icon and the buttons of the dialogs it
 * opens report to one onClick, which clears the cache folder, opens the feedback, password, about
 * or login screens, or starts an update check. The check goes through Version, whose callbacks
 * post messages to handlData. A newer version code opens an upgrade dialog, and its confirm button
 * starts a DownLoadFileThreadTask on a background thread. That task drives the shared static pd
 * progress dialog and checks the downloaded archive's package name and signatures before handing
 * it to the system installer.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.VersionEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.Version;
import com.elmelor.dyy.doctor.http.request.DownLoadFileTask;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.AlertDialog;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

public class MySettingsAct extends Activity implements View.OnClickListener {
	/**屏幕返回*/
	private ImageView img_back;
	/**分享*/
	private ImageView img_share;
	/**标题*/
	private TextView txt_comment;
	/**提交意见反馈*/
	private RelativeLayout mRel_feedback;
	/**清理缓存*/
	private RelativeLayout rel_clearcache;
	/**修改密码*/
	private RelativeLayout rel_changepwd;
	/**升级版本*/
	private RelativeLayout rel_update;
	/**清除缓存大小*/
	private TextView txt_pathsize;
	/**关于*/
	private RelativeLayout mRelAbout;
	/**菊花图*/
	private LoadMask loadMask =null;
	/**退出登录*/
	private Button tv_logout;
	/**版本升级bean*/
	private VersionEntity versionentity;
	/**版本升级对话框*/
	private AlertDialog alt;
	private String curver;
	/**进度条*/
	public static ProgressDialog pd=null;
	/**
	 * Cache size last read from SystemUtil.SDPATH, read again after each clear.
	 */
	private double size;
	/**
	 * Set when a clear starts and reset by the delayed label update, so one posted update rewrites
	 * the label at most once.
	 */
	protected boolean isclear=false;
	private android.app.AlertDialog mDialog;
	private TextView mTv_exit;
	private TextView mTvCancle;
	private TextView mTv_logout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);	
		loadMask = new LoadMask(this);
		// The download thread reads this static field, so it has to exist before the upgrade
		// dialog's confirm button can be pressed.
		pd =new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		img_back = (ImageView)findViewById(R.id.img_tou);
		txt_pathsize= (TextView)findViewById(R.id.txt_pathsize);
		img_share = (ImageView)findViewById(R.id.img_tou2);
		txt_comment=(TextView)findViewById(R.id.txt_tou);
		
		img_back.setVisibility(View.VISIBLE);
		txt_comment.setText("设置");
		img_share.setVisibility(View.INVISIBLE);
		img_back.setOnClickListener(this);
		
		mRel_feedback=(RelativeLayout)findViewById(R.id.rel_feedback);
		mRel_feedback.setOnClickListener(this);
		
		rel_clearcache= (RelativeLayout)findViewById(R.id.rel_clearcache);
		rel_clearcache.setOnClickListener(this);
		
		rel_changepwd= (RelativeLayout)findViewById(R.id.rel_changepwd);
		rel_changepwd.setOnClickListener(this);
		
		rel_update= (RelativeLayout)findViewById(R.id.rel_update);
		rel_update.setOnClickListener(this);
		
		mRelAbout=(RelativeLayout)findViewById(R.id.rel_telemedicine);
		mRelAbout.setOnClickListener(this);
		
		tv_logout=(Button)findViewById(R.id.tv_logout);
		tv_logout.setOnClickListener(this);
		// 缓存大小，单位MB
		size = SystemUtil.getFileOrFilesSize(SystemUtil.SDPATH, 3);
		txt_pathsize.setText("清除缓存("+size+"m)") ;
		mDialog=new android.app.AlertDialog.Builder(this).create();
	}
	@Override
	public void onClick(View v) {
		// One listener serves the settings rows, the logout dialog's two text buttons and the
		// upgrade dialog, which gets this activity as its button listener in showUpdataDialog.
		switch(v.getId()){
			case R.id.rel_clearcache:
				// Deletes the folder's direct entries and measures again, but the label changes
				// only one second later, on the main thread, through the posted Runnable.
				cleanCustomCache(SystemUtil.SDPATH);
				isclear=true;
				size=SystemUtil.getFileOrFilesSize(SystemUtil.SDPATH, 3);
				Handler handle = new Handler();
				handle.postDelayed(new Runnable(){
					@Override
					public void run() {
						if(isclear){
							txt_pathsize.setText("清除缓存("+size+"m)") ;
							isclear=false;
						}
					}}, 1000);
				break;
			case R.id.img_tou:
				this.finish();
				break;
			case R.id.rel_feedback://问题反馈
				Intent intent=new Intent(this, FeedBackAct.class);
				startActivity(intent);
				break;
			case R.id.rel_changepwd://修改密码
				Intent changePwdIntent=new Intent(this, ChangePWDAct.class);
				startActivity(changePwdIntent);
				break;
			case R.id.rel_telemedicine:
				  Intent intentweb=new Intent();
				  intentweb.putExtra("web", "http://about.example/api/about/doctor");
				  intentweb.putExtra("name", "关于");
				  intentweb.setClass(this, WebViewInfoActivity.class);
				  startActivity(intentweb);
				break;
			case R.id.rel_update://升级版本
			    updateVersion();
				break;
			case R.id.tv_logout://退出登录
			    // The custom layout replaces the window content after show, so the exit and cancel
			    // views are looked up in it and wired again each time.
			    mDialog.show();
				mDialog.setCancelable(false);
				mDialog.getWindow().setContentView(R.layout.dialog_exit);
				mTv_exit = (TextView) mDialog.findViewById(R.id.tv_exit);
				mTv_exit.setOnClickListener(this);
				
				mTvCancle = (TextView) mDialog.findViewById(R.id.tv_cancle);
				mTvCancle.setOnClickListener(this);
				break;
			case R.id.tv_cancle:
				mDialog.dismiss();
				break;
			case R.id.tv_exit:
				mDialog.dismiss();
				// Finishes the main screen through its static reference before opening login, then
				// closes this screen, so neither remains behind the login screen.
				Intent loginIntent=new Intent(this,loginActivity.class);
				MainActivity.main.finish();
				startActivity(loginIntent);
				finish();
				break;
				
			case R.id.btn_pos:
			    // Downloads only when external storage is mounted; the file name comes from the
			    // server's version number, e.g. version 12 gives SystemUtil.SDPATH +
			    // "/dingxin_12.apk".
			    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			    	DownLoadFileThreadTask task=new DownLoadFileThreadTask(versionentity.getDownloadUrl(), SystemUtil.SDPATH+"/dingxin_"+versionentity.getVersionNum()+".apk");
					alt.destroy();
					pd.show();
					new Thread(task).start();
		        } else {
		             Toast.makeText(getApplicationContext(), "sd卡不可用", Toast.LENGTH_SHORT).show();
		        }
				break;
			default:
		}
	}
	/** 
	 * 删除指定目录下的文件
	 * 
	 * @param filepath 
	 */  
	public static void cleanCustomCache(String filepath) {  
	  deleteFilesByDirectory(new File(filepath));  
	}  
  
	private static void deleteFilesByDirectory(File directory) {  
	    if (directory != null && directory.exists() && directory.isDirectory() && directory.listFiles() != null) {  
	        // listFiles() returns null if the directory cannot be read, even after the exists and
	        // isDirectory checks pass; nothing is deleted then. Subdirectories are only removed when
	        // they are empty, because File.delete does not recurse.
	        for (File item : directory.listFiles()) {  
	        	item.delete();
	        }  
	    }  
	}  
	/**
	 * 安装升级包
	 * */
	private void install(File file) {
		// Hands the archive to the system installer as a file URI with the APK MIME type; this
		// screen finishes first.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		finish();
		startActivity(intent);
	}
	/**
	 * 校验升级包的包名和签名与当前应用一致
	 * */
	private boolean matchesInstalledPackage(File file) {
		// True only when the archive parses, declares this app's package name, carries at least
		// one signature, and its signature array equals the installed app's; any exception gives
		// false.
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)
					|| archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	private Handler handlData = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// -2 comes from handleErrorInfo; the text stored under "err" is not shown, only
				// the loading mask stops.
				case -2:
					loadMask.stopLoad();
					break;
				// 123: the server holds no newer version (Version answers despatch(null, null)).
				case 123:
					//当前已是最新版本
					loadMask.stopLoad();
					MessageBox.paintToast(MySettingsAct.this, "当前是最新版本");
					break;
				case -111://版本升级返回
					versionentity=(VersionEntity)msg.getData().getSerializable("version");
					loadMask.stopLoad();
					System.out.println("下载路径是"+versionentity.getDownloadUrl()+curver);
					System.out.println("获得 的 版本号是是时是"+getVersion());
					// Compares the installed version code with the server's number: installed 5
					// against server 5 counts as current, installed 5 against server 6 opens the
					// upgrade dialog.
					if(SystemUtil.GetAppVersionCode(MySettingsAct.this)>=versionentity.getVersionNum()){
						//不需要更新
						MessageBox.paintToast(MySettingsAct.this, "当前是最新版本");
					}else{
						showUpdataDialog(versionentity.getVersionInfo(),
								versionentity.getDownloadUrl(), versionentity.getVersionNum()+"");
					}
					break;
			}
		};
	};
	/**
	 * Sends the installed versionName and the current user's hash; each Version callback posts one
	 * message code to handlData, where the loading mask is stopped.
	 */
	private void updateVersion() {
		loadMask.startLoad("正在检测版本，请稍等....");
		Version version = new Version(new IHttpURLs() {

			@Override
			public void despatch(Object t, Object t1) {
				handlData.sendEmptyMessage(123);
			}

			@Override
			public void despatch(Object t) {
				Message msg = handlData.obtainMessage();
				msg.getData().putSerializable("version", (Serializable) t);
				msg.what = -111;
				handlData.sendMessage(msg);

			}

			@Override
			public void handleErrorInfo(String msg_error) {
				Message msg = handlData.obtainMessage();
				msg.what = -2;
				msg.getData().putString("err", msg_error);
				handlData.sendMessage(msg);
			}
		}, MySettingsAct.this);
		String hash =UserManager.getInstance().getUserInfo().getHash();
		version.sendVersion(getVersion(), hash);

	}
	private void showUpdataDialog(String versioninfo, final String versionpath,final String newverion) {
		alt = new AlertDialog(this).builder();
		alt.setTitle("升级提醒")
				.setMsg(versioninfo)
				.setPositiveButton("确定", this)
				.setNegativeButton("取消", this).show();
	}
	/***
	 * 获取版本号，若获取版本出错，返回出错信息
	 * */
	public String getVersion() {
		// If the package lookup throws, the fixed error text is returned and sent to the server as
		// the version.
		String version = "获取版本出错";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}
		return version;
	}
	/**
	 * Runs off the main thread: downloads the APK to filepath, verifies it, then installs it;
	 * failures are reported by a toast posted back to the UI thread.
	 */
	private class DownLoadFileThreadTask implements Runnable{
		private String path;
		private String filepath;
		
		public DownLoadFileThreadTask(String path,String filepath) {
			super();
			this.path = path;
			this.filepath=filepath;
		}
		@Override
		public void run() {
			try {
				File file = DownLoadFileTask.getFile(this.path, this.filepath,pd);
				//取消进度框
				pd.dismiss();
				// A missing or mismatched archive is deleted and turned into an exception, so it
				// takes the same failure path as a download error.
				if (file == null || !matchesInstalledPackage(file)) {
					if (file != null) {
						file.delete();
					}
					throw new IllegalStateException("package verification failed");
				}
				install(file);
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "下载文件失败", Toast.LENGTH_SHORT).show();
					}
				});
				pd.dismiss();
			}
		}
	}
	
}
