package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.BingliEntity;
import com.elmelor.dyy.doctor.bean.RiziEntity;
import com.elmelor.dyy.doctor.manager.MyBingLiManager;
import com.elmelor.dyy.doctor.manager.MyRiziManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** h4 scratch, deleted after use. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
public class H4Shot extends CenterSteps {
	static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		settle();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("/tmp/h4/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void dump(View v, String ind) {
		String extra = "";
		if (v instanceof android.widget.AbsListView) { android.widget.AbsListView l = (android.widget.AbsListView) v; extra = " first=" + l.getFirstVisiblePosition() + " count=" + l.getCount(); }
		System.out.println("H4V" + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " top=" + v.getTop() + " h=" + v.getHeight() + " scrollY=" + v.getScrollY() + " padT=" + v.getPaddingTop() + extra);
		if (v instanceof android.view.ViewGroup && ind.length() < 12) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
	}

	static void settle() throws Exception {
		for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25); }
	}

	@Test
	public void main() throws Exception {
		session("13800000001");
		Intent in = new Intent().putExtra("JPush", "1");
		MainActivity m = Robolectric.buildActivity(MainActivity.class, in).setup().get();
		settle();
		int[] tabs = { R.id.btn_zhaoyisheng, R.id.btn_zixun, R.id.btn_xiaoxi, R.id.btn_wode };
		for (int i = 0; i < 4; i++) {
			m.findViewById(tabs[i]).performClick();
			settle();
			Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.content);
			System.out.println("H4 tab " + i + " -> " + f.getClass().getSimpleName() + " selected=" + m.findViewById(tabs[i]).isSelected()
					+ " toast=" + ShadowToast.getTextOfLatestToast());
			shot(m, "tab" + i);

		}
		System.out.println("H4 main==" + (MainActivity.main == m));
		MainActivity n = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("JPush", "20")).setup().get();
		System.out.println("H4 jpush20 -> " + n.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
	}

	@Test
	public void screens() throws Exception {
		session("13800000001");
		Activity w = Robolectric.buildActivity(WebViewInfoActivity.class, new Intent().putExtra("web", "http://about.example/api/about/doctor").putExtra("name", "关于")).setup().get();
		System.out.println("H4 web title=" + text(w, R.id.txt_tou));
		shot(w, "web");
		Activity fb = Robolectric.buildActivity(FeedBackAct.class).setup().get();
		click(fb, R.id.btn_commit);
		System.out.println("H4 fb empty toast=" + ShadowToast.getTextOfLatestToast());
		type(fb, R.id.edit_feedback, "意见");
		click(fb, R.id.btn_commit);
		waitFor(() -> !"反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		System.out.println("H4 fb toast=" + ShadowToast.getTextOfLatestToast() + " finishing=" + fb.isFinishing());
		shot(fb, "feedback");
		Activity z = Robolectric.buildActivity(ZengjiaRiziAct.class).setup().get();
		type(z, R.id.editxt_title, "标题");
		type(z, R.id.editxt_context, "内容");
		shot(z, "zengjia");
		click(z, R.id.txt_tou2);
		waitFor(() -> !"意见".equals("") && ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().startsWith("提交成功，"));
		System.out.println("H4 rizi toast=" + ShadowToast.getTextOfLatestToast() + " finishing=" + z.isFinishing());
		RiziEntity r = new RiziEntity(new org.json.JSONObject("{\"id\":\"1\",\"title\":\"日志一\",\"time\":\"1700000000\",\"content\":\"今天查房\",\"pic_list\":[\"http://x/a.jpg\",\"http://x/b.jpg\"]}"));
		MyRiziManager.getInstance().removeADDoctor();
		MyRiziManager.getInstance().setADDoctor(r);
		Activity d = Robolectric.buildActivity(RiziDetailAct.class, new Intent().putExtra("position", 0)).setup().get();
		System.out.println("H4 rizi detail " + text(d, R.id.txt_title) + " " + text(d, R.id.txt_time) + " img2vis=" + d.findViewById(R.id.img_2).getVisibility() + " img3vis=" + d.findViewById(R.id.img_3).getVisibility());
		click(d, R.id.img_2);
		Intent next = shadowOf(d).getNextStartedActivity();
		System.out.println("H4 img click -> " + next.getComponent().getClassName() + " " + next.getSerializableExtra("image_urls") + " " + next.getIntExtra("image_index", -1));
		shot(d, "rizidetail");
		BingliEntity b = new BingliEntity(new org.json.JSONObject("{\"id\":\"1\",\"title\":\"病历一\",\"time\":\"x\",\"content\":\"高血压\",\"pic_list\":\"\"}"));
		MyBingLiManager.getInstance().removeADDoctor();
		MyBingLiManager.getInstance().setADDoctor(b);
		Activity bd = Robolectric.buildActivity(BingLiDetailAct.class, new Intent().putExtra("position", 0)).setup().get();
		System.out.println("H4 bingli detail " + text(bd, R.id.txt_title) + " " + text(bd, R.id.txt_time) + " img1vis=" + bd.findViewById(R.id.img_1).getVisibility());
		Activity l = Robolectric.buildActivity(loginActivity.class).setup().get();
		shot(l, "login");
	}
}
