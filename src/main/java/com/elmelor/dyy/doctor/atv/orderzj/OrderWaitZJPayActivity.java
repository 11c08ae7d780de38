/*
 * Shows a paged list of expert orders requested with status 4, with pull-to-refresh and automatic
 * loading of the next page. onResume and onRefresh reset the offset to 0, and onLastItemVisible
 * asks for the page at the current offset. Every request goes through getList, whose callbacks
 * post the result to MainHandler together with the offset that was sent. MainHandler clears or
 * appends to orderEntities, moves the offset to the list size, and switches between the list and
 * the empty-state panel. The state shared by these steps is start, isReset and isLoading, which
 * allow only one request at a time and let a reset supersede a pending page.
 */
package com.elmelor.dyy.doctor.atv.orderzj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.atv.order.OrderWaitPayDetailActivity;
import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.orderzj.ExpertOrderListAll;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderWaitZJPayActivity extends Activity implements
        OnItemClickListener, OnRefreshListener<ListView>,
        OnLastItemVisibleListener {
    private LinearLayout lay_loading;
    private ProgressBar pb_loading;
    private TextView txt_loading;
    private PullToRefreshListView lv_content;
    /**
     * Reads orderEntities directly, so it must be notified after every change MainHandler makes to
     * that list.
     */
    private OrderApdater apdater = null;
    private List<DingdanEntity> orderEntities = new ArrayList<DingdanEntity>();

    private String hash = "";

    /**
     * The page length sent with each request. The offset then advances by the number of entries
     * actually received, not by this value.
     */
    private int pageSize = 20;

    private MainHandler mainHandler = new MainHandler();
    /**
     * Set by onResume and onRefresh and cleared only by a successful answer. After an error answer
     * it stays set, so the next answer that carries data still clears the list first.
     */
    private boolean isReset = false;
    /**
     * True from getList until its answer reaches MainHandler; one list request is out at a time.
     */
    private boolean isLoading = false;
    /**
     * Offset of the next request. It is 0 for a reset and otherwise equals the number of entries
     * already held; for example, after two full pages it is 40.
     */
    private int start = 0;
    /**
     * Sent as the status argument of every list request.
     */
    private int status = 4;

    private BitmapUtils bitmapUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dyy_order_main_list_atv);
        this.intiView();
    }

    private void intiView() {
        this.hash = UserManager.getInstance().getUserInfo().getHash();
        this.bitmapUtils = new BitmapUtils(this);
        // The same icon serves while an avatar loads and when it fails, and getView also uses it
        // for rows without a usable address.
        this.bitmapUtils.configDefaultLoadingImage(R.drawable.fe_ico_user);
        this.bitmapUtils
                .configDefaultLoadFailedImage(R.drawable.fe_ico_user);

        this.lv_content = (PullToRefreshListView) this
                .findViewById(R.id.lv_content);
        this.apdater = new OrderApdater();
        this.lv_content.setAdapter(this.apdater);
        this.lv_content.setScrollingWhileRefreshingEnabled(false);
        this.lv_content.setOnRefreshListener(this);
        this.lv_content.setOnLastItemVisibleListener(this);
        this.lv_content.setOnItemClickListener(this);

        this.lay_loading = (LinearLayout) findViewById(R.id.lay_loading);
        this.pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        this.txt_loading = (TextView) findViewById(R.id.txt_loading);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the foreground, including the first after onCreate, shows the loading
        // panel and reloads the first page.
        this.lay_loading.setVisibility(View.VISIBLE);
        this.pb_loading.setVisibility(View.VISIBLE);
        this.txt_loading.setText("正在加载...");
        this.lv_content.setVisibility(View.VISIBLE);

        this.start = 0;
        this.isReset = true;
        // While a request is out, the reset waits for its answer in MainHandler.
        if (!this.isLoading) this.getList();
    }

    public List<DingdanEntity> getOrderEntities() {
        return this.orderEntities;
    }

    /**
     * Appends to the held list instead of replacing it; MainHandler clears the list first when a
     * reset is pending.
     */
    public void setOrderEntities(List<DingdanEntity> orderEntities) {
        this.orderEntities.addAll(orderEntities);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions run one past the list index, so position 1 opens the first order. An
        // out-of-range position throws inside the try and only prints the trace.
        try {
            DingdanEntity ordersEntity = this.getOrderEntities().get(
                    position - 1);
            Intent infoIntent = new Intent(this,
                    OrderWaitPayDetailActivity.class);
            infoIntent.putExtra("orderId", ordersEntity.getId());
            this.startActivity(infoIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLastItemVisible() {
        // Loads the next page at the current offset, unless a request is still out: the offset
        // moves only when its answer arrives.
        if (!this.isLoading) this.getList();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label shows the current date and time with abbreviated fields, as the last update
        // time of the pull header.
        String label = DateUtils.formatDateTime(this.getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        this.isReset = true;
        this.start = 0;
        // While a request is out, the reset waits for its answer in MainHandler.
        if (!this.isLoading) this.getList();
    }

    private void getList() {
        this.isLoading = true;
        // The offset sent goes back with the answer, so that MainHandler knows a page from a reset.
        final int from = this.start;

        ExpertOrderListAll expertOrderListAll = new ExpertOrderListAll(
                new IHttpURLs() {
                    @Override
                    public void despatch(Object result, Object other) {
                        Message msg = new Message();
                        msg.what = -2;
                        // The failure branches carry the offset as well, so that MainHandler can
                        // drop any answer made stale by a reset.
                        msg.arg1 = from;
                        msg.getData().putString("err", other.toString());
                        OrderWaitZJPayActivity.this.mainHandler.sendMessage(msg);
                    }

                    @Override
                    public void despatch(Object result) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = from;
                        msg.getData().putSerializable("list",
                                (Serializable) result);
                        OrderWaitZJPayActivity.this.mainHandler.sendMessage(msg);
                    }

                    @Override
                    public void handleErrorInfo(String err) {
                        Message msg = new Message();
                        msg.what = -1;
                        msg.arg1 = from;
                        msg.getData().putString("err", err);
                        OrderWaitZJPayActivity.this.mainHandler.sendMessage(msg);
                    }
                }, this);
        // Numbers are sent as strings. Example: the second page goes out as start "20", pageSize "20",
        // status "4".
        expertOrderListAll.send("" + this.start, "" + this.pageSize, this.hash,
                "" + this.status);
    }

    private class OrderApdater extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows orderEntities directly, so an empty list shows no rows.
            return OrderWaitZJPayActivity.this.getOrderEntities().size();
        }

        @Override
        public Object getItem(int position) {
            // Both getItem and getItemId return the position; rows are looked up in orderEntities
            // by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DingdanEntity info = OrderWaitZJPayActivity.this.getOrderEntities().get(
                    position);
            HolderView holderView = null;
            // Inflates a row and its holder only when no recycled view is supplied. Otherwise it
            // reuses the holder stored in the view's tag, so every field below must be set again
            // for each row.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = OrderWaitZJPayActivity.this.getLayoutInflater()
                        .inflate(R.layout.dyy_order_sh_list_item, null);
                holderView.img_icon = (ImageView) convertView
                        .findViewById(R.id.img_icon);
                holderView.txt_doctor = (TextView) convertView
                        .findViewById(R.id.txt_doctor);
                holderView.txt_expert = (TextView) convertView
                        .findViewById(R.id.txt_expert);
                holderView.txt_desc = (TextView) convertView
                        .findViewById(R.id.txt_desc);
                holderView.txt_start_time = (TextView) convertView
                        .findViewById(R.id.txt_start_time);
                holderView.update_time = (TextView) convertView
                        .findViewById(R.id.update_time);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            if (info.getDoctor_avatar_small() != null
                    && !info.getDoctor_avatar_small().equals("")
                    && info.getDoctor_avatar_small().contains("http://")) {
                OrderWaitZJPayActivity.this.bitmapUtils.display(holderView.img_icon,
                        info.getDoctor_avatar_small());
            } else {
                holderView.img_icon.setImageResource(R.drawable.fe_ico_user);
            }

            holderView.txt_doctor.setText("病人：" + info.getSick_name());
            holderView.txt_expert.setText("专家：" + info.getExpert_name());
            holderView.txt_desc.setText(info.getRemark());
            // Times are seconds since the epoch and are multiplied by 1000 for milliseconds. A value
            // of 0 or less hides the start time row.
            if (info.getStart_time() > 0) {
                holderView.txt_start_time.setText("诊断时间 :"
                        + StringUtil.getDateString(
                        info.getStart_time() * 1000L, false));
                holderView.txt_start_time.setVisibility(View.VISIBLE);
            } else {
                holderView.txt_start_time.setText("诊断时间 :");
                holderView.txt_start_time.setVisibility(View.GONE);
            }

            // The order time is always shown. Example: 1000 seconds since the epoch becomes
            // 1,000,000 milliseconds before formatting.
            holderView.update_time.setText("订单时间 :"
                    + StringUtil.getDateString(
                    info.getUpdate_time() * 1000L, false));

            return convertView;
        }
    }

    private class HolderView implements Serializable {
        private static final long serialVersionUID = 1L;
        public ImageView img_icon;
        public TextView txt_doctor;
        public TextView txt_expert;
        public TextView txt_desc;
        public TextView txt_start_time;
        public TextView update_time;
    }

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared first for every answer, so the getList call just below and later scroll or
            // refresh events can start a new request.
            OrderWaitZJPayActivity.this.isLoading = false;
            // A page answer that a reset overtook is dropped, and the reset goes out now.
            if (OrderWaitZJPayActivity.this.isReset && msg.arg1 != 0) {
                OrderWaitZJPayActivity.this.getList();
                return;
            }
            switch (msg.what) {
                case -2:

                    // This branch handles the two-argument despatch answer. It shows the
                    // empty-state text only for a reset; for a later page the list stays as it
                    // was.
                    if (OrderWaitZJPayActivity.this.isReset) {
                        OrderWaitZJPayActivity.this.lv_content
                                .onRefreshComplete();
                        OrderWaitZJPayActivity.this.lay_loading
                                .setVisibility(View.VISIBLE);
                        OrderWaitZJPayActivity.this.pb_loading
                                .setVisibility(View.GONE);
                        OrderWaitZJPayActivity.this.txt_loading.setText("没有相关数据");
                        OrderWaitZJPayActivity.this.lv_content
                                .setVisibility(View.GONE);
                    }
                    break;
                case -1:
                    OrderWaitZJPayActivity.this.lv_content.onRefreshComplete();
                    String errString = msg.getData().getString("err");
                    MessageBox.paintToast(OrderWaitZJPayActivity.this, errString);
                    break;
                case 1:
                    // The list is cleared only once data for offset 0 has arrived, so the old rows
                    // stay on screen until the new ones replace them.
                    if (OrderWaitZJPayActivity.this.isReset) {
                        OrderWaitZJPayActivity.this.getOrderEntities().clear();
                        OrderWaitZJPayActivity.this.isReset = false;
                    }
                    List<DingdanEntity> infoEntity = (List<DingdanEntity>) msg
                            .getData().getSerializable("list");

                    if (infoEntity != null && infoEntity.size() > 0) {
                        OrderWaitZJPayActivity.this.setOrderEntities(infoEntity);
                        OrderWaitZJPayActivity.this.apdater.notifyDataSetChanged();

                        // The offset moves only when entries arrived. An empty page leaves it
                        // unchanged, so reaching the end again asks for the same offset.
                        OrderWaitZJPayActivity.this.start = OrderWaitZJPayActivity.this
                                .getOrderEntities().size();
                    }

                    // The empty-state panel depends on the whole list, not on this page; an empty
                    // later page still leaves the earlier rows visible.
                    if (OrderWaitZJPayActivity.this.getOrderEntities() != null
                            && OrderWaitZJPayActivity.this.getOrderEntities().size() > 0) {
                        OrderWaitZJPayActivity.this.lay_loading
                                .setVisibility(View.GONE);
                        OrderWaitZJPayActivity.this.lv_content
                                .setVisibility(View.VISIBLE);

                    } else {
                        OrderWaitZJPayActivity.this.lay_loading
                                .setVisibility(View.VISIBLE);
                        OrderWaitZJPayActivity.this.pb_loading
                                .setVisibility(View.GONE);
                        OrderWaitZJPayActivity.this.txt_loading.setText("没有相关数据");
                        OrderWaitZJPayActivity.this.lv_content
                                .setVisibility(View.GONE);
                    }

                    OrderWaitZJPayActivity.this.lv_content.onRefreshComplete();

                    break;
            }
        }
    }

}
