/*
 * Settings screen for choosing the speech synthesis voice. initData reads the saved "voicer"
 * value, falls back to xiaoyan when none is saved, and shows the display name at the same index in
 * a parallel entries array. Tapping the language row opens a list dialog of display names. The
 * picked index selects the matching value, which is saved under "voicer" and set at once as
 * voice_name on the SpeechSynthesizer held by MyApplication.
 */
package com.belmedor.cash.carsystem.activity;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.iflytek.cloud.SpeechSynthesizer;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.adapter.SimpleListDialogAdapter;
import com.belmedor.cash.carsystem.application.MyApplication;
import com.belmedor.cash.carsystem.dialog.SimpleListDialog;
import com.belmedor.cash.carsystem.utils.CollectRms;

public class SystemSetActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_language)
    TextView tvLanguage;
    /**
     * Parallel arrays: index i of the entries is the label shown for index i of the values, so
     * both resources must list voices in the same order and length.
     */
    private String[] mCloudVoicersEntries;
    private String[] mCloudVoicersValue;
    private SpeechSynthesizer mTts;
    /**
     * 用于保存用户选择语言
     */
    public CollectRms crm;
    @Override
    public int getLayoutResId() {
        return R.layout.activity_system_set;
    }

    @Override
    public void initView() {
        toolbar.setTitle("系统设置");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        crm = new CollectRms(ctx);
        // Takes the synthesizer reference held by the application object, so setting a parameter
        // here changes that same object rather than a local one.
        mTts = ((MyApplication) getApplicationContext()).mTts;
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
        mCloudVoicersEntries = getResources().getStringArray(R.array.voicer_cloud_entries);
        mCloudVoicersValue = getResources().getStringArray(R.array.voicer_cloud_values);

        CollectRms pref = new CollectRms(getApplicationContext());
        String voicer = pref.loadData("voicer");
        // A missing or empty saved value is treated as xiaoyan.
        if (TextUtils.isEmpty(voicer))
            voicer = "xiaoyan";
        //获取当前用户选择语言。
        for (int i = 0; i < mCloudVoicersValue.length; i++) {
            // Linear search by value; if nothing matches (for example a saved value no longer in
            // the array), tvLanguage keeps whatever text the layout gave it.
            if (voicer.equals(mCloudVoicersValue[i])) {
                tvLanguage.setText(mCloudVoicersEntries[i]);
                break;
            }
        }
    }

    @Override
    @OnClick({R.id.tv_language})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_language://语言选择
                final SimpleListDialog mDialog = new SimpleListDialog(ctx);
                mDialog.setTitle("设定发音方式");
                mDialog.setTitleLineVisibility(View.GONE);
                mDialog.setAdapter(new SimpleListDialogAdapter(ctx, mCloudVoicersEntries));
                mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The dialog position indexes both arrays; entries are initialised in
                        // initData, which the dialog depends on.
                        String voicer = mCloudVoicersEntries[position];
                        String voicervalue = mCloudVoicersValue[position];
                        tvLanguage.setText(voicer);
                        // Stored under the same "voicer" key that initData reads, so the choice is
                        // shown again the next time the screen opens.
                        crm.saveData("voicer", voicervalue);
                        // 设置合成
                        mTts.setParameter("voice_name", voicervalue);
                    }
                });
                mDialog.show();
                break;
        }
    }
}
