/*
 * Shows each address of the "image_urls" extra as one page of a ViewPager, loaded through
 * BitmapUtils with a default image for loading and failure, opens at "image_index" and keeps a
 * page/pages label in step.
 */
package com.example.imagedemo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * Stand-in for ImagePagerActivity of an image viewer demo (not served by any registry reachable
 * here): shows the images of the "image_urls" extra (URLs or file paths), one a page, starting at
 * "image_index", with "page/pages" below them (layout image_detail_pager: pager, indicator).
 */
public class ImagePagerActivity extends Activity {
	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager pager;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		ArrayList<String> extra = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		final ArrayList<String> urls = extra == null ? new ArrayList<String>() : extra;
		final BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);

		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				bitmapUtils.display(image, urls.get(position));
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0));
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		int count = pager.getAdapter().getCount();
		indicator.setText(count == 0 ? "" : getString(R.string.viewpager_indicator, position + 1, count));
	}
}
