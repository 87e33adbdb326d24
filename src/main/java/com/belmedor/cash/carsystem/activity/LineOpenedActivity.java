/*
 * Lists the opened lines for the stored city under two tabs, radio0 and radio1, which send flag
 * "0" or "1". queryOpenLine runs on initData, on every tab change, and when the error or empty
 * view is tapped. It requests NetUtils.url_getOpenLines and drives multiStateView from LOADING to
 * CONTENT, EMPTY or ERROR. A reply is applied only if the tab it was sent for is still checked.
 * Each row's detail button opens LineDetailActivity with the row's lineId through the overridden
 * openActivity.
 */
package com.belmedor.cash.carsystem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class LineOpenedActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.top_layout)
    RelativeLayout topLayout;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.radio0)
    RadioButton radio0;
    @BindView(R.id.radio1)
    RadioButton radio1;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    /**
     * Switches between loading, content, empty and error layouts; the empty and error layouts also
     * act as retry buttons, set up in initListener.
     */
    @BindView(R.id.multiStateView)
    MultiStateView multiStateView;

    /**
     * Each list holds the last non-empty reply for its tab and is replaced as a whole; an empty or
     * failed reply leaves the old contents as they were.
     */
    private List<LineOpenLineBean> lineOpenAM = new ArrayList<>();
    private List<LineOpenLineBean> lineOpenPM = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_line_opened;
    }

    /**
     * Sets the message of the empty layout, which appears both for a reply with no lines and for a
     * body that could not be parsed.
     */
    @Override
    public void initView() {
        View view = multiStateView.getView(MultiStateView.ViewState.EMPTY);
        TextView tv_Message = (TextView) view.findViewById(R.id.tv_Message);
        tv_Message.setText("暂无已开通线路");
    }

    @Override
    public void initListener() {
        // Tapping the error or empty layout repeats the query for whichever tab is checked at that
        // moment.
        multiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
        multiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
        // Every tab change sends a new request; an earlier one is left to finish, and its reply is
        // filtered out in onSuccess.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                queryOpenLine();
            }
        });

    }

    @Override
    public void initData() {
        queryOpenLine();
    }

    @Override
    @OnClick({R.id.iv_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }

    }

    /**
     * Any checked id other than radio0 sends flag "1", including -1 when nothing is checked.
     */
    private void queryOpenLine() {
        RequestParams params = new RequestParams();
        if (radioGroup.getCheckedRadioButtonId() == R.id.radio0) {
            params.addQueryStringParameter("flag", "0");
        } else {
            params.addQueryStringParameter("flag", "1");
        }
        params.addQueryStringParameter("cityId", rms.loadData("cityId"));
        // Captures the tab at send time. For example, if a request is sent on radio0 and the user
        // switches to radio1 before it returns, the radio0 reply is dropped and the radio1
        // request's reply fills the list.
        final int checked = radioGroup.getCheckedRadioButtonId();

        HttpUtil.get(NetUtils.url_getOpenLines, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // Shown for every request, so a tab switch briefly replaces the old list with the
                // loading layout.
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A reply for a tab the user has left is dropped; that tab's own reply follows.
                if (checked != radioGroup.getCheckedRadioButtonId()) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // The body must be a JSON array of LineOpenLineBean; anything else throws into
                    // the catch below and shows the empty layout rather than the error layout.
                    List<LineOpenLineBean> list = gson.fromJson(responseInfo.result, new TypeToken<List<LineOpenLineBean>>() {
                    }.getType());
                    if (list.size() > 0) {
                        // Uses the checked tab, which sent the request.
                        switch (radioGroup.getCheckedRadioButtonId()) {
                            case R.id.radio0:
                                lineOpenAM.clear();
                                lineOpenAM.addAll(list);
                                break;
                            case R.id.radio1:
                                lineOpenPM.clear();
                                lineOpenPM.addAll(list);
                                break;
                        }
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // A new adapter is built from this reply's list on every success, so rows
                        // always match the latest reply for the checked tab.
                        listView.setAdapter(new LineAdapter(context, list));
                    } else {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                } catch (Exception e) {
                    // Any exception in parsing or display ends in the empty state, so the user can
                    // tap it to retry.
                    e.printStackTrace();
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failure for a tab the user has already left is ignored; otherwise the error
                // layout is shown and tapping it retries.
                if (checked == radioGroup.getCheckedRadioButtonId()) {
                    multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }
        });
    }

    /**
     * Builds rows from a fixed list of LineOpenLineBean; the inflater is taken from the activity's
     * ctx, not the context argument.
     */
    class LineAdapter extends BaseAdapter {

        private Context context;
        private List<LineOpenLineBean> list;
        private LayoutInflater inflater;

        public LineAdapter(Context context, List<LineOpenLineBean> list) {
            this.list = list;
            this.context = context;
            this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            // A new row view gets its holder created once and stored as the tag; a recycled view
            // reuses that holder and skips the findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_line_list, null);
                viewholder = new ViewHolder();
                viewholder.textView = (TextView) convertView.findViewById(R.id.textView);
                viewholder.tv_startAddress = (TextView) convertView.findViewById(R.id.tv_startAddress);
                viewholder.tv_endAddress = (TextView) convertView.findViewById(R.id.tv_endAddress);
                viewholder.btn_detail = (Button) convertView.findViewById(R.id.btn_detail);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // Read on every bind, so a recycled row always shows the line at its current position.
            final LineOpenLineBean line = list.get(position);
            viewholder.textView.setText("发车时间" + line.getStartTime());
            viewholder.tv_startAddress.setText(line.getStartAddress());
            viewholder.tv_endAddress.setText(line.getEndAddress());
            // The listener is replaced on each bind and captures the final line, so the button of
            // a recycled row opens the right line.
            viewholder.btn_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // lineId is turned into a string by concatenation, and status is always "1"
                    // from this screen.
                    bundle.putString("lineId", line.getLineId() + "");
                    bundle.putString("status", "1");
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

    /**
     * Starts the given screen, attaching the bundle as extras only when it is non-null; a null
     * bundle starts it with no extras.
     */
    @Override
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    /**
     * One shared retry listener for the empty and error layouts, both of which re-run
     * queryOpenLine.
     */
    View.OnClickListener layoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            queryOpenLine();
        }
    };
}
