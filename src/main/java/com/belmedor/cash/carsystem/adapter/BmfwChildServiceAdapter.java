/*
 * Binds each third-party service entry to a row: the title and name go to two text views, and the
 * logo URL is loaded into the image view through PicassoUtil using the stored Context.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.ChildServiceBean;
import com.belmedor.cash.carsystem.utils.PicassoUtil;

import java.util.List;

public class BmfwChildServiceAdapter extends BaseQuickAdapter<ChildServiceBean.DataBean.ResultBean, BaseViewHolder> {
    /**
     * Kept only to pass to PicassoUtil when the logo is loaded.
     */
    private Context ctx;

    public BmfwChildServiceAdapter(@LayoutRes int layoutResId, @Nullable List<ChildServiceBean.DataBean.ResultBean> data, Context ctx) {
        super(layoutResId, data);
        this.ctx = ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChildServiceBean.DataBean.ResultBean item) {
        helper.setText(R.id.tv_title, item.getThirdpartyTitle());
        helper.setText(R.id.tv_msg, item.getThirdpartyName());
        /**
         * logo
         */
        ImageView view = helper.getView(R.id.iv_child_service);
        // A recycled row's ImageView is reused, so each bind asks PicassoUtil to load this item's
        // logo into it.
        PicassoUtil.load(ctx, item.getThirdpartyLogo(), view);
    }
}
