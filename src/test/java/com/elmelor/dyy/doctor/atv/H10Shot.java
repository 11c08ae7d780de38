package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.atv.msg.MeetActivity;
import com.elmelor.dyy.doctor.atv.msg.NoticeActivity;
import com.elmelor.dyy.doctor.manager.ChatManager;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** h10 scratch, deleted after use. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
public class H10Shot extends DoctorSteps {
	static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		for (int k = 0; k < 2; k++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			settle(() -> true);
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("/tmp/h10/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void main() throws Exception {
		ActivityController<XiaoXiAct> c = Robolectric.buildActivity(XiaoXiAct.class, new Intent().putExtra("sendid", "201").putExtra("name", "陈小红")).setup();
		settle(() -> ChatManager.getInstance().getADDoctor().size() == 2 && "05".equals(text(c.get(), R.id.btn_second)));
		shot(c.get(), "chat");
		c.pause().stop().destroy();
		ActivityController<XiaoXiAct> c2 = Robolectric.buildActivity(XiaoXiAct.class, new Intent().putExtra("sendid", "202").putExtra("name", "王大力")).setup();
		settle(() -> ChatManager.getInstance().getADDoctor().size() == 1);
		shot(c2.get(), "chat0");
		c2.pause().stop().destroy();
		MeetActivity m = Robolectric.buildActivity(MeetActivity.class).setup().get();
		settle(() -> m.getOrderEntities().size() == 2);
		shot(m, "meet");
		NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		settle(() -> n.getOrderEntities().size() == 2);
		shot(n, "notice");
		shot(Robolectric.buildActivity(ChatAct.class).setup().get(), "chatact");
	}
}
