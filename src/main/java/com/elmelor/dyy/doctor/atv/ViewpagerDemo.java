/*
 * Runs an endlessly looping image carousel. Each of the four URLs is loaded into its own ImageView
 * and gets a matching dot in pointGroup. The adapter reports Integer.MAX_VALUE pages and maps
 * every page position to image position % 4. A Handler message with what = 0 moves the pager
 * forward one page every 4 seconds for as long as isRunning is true. Touching the pager pauses
 * this timer, lifting the finger restarts it, onPageSelected moves the enabled dot, and onDestroy
 * stops the loop.
 */
package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;

import java.util.ArrayList;

//广告轮播图，设置xml文件
public class ViewpagerDemo extends Activity {
	/**
	 * The same ImageView instances are reused for every virtual page, so each view can sit in only
	 * one parent at a time.
	 */
	private ArrayList<ImageView> imageList;// 轮播图片列表
	private ViewPager viewPager;//轮播图viewpager控件
    private int i;//标记变量
    /**
     * Index of the dot that is currently enabled, always in 0..imageList.size()-1. It starts at 0
     * to match the first dot that initView enables.
     */
    protected int lastPosition;//标记变量
    private LinearLayout pointGroup;//存放小圆点的布局
    /**
     * Set to true when a page is selected and to false on every scroll callback.
     */
    private boolean isJump = true;//判断变量
    /**
     * Decides whether handleMessage queues the next tick, so clearing it ends the loop after the
     * current message.
     */
    private boolean isRunning = false;//标记，判断是否真正运行
    private BitmapUtils bitmapUtils = null; //创建一个获取网络图片的对象
    private MyPagerAdapter myPagerAdapter = new MyPagerAdapter(); //创建一个在paper视图中的适配器
    
    //轮播图片的地址
    private final String[] imgurls = { 
    		"http://c.hiphotos.baidu.com/image/pic/item/5bafa40f4bfbfbed91fbb0837ef0f736aec31faf.jpg",
    		"http://a.hiphotos.baidu.com/image/pic/item/9c16fdfaaf51f3de6cee3f9892eef01f3b2979ea.jpg",
    		"http://img1.imgtn.bdimg.com/it/u=236510054,4126083315&fm=21&gp=0.jpg",
    		"http://img2.imgtn.bdimg.com/it/u=3739230589,2456050163&fm=21&gp=0.jpg"
    };
    //创建一个handler对象，用于定时切换图片
    private Handler handler = new Handler(){
    	// Each tick advances exactly one virtual page. For example, item 5 becomes item 6, which
    	// shows image and dot 6 % 4 = 2.
    	public void handleMessage(Message msg) {
    		viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
    		if (isRunning) {
    			handler.sendEmptyMessageDelayed(0, 4000); //每隔四秒切换图片
			}
    		
    	};
    	
    	
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain the viewpager and point_group views, because initView looks them
		// up by those ids.
		setContentView(R.layout.viewpager_head);
		
		initView();
	}
	private void initView() {
		bitmapUtils = new BitmapUtils(this);//创建一个bitmapUtils对象
		viewPager = (ViewPager)findViewById(R.id.viewpager);//绑定viewpager控件
		pointGroup = (LinearLayout)findViewById(R.id.point_group);//绑定linearlayout布局
		imageList = new ArrayList<ImageView>();//新建一个imageview数组
		System.out.println("###################"+imageList.size());
		System.out.println("ninininin"+imgurls[0]);
		for (i = 0; i < imgurls.length; i++) {
			ImageView image = new ImageView(this);
			// Fills the view with the image fetched from the URL at index i.
			bitmapUtils.display(image, imgurls[i]);//使用BITMAPUTILS获取网络图片
			
			image.setScaleType(ImageView.ScaleType.FIT_XY);//设置适配类型为充满控件
			
			// The view's id is set to its index in imgurls.
			image.setId(i);//设置id
			imageList.add(image);
			
			//为每张图片添加一个小圆点
			ImageView point = new ImageView(this);//新建一个imageview，实际上是一个小圆点
			// Each dot needs its own LayoutParams object so that the margin applies per dot.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 20;//设置小圆点之间的距离为20个像素单位
			
			point.setLayoutParams(params);//设置点的间距
			point.setBackgroundResource(R.drawable.wf_point_bg);//设置小点的背景
			// Only dot 0 starts enabled, which matches lastPosition = 0 and the pager opening on
			// item 0.
			if (i == 0) {
				point.setEnabled(true);//初始化状态下，默认第一小点为选中状态
			}else {
				point.setEnabled(false);
			}
			pointGroup.addView(point);//将小点添加到LINERlayout中
		}
		viewPager.setAdapter(myPagerAdapter);//给viewPager设置上适配器
		viewPager.setOnTouchListener(new View.OnTouchListener() {//setOnTouchListener设置触摸事件
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {//View v触摸的控件，MotionEvent（）表示当前的触摸事件，
				if (event.getAction() == MotionEvent.ACTION_DOWN) {//如果是按下事件
					System.err.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013b...");
					// Dropping the queued tick keeps the pager from advancing while the finger is
					// down.
					handler.removeMessages(0);//将自动播放消息从队列中移除
				} 
				if(event.getAction()==MotionEvent.ACTION_UP){//如果是弹起事件
					   System.err.println("\ufffd\ubfea\ufffd\ufffd\ufffd\ufffd\u013b..."); 
					   // Removing any pending tick before queuing a new one leaves at most one
					   // tick in the queue, so repeated touches never stack up several timers.
					   handler.removeMessages(0); 
					           //松手后重新开始延时自动播放
					           handler.sendEmptyMessageDelayed(0, 1000 * 4);
					         }   
				// Returning false lets the ViewPager still receive the event and handle the swipe
				// itself.
				return false; //事件继续向下传递
			}
		});
		//设置viewpager的监听事件
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			//当某个页面被选中的状态变化
			@Override
			public void onPageSelected(int position) {//当前选中下标
				// Maps the virtual page to a dot. For example, page 9 with 4 images gives dot 1.
				int dotIndex = position%imageList.size();
				//让点作状态选中
				pointGroup.getChildAt(dotIndex).setEnabled(true);
				//让上一个导航点被取消选中
				pointGroup.getChildAt(lastPosition).setEnabled(false);
                // The new dot is enabled first, then the previous one is disabled, and the new
                // index is recorded for the next change.
                lastPosition = dotIndex;
                isJump = true;
				
			}
			//当页面被滑动时回调
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				isJump = false;
				
			}
			//由页面滑动状态的变化响应
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		isRunning = true;//判断线程标致
		// Starts the loop, so the first automatic advance comes 4 seconds after setup.
		handler.sendEmptyMessageDelayed(0, 4000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the screen is gone: no more ticks
		isRunning = false;
		// Removes any queued tick so that handleMessage no longer moves the pager after the screen
		// is gone.
		handler.removeMessages(0);
	}
	private class MyPagerAdapter extends PagerAdapter {// 定义一个适配器
		@Override
		public int getCount() {
			// Reporting the maximum int makes the pager effectively unbounded when moving forward.
			return Integer.MAX_VALUE;//返回最大数目
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The shared view may still be attached from an earlier position. In that case every
			// child of its old parent is removed before the view is added here.
			ImageView image =imageList.get(position%imageList.size());
			ViewGroup parent = (ViewGroup)image.getParent();
			if (parent!= null) {
				parent.removeAllViews();
			}
			container.addView(imageList.get(position%imageList.size()));
			// The page key is the view itself, which isViewFromObject matches by identity.
			return imageList.get(position%imageList.size());
		}

		// 判断视图是否就是该页卡对应的对象
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		//销毁页卡
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

        
	}
}
