/*
 * Shows a paged, pull-to-refresh list of the user's orders, requested with status code 3, and
 * opens a detail screen for a tapped row. Each request sends the current offset, page size, the
 * user's hash and the status. Its reply comes back through MainHandler, tagged with the offset it
 * asked for. A reset (on resume or pull-down) clears the list only when fresh data arrives.
 * Reaching the last row appends the next page. Replies whose offset no longer matches start are
 * dropped.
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

public class OrderWaitTjActivity extends Activity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
    private PullToRefreshListView lv_content;
    private OrderApdater apdater = null;
    /**
     * Backs the adapter; rows are only appended through setOrderEntities and removed all at once
     * by the handler on a reset.
     */
    private List<DingdanEntity> orderEntities = new ArrayList<DingdanEntity>();
    private String hash = "";
    /**
     * Rows asked for per request; the reply may hold fewer, and start advances by however many
     * came back.
     */
    private int pageSize = 20;
    private MainHandler mainHandler = new MainHandler();
    /**
     * Set by onResume and onRefresh; tells the handler to clear the old rows before adding the
     * next accepted reply, so old rows stay on screen until then.
     */
    private boolean isReset = false;
    /**
     * Set while a list request is in flight, so reaching the last row does not ask for the same
     * offset again; cleared when its answer arrives.
     */
    private boolean isLoading = false;
    /**
     * Offset sent to the server and the tag a reply must carry to be accepted; after each
     * non-empty page it equals the number of rows held, e.g. 0, then 20, then 25 after a 5-row
     * page.
     */
    private int start = 0;
    /**
     * Fixed value sent as the last request parameter.
     */
    private int status = 3;// 待体检

    private BitmapUtils bitmapUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dyy_order_main_list_atv);
        intiView();
    }

    private void intiView() {
        // Read once here; assumes user info is already present, as a null would throw.
        hash = UserManager.getInstance().getUserInfo().getHash();
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.fe_ico_user);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.fe_ico_user);

        lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
        apdater = new OrderApdater();
        lv_content.setAdapter(apdater);
        // Blocks scrolling while a refresh is shown, so the list cannot be moved under the
        // spinner.
        lv_content.setScrollingWhileRefreshingEnabled(false);
        lv_content.setOnRefreshListener(this);
        lv_content.setOnLastItemVisibleListener(this);
        lv_content.setOnItemClickListener(this);

        // These loading views are first used in onResume, which runs after onCreate has called
        // intiView.
        lay_loading = (LinearLayout) findViewById(R.id.lay_loading);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        txt_loading = (TextView) findViewById(R.id.txt_loading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lay_loading.setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.VISIBLE);
        txt_loading.setText("正在加载...");
        lv_content.setVisibility(View.VISIBLE);
        // Each return to the screen, for example from the detail screen, reloads from offset 0 and
        // replaces the list.
        start = 0;
        isReset = true;
        getList();
    }

    public List<DingdanEntity> getOrderEntities() {
        return orderEntities;
    }

    public void setOrderEntities(List<DingdanEntity> orderEntities) {
        // Appends rather than replaces, so callers must clear the list first for a fresh load.
        this.orderEntities.addAll(orderEntities);
    }

    /**
     * Cached in each row view's tag so findViewById runs only when a row is first inflated.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The list's positions run one ahead of orderEntities, so position 1 maps to index 0;
            // a position with no entity throws and is caught and printed.
            DingdanEntity ordersEntity = getOrderEntities().get(position - 1);
            Intent infoIntent = new Intent(this, OrderWaitTjDetailActivity.class);
            infoIntent.putExtra("orderId", ordersEntity.getId());
            startActivity(infoIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLastItemVisible() {
        // Each time the last row shows, another page is asked for from the current start, unless a
        // request is still pending; isReset stays false, so the reply is appended.
        if (!isLoading)
            getList();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        isReset = true;
        start = 0;
        getList();
    }

    private class OrderApdater extends BaseAdapter {

        @Override
        public int getCount() {
            return getOrderEntities().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the entity; callers needing the order read
            // orderEntities directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            final DingdanEntity info = getOrderEntities().get(position);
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
            holderView.txt_doctor.setText("病人：" + info.getSick_name());
            holderView.txt_expert.setText("专家：" + info.getExpert_name());
            holderView.txt_desc.setText(info.getRemark());

            // Times are in seconds and multiplied to milliseconds, e.g. 1,000 becomes 1,000,000;
            // zero or less hides the diagnosis line.
            if (info.getStart_time() > 0) {
                holderView.txt_start_time.setText("诊断时间 :" + StringUtil.getDateString(info.getStart_time() * 1000, false));
                holderView.txt_start_time.setVisibility(View.VISIBLE);
            } else {
                holderView.txt_start_time.setText("诊断时间 :");
                holderView.txt_start_time.setVisibility(View.GONE);
            }
            holderView.update_time.setText("订单时间 :" + StringUtil.getDateString(info.getUpdate_time() * 1000, false));
            return convertView;
        }
    }

    /**
     * Created as a field during construction on the main thread, so messages are handled there and
     * may touch views.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply tagged with an old offset is ignored; e.g. a page asked from 20 is dropped
            // after a pull-down has set start back to 0.
            if (msg.arg1 != start)
                return;
            // Only a matching reply releases the loading flag; a dropped one leaves it to the
            // newer request's reply.
            isLoading = false;
            switch (msg.what) {
            case 1:
                if (isReset) {
                    getOrderEntities().clear();
                    apdater.notifyDataSetChanged();
                    isReset = false;
                }
                List<DingdanEntity> infoEntity = (List<DingdanEntity>) msg.getData().getSerializable("list");
                if (infoEntity != null && infoEntity.size() > 0) {
                    setOrderEntities(infoEntity);
                    apdater.notifyDataSetChanged();
                    // The next page starts after the last held row; an empty page leaves start
                    // unchanged, so the same offset is asked again later.
                    start = getOrderEntities().size();
                }
                // With no rows at all, the list is hidden and the placeholder shows its no-data
                // text without the spinner.
                if (getOrderEntities() != null && getOrderEntities().size() > 0) {
                    lay_loading.setVisibility(View.GONE);
                    lv_content.setVisibility(View.VISIBLE);
                } else {
                    lay_loading.setVisibility(View.VISIBLE);
                    pb_loading.setVisibility(View.GONE);
                    txt_loading.setText("没有相关数据");
                    lv_content.setVisibility(View.GONE);
                }
                lv_content.onRefreshComplete();
                break;
            // On an error the rows, start and isReset stay as they were, so a pending reset still
            // clears on the next success.
            case -1:
                lv_content.onRefreshComplete();
                String errString = msg.getData().getString("err");
                MessageBox.paintToast(OrderWaitTjActivity.this, errString);
                break;
            // Only a reset load changes the screen here, showing the no-data state; while
            // appending, this reply leaves the view as it is.
            case -2:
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

    private LinearLayout lay_loading;
    private ProgressBar pb_loading;
    private TextView txt_loading;

    private void getList() {
        isLoading = true;
        // The offset goes back with the answer, so an answer overtaken by a reset is dropped.
        final int from = start;
        // Each callback only packs its result into a Message for mainHandler, which applies it on
        // the main thread.
        DoctorOrderListAll doctorOrderListAll = new DoctorOrderListAll(new IHttpURLs() {
            @Override
            public void handleErrorInfo(String err) {
                Message msg = new Message();
                msg.what = -1;
                msg.arg1 = from;
                msg.getData().putString("err", err);
                mainHandler.sendMessage(msg);
            }

            @Override
            public void despatch(Object data, Object other) {
                Message msg = new Message();
                msg.what = -2;
                msg.arg1 = from;
                // other must not be null, or toString throws before any message is sent.
                msg.getData().putString("err", other.toString());
                mainHandler.sendMessage(msg);
            }

            @Override
            public void despatch(Object data) {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = from;
                // data must be Serializable for this cast; the handler reads it back as a List of
                // DingdanEntity.
                msg.getData().putSerializable("list", (Serializable) data);
                mainHandler.sendMessage(msg);
            }
        }, this);
        // All four values travel as strings: offset, page size, user hash and status.
        doctorOrderListAll.send(start + "", pageSize + "", hash, status + "");
    }
}
