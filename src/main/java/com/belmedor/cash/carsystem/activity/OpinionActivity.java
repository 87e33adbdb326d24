/*
 * Lets a user pick a feedback category, describe the problem in at least 10 characters and attach
 * up to four photos, then posts the feedback. Photos returned from a picker screen are uploaded
 * one per thread. Every reply, good or failed, reaches the handler, which counts it against the
 * batch size set by message 4. Once the batch is complete, the handler merges the uploaded beans
 * into photoLists ahead of an empty trailing bean. Submitting posts the text with the joined photo
 * ids; once the server accepts it, an ability request follows, and its reply decides whether the
 * ability is stored and broadcast before the screen closes.
 */
package com.belmedor.cash.carsystem.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.PhotoListAdapter;
import com.belmedor.cash.carsystem.bean.UploadPhotoBean;
import com.belmedor.cash.carsystem.utils.Constants;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 意见反馈
 */
public class OpinionActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rg_question_type)
    RadioGroup rgQuestionType;
    @BindView(R.id.rb_function)
    RadioButton rbFunction;
    @BindView(R.id.rb_product)
    RadioButton rbProduct;
    @BindView(R.id.et_question_describe)
    EditText etQuestionDescribe;
    @BindView(R.id.tv_question_mark_num)
    TextView tvQuestionMarkNum;
    @BindView(R.id.gv_photo)
    GridView gvPhoto;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.tv_photo_num)
    TextView tvPhotoNum;
    @BindView(R.id.iv_add_photo)
    ImageView ivAddPhoto;
    /**
     * Limit kept by textWatcher: any text longer than this is cut back to exactly this many
     * characters.
     */
    private int maxLength = 199;
    private PhotoListAdapter photoListAdapter ;
    /**
     * Width and height handed to PhotoListAdapter; initView sets it before initData builds the
     * adapter.
     */
    private int size;//存放图片的尺寸
    /**
     * Entries shown in the grid; the last one is the empty bean added in initData, so the photo
     * count shown is size minus one.
     */
    private ArrayList<UploadPhotoBean> photoLists=new ArrayList<>();//图片列表
    /**
     * Beans parsed from the upload replies of the current batch; message 4 clears them and message
     * 2 drains them into photoLists.
     */
    private List<UploadPhotoBean> photoBeans=new ArrayList<>();
    @BindView(R.id.rb_other)
    RadioButton rbOther;
    /**
     * "101" means no category has been chosen and blocks submission; onCheckedChanged replaces it
     * with "2", "1" or "3", which is sent as the msgId parameter.
     */
    private String msgId="101";
    private List<String> photoIds = new ArrayList<>();
    /**
     * uploadDialog is created on the first batch and shown again for later ones; submitDialog is
     * made anew on each submit and closed by messages 0 and 6 or by a refused or failed submit.
     */
    private ProgressDialog uploadDialog,submitDialog;
    /**
     * Number of photos in the current batch, less those whose upload failed; case 2 waits until
     * this many results have arrived.
     */
    private int batchPhotoCount=0;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_opinion;
    }

    @Override
    public void initView() {

        // For example, a display 1080 pixels wide gives a size of 216.
        size = getWindowManager().getDefaultDisplay().getWidth()/5;
    }

    @Override
    public void initListener() {
        // The watcher trims over-long input and keeps the character counter up to date.
        etQuestionDescribe.addTextChangedListener(textWatcher);
        rgQuestionType.setOnCheckedChangeListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // Starts the grid with only the empty bean, which message 2 puts back at the end after
        // every merge; the adapter also receives the handler.
        photoLists.add(new UploadPhotoBean());
        photoListAdapter = new PhotoListAdapter(ctx,size,photoLists, OpinionActivity.this,handler);
        gvPhoto.setAdapter(photoListAdapter);
    }


    @OnClick({R.id.iv_back, R.id.btn_submit})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_submit:
                // Checks run in order: category chosen, text not blank, at least 10 characters
                // after trimming; for example "  too short " trims to 9 characters and is
                // rejected.
                String msg = etQuestionDescribe.getText().toString().trim();
                if ("101".equals(msgId)){
                    toast("请选择反馈类别！");
                }else if (TextUtils.isEmpty(msg)){
                    toast("请补充详细问题或建议！");
                }else if (msg.length()<10){
                    toast("描述不能少于10个字！");
                }else{
                    String photoid = null;
                    StringBuilder builder = new StringBuilder();
                    // More than one entry means at least one photo besides the trailing empty
                    // bean.
                    if (photoLists.size()>1){
                        // Each entry, the empty bean included, is appended with a trailing comma,
                        // then the last six characters are cut off to form the imgId value.
                        for (UploadPhotoBean bean : photoLists){
                            builder.append(bean.getId()).append(",");
                        }
                        Log.e(TAG, "onClick截取前: "+builder.toString() );
                         photoid = builder.substring(0, builder.length() - 6);
                    }
                    Log.e(TAG, "onClick截取后: "+photoid);
                    // Without photos photoid stays null and submitOpinionRequest leaves imgId out.
                    submitOpinionRequest(msg,photoid);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Any other id leaves msgId as it was.
        switch (checkedId){
            case R.id.rb_function:
                msgId = "2";
                break;
            case R.id.rb_product:
                msgId = "1";
                break;
            case R.id.rb_other:
                msgId = "3";
                break;
        }
    }
    /**
     * Message codes: 0 ability saved, 1 feedback accepted, 2 one upload done (without obj: failed), 3
     * photo removed, 4 batch start, 5 bad upload reply, 6 feedback accepted without ability.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is created with the activity, so upload threads and network callbacks
            // pass their results here rather than touching views themselves.
            switch (msg.what) {
                case 0:
                    if (submitDialog!=null){
                        submitDialog.dismiss();
                    }
                    toast("提交成功！感谢反馈！");
                    // Stores the ability under the key "ability" and broadcasts
                    // Constants.updateAbility so that listeners can reload it.
                    String ability = (String) msg.obj;
                    rms.saveData("ability",ability);
                    Intent intent = new Intent(Constants.updateAbility);
                    ctx.sendBroadcast(intent);
                    finish();
                    break;
                case 1:
                    // Type "3" is the only type this screen requests.
                    getAddAbilityRequest("3");
                    break;
                case 2:
                    String data = (String) msg.obj;
                    Gson gson = new Gson();
                    UploadPhotoBean uploadPhotoBean = gson.fromJson(data, UploadPhotoBean.class);

                    // A failed upload comes without a reply: the batch waits for one photo fewer.
                    if (uploadPhotoBean == null) {
                        batchPhotoCount--;
                    } else {
                        photoBeans.add(uploadPhotoBean);
                    }
                    // Merges only when replies for the whole batch are in; batchPhotoCount shrinks
                    // with each failure, so if every upload fails the count reaches 0 and the
                    // merge runs with nothing new.
                    if (batchPhotoCount==photoBeans.size()){
                        if (photoLists.size()>0){
                            // Drops the trailing empty bean so the new photos go before it.
                            photoLists.remove(photoLists.size()-1);
                        }
                        // Takes only as many new beans as fit in four; for example 3 photos
                        // already shown plus a batch of 3 gives 6, so 4 - 3 = 1 bean is kept and
                        // the counter shows "4/4".
                        if (photoLists.size()+photoBeans.size()>4){
                            List<UploadPhotoBean> lists=new ArrayList<>();
                            for (int i=0;i<4-photoLists.size();i++){
                                lists.add(photoBeans.get(i));
                            }
                            lists.add(new UploadPhotoBean());
                            photoLists.addAll(lists);
                        }else {
                            // The empty bean joins photoBeans so that addAll puts it last; the
                            // next message 4 clears photoBeans.
                            photoBeans.add(new UploadPhotoBean());
                            photoLists.addAll(photoBeans);
                        }
                        tvPhotoNum.setText((photoLists.size()-1) + "/4");
                        if (uploadDialog!=null){
                            uploadDialog.dismiss();
                        }
                        photoListAdapter.notifyDataSetChanged();
                    }

                    break;
                case 3:
                    UploadPhotoBean photoBean = (UploadPhotoBean) msg.obj;
                    // Removes the entry whose id matches the removed bean, then asks the server to
                    // delete that id.
                    for (int i=0;i<photoLists.size();i++){
                        if (photoBean.getId().equals(photoLists.get(i).getId())){
                            photoLists.remove(i);
                        }
                    }
                    tvPhotoNum.setText((photoLists.size()-1)+"/4");
                    deleteImgById(photoBean.getId());
                    break;
                case 4:
                    // Must arrive before any message 2 of the batch; onActivityResult sends it
                    // before starting the upload threads, and the handler processes messages in
                    // the order they were sent.
                    if (photoBeans.size()>0){
                        photoBeans.clear();
                    }
                    batchPhotoCount= (int) msg.obj;
                    break;
                case 5:
                    toast("请求失败，请稍候再试...");
                    // The empty message 2 carries no obj, so it counts as one failed photo.
                    handler.sendEmptyMessage(2);
                    break;
                case 6:
                    toast("提交成功！感谢反馈！");
                    if (submitDialog!=null){
                        submitDialog.dismiss();
                    }

                   finish();
                    break;
            }
        }
    };


    /**
     * @param path 照片路径
     * @describe 上传图片请求
     */
    private void upLoadPhotoRequest(final String path) {
        // Encoding and posting run off the main thread; results come back only through handler
        // messages 2 and 5.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                try {
                    // If encoding the file throws, the request is still posted without the
                    // fileImgs parameter.
                    params.addBodyParameter("fileImgs",StringUtils.encodeBase64File(path));
                } catch (Exception e) {
                    e.printStackTrace();
                    toast("获取图片失败！");
                }
                HttpUtil.post(NetUtils.UPLOAD_PHOTO, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e(TAG, "onSuccess上传: " + responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.has("state")){
                                // Only a "true" state sends message 2 with the reply; any other
                                // reply sends 5, which counts it as a failed photo of the batch.
                                if ("true".equals(jsonObject.optString("state"))){
                                    Message message = new Message();
                                    message.what = 2;
                                    message.obj = responseInfo.result;
                                    handler.sendMessage(message);
                                    return;
                                }

                            }
                            handler.sendEmptyMessage(5);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(5);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        uploadDialog.dismiss();
                        toast("网络异常，请稍候再试...");
                        // Sent without obj, so message 2 treats this photo as failed and the batch
                        // can still complete.
                        handler.sendEmptyMessage(2);
                    }
                });
            }
        }).start();

    }
    /**
     * @param msg,photoid 描述内容，照片信息
     * @describe  提交意见反馈请求
     */
    private void submitOpinionRequest(String msg,String photoid) {
        // The dialog stays up until the ability step answers or the submit is refused or fails.
        submitDialog = showProgressDialog(null,"正在提交，请稍候...",null);
        RequestParams params = new RequestParams();
        // msgId, imgId and userId go in the query string; only the description is sent in the
        // body.
        params.addQueryStringParameter("msgId",msgId);
        params.addBodyParameter("msg",msg);
        if (photoid!=null){
            params.addQueryStringParameter("imgId",photoid);
        }
        params.addQueryStringParameter("userId",rms.loadData("uid"));
        HttpUtil.post(NetUtils.SUBMIT_OPINION, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess: "+responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A missing state field is handled the same as success; a state other than
                    // "true" closes the dialog and shows the server's message.
                    if (jsonObject.has("state")){
                        if ("true".equals(jsonObject.optString("state"))){
                            handler.sendEmptyMessage(1);
                        } else {
                            submitDialog.dismiss();
                            toast(jsonObject.optString("message"));
                        }
                    }else {
                        handler.sendEmptyMessage(1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable reply is also taken as accepted.
                    handler.sendEmptyMessage(1);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure the screen stays open so the user can submit again.
                submitDialog.dismiss();
                toast("网络异常...");
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with request code 233 and RESULT_OK are handled; the chosen paths come in
        // the SELECTED_PHOTOS extra.
        if (resultCode == RESULT_OK && requestCode == 233){
            if (data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                Message message = new Message();
                // Tells the handler the batch size before any upload starts.
                message.obj = photos.size();
                message.what = 4;
                handler.sendMessage(message);
                if (uploadDialog==null){
                    uploadDialog = showProgressDialog(null,"图片上传中，请稍候...",null);
                }else{
                    uploadDialog.show();
                }
                for (int i=0;i<photos.size();i++){

                }
                // One thread and one request per path; their replies may arrive in any order.
                for (String s : photos){
                    upLoadPhotoRequest(s);
                }

            }
        }
    }

    private void deleteImgById(String id) {
        RequestParams params = new RequestParams();
        // The reply is ignored, so the photo leaves the grid even if the server deletion fails.
        params.addQueryStringParameter("id",id);
        HttpUtil.post(NetUtils.DELETE_PHOTO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }
    private void getAddAbilityRequest(String type) {
        RequestParams params = new RequestParams();
        // customerId is the same stored uid that the feedback request sends as userId.
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("customerId", rms.loadData("uid"));
        HttpUtil.post(NetUtils.add_ability, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess: " + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.has("state")) {
                        // Any reply other than a "true" state, a missing state field or an
                        // unparsable reply included, closes as without an ability.
                        if ("true".equals(jsonObject.optString("state"))) {
                            Message message = new Message();
                            message.what = 0;
                            // The ability string travels in obj for message 0 to store.
                            message.obj = jsonObject.optString("ability");
                            handler.sendMessage(message);
                        }else {
                            handler.sendEmptyMessage(6);
                        }
                    } else {
                        handler.sendEmptyMessage(6);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The feedback itself was accepted: close as without an ability.
                handler.sendEmptyMessage(6);
            }
        });

    }
    //EditText编辑监听,控制显示剩余字数
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field's own Editable so that the cut can replace its text.
            Editable editable = etQuestionDescribe.getText();
            int len = editable.length();

            // setText below fires this watcher again, but then the length equals maxLength and nothing
            // more is cut.
            if (len > maxLength)
            {
                toast("亲！不能再多了......");
                // Saves the cursor position so it can be restored after setText moves it.
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0,maxLength);
                // For example, pasting up to 205 characters with the cursor at the end leaves 199
                // characters, and the cursor is moved back to 199.
                etQuestionDescribe.setText(newStr);
                editable = etQuestionDescribe.getText();

                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if(selEndIndex > newLen)
                {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int detailLength = editable.length();
            // The counter shows the current length over 200 and updates after every change, the
            // cut included.
            tvQuestionMarkNum.setText(detailLength + "/200");
        }
    };
}
