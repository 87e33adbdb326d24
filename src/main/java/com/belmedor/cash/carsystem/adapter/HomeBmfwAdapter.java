/*
 * Binds each third-party service entry to a row showing its title and logo. The entry titled 更多 is
 * handled separately: its logo field holds a numeric drawable resource id, which is loaded as a
 * resource. Every other entry's logo is loaded as an image URL through PicassoUtil.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.BianMinFuWuBean;
import com.belmedor.cash.carsystem.utils.PicassoUtil;

import java.util.List;

public class HomeBmfwAdapter extends BaseQuickAdapter<BianMinFuWuBean.DataBean.ResultBean,BaseViewHolder> {

    Context ctx=null;

    public HomeBmfwAdapter(@LayoutRes int layoutResId, @Nullable List<BianMinFuWuBean.DataBean.ResultBean> data, Context ctx) {
        super(layoutResId, data);
        this.ctx=ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, BianMinFuWuBean.DataBean.ResultBean item) {
        helper.setText(R.id.tv_jtcx, item.getThirdpartyTitle());
        ImageView view = helper.getView(R.id.iv_jtcx);
        if ("更多".equals(item.getThirdpartyTitle())) {
            // Integer.parseInt throws NumberFormatException if this entry's logo is not a decimal
            // integer string.
            int resId = Integer.parseInt(item.getThirdpartyLogo());
            PicassoUtil.load(ctx, resId, view);
        } else {
            PicassoUtil.load(ctx, item.getThirdpartyLogo(), view);
        }
    }


}
