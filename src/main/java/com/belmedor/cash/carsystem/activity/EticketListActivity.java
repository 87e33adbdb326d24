/*
 * Fetches the user's tickets once, in initData, sending the "uid" value from rms as the id query
 * parameter. Each ticket is kept as a raw JSONObject in tickets, and TicketAdapter reads from that
 * list to draw two lines of text per row. A success reply clears the list and refills it only when
 * state is "true". Success and failure both end by showing or hiding the empty view according to
 * the list size.
 */
package com.belmedor.cash.carsystem.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子票务: the logged-in user's tickets from getTicket (asked by the user id, as the custom-bus
 * orders are). The reply is {"state":"true","data":{"result":[ticket...]}}.
 */
public class EticketListActivity extends BaseActivity {

    private Toolbar toolbar;
    private ListView listView;
    private View empty;
    /**
     * Kept as raw JSON, and the adapter reads fields by name with optString.
     */
    private final List<JSONObject> tickets = new ArrayList<JSONObject>();
    private TicketAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_eticket_list;
    }

    @Override
    public void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("电子票务");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        listView = (ListView) findViewById(R.id.listview);
        empty = findViewById(R.id.ll_empty);
        adapter = new TicketAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", rms.loadData("uid"));
        HttpUtil.get(NetUtils.getTicket, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Cleared before parsing, so a state other than "true", or a reply that fails to
                // parse, shows the empty view rather than stale rows.
                tickets.clear();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if ("true".equals(jsonObject.optString("state"))) {
                        // getJSONObject and getJSONArray throw when data or result is missing,
                        // which lands in the catch. Rows added before an element fails to parse
                        // stay in the list.
                        JSONArray result = jsonObject.getJSONObject("data").getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            tickets.add(result.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both the parsed path and the catch, so the list always redraws.
                adapter.notifyDataSetChanged();
                empty.setVisibility(tickets.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                toast(getString(R.string.net_error));
                // A network failure leaves the list as it was. Since initData runs only once, the
                // list is empty at this point and the empty view shows.
                empty.setVisibility(tickets.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    class TicketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            // optString returns "" for a missing field, so a ticket without a price shows "票价："
            // with nothing after it.
            JSONObject ticket = tickets.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                    ticket.optString("lineName") + "  " + ticket.optString("startAddress")
                            + " - " + ticket.optString("endAddress"));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                    "票号：" + ticket.optString("ticketNo") + "  乘车：" + ticket.optString("rideDate")
                            + " " + ticket.optString("startTime") + "  票价：" + ticket.optString("price"));
            return convertView;
        }
    }
}
