/*
 * Binds shake-history records to rows. State 0 shows a fixed icon and background from resources.
 * State 1 shows the record's logo URL cropped to a circle, or a fixed shop icon when the logo is
 * empty, along with its own background. Title, content and shake time are set for every record
 * whatever its state.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.ShakeHisBean;

import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class ShakeHisAdapter extends BaseQuickAdapter<ShakeHisBean,BaseViewHolder> {
    /**
     * Context used for Picasso loads and for reading background drawables.
     */
    Context ctx;
    public ShakeHisAdapter(@LayoutRes int layoutResId, @Nullable List<ShakeHisBean> data,Context ctx) {
        super(layoutResId, data);
        this.ctx=ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShakeHisBean shakeHisBean) {
        ImageView view = (ImageView) helper.getView(R.id.iv_shake_img);
        RelativeLayout rl_shake_his_item = (RelativeLayout) helper.getView(R.id.rl_shake_his_item);
        if(shakeHisBean.getState()==0){
            Picasso.with(ctx).load(R.mipmap.icon_shake_ability).into(view);
            rl_shake_his_item.setBackground(ctx.getResources().getDrawable(R.mipmap.icon_shake_his_bg_ability));
        }else if(shakeHisBean.getState()==1){
            // TextUtils.isEmpty treats null and "" alike, so neither is passed to Picasso as a
            // URL.
            if(TextUtils.isEmpty(shakeHisBean.getLogo())){
                Picasso.with(ctx).load(R.mipmap.icon_shake_shop).into(view);
            }else {
                Picasso.with(ctx).load(shakeHisBean.getLogo()).transform(new CropCircleTransformation()).into(view);
            }
            rl_shake_his_item.setBackground(ctx.getResources().getDrawable(R.mipmap.icon_shake_his_bg_shop));

        }
        // States other than 0 and 1 reach here without touching the icon or background, so a
        // recycled row keeps the previous record's images.
        helper.setText(R.id.tv_shake_title,shakeHisBean.getTitle());
        helper.setText(R.id.tv_shake_msg,shakeHisBean.getContent());
        helper.setText(R.id.tv_shake_time,shakeHisBean.getShakeTime());
    }
}
