/*
 * Shows a list of transit transfer plans between two points, with four route tactics picked by
 * radio buttons: least time, fewest transfers, least walking and shortest distance. The first
 * least-time result arrives in the launching Intent. Each tactic's result is cached in its own
 * field, and a tactic with no cached result starts a background query. Choosing a new departure
 * time clears every cache and queries the current tactic again. The radio selection is always kept
 * matched to the list on screen by oldCheckedId, which changes only when a query succeeds or a
 * cached result is shown.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.supermap.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.TrafficInfo;
import com.belmedor.cash.carsystem.dialog.TimeSelectDialog;
import com.belmedor.cash.carsystem.utils.ActivityStackControlUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil;
import com.belmedor.cash.carsystem.utils.TrafficTransferUtil.SolutionsResult;

import java.util.ArrayList;
import java.util.List;

public class TransferSolutionsListActivity extends Base2Activity implements
		View.OnClickListener {

	/**
	 * One cached result per tactic; null means that tactic has to be queried again before it can
	 * be shown.
	 */
	SolutionsResult solutionsLessTransfer,
			solutionsWalk, solutionsDistance, solutionsLessTime;
	private RadioGroup radiogroup;
	public TrafficInfo startInfo, endInfo;
	protected ListView listview;
	/**
	 * Tracks the selected tactic so that a departure-time change can query it again; it is set on
	 * every radio change, even before that tab's query has succeeded.
	 */
	private TransferTactic transferTactic = TransferTactic.LESS_TIME;// 默认方案最短时间
	/**
	 * Radio id whose data is currently listed; failed queries check this id again so the buttons
	 * match the list.
	 */
	private int oldCheckedId;
	private ProgressDialog dialog;
	/** 上下文对象 */
	protected Context context;
	private TextView txt_gotime;
	private Boolean contentSubway;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityStackControlUtil.setMyTheme(this);

		this.context = this;
		setContentView(R.layout.activity_transfer_solutionlist);
		// 初始化选中RadioButton
		oldCheckedId = R.id.radio1;
		Bundle bundle = getIntent().getExtras();
		// The launching Intent must carry the "subway" flag and a SolutionsResult under "result";
		// its start and end points are reused for every later query.
		contentSubway = bundle.getBoolean("subway");
		// 初始化第一条路线
		solutionsLessTime = (SolutionsResult) bundle
				.getSerializable("result");
		startInfo = solutionsLessTime.startInfo;
		endInfo = solutionsLessTime.endInfo;
		txt_gotime = (TextView) findViewById(R.id.txt_gotime);
		txt_gotime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeSelectDialog mDialog = new TimeSelectDialog(context);
				mDialog.setTitle("选择出发时间");
				mDialog.setValues(TrafficTransferUtil.travelTime);
				mDialog.setOnConfirmListener(new TimeSelectDialog.OnConfirmListener() {

					@Override
					public void onConfirmClick(String minValue) {
						TrafficTransferUtil.travelTime = minValue;
						txt_gotime.setText(minValue);

						// The caches are cleared after the query is started, yet the new result is
						// still stored. Its UI-thread callback can only run after this handler
						// returns, so it refills the cleared field for the current tactic.
						startQuery(startInfo, endInfo, transferTactic,
								contentSubway, oldCheckedId);
						solutionsLessTransfer = null;
						solutionsWalk = null;
						solutionsDistance = null;
						solutionsLessTime = null;
					}

				});
				mDialog.show();
			}
		});
		// 初始化ListView
		listview = (ListView) findViewById(R.id.listview);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		initializeData(solutionsLessTime);
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio1: // 最少时间
							transferTactic = TransferTactic.LESS_TIME;
							// With no cached result, a query is started and oldCheckedId is left
							// unchanged; the query's callback sets it only if a usable result
							// comes back.
							if (solutionsLessTime == null) {
								startQuery(startInfo, endInfo,
										TransferTactic.LESS_TIME,
										contentSubway, checkedId);
							} else {
								oldCheckedId = checkedId;
								initializeData(solutionsLessTime);
							}
							break;
						case R.id.radio2: // 最少换乘
							transferTactic = TransferTactic.LESS_TRANSFER;
							if (solutionsLessTransfer == null) {
								startQuery(startInfo, endInfo,
										TransferTactic.LESS_TRANSFER,
										contentSubway, checkedId);
							} else {
								oldCheckedId = checkedId;
								initializeData(solutionsLessTransfer);
							}
							break;
						case R.id.radio3: // 最少步行
							transferTactic = TransferTactic.LESS_WALK;
							if (solutionsWalk == null) {
								startQuery(startInfo, endInfo,
										TransferTactic.LESS_WALK,
										contentSubway, checkedId);
							} else {
								oldCheckedId = checkedId;
								initializeData(solutionsWalk);
							}
							break;
						case R.id.radio4: // 最短距离
							transferTactic = TransferTactic.MIN_DISTANCE;
							if (solutionsDistance == null) {
								startQuery(startInfo, endInfo,
										TransferTactic.MIN_DISTANCE,
										contentSubway, checkedId);
							} else {
								oldCheckedId = checkedId;
								initializeData(solutionsDistance);
							}
							break;
						}
					}
				});
		findViewById(R.id.btn_back).setOnClickListener(this);
		dialog = new ProgressDialog(context);
		dialog.setMessage("查询中,请稍后...");
		dialog.setCancelable(true);
	}

	/**
	 * 填充交通换乘数据
	 * 
	 * @param solutions
	 */
	private void initializeData(SolutionsResult solutions) {

		// A fresh adapter is made on each call; passing null shows an empty list.
		listview.setAdapter(new BusChangeAdapter(solutions, context));

	}

	/**
	 * 交通换乘ListView适配器
	 * 
	 */
	class BusChangeAdapter extends BaseAdapter {
		private List<String> list;
		SolutionsResult solutionsResult;
		LayoutInflater inflater;

		public BusChangeAdapter(SolutionsResult result, Context context) {
			// A null result becomes an empty SolutionsResult, and a null groupNames becomes an
			// empty list, so getCount returns 0 and does not throw.
			this.solutionsResult = result == null ? new SolutionsResult()
					: result;
			setList(solutionsResult.groupNames);
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private void setList(List<String> list) {
			if (list != null) {
				this.list = list;
			} else {
				this.list = new ArrayList<String>();
			}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				view = inflater.inflate(R.layout.adapter_buschange, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) view.findViewById(R.id.textView1);
				holder.tvMessage = (TextView) view.findViewById(R.id.textView2);
				holder.img_tuijian = (ImageView) view
						.findViewById(R.id.img_tuijian);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			// Rows are numbered from 1, so position 0 is titled "乘车方案1"; only the first row shows
			// the recommendation image.
			holder.tvTitle.setText("乘车方案" + (position + 1));
			holder.tvMessage.setText(list.get(position));
			holder.img_tuijian.setVisibility(position==0?View.VISIBLE:View.INVISIBLE);
			// The listener captures this row's position and the whole result, and the detail
			// screen uses the index to choose a path from it.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putSerializable("solutionsResult",
							solutionsResult);
					openActivity(MapDisplayTransferSolutionDetailActivity.class,
							bundle);
				}
			});
			return view;
		}

		class ViewHolder {
			TextView tvTitle, tvMessage;
			ImageView img_tuijian;
		}
	}

	/**
	 * 启动网络分析
	 * 
	 * @param startInfo
	 *            起点信息
	 * @param endInfo
	 *            终点信息
	 * @param transferTactic
	 *            查询类型
	 */
	private void startQuery(final TrafficInfo startInfo,
			final TrafficInfo endInfo, final TransferTactic transferTactic,
			final Boolean subway, final int checkedId) {
		System.out.println("起始点" + startInfo.getLng() + "," + startInfo.getLat());
		System.out.println("结束点" + endInfo.getLng() + "," + endInfo.getLat());
		dialog.show();

		String cityNo = crm.loadData("cityNo");
		// The city number is inserted twice: with cityNo "12" the path becomes
		// "/traffictransferanalyst-TM12/restjsr/traffictransferanalyst/transferNetwork-TM12" after
		// IP_MAP.
		final String url = NetUtils.IP_MAP
				+ "/traffictransferanalyst-TM"+cityNo
				+ "/restjsr/traffictransferanalyst/transferNetwork-TM"+cityNo;
		// The network call runs off the UI thread; dialog and list updates go back through
		// runOnUiThread.
		new Thread() {
			SolutionsResult solutionsResult;

			@Override
			public void run() {
				solutionsResult =TrafficTransferUtil.excuteTransferAnalyst(context, url,
						transferTactic, startInfo, endInfo,subway);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dialog.dismiss();
						// When walking is suggested, the list is left unchanged, the previous
						// radio is checked again and the walking map opens instead.
						if (solutionsResult !=null&&solutionsResult.suggestWalking) {
							radiogroup.check(oldCheckedId);
							TrafficTransferUtil.openWalkingMapActivity(context, startInfo, endInfo);
						} else if (solutionsResult == null) {
							// 没有查询到数据
							radiogroup.check(oldCheckedId);
							showShortToast(context.getString(R.string.no_transfer));
							initializeData(null);
						} else if (solutionsResult !=null &&solutionsResult.groupNames.size() >= 1
								&& solutionsResult.groupNames.size() == solutionsResult.pathsResults
										.size()) {
							// The button that started this query is set as the shown tab, and the
							// result is cached in that tactic's field.
							oldCheckedId=checkedId;
							switch (checkedId) {
							case R.id.radio1: // 最少时间
								solutionsLessTime = solutionsResult;
								initializeData(solutionsLessTime);
								break;
							case R.id.radio2: // 最少换乘
								solutionsLessTransfer = solutionsResult;
								initializeData(solutionsLessTransfer);
								break;
							case R.id.radio3: // 最少步行
								solutionsWalk = solutionsResult;
								initializeData(solutionsWalk);
								break;
							case R.id.radio4: // 最短距离
								solutionsDistance = solutionsResult;
								initializeData(solutionsDistance);
								break;
							}
						} else {
							radiogroup.check(oldCheckedId);
							showShortToast("未查询到相关数据");
							initializeData(null);
						} 
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// This listener is only registered on btn_back.
		finish();
	}

}
