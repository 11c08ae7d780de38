package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.imagedemo.ImagePagerActivity;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.RiziEntity;
import com.elmelor.dyy.doctor.manager.MyRiziManager;
import com.elmelor.dyy.doctor.utils.DateUtil;

import java.util.ArrayList;

/**
 * 日志详情：shows the log at the "position" extra of MyRiziManager, with its pictures.
 */
public class RiziDetailAct extends Activity implements View.OnClickListener {

	/** The picture slots of the layout, filled in the order of the entry's pic_list. */
	private static final int[] IMG_IDS = { R.id.img_1, R.id.img_2, R.id.img_3,
			R.id.img_4, R.id.img_5, R.id.img_6, R.id.img_7, R.id.img_8,
			R.id.img_9 };
	private TextView txt_tou, txt_title, txt_time, txt_context;
	private ImageView img_tou, img_tou2;
	private BitmapUtils bitmapUtils;
	/**
	 * Holds only the non-empty URLs, in slot order, so a slot's tag is its index here and in the
	 * viewer.
	 */
	private ArrayList<String> imgurls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rizi_detail);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);
		txt_tou = (TextView) findViewById(R.id.txt_tou);
		img_tou = (ImageView) findViewById(R.id.img_tou);
		img_tou2 = (ImageView) findViewById(R.id.img_tou2);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_context = (TextView) findViewById(R.id.txt_context);
		img_tou.setOnClickListener(this);
		img_tou2.setVisibility(View.INVISIBLE);
		// The caller passes the index of the tapped row in the manager's list.
		showEntry(getIntent().getExtras().getInt("position"));
	}

	/**
	 * Subclasses override this to read another manager's list. It runs in onCreate after the views
	 * are found.
	 */
	protected void showEntry(int position) {
		RiziEntity entity = MyRiziManager.getInstance().getADDoctor().get(position);
		show("日志详情", entity.getTitle(), entity.getContent(), entity.getTime(), entity.getPic_list());
	}

	/** Shows an entry under the given title, with its picture slots. */
	protected void show(String tou, String title, String content, String time, String[] pics) {
		txt_tou.setText(tou);
		txt_title.setText(title);
		txt_context.setText(content);
		// The server time is in seconds, as in the lists; a time that is not a number is shown as
		// it came.
		try {
			// For example "1450000000" becomes 1450000000000 ms before formatting.
			txt_time.setText(DateUtil.format(
					Long.parseLong(time) * 1000, "yyyy-MM-dd HH:mm"));
		} catch (Exception e) {
			txt_time.setText(time);
		}
		// An empty pic_list parses to one "" entry, which is skipped.
		if (pics != null) {
			for (String url : pics) {
				if (!url.equals("")) {
					imgurls.add(url);
				}
			}
		}
		// Slots past the picture count are hidden. With more than nine pictures only the first
		// nine get slots, but the viewer still gets all of them.
		for (int i = 0; i < IMG_IDS.length; i++) {
			ImageView img = (ImageView) findViewById(IMG_IDS[i]);
			if (i < imgurls.size()) {
				img.setVisibility(View.VISIBLE);
				// onClick reads this tag as image_index.
				img.setTag(i);
				img.setOnClickListener(this);
				bitmapUtils.display(img, imgurls.get(i));
			} else {
				img.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_tou) {
			finish();
		} else {
			// A picture slot: the viewer opens on it, with all the entry's pictures.
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("image_urls", imgurls);
			// The cast needs a tagged view; every view with this listener except img_tou is a
			// picture slot.
			intent.putExtra("image_index", (Integer) v.getTag());
			startActivity(intent);
		}
	}
}
