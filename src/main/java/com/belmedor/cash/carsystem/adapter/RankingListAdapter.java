/*
 * Binds ranking entries into BaseQuickAdapter rows. Each row shows the real name, the ability
 * value as text, a circular avatar from the image path, and a rank badge icon chosen by the row's
 * layout position.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.RankingListBean;
import com.belmedor.cash.carsystem.utils.PicassoUtil;

import java.util.List;

public class RankingListAdapter extends BaseQuickAdapter<RankingListBean.DataBean, BaseViewHolder> {

    Context ctx;

    public RankingListAdapter(@LayoutRes int layoutResId, @Nullable List<RankingListBean.DataBean> data, Context ctx) {
        super(layoutResId, data);
        this.ctx = ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, RankingListBean.DataBean resultBean) {
        helper.setText(R.id.tv_nickname, resultBean.getRealName());
        // The ability value is turned into its string form by concatenation before it is set as
        // text.
        helper.setText(R.id.tv_ability, resultBean.getAbility() + "");

        // The avatar is loaded into iv_head_portrait through PicassoUtil's circular loader, using
        // the stored context.
        PicassoUtil.loadCircle(ctx, resultBean.getImgPath(), (ImageView) helper.getView(R.id.iv_head_portrait));
        ImageView view = (ImageView) helper.getView(R.id.iv_ranking);
        // getLayoutPosition is zero-based, so position 0 gets icon_one and position 9 gets
        // icon_ten. Rows from position 10 on match no case, and no badge is loaded for them.
        switch (helper.getLayoutPosition()) {
            case 0:
                PicassoUtil.load(ctx, R.mipmap.icon_one, view);
                break;
            case 1:
                PicassoUtil.load(ctx, R.mipmap.icon_two, view);
                break;
            case 2:
                PicassoUtil.load(ctx, R.mipmap.icon_three, view);
                break;
            case 3:
                PicassoUtil.load(ctx, R.mipmap.icon_four, view);
                break;
            case 4:
                PicassoUtil.load(ctx, R.mipmap.icon_five, view);
                break;
            case 5:
                PicassoUtil.load(ctx, R.mipmap.icon_six, view);
                break;
            case 6:
                PicassoUtil.load(ctx, R.mipmap.icon_seven, view);
                break;
            case 7:
                PicassoUtil.load(ctx, R.mipmap.icon_eight, view);
                break;
            case 8:
                PicassoUtil.load(ctx, R.mipmap.icon_nine, view);
                break;
            case 9:
                PicassoUtil.load(ctx, R.mipmap.icon_ten, view);
                break;
        }
    }
}
