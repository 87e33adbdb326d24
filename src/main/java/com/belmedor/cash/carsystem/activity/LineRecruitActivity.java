/*
 * Lists recruiting lines for the stored city in two tabs, fetching the first radio button's list
 * with flag=0 and the other's with flag=1. Checking a tab, or tapping the error or empty view,
 * runs queryOpenLine. It shows the tab's cached list if it has one, and otherwise sends a GET
 * request whose callback moves the MultiStateView through loading, content, empty or error. The
 * two lists are per-tab caches, filled only by a successful non-empty reply for the tab that is
 * still checked. Each row's detail button opens LineDetailActivity for that line.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.LineOpenLineBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

public class LineRecruitActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.radio0)
    RadioButton radio0;
    @BindView(R.id.radio1)
    RadioButton radio1;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;

    /**
     * Cache for the first tab (flag=0). It stays empty until a reply with at least one item
     * arrives, so after an empty or failed reply the next visit sends a request again.
     */
    private List<LineOpenLineBean> lineRecruitAM = new ArrayList<>();
    /**
     * Cache for the second tab (flag=1), kept under the same rules as the first.
     */
    private List<LineOpenLineBean> lineRecruitPM = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_line_recruit;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        // Tapping the error or empty view reruns the query for whichever tab is checked at that
        // moment.
        multiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        multiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);

        // Each change of tab reloads, so switching tabs swaps the list shown and the state view
        // with it.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void initData() {
        // Loads whichever tab the layout checks at start.
        queryOpenLine();
    }

    @OnClick({R.id.iv_back})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            queryOpenLine();
        }
    };

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            queryOpenLine();
        }
    };

    /**
     * Serves the checked tab from its cache when the cache is non-empty; otherwise it fetches that
     * tab and fills the cache through the callback below.
     */
    private void queryOpenLine() {
        String url = null;
        // Any checked id other than radio0 is treated as the second tab, including -1 when nothing
        // is checked.
        if (radioGroup.getCheckedRadioButtonId() == R.id.radio0) {// select am
            url = NetUtils.url_getRecruitLines + "?flag=0";
            // A cache hit returns before any request, so a tab once loaded is never fetched again
            // while this activity lives.
            if (lineRecruitAM.size() > 0) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                listView.setAdapter(new LineAdapter(ctx, lineRecruitAM));
                return;
            }
        } else {
            url = NetUtils.url_getRecruitLines + "?flag=1";
            if (lineRecruitPM.size() > 0) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                listView.setAdapter(new LineAdapter(ctx, lineRecruitPM));
                return;
            }
        }
        // Remembers which tab sent the request. Both the success and failure callbacks compare it
        // with the tab checked when the reply comes back.
        final int checked = radioGroup.getCheckedRadioButtonId();
        RequestParams params = new RequestParams();
        // cityId is read from stored data and sent as a query parameter; the flag is already part
        // of the URL string.
        params.addQueryStringParameter("cityId", rms.loadData("cityId"));
        HttpUtil.get(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                // A reply for a tab the user has left is neither shown nor cached.
                if (checked != radioGroup.getCheckedRadioButtonId()) {
                    return;
                }
                try {
                    // The body must be a JSON array. Malformed JSON lands in the catch and shows
                    // the empty view, and so does a null result, such as from a blank body, when
                    // size() is called on it.
                    List<LineOpenLineBean> list =
                            new Gson().fromJson(responseInfo.result, new TypeToken<List<LineOpenLineBean>>() {
                            }.getType());
                    if (list.size() > 0) {
                        // The cache filled is the checked tab's, which sent the request: a reply
                        // for a tab the user has left is dropped above.
                        switch (radioGroup.getCheckedRadioButtonId()) {
                            case R.id.radio0:
                                lineRecruitAM.clear();
                                lineRecruitAM.addAll(list);
                                break;
                            case R.id.radio1:
                                lineRecruitPM.clear();
                                lineRecruitPM.addAll(list);
                                break;
                        }
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // The adapter shows the freshly parsed list; the cache holds the same
                        // items in its own list, and later visits build a new adapter over the
                        // cache.
                        listView.setAdapter(new LineAdapter(context, list));
                    } else {
                        // An empty array leaves the cache empty, so a tap on the empty view or a
                        // later tab switch sends a new request.
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failure for a tab the user has left is ignored like a stale success, so the
                // tab now shown is not switched to the error view.
                if (checked != radioGroup.getCheckedRadioButtonId()) {
                    return;
                }
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading view appears as the request starts and is replaced by whichever
                // state the reply leads to.
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
        });
    }

    @Override
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null)
            intent.putExtras(pBundle);
        startActivity(intent);
    }

    /**
     * Binds one tab's lines to rows of adapter_line_list and reuses row views through a ViewHolder
     * kept in each view's tag.
     */
    class LineAdapter extends BaseAdapter {

        private List<LineOpenLineBean> list;
        private Context context;
        private LayoutInflater inflater;

        public LineAdapter(Context context, List<LineOpenLineBean> list) {
            super();
            this.list = list;
            this.context = context;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the item id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views are looked up once; a recycled row gets
            // the holder back from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_line_list, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.tv_startAddress = (TextView) convertView.findViewById(R.id.tv_startAddress);
                holder.tv_endAddress = (TextView) convertView.findViewById(R.id.tv_endAddress);
                holder.btn_detail = (Button) convertView.findViewById(R.id.btn_detail);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            final LineOpenLineBean line = list.get(position);
            holder.textView.setText("发车时间" + line.getStartTime());
            holder.tv_startAddress.setText(line.getStartAddress());
            holder.tv_endAddress.setText(line.getEndAddress());
            // A fresh listener is set on every bind, so a recycled row's button opens the line it
            // now shows, not the line it was first built for.
            holder.btn_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The line id is turned into a string by concatenating it with an empty
                    // string. This screen always sends status "0".
                    bundle.putString("lineId", line.getLineId() + "");
                    bundle.putString("status", "0");// 运营状态
                    openActivity(LineDetailActivity.class, bundle);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView textView, tv_startAddress, tv_endAddress;
            Button btn_detail;
        }
    }

}
