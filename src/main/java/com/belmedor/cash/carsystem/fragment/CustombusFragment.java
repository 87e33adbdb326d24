/*
 * Shows a grid of eight menu tiles that open other screens, and below it a list of recommended bus
 * lines for whichever of two tabs is checked: radio0 for opened lines, radio1 for recruiting
 * lines. getOpenedTjLines fetches the list for the checked tab by HTTP GET with the stored cityId
 * and parses it with Gson. The result is saved into that tab's list and bound through
 * RecommendAdapter. Tab switches reuse a saved list when one exists; the first load,
 * pull-to-refresh and taps on the error or empty view always go to the network. The context field
 * is set in onAttach and is used for the adapters and intents.
 */
package com.belmedor.cash.carsystem.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.activity.CharteredBusGridActivity;
import com.belmedor.cash.carsystem.activity.CustomBusActivity;
import com.belmedor.cash.carsystem.activity.EticketListActivity;
import com.belmedor.cash.carsystem.activity.LineMergeActivity;
import com.belmedor.cash.carsystem.activity.LineOpenedActivity;
import com.belmedor.cash.carsystem.activity.LineRecruitActivity;
import com.belmedor.cash.carsystem.activity.LineTempActivity;
import com.belmedor.cash.carsystem.activity.LoginActivity;
import com.belmedor.cash.carsystem.activity.WebActivity;
import com.belmedor.cash.carsystem.bean.LineOpenLineBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.view.MultiStateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

public class CustombusFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	@BindView(R.id.radio0)RadioButton radio0;
	@BindView(R.id.radio1)RadioButton radio1;
	@BindView(R.id.radioGroup)RadioGroup radioGroup;
	@BindView(R.id.tv_noopen)TextView rootView;
	@BindView(R.id.multiStateView)MultiStateView mMultiStateView;
	@BindView(R.id.layout_content)LinearLayout layoutContent;
	@BindView(R.id.traffic_GridView)GridView gridview;
	@BindView(R.id.listView)ListView listView;
	@BindView(R.id.swipeLayout)SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Eight tile icons whose order must match the positions handled in onItemClick; initView reads
	 * the label array by the same index, so R.array.main_gridView needs at least eight entries.
	 */
	private int[] imageArray = {R.mipmap.item_zhengji, R.mipmap.item_zhaomu, R.mipmap.item_opened,R.mipmap.item_temp
			, R.mipmap.item_gonggao,R.mipmap.item_xuzhi,R.mipmap.item_tuanti
		, R.mipmap.item_ticket};
	/**
	 * Holds the last parsed reply, whichever tab it was for.
	 */
	private List<LineOpenLineBean> lineTuijian;//最新推荐
	/**
	 * Per-tab list for radio0, filled only by a successful reply with at least one line.
	 */
	private List<LineOpenLineBean> lineOpenTuijian = new ArrayList<LineOpenLineBean>();//已开班
	/**
	 * Per-tab list for radio1, filled the same way.
	 */
	private List<LineOpenLineBean> lineRecruitTuijian = new ArrayList<LineOpenLineBean>();//招募中
	
	@Override
	public int getLayoutResID() {
		return R.layout.fragment_custombus;
	}

	@Override
	public void initView(final View view) {
		final String[] moduleArray=getResources().getStringArray(R.array.main_gridView);
        //生成动态数组，并且转载数据  
        ArrayList<HashMap<String,Object>> meumList=new ArrayList<HashMap<String,Object>>();  
        // Each map's keys match the from-keys given to SimpleAdapter below, so each tile shows
        // icon i with label i.
        for(int i=0;i<imageArray.length;i++) {
        	HashMap<String,Object> map = new HashMap<String,Object>();
        	map.put("ItemImage", imageArray[i]);
        	map.put("ItemText", moduleArray[i]);
        	meumList.add(map); 
        }
        //生成适配器的Item和动态数组对应的元素  
        SimpleAdapter saImageItems=new SimpleAdapter(context,  
                                                        meumList,//数据源   
                                                        R.layout.gridview_item,//每一行请启的布局  
                                                        //动态数组中的数据源的键对应到定义布局的View中  
                                                        new String[] {"ItemImage","ItemText"},   
                                                        new int[] {R.id.ItemImage,R.id.ItemText});   
        gridview.setAdapter(saImageItems);  
       
	}

	@Override
	public void initListener() {
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		// Tapping the error or empty view retries straight from the network.
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		gridview.setOnItemClickListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.orange);  
        // 设置下拉圆圈的大小，两个值 LARGE， DEFAULT  
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);  
        // The first argument scales the spinner while it appears; the second sets where it comes
        // to rest, 100 pixels from the top.
        swipeRefreshLayout.setProgressViewEndTarget(true, 100);
              
        // 设置下拉刷新的监听  
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);  
	}

	@Override
	public void initData() {
		// Goes straight to the network; because cache is false, onStart shows no LOADING state for
		// this first request.
		getOpenedTjLines(false);//获取推荐
	}

	@Override
	public void initRecycleView() {
	}

	/**
	 * 获取推荐的<br>
	 * cache为true时先查缓存再访问网络，否则直接访问网络<br>
	 * @param cache 是否要先查缓存
	 */
	private void getOpenedTjLines(final boolean cache){
		// Picks the URL from the checked tab. With cache true and a non-empty saved list, the list
		// is shown at once and no request is made. For example, the first switch to radio1 finds
		// lineRecruitTuijian empty and falls through to the network.
		String url;
		if (radioGroup.getCheckedRadioButtonId() == R.id.radio0) {
			url = NetUtils.URL_GETOPENEDLINES_TUIJIAN;
			if (lineOpenTuijian.size() > 0 && cache) {
				mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				listView.setAdapter(new RecommendAdapter(context, lineOpenTuijian));
				return;
			}
		} else {
			url = NetUtils.URL_GETRECRUITLINES_TUIJIAN;
			if (lineRecruitTuijian.size() > 0 && cache) {
				mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				listView.setAdapter(new RecommendAdapter(context, lineRecruitTuijian));
				return;
			}
		}
		// Captured so the callbacks can tell whether the user changed tabs while the request was
		// in flight.
		final int checked = radioGroup.getCheckedRadioButtonId();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cityId", rms.loadData("cityId"));
		HttpUtil.get(url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// LOADING is shown only for tab switches that miss the saved list; a refresh
				// relies on the swipe spinner instead.
				if(cache)
					mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The null check guards against the view field no longer being set when the reply
				// arrives.
				if(swipeRefreshLayout!=null)
					swipeRefreshLayout.setRefreshing(false);
				// A reply for a tab the user has left is neither shown nor cached.
				if (checked != radioGroup.getCheckedRadioButtonId())
					return;
				try{
					Gson gson = new Gson();
					lineTuijian=gson.fromJson(responseInfo.result, new TypeToken<List<LineOpenLineBean>>() {
					}.getType());
					// A null or empty reply shows EMPTY and leaves the saved list for this tab
					// unchanged.
					if(lineTuijian!=null && lineTuijian.size()>0){
						// The result is filed under the checked tab, which sent the request: a reply
						// for a tab the user has left is dropped above.
						switch (radioGroup.getCheckedRadioButtonId()) {
						case R.id.radio0://已开班
							 lineOpenTuijian.clear();
							 lineOpenTuijian.addAll(lineTuijian);
							 break;
						case R.id.radio1://招募中
							 lineRecruitTuijian.clear();
							 lineRecruitTuijian.addAll(lineTuijian);
							 break;
						default:
							break;
						}
						mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						// The adapter keeps a reference to this list object; the next reply
						// assigns a new list to lineTuijian rather than changing this one.
						listView.setAdapter(new RecommendAdapter(context, lineTuijian));
					}else{
						mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					}
				}catch (JsonSyntaxException e) {
					e.printStackTrace();
					mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				if(swipeRefreshLayout!=null)
					swipeRefreshLayout.setRefreshing(false);
				// A failure for a tab the user has left leaves the current view state alone.
				if (checked == radioGroup.getCheckedRadioButtonId())
					mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}
		});
	}

	//==============================================================================================
	//=================	事件
	//==============================================================================================
	View.OnClickListener layoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getOpenedTjLines(false);
		}
	};

	/**
	 * 下拉刷新监听
	 */
	SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
	    public void onRefresh() {
			getOpenedTjLines(false);
	    }
	};
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Passing true lets a switch back to a tab that has already loaded reuse its saved
			// list without a request.
			getOpenedTjLines(true);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The bundle is only filled and used by positions 4 and 5.
		Bundle bundle = new Bundle();
		switch (position) {
		case 0:
			goToActivity(LineMergeActivity.class);
			break;
		case 1://招募线路
			goToActivity(LineRecruitActivity.class);
			break;
		case 2://已开班线路
			goToActivity(LineOpenedActivity.class);
			break;
		case 3://临时线路
			goToActivity(LineTempActivity.class);
			break;
		case 4://公告
			// The web page gets the current cityId as a query parameter.
			bundle.putString("uri", NetUtils.url_announcement + "?cityId=" + rms.loadData("cityId"));
			bundle.putString("title", "服务公告");
			openActivity(WebActivity.class, bundle);
			break;
		case 5://须知
			bundle.putString("uri", NetUtils.url_notice + "?cityId=" + rms.loadData("cityId"));
			bundle.putString("title", "通知公告");
			openActivity(WebActivity.class, bundle);
			break;
		case 6://团体包车
			goToActivity(CharteredBusGridActivity.class);
			break;
			case 7://电子票务
			// An empty stored uid is taken as not logged in, so the ticket list is reached only
			// after login.
			if (TextUtils.isEmpty(rms.loadData("uid"))) {
				goToActivity(LoginActivity.class);
			}else {
				goToActivity(EticketListActivity.class);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Starts an activity with no extras; openActivity is used where a bundle is needed.
	 */
	private void goToActivity(Class clasz){
		Intent intent = new Intent();
		intent.setClass(context, clasz);
		startActivity(intent);
	}
	
	//==============================================================================================
	//===========       开班列表 适配器
	//==============================================================================================
	class RecommendAdapter extends BaseAdapter {
		private LayoutInflater inflater;	// 视图容器
		private Context context;
		private List<LineOpenLineBean> list ;

		/**
		 * The inflater is taken from the given context, which is the attached CustomBusActivity.
		 */
		public RecommendAdapter(Context context, List<LineOpenLineBean> list) {
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// 获得当前item
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		// 获得数据的总个数
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses its holder from the tag instead of looking the views up again.
			View view = convertView;
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.adapter_line_detail, null);
				holder = new ViewHolder();
				holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
				holder.textView = (TextView) view.findViewById(R.id.textView);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_startAddress = (TextView) view.findViewById(R.id.tv_startAddress);
				holder.tv_endAddress = (TextView) view.findViewById(R.id.tv_endAddress);
				holder.btn_buy = (Button) view.findViewById(R.id.btn_buy);
				holder.iv_recruit_success = (ImageView) view.findViewById(R.id.iv_recruit_success);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			final LineOpenLineBean line = list.get(position);
			//===============		标题	剩余座位
			holder.ll_item.setClickable(true);
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The uid is read at tap time, so logging in after the list is shown takes
					// effect without a rebind.
					String uid = rms.loadData("uid");
					if (!TextUtils.isEmpty(uid)) {
						Bundle bundle = new Bundle();
						// The purchase URL carries the line's id, the cityId and the uid as the id
						// parameter.
						bundle.putString("uri", NetUtils.url_order
								+ "?lineOpenId=" + line.getLineOpenId()
								+ "&cityId=" + rms.loadData("cityId") + "&id="
								+ rms.loadData("uid"));
						bundle.putString("title", "购买");
						openActivity(WebActivity.class, bundle);
					} else {
						openActivity(LoginActivity.class, null);
					}
				}
			});
			// The row format follows the currently checked tab.
			if(radioGroup.getCheckedRadioButtonId()==R.id.radio0){//已开班
				holder.iv_recruit_success.setVisibility(View.GONE);
				holder.textView.setText("发车时间:"+line.getStartTime()+" 车号:"+line.getBusNum());
			}else{//招募线路
				// Remaining seats are busPc minus count; for example, busPc 40 and count 35 show 5
				// left.
				holder.textView.setText("发车时间:"+line.getStartTime() + " 已预定:"+line.getCount()+" 余座:"+(line.getBusPc()-line.getCount())+" 车号:"+line.getBusNum());
				// When no seats remain, the row shows the success badge and stops taking taps.
				// setClickable(false) must come after setOnClickListener, which makes the view
				// clickable again.
				if(line.getBusPc()-line.getCount()==0){//招募成功
					holder.iv_recruit_success.setVisibility(View.VISIBLE);
					holder.ll_item.setClickable(false);
				}else{
					holder.iv_recruit_success.setVisibility(View.GONE);
				}
			}
			holder.tv_startAddress.setText(line.getStartAddress());
			holder.tv_endAddress.setText(line.getEndAddress());
			// Concatenating with an empty string turns the price into text for setText.
			holder.tv_price.setText(""+line.getPrice());
			return view;
		}

		/**
		 * Caches the row's views so getView looks them up only when a row is first inflated.
		 */
		class ViewHolder {
			LinearLayout ll_item;
			TextView textView;
			TextView tv_price;
			TextView tv_startAddress;
			TextView tv_endAddress;
			ImageView iv_recruit_success;
			Button btn_buy;
		}
		@Transient
		private static final long serialVersionUID = -7060364958879620764L;
	}

	/**
	 * Cast in onAttach, so attaching this fragment to any other activity type throws a
	 * ClassCastException.
	 */
	private CustomBusActivity context;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = (CustomBusActivity) activity;
	}
	/**
	 * A null bundle starts the activity with no extras.
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(context, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}
}
