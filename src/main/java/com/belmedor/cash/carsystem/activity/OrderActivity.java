/*
 * Shows the user's orders on two pager tabs, custom orders first and chartered bus orders second.
 * On the first tab a status label opens a popup of six filters. Choosing one relabels the status
 * label and reloads the custom order fragment with a status code. While that tab is shown, the
 * back key first steps back through its webview history before closing the screen.
 */
package com.belmedor.cash.carsystem.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.OrderFragmentAdapter;
import com.belmedor.cash.carsystem.fragment.CharteredBusFragment;
import com.belmedor.cash.carsystem.fragment.CustomOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 我的订单
 */
public class OrderActivity extends BaseActivity {


    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Index 0 must stay the custom order fragment, because onPageSelected and onKeyDown treat page
     * 0 as that fragment.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Popup labels; initContentView maps each position to a status code.
     */
    private List<String> datas = new ArrayList<>();
    private PopupWindow pop;
    /**
     * Kept to call loadUrl when the filter changes and to reach its webview for back navigation.
     */
    private CustomOrderFragment customOrderFragment;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_order;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The status filter applies only to custom orders, so the label is hidden on the
                // other tab.
                if (position == 0) {
                    tvState.setVisibility(View.VISIBLE);
                } else {
                    tvState.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {

        customOrderFragment = new CustomOrderFragment();
        fragments.add(customOrderFragment);
        fragments.add(new CharteredBusFragment());

        OrderFragmentAdapter pagerAdapter = new OrderFragmentAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(pagerAdapter);
        tablayout.setupWithViewPager(viewpager);
        // Fixed mode spreads both tabs across the full width.
        tablayout.setTabMode(TabLayout.MODE_FIXED);

        // The labels must be in place before the popup adapter counts them.
        initContentDatas();
        initPop();
    }

    private void initContentDatas() {
        datas.add("全部订单");
        datas.add("未付款");
        datas.add("已付款");
        datas.add("申请退款");
        datas.add("已退款");
        datas.add("系统取消");
    }

    private void initPop() {
        View view = View.inflate(ctx, R.layout.pop_listview, null);
        // One third of the screen width with a wrapped height; the last argument makes the popup
        // focusable.
        pop = new PopupWindow(view, getWindowManager().getDefaultDisplay().getWidth() / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setTouchable(true);
        initContentView(view);
    }

    private void initContentView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.lv_content);
        listView.setAdapter(new MyAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvState.setText(datas.get(position));
                // Position maps to status: 0 sends an empty code for all orders, 1 to 4 send "0"
                // to "3", and 5 sends "5"; for example, picking the refunded label at position 4
                // loads "3".
                if (position == 0) {
                    customOrderFragment.loadUrl("");
                } else if (position == 1) {
                    customOrderFragment.loadUrl("0");
                } else if (position == 2) {
                    customOrderFragment.loadUrl("1");
                } else if (position == 3) {
                    customOrderFragment.loadUrl("2");
                } else if (position == 4) {
                    customOrderFragment.loadUrl("3");
                } else if (position == 5) {
                    customOrderFragment.loadUrl("5");
                }
                // Closes the popup after each choice.
                pop.dismiss();
            }
        });
    }

    @OnClick({R.id.btn_back, R.id.tv_state})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_state:
                pop.showAsDropDown(tvState);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only on page 0 and only when the webview has history; otherwise the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && viewpager.getCurrentItem() == 0 && customOrderFragment.webview.canGoBack()) {
            customOrderFragment.webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyHolder {
        TextView tv_content;
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        /**
         * Returns null and 0 because the click listener uses only the position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder holder = null;
            // Rows are inflated once and then reused, with the holder stored in the view's tag so
            // findViewById is not called again.
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.lv_item_pop, null);
                holder = new MyHolder();
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }
            holder.tv_content.setText(datas.get(position));
            return convertView;
        }
    }
}
