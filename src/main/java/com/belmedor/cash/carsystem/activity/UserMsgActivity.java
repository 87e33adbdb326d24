/*
 * Shows the signed-in user's name, phone number and avatar, all read from the rms store, and
 * handles password change and logout. When loginType is "1", tapping the avatar opens a popup
 * offering the gallery or the camera; the camera path first asks for the CAMERA permission. The
 * chosen image is cropped to a square by UCrop into photoUrl, sent Base64-encoded to the upload
 * endpoint, and a success reply carries the new image address. The handler then shows that image
 * and stores it under "userHeadImg". Logout removes the stored login keys, deletes the push alias
 * and ends the QQ session before closing.
 */
package com.belmedor.cash.carsystem.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mob.MobSDK;
import com.tencent.tauth.Tencent;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.utils.HttpUtil;
import com.belmedor.cash.carsystem.utils.JpushUtils;
import com.belmedor.cash.carsystem.utils.NetUtils;
import com.belmedor.cash.carsystem.utils.PicassoUtil;
import com.belmedor.cash.carsystem.utils.StringUtils;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMsgActivity extends BaseActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_head_portrait)
    ImageView ivHeadPortrait;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone_num)
    TextView tvPhoneNum;
    @BindView(R.id.rl_modification_pwd)
    RelativeLayout rlModificationPwd;
    @BindView(R.id.btn_logout)
    Button btnLogout;


    private PopupWindow popupWindow;
    private Tencent mTencent;

    /**
     * The crop output goes to the same "hand.jpg" file the camera writes to, so a camera photo is
     * overwritten by its cropped version.
     */
    public static final Uri photoUrl = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "hand.jpg"));

    public static final int PHOTO_REQUEST = 100;
    private String tel;
    private String loginType;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_msg;
    }

    @Override
    public void initView() {
        toolbar.setTitle("个人信息");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        loginType = rms.loadData("loginType");
        // The password-change row is shown only for login type "1"; every other value, null
        // included, hides it.
        if ("1".equals(loginType)) {
            rlModificationPwd.setVisibility(View.VISIBLE);
        } else {
            rlModificationPwd.setVisibility(View.GONE);
        }

    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        if (mTencent == null) {
            // Created once per activity instance; logout uses it to end the QQ session.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        tel = rms.loadData("tel");
        String name = rms.loadData("realName");
        tvName.setText(name);
        tvPhoneNum.setText(tel);

        // An empty or missing stored address leaves the layout's default avatar in place.
        String userHeadImg = rms.loadData("userHeadImg");
        if (!TextUtils.isEmpty(userHeadImg)) {
            PicassoUtil.loadCircle(ctx, userHeadImg, ivHeadPortrait);
        }
    }

    /**
     * Apart from these annotated ids, the popup's three items are wired to this method in
     * initContentView. Their cases can only fire while popupWindow exists.
     */
    @OnClick({R.id.rl_modification_pwd, R.id.btn_logout, R.id.iv_head_portrait})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                popupWindow.dismiss();
                break;
            case R.id.tv_get_for_camera:
                popupWindow.dismiss();
                initPermission();

                break;
            case R.id.tv_get_for_photo:
                popupWindow.dismiss();
                getForPhoto();
                break;
            case R.id.iv_head_portrait:
                // Only users with login type "1" can change their avatar; for others, tapping it
                // does nothing.
                if ("1".equals(loginType)) {
                    showGetHeadPortraitPop();
                }
                break;
            case R.id.rl_modification_pwd:
                openActivity(FindPswActivity.class);
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    private void initPermission() {
        // callback(this) sends the outcome to the methods annotated with this same code 100. It is
        // matched separately from PHOTO_REQUEST, which shares the value but is used with
        // startActivityForResult.
        AndPermission.with(ctx)
                .requestCode(100)
                .permission(Manifest.permission.CAMERA)
                .callback(this)
                .start();
    }

    @PermissionYes(100)
    private void getPermissionYes(List<String> grantedPermissions) {
        getForCamera();
    }

    // 请求权限失败时调用，不管是点击拒绝，还是开启禁止询问，
    // 此方法都会被执行。
    @PermissionNo(100)
    private void getPermissionNo(List<String> deniedPermissions) {

    }

    private void getForPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, PHOTO_REQUEST);
    }

    public static final int CAMERA_REQUEST = 101; // 调用照相机返回图片文件

    private void getForCamera() {
        File sdcardTempFile = new File( Environment.getExternalStorageDirectory(), "hand.jpg");

        // 指定调用相机拍照后照片的储存路径
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(MobSDK.getContext(), "com.belmedor.cash.carsystem.cameraprovider", sdcardTempFile));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
        }
        startActivityForResult(intent, CAMERA_REQUEST);

    }

    private void showGetHeadPortraitPop() {
        View view = View.inflate(ctx, R.layout.pop_get_head_portrait, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initContentView(view);

        // 设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
        popupWindow.showAtLocation(toolbar, Gravity.NO_GRAVITY, 0, 0);
    }


    private void initContentView(View view) {
        TextView tv_get_for_photo = (TextView) view.findViewById(R.id.tv_get_for_photo);
        TextView tv_get_for_camera = (TextView) view.findViewById(R.id.tv_get_for_camera);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_get_for_photo.setOnClickListener(this);
        tv_get_for_camera.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Crop results are handled first. The requestCode switch below still runs, but it only
        // acts on PHOTO_REQUEST and CAMERA_REQUEST.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            final Uri resultUri = UCrop.getOutput(data);
            upLoadHead(resultUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
        }

        switch (requestCode) {
            case PHOTO_REQUEST:
                // data is null when the picker returns nothing; otherwise the picked image's Uri
                // goes to cropping.
                if (data != null) {

                    // 得到图片的全路径
                    Uri uri = data.getData();
                    photoClip(uri);
                }
                break;
            case CAMERA_REQUEST:
                switch (resultCode) {
                    case RESULT_OK:
                        // The camera writes to the EXTRA_OUTPUT file rather than returning the
                        // image in data, so the same path is rebuilt here and cropped only if it
                        // exists.
                        File cameraFile = new File(Environment
                                .getExternalStorageDirectory() + "/hand.jpg");
                        if (cameraFile.exists()) {
                            photoClip(Uri.fromFile(cameraFile));
                        }
                        break;
                }
                break;
        }
    }

    private void upLoadHead(Uri resultUri) {
        RequestParams params = new RequestParams();
        try {
            // The crop output is a file Uri, so its path is the local file to encode; an encoding
            // failure shows a toast and sends no request.
            params.addBodyParameter("fileImgs", StringUtils.encodeBase64File(resultUri.getPath()));
            params.addBodyParameter("phone", tel);
        } catch (Exception e) {
            e.printStackTrace();
            toast("获取图片失败！");
            return;
        }

        HttpUtil.post(NetUtils.upload_img, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess: " + responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    Message msg = new Message();
                    if (jsonObject.has("state")) {
                        // Success requires "state" to be the string "true"; then "img" holds the
                        // new avatar address. A missing state, any other value or unparsable JSON
                        // all send message 0.
                        if ("true".equals(jsonObject.getString("state"))) {
                            String imgUri = jsonObject.getString("img");
                            msg.obj = imgUri;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Created on the thread that builds the activity, so the messages are handled on the UI
     * thread. what 0 reports failure; what 1 carries the image address in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    toast("上传失败，请稍后重试！");
                    break;
                case 1:
                    String imgUri = (String) msg.obj;
                    PicassoUtil.loadCircle(ctx, imgUri, ivHeadPortrait);
                    // Saving the address lets initData show the new avatar the next time this
                    // screen opens.
                    rms.saveData("userHeadImg", imgUri);
                    break;
            }
        }
    };

    /**
     * 图片裁剪
     *
     * @param uri
     */
    private void photoClip(Uri uri) {

        // A 9:9 ratio gives a square crop; UCrop returns through onActivityResult with
        // UCrop.REQUEST_CROP.
        UCrop.of(uri, photoUrl)
                .withAspectRatio(9, 9)
                .withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
                .start(this);


    }

    private void logout() {
        // The push alias is deleted before the stored keys are removed, while the app's saved
        // login data is still present.
        JpushUtils.deleteAlias(ctx);
        rms.removeData("uid");
        rms.removeData("ability");
        rms.removeData("realName");
        rms.removeData("tel");
        rms.removeData("userHeadImg");
        rms.removeData("loginType");
        mTencent.logout(getApplicationContext());
        finish();
    }
}
