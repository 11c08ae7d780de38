/*
 * Loads one order by the id passed in the "orderId" extra and fills a read-only detail page with
 * its text fields and two groups of up to six images. onCreate builds the views, then getInfo
 * shows a load mask and sends the request. The callback posts the result to MainHandler, which
 * stops the mask and then either stores the entity and calls setData or shows the error as a
 * toast. setData also records each group's non-empty image URLs in imgurls and dimgurls, and
 * onClick hands these to imageBrower so a tapped slot opens a pager at its picture.
 */
package com.elmelor.dyy.doctor.atv.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.imagedemo.ImagePagerActivity;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.order.DoctorOrderDetail;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.utils.SystemUtil;
import com.elmelor.dyy.doctor.views.LoadMask;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderFinishDetailActivity extends Activity implements View.OnClickListener {

    private BitmapUtils bitmapUtils;
    private ImageView btn_back;
    private TextView txt_title;
    /**
     * Only the first six entries are looked up and used, in intiView.
     */
    private ImageView[] img_f = new ImageView[9];
    private ImageView[] img_d = new ImageView[9];
    /**
     * The six patient-image slots in slot order; slot i shows entry i of the user URL array.
     */
    private List<ImageView> listimg;
    /**
     * The six doctor-image slots, matched to the doctor URL array the same way.
     */
    private List<ImageView> listimgyyisheng;
    /**
     * Only the non-empty URLs are added, in order, so imageBrower looks the tapped slot's URL up
     * in them.
     */
    private ArrayList<String> imgurls = new ArrayList<String>();
    /**
     * Non-empty doctor image URLs in slot order, used the same way as imgurls.
     */
    private ArrayList<String> dimgurls = new ArrayList<String>();
    private TextView txt_expert_name;
    private TextView txt_start_time;
    private TextView txt_earnest;
    private TextView txt_order_number;
    private TextView txt_user_name;
    private TextView txt_remark;
    private TextView txt_condition;
    private TextView duration;
    private TextView txt_detail;
    private TextView conclusion;
    private TextView expert_remark;
    private TextView doctor_remark;
    private LoadMask loadMask;
    /**
     * Null until a successful answer arrives; setData does nothing while it is null.
     */
    private DingdanEntity infoEntity = null;
    private MainHandler mainHandler = new MainHandler();
    /**
     * Read from the launching intent and sent with the detail request; it is also passed on when
     * the result screen is opened.
     */
    private String orderId = "";
    private String hash = "";
    private LinearLayout lay_opt;
    private Button btn_start;
    private LinearLayout lay_start;
    private ImageView img_tou2;
    private LinearLayout lin_jieguo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features are fixed once content is
        // added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dyy_order_sh_detail_zj_atv);
        loadMask = new LoadMask(this);
        intiView();
        getInfo();
    }

    private void intiView() {
        // Images are cached on disk under SystemUtil.SDPATH as well as in memory. RGB_565 uses two
        // bytes per pixel, half of ARGB_8888, and gives up transparency. A load that fails,
        // including by connect timeout, shows the default image.
        bitmapUtils = new BitmapUtils(this, SystemUtil.SDPATH, 0.5f, 100);
        bitmapUtils.configDefaultLoadingImage(R.drawable.fe_img_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_img_default);
        bitmapUtils.configDefaultConnectTimeout(10000);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDiskCacheEnabled(true);
        hash = UserManager.getInstance().getUserInfo().getHash();
        orderId = getIntent().getStringExtra("orderId");
        listimg = new ArrayList<ImageView>();
        listimgyyisheng = new ArrayList<ImageView>();
        btn_back = (ImageView) findViewById(R.id.img_tou);
        lin_jieguo = (LinearLayout)findViewById(R.id.lin_jieguo);
        // The page is display-only: the result section is forced visible here, and further down
        // the opt and start sections are hidden.
        lin_jieguo.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        txt_title = (TextView) findViewById(R.id.txt_tou);
        txt_title.setText("待诊疗详情");
        img_tou2 = (ImageView) findViewById(R.id.img_tou2);
        // INVISIBLE rather than GONE, so the view keeps its space in the title bar.
        img_tou2.setVisibility(View.INVISIBLE);

        duration = (TextView) findViewById(R.id.duration);
        txt_detail = (TextView) findViewById(R.id.txt_detail);
        txt_detail.setText("已完成");
        conclusion = (TextView) findViewById(R.id.conclusion);
        txt_expert_name = (TextView) findViewById(R.id.txt_expert_name);
        expert_remark = (TextView) findViewById(R.id.expert_remark);
        txt_start_time = (TextView) findViewById(R.id.txt_start_time);
        txt_earnest = (TextView) findViewById(R.id.txt_earnest);
        txt_order_number = (TextView) findViewById(R.id.txt_order_number);
        txt_user_name = (TextView) findViewById(R.id.txt_user_name);
        txt_condition = (TextView) findViewById(R.id.txt_condition);
        txt_remark = (TextView) findViewById(R.id.txt_remark);
        img_f[0] = (ImageView) findViewById(R.id.img_f_1);
        img_f[1] = (ImageView) findViewById(R.id.img_f_2);
        img_f[2] = (ImageView) findViewById(R.id.img_f_3);
        img_f[3] = (ImageView) findViewById(R.id.img_f_4);
        img_f[4] = (ImageView) findViewById(R.id.img_f_5);
        img_f[5] = (ImageView) findViewById(R.id.img_f_6);
        listimg.add(img_f[0]);
        listimg.add(img_f[1]);
        listimg.add(img_f[2]);
        listimg.add(img_f[3]);
        listimg.add(img_f[4]);
        listimg.add(img_f[5]);
        doctor_remark = (TextView) findViewById(R.id.doctor_remark);
        img_d[0] = (ImageView) findViewById(R.id.img_d_1);
        img_d[1] = (ImageView) findViewById(R.id.img_d_2);
        img_d[2] = (ImageView) findViewById(R.id.img_d_3);
        img_d[3] = (ImageView) findViewById(R.id.img_d_4);
        img_d[4] = (ImageView) findViewById(R.id.img_d_5);
        img_d[5] = (ImageView) findViewById(R.id.img_d_6);
        listimgyyisheng.add(img_d[0]);
        listimgyyisheng.add(img_d[1]);
        listimgyyisheng.add(img_d[2]);
        listimgyyisheng.add(img_d[3]);
        listimgyyisheng.add(img_d[4]);
        listimgyyisheng.add(img_d[5]);
        lay_opt = (LinearLayout) findViewById(R.id.lay_opt);
        lay_opt.setVisibility(View.GONE);
        lay_start = (LinearLayout) findViewById(R.id.lay_start);
        lay_start.setVisibility(View.GONE);
        // Every slot gets the listener, including slots with no image; onClick maps each view id
        // to its slot index.
        for (int i = 0; i < listimg.size(); i++) {
            listimg.get(i).setOnClickListener(this);
        }
        for (int i = 0; i < listimgyyisheng.size(); i++) {
            listimgyyisheng.get(i).setOnClickListener(this);
        }
    }

    private void setData() {
        if (infoEntity != null) {
            txt_expert_name.setText(infoEntity.getExpert_name());
            duration.setText(stringFromt(infoEntity.getDuration()));
            conclusion.setText(infoEntity.getConclusion());
            // start_time is in seconds and is scaled to milliseconds for formatting.
            txt_start_time.setText("诊疗时间是："
                    + StringUtil.getDateString(infoEntity.getStart_time() * 1000, false));
            txt_earnest.setText(infoEntity.getEarnest() + "元");
            txt_order_number.setText(infoEntity.getOrder_number());
            txt_user_name.setText(infoEntity.getSick_name());
            txt_condition.setText(infoEntity.getCondition());
            txt_remark.setText(infoEntity.getRemark());
            expert_remark.setText(infoEntity.getExpert_remark());
            doctor_remark.setText(infoEntity.getDoctor_remark());
            // Slot i shows URL i. A null or empty entry leaves its slot as the layout set it and
            // is not added to imgurls, so imgurls can be shorter than the array and out of step
            // with slot numbers.
            for (int i = 0; i < infoEntity.getUser_medical_history_urls().length; i++) {
                if (infoEntity.getUser_medical_history_urls()[i] != null
                        && !infoEntity.getUser_medical_history_urls()[i].equals("")) {
                    listimg.get(i).setVisibility(View.VISIBLE);
                    bitmapUtils.display(listimg.get(i), infoEntity.getUser_medical_history_urls()[i]);
                    imgurls.add(infoEntity.getUser_medical_history_urls()[i]);
                }
            }

            // The doctor images follow the same rule and are collected into dimgurls.
            for (int i = 0; i < infoEntity.getDoctor_medical_history_urls().length; i++) {
                if (infoEntity.getDoctor_medical_history_urls()[i] != null
                        && !infoEntity.getDoctor_medical_history_urls()[i].equals("")) {
                    listimgyyisheng.get(i).setVisibility(View.VISIBLE);
                    bitmapUtils.display(listimgyyisheng.get(i),
                            infoEntity.getDoctor_medical_history_urls()[i]);
                    dimgurls.add(infoEntity.getDoctor_medical_history_urls()[i]);
                }
            }
        }

    }

    /**
     * Opens the pager at the URL of slot position within urls. urls holds only the non-empty
     * URLs, so the slot's URL is looked up in it.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        // urls is matched by identity: only the imgurls field itself selects the user URL array,
        // and any other list selects the doctor one.
        String[] slots = urls == imgurls ? infoEntity.getUser_medical_history_urls() : infoEntity.getDoctor_medical_history_urls();
        Intent intent = new Intent(OrderFinishDetailActivity.this,
                ImagePagerActivity.class);
        // 图片的路径数组
        intent.putExtra("image_urls", urls);
        // For example, slots {"a", "", "b"} give urls ["a", "b"], so tapping slot 2 looks up "b"
        // and opens at index 1. With a repeated URL, indexOf returns its first position.
        intent.putExtra("image_index", urls.indexOf(slots[position]));
        startActivity(intent);
    }

    private String stringFromt(long time) {
        // Splits a count of seconds into whole hours, minutes and seconds; e.g. 3725 gives 1 hour,
        // 2 minutes and 5 seconds.
        int hour = (int) (time / 3600);
        int min = (int) ((time - hour * 3600) / 60);
        int second = (int) (time - hour * 3600 - min * 60);
        return "" + hour + "小时" + min + "分钟" + second + "秒 ";
    }

    @Override
    public void onClick(View v) {
        // Slot taps call imageBrower with the slot's position and the group's URL list; img_tou
        // acts as the back button.
        switch (v.getId()) {
        case R.id.img_tou:
            finish();
            break;
        case R.id.img_d_1:
            imageBrower(0, dimgurls);
            break;
        case R.id.img_d_2:
            imageBrower(1, dimgurls);
            break;
        case R.id.img_d_3:
            imageBrower(2, dimgurls);
            break;
        case R.id.img_d_4:
            imageBrower(3, dimgurls);
            break;
        case R.id.img_d_5:
            imageBrower(4, dimgurls);
            break;
        case R.id.img_d_6:
            imageBrower(5, dimgurls);
            break;
        case R.id.img_f_1:
            imageBrower(0, imgurls);
            break;
        case R.id.img_f_2:
            imageBrower(1, imgurls);
            break;
        case R.id.img_f_3:
            imageBrower(2, imgurls);
            break;
        case R.id.img_f_4:
            imageBrower(3, imgurls);
            break;
        case R.id.img_f_5:
            imageBrower(4, imgurls);
            break;
        case R.id.img_f_6:
            imageBrower(5, imgurls);
            break;
        case R.id.btn_start:
            // Opens the result screen for the same order id.
            Intent sureIntent = new Intent(this, OrderWaitZlDetailCommitResultActivity.class);
            sureIntent.putExtra("orderId", orderId);
            startActivity(sureIntent);
            break;
        default:
            break;
        }
    }

    private void getInfo() {
        // The mask stays up until MainHandler receives a message, whether success or error.
        loadMask.startLoad("正在加载，请稍等...");
        DoctorOrderDetail detail = new DoctorOrderDetail(new IHttpURLs() {

            @Override
            public void handleErrorInfo(String err) {
                Message msg = new Message();
                msg.what = -1;
                msg.getData().putString("err", err);
                mainHandler.sendMessage(msg);
            }

            // This outcome posts nothing to MainHandler, so it neither stops the mask nor changes
            // the page.
            @Override
            public void despatch(Object data, Object other) {

            }

            @Override
            public void despatch(Object data) {
                Message msg = new Message();
                msg.what = 1;
                msg.getData().putSerializable("info",(Serializable) data);
                mainHandler.sendMessage(msg);
            }

        }, this);
        // Sends the session token and the order id.
        detail.sendLogin(hash, orderId);
    }

    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stopped before the switch, so any message, including an unknown code, closes the
            // mask.
            loadMask.stopLoad();
            switch (msg.what) {
            case 1:
                // Replaces the entity; setData then fills every field from it.
                infoEntity = (DingdanEntity) msg.getData().getSerializable(
                        "info");
                setData();
                break;
            case -1:
                String errString = msg.getData().getString("err");
                MessageBox.paintToast(OrderFinishDetailActivity.this,
                        errString);
                break;
            default:
                break;
            }
        }
    }
}
