/*
 * Shows a paged, pull-to-refresh list of orders fetched with a fixed status value, and opens a
 * detail screen for a tapped row. getList sends the current offset with each request, and the
 * answer comes back through MainHandler. The handler appends the rows to orderEntities, advances
 * start and refreshes OrderApdater, which renders straight from that list. onResume and pull-down
 * both reset start to 0 and set isReset, so the next accepted answer replaces the old rows;
 * reaching the last row asks for the next page unless a request is pending. Each answer carries
 * the offset it was sent for, and any answer whose offset no longer equals start is ignored.
 */
package com.elmelor.dyy.doctor.atv.order;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.bean.DingdanEntity;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.order.DoctorOrderListAll;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.elmelor.dyy.doctor.utils.StringUtil;
import com.elmelor.dyy.doctor.views.MessageBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderFinishActivity extends Activity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    private OrderApdater apdater = null;
    private PullToRefreshListView lv_content;
    private List<DingdanEntity> orderEntities = new ArrayList<DingdanEntity>();
    /**
     * Session token, read once from the user info in intiView and sent with every list request.
     */
    private String hash = "";
    /**
     * Number of rows asked for in each request.
     */
    private int pageSize = 20;
    private MainHandler mainHandler = new MainHandler();
    /**
     * When true, the next successful answer clears the held rows before adding its own, so a
     * refresh swaps the list in one step instead of blanking it while the request runs.
     */
    private boolean isReset = false;
    /**
     * Set while a list request is in flight, so reaching the last row does not ask for the same
     * offset again; cleared when its answer arrives.
     */
    private boolean isLoading = false;
    /**
     * Offset of the next page. After each non-empty answer it equals the number of rows held, e.g.
     * 20 after a first full page, so the next request starts at 20.
     */
    private int start = 0;
    /**
     * Sent unchanged as the fourth argument of every list request.
     */
    private int status = 6;
    private LinearLayout lay_loading;
    private ProgressBar pb_loading;
    private TextView txt_loading;
    /**
     * Loads avatars, showing the default user icon while loading and on failure.
     */
    private BitmapUtils bitmapUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features are fixed once content is
        // added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dyy_order_main_list_atv);
        intiView();
    }

    private void intiView() {
        hash = UserManager.getInstance().getUserInfo().getHash();
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.fe_ico_user);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_ico_user);
        lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
        apdater = new OrderApdater();
        lv_content.setAdapter(apdater);
        lv_content.setScrollingWhileRefreshingEnabled(false);
        lv_content.setOnRefreshListener(this);
        lv_content.setOnLastItemVisibleListener(this);
        lv_content.setOnItemClickListener(this);
        lay_loading = (LinearLayout) findViewById(R.id.lay_loading);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        txt_loading = (TextView) findViewById(R.id.txt_loading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including back from the detail page, so the list is
        // reloaded from offset 0 each time. The loading panel stays up until the first answer
        // arrives.
        lay_loading.setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.VISIBLE);
        txt_loading.setText("正在加载...");
        lv_content.setVisibility(View.VISIBLE);
        start = 0;
        isReset = true;
        getList();
    }

    public List<DingdanEntity> getOrderEntities() {
        return orderEntities;
    }

    /**
     * Appends rather than replaces; clearing for a reset is done by the handler before this is
     * called.
     */
    public void setOrderEntities(List<DingdanEntity> orderEntities) {
        this.orderEntities.addAll(orderEntities);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position is taken as one past the entity index, so the row at position 1 opens
            // entity 0. Any failure here, such as an index outside the list, is printed and the
            // tap does nothing.
            DingdanEntity ordersEntity = getOrderEntities().get(position - 1);
            Intent infoIntent = new Intent(OrderFinishActivity.this, OrderFinishDetailActivity.class);
            infoIntent.putExtra("orderId", ordersEntity.getId());
            startActivity(infoIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLastItemVisible() {
        // Skipped while a request is pending, so repeated scroll events at the bottom do not send
        // duplicate page requests.
        if (!isLoading)
            getList();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Sets the pull header's last-updated text to now, then reloads from offset 0.
        isReset = true;
        start = 0;
        getList();
    }

    private void getList() {
        // Cleared again only by an answer the handler accepts. An answer dropped for a stale
        // offset leaves it set until the matching answer arrives.
        isLoading = true;
        // The offset goes back with the answer, so an answer overtaken by a reset is dropped.
        final int from = start;
        DoctorOrderListAll doctorOrderListAll = new DoctorOrderListAll(new IHttpURLs() {

            @Override
            public void handleErrorInfo(String err) {
                // Callbacks only post messages. MainHandler, created with the activity on the UI
                // thread, makes every view and list change there.
                Message msg = new Message();
                msg.what = -1;
                msg.arg1 = from;
                msg.getData().putString("err", err);
                mainHandler.sendMessage(msg);
            }

            @Override
            public void despatch(Object data, Object other) {
                // -2 is the callback's second outcome; the handler shows the empty state for it
                // only during a reset.
                Message msg = new Message();
                msg.what = -2;
                msg.arg1 = from;
                msg.getData().putString("err", other.toString());
                mainHandler.sendMessage(msg);
            }

            @Override
            public void despatch(Object data) {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = from;
                msg.getData().putSerializable("list",
                        (Serializable) data);
                mainHandler.sendMessage(msg);
            }

        }, this);
        // Numbers are sent as strings; start still equals from at this point.
        doctorOrderListAll.send("" + start, "" + pageSize, hash, "" + status);
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class HolderView implements Serializable {
        private static final long serialVersionUID = 1L;
        public ImageView img_icon;
        public TextView txt_doctor;
        public TextView txt_expert;
        public TextView txt_desc;
        public TextView txt_start_time;
        public TextView update_time;

    }

    private class OrderApdater extends BaseAdapter {

        @Override
        public int getCount() {
            return getOrderEntities().size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are read straight from the activity's list, so notifyDataSetChanged must follow
            // every change to it.
            DingdanEntity info = getOrderEntities().get(position);
            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = getLayoutInflater().inflate(R.layout.dyy_order_sh_list_item, null);
                holderView.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
                holderView.txt_doctor = (TextView) convertView.findViewById(R.id.txt_doctor);
                holderView.txt_expert = (TextView) convertView.findViewById(R.id.txt_expert);
                holderView.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
                holderView.txt_start_time = (TextView) convertView.findViewById(R.id.txt_start_time);
                holderView.update_time = (TextView) convertView.findViewById(R.id.update_time);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            if (info.getDoctor_avatar_small() != null && !info.getDoctor_avatar_small().equals("")
                    && info.getDoctor_avatar_small().contains("http://")) {
                bitmapUtils.display(holderView.img_icon, info.getDoctor_avatar_small());
            } else {
                holderView.img_icon.setImageResource(R.drawable.fe_ico_user);
            }
            holderView.txt_doctor.setText("病人："+info.getSick_name());
            holderView.txt_expert.setText("专家：" + info.getExpert_name());
            holderView.txt_desc.setText(info.getRemark());
            // start_time is in seconds, so it is multiplied by 1000 for milliseconds. A zero or
            // negative value means no diagnosis time, and the row is hidden.
            if (info.getStart_time() > 0) {
                holderView.txt_start_time.setText("诊断时间 :"
                        + StringUtil.getDateString(info.getStart_time() * 1000, false));
                holderView.txt_start_time.setVisibility(View.VISIBLE);
            } else {
                holderView.txt_start_time.setText("诊断时间 :");
                holderView.txt_start_time.setVisibility(View.GONE);
            }
            // update_time is also taken as seconds and scaled by 1000.
            holderView.update_time.setText( "订单时间 :" + StringUtil.getDateString(info.getUpdate_time() * 1000, false));
            return convertView;
        }
    }

    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An answer sent for an offset other than the current start is stale and is ignored
            // without touching isLoading. For example, a page answer from offset 20 that arrives
            // after a refresh set start to 0 is dropped.
            if (msg.arg1 != start)
                return;
            isLoading = false;
            switch (msg.what) {
            case 1:
                // Clears only now, when fresh rows arrive, and notifies at once so the adapter
                // never sees a cleared list without being told.
                if (isReset) {
                    getOrderEntities().clear();
                    apdater.notifyDataSetChanged();
                    isReset = false;
                }
                @SuppressWarnings("unchecked")
                List<DingdanEntity> infoEntity = (List<DingdanEntity>) msg
                        .getData().getSerializable(
                                "list");
                // A null or empty page adds nothing and leaves start unchanged, so the next
                // last-row event asks for the same offset again.
                if (infoEntity != null && infoEntity.size() > 0) {
                    setOrderEntities(infoEntity);
                    apdater.notifyDataSetChanged();
                    start = getOrderEntities().size();
                }
                // With no rows held, the list is hidden and the panel shows a no-data message in
                // place of the spinner.
                if (getOrderEntities() == null || getOrderEntities().size() <= 0) {
                    lay_loading.setVisibility(View.VISIBLE);
                    pb_loading.setVisibility(View.GONE);
                    txt_loading.setText("没有相关数据");
                    lv_content.setVisibility(View.GONE);
                } else {
                    lay_loading.setVisibility(View.GONE);
                    lv_content.setVisibility(View.VISIBLE);
                }
                // Ends the pull-down animation whether the answer was for a refresh or for a next
                // page.
                lv_content.onRefreshComplete();
                break;
            case -1:
                lv_content.onRefreshComplete();
                // An error only shows a toast. Held rows and start stay as they were, so the next
                // last-row event retries the same offset.
                String errString = msg.getData().getString("err");
                MessageBox.paintToast(OrderFinishActivity.this,
                        errString);
                break;
            case -2:
                // Outside a reset, the existing rows stay and nothing is shown.
                if (isReset) {
                    lv_content.onRefreshComplete();
                    lay_loading.setVisibility(View.VISIBLE);
                    pb_loading.setVisibility(View.GONE);
                    txt_loading.setText("没有相关数据");
                    lv_content.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        }
    }

}
