/*
 * Collects a group booking for one vehicle type and posts it to the server. initView reads the
 * type id and the display fields from the launching intent. initData then loads the slider images
 * for that id and prefills the contact name and phone from the user record. Date fields are filled
 * through a picker dialog that checks them against today and each other with compare_date. The
 * submit button checks the required fields and the phone format, then posts all values with the
 * stored user name and city.
 */
package com.belmedor.cash.carsystem.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.UserBean;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.PicassoUtil;
import com.belmedor.cash.carsystem.utils.StringUtils;
import com.belmedor.cash.carsystem.view.AbSlidingPlayView;
import com.belmedor.cash.carsystem.view.ClearEditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrouporderActivity extends BaseActivity{

	@BindView(R.id.top_layout)
	RelativeLayout topLayout;
	@BindView(R.id.btn_back)
	ImageButton btnBack;
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.slidingPlayViewLayout)
	LinearLayout slidingPlayViewLayout;
	@BindView(R.id.tv_busname)
	TextView tvBusname;
	@BindView(R.id.tv_brand)
	TextView tvBrand;
	@BindView(R.id.tv_buspc)
	TextView tvBuspc;
	@BindView(R.id.ed_comName)
	ClearEditText edComName;
	@BindView(R.id.ed_linkMan)
	ClearEditText edLinkMan;
	@BindView(R.id.ed_linkTel)
	ClearEditText edLinkTel;
	@BindView(R.id.ed_otherNeed)
	ClearEditText edOtherNeed;
	@BindView(R.id.tv_startDate)
	TextView tvStartDate;
	@BindView(R.id.tv_endDate)
	TextView tvEndDate;
	@BindView(R.id.btn_submit)
	Button btnSubmit;
	
	/**
	 * Type id from the intent extra named id; it is sent both with the slider request and with the
	 * order.
	 */
	private String carTypeId;
	private String busname;
	private String brand;
	private String buspc;
	private AbSlidingPlayView mSlidingPlayView;
	/**
	 * Shared by the date dialog to format picked dates and today as yyyy-MM-dd, the same pattern
	 * compare_date parses.
	 */
	private SimpleDateFormat dateFormat =   new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public int getLayoutResId() {
		return R.layout.activity_grouporder;
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		carTypeId = intent.getStringExtra("id");
		busname = intent.getStringExtra("busname");
		brand = intent.getStringExtra("brand");
		buspc = intent.getStringExtra("buspc");
		tvBusname.setText(busname);
		tvBrand.setText(brand);
		tvBuspc.setText(buspc);
	}

	@Override
	public void initListener() {
		
	}

	@Override
	public void initData() {
		// The slider request sends carTypeId, which initView reads from the intent. getUserInfo
		// fills the contact fields bound in this activity.
		initSlidingPlayView();
		
		getUserInfo();
	}

	@Override
	@OnClick({R.id.btn_back,R.id.tv_startDate,R.id.tv_endDate,R.id.btn_submit})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_startDate:
			showDateDialog(tvStartDate);
			break;
		case R.id.tv_endDate:
			showDateDialog(tvEndDate);
			break;
		case R.id.btn_submit:
			addGrouporder();
			break;
		}
	}

	/**
	 * Checks run in order: any empty date, company, contact or phone field stops with one toast,
	 * and then the phone must pass StringUtils.isPhoneNO. A bad phone is therefore reported only
	 * once every field is filled. The request is built only after both checks pass, and the
	 * other-needs field is optional and sent even when empty.
	 */
	protected void addGrouporder() {
		if(TextUtils.isEmpty(tvStartDate.getText().toString())||TextUtils.isEmpty(tvEndDate.getText().toString())
				||TextUtils.isEmpty(edComName.getText().toString())||TextUtils.isEmpty(edLinkMan.getText().toString())
				||TextUtils.isEmpty(edLinkTel.getText().toString())){
			toast("选项不可为空");
		}else if (!StringUtils.isPhoneNO(edLinkTel.getText().toString())) {
			toast("请输入正确的联系方式!");
		}else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("carTypeId", carTypeId);
			params.addQueryStringParameter("userName", rms.loadData("userName"));
			params.addQueryStringParameter("comName", edComName.getText().toString());
			params.addQueryStringParameter("linkMan", edLinkMan.getText().toString());
			params.addQueryStringParameter("linkTel", edLinkTel.getText().toString());
			params.addQueryStringParameter("startDate", tvStartDate.getText().toString());
			params.addQueryStringParameter("endDate", tvEndDate.getText().toString());
			params.addQueryStringParameter("otherNeed", edOtherNeed.getText().toString());
			params.addQueryStringParameter("cityId", rms.loadData("cityId"));
			// onStart creates the progress dialog and both result handlers dismiss it, so they
			// rely on onStart having run first for each request.
			HttpUtil.post(NetUtils.url_addGrouporder, params, new RequestCallBack<String>() {
				private ProgressDialog progressDialog;
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					Log.i(TAG, "onSuccess: " + responseInfo.result);
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						// The server message is shown either way, but the screen closes only when
						// state is the string true. A body without state or message lands in the
						// catch.
						String status = object.getString("state");
						toast(object.getString("message"));
						if (status.equals("true")) {
							finish();
						}
					} catch (JSONException e) {
						toast("提交失败");
						e.printStackTrace();
					}
				}
	
				@Override
				public void onStart() {
					super.onStart();
					progressDialog = showProgressDialog(null, "加载中,请稍后", null);
				}
	
				@Override
				public void onFailure(HttpException e, String s) {
					progressDialog.dismiss();
					toast(getResources().getString(R.string.net_error));
				}
			});
		}
	}
	
	//设置时间日期
	@SuppressLint("NewApi")
	private void showDateDialog(final TextView textview) {
				// A new picker view and dialog are built on every tap, so the picker does not
				// start from the value already in the field.
				final View view = View.inflate(getApplicationContext(), R.layout.date_time_picker, null);
				final DatePicker datePicker = (DatePicker) view.findViewById(R.id.new_act_date_picker);
				// Blocking descendant focus keeps the picker's inner text fields from taking focus
				// and opening the soft keyboard.
				datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setView(view);
				//对话框标题
				builder.setTitle("日期选择");
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calendar.getInstance keeps the current time of day and only year, month
						// and day are replaced; month is zero-based as DatePicker returns it. The
						// formatted string holds just the date.
						Calendar calendar = Calendar.getInstance();
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						String dateStr = dateFormat.format(calendar.getTime());
						textview.setText(dateStr);
						// The picked value is written first and then checked. On a failed check
						// the field just chosen (textview) is cleared, whichever of the two it is.
						if(!TextUtils.isEmpty(tvStartDate.getText().toString())){//如果开始日期为空 不走下面的
							//开始日期不能超过当前日期
							int comparison = compare_date(dateFormat.format(new Date()), tvStartDate.getText().toString());
							if (comparison == -1){
								toast("开始日期不能超过当前日期");
								textview.setText(null);
							}
						}
						if(!TextUtils.isEmpty(tvStartDate.getText().toString())&&!TextUtils.isEmpty(tvEndDate.getText().toString())){
							//结束日期不能超过开始日期
							int comparison = compare_date(tvStartDate.getText().toString(), tvEndDate.getText().toString());
							if (comparison == -1){
								toast("结束日期不能超过开始日期");
								textview.setText(null);
							}
						}
					}
				});
				builder.show();
	}
	
	/**
	 * 比较两个日期的先后，dt1是否在dt2前
	 * @param DATE1 yyyy-MM-dd
	 * @param DATE2 yyyy-MM-dd
	 * @return -1：DATE1在DATE2之后
	 * 			 0: DATE1和DATE2相同
	 * 			 1: DATE1在DATE2之前
	 */
	public static int compare_date(String DATE1, String DATE2) {
		// Parse failures are caught and leave result at 0, so an unparsable string compares as
		// equal to anything. When DATE1 is one day before DATE2 the millisecond test gives 1, and
		// the reverse order gives -1.
		int result =0;
        // A new formatter is made per call because this static method cannot reach the activity's
        // dateFormat field.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() < dt2.getTime()) {
            	System.out.println("dt1 在dt2前");
            	result=1;
            } else if (dt1.getTime() > dt2.getTime()) {
            	System.out.println("dt1在dt2后");
            	result=-1;
            } else {
            	result=0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;  
    }  
	
	/**
	 * The slider view is attached to the layout only after images arrive. With an empty list, a
	 * parse error or a failed request, nothing is added.
	 */
	private void initSlidingPlayView() {
        LinearLayout slidingPlayViewLayout = (LinearLayout) findViewById(R.id.slidingPlayViewLayout);
        // 启动图片自动播放
        mSlidingPlayView = new AbSlidingPlayView(ctx);
        
        RequestParams params = new RequestParams();
		params.addQueryStringParameter("cityId",rms.loadData("cityId"));
		params.addQueryStringParameter("id",carTypeId);
		HttpUtil.get(NetUtils.url_getOrderConfig, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsobj = new JSONObject(responseInfo.result);
					JSONArray jsArray = jsobj.getJSONArray("imgpathlist");
						if (jsArray.length()>0) {
							for (int i=0; i<jsArray.length(); i++) {
								// Each image URL is the base URL with its /dzgj segment removed,
								// followed by the path string from imgpathlist, so the returned
								// paths are joined onto the server root.
								String imgUrl = NetUtils.BASE_URL.replace("/dzgj", "");
								imgUrl += jsArray.optString(i);
								ImageView image = new ImageView(ctx, null);
								image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
								PicassoUtil.load(ctx, imgUrl, image);
								mSlidingPlayView.addView(image);
							}
							mSlidingPlayView.startPlay();
							// Height is half the screen width less 10 pixels, so a 1080-pixel-wide
							// display gives a 530-pixel slider.
							int width = getWindowManager().getDefaultDisplay().getWidth();
							slidingPlayViewLayout.addView(mSlidingPlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width/2-10));
						}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				
			}
		});
    }

	/**
	 * 获取自动填充信息
	 */
	private void getUserInfo() {
		RequestParams params = new RequestParams();
		// The user record is looked up by the stored uid. Its real name and phone prefill the
		// contact fields, which the user can still edit before submitting.
		params.addQueryStringParameter("id", rms.loadData("uid"));
		HttpUtil.post(NetUtils.url_getUserByUserInfo, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{
					Gson gson = new Gson();
					// An unparsable body or a null result throws inside this try and leaves the
					// fields unchanged.
					UserBean user = gson.fromJson(responseInfo.result, UserBean.class);
					edLinkMan.setText(user.getRealName());
					edLinkTel.setText(user.getTelphone());
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				toast(ctx.getResources().getString(R.string.net_error));
			}
		});
	}
}
