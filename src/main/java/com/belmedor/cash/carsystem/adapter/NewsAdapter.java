/*
 * Binds news result items into BaseQuickAdapter rows: title, start time, and a logo image loaded
 * through PicassoUtil. A local error icon is shown instead if that load call throws.
 */
package com.belmedor.cash.carsystem.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.NewsBean;
import com.belmedor.cash.carsystem.utils.PicassoUtil;

import java.util.List;

public class NewsAdapter extends BaseQuickAdapter<NewsBean.DataBean.ResultBean, BaseViewHolder> {

    Context ctx;

    /**
     * The list is a raw List, so item types are not checked when it is passed in. An item of
     * another type fails only when its row is bound as a ResultBean.
     */
    public NewsAdapter(@LayoutRes int layoutResId, @Nullable List data, Context ctx) {
        super(layoutResId, data);
        this.ctx = ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsBean.DataBean.ResultBean resultBean) {
        helper.setText(R.id.tv_news_title, resultBean.getNewsTitle());
        helper.setText(R.id.tv_news_time, resultBean.getNewsStime());
        ImageView view = (ImageView) helper.getView(R.id.iv_news);
        if (!"".equals(resultBean.getNewsLogo())) {


        }try {
            // Only an exception thrown synchronously by PicassoUtil.load reaches the catch, which
            // then loads R.mipmap.icon_image_error into the same view.
            PicassoUtil.load(ctx,resultBean.getNewsLogo(),view);
        } catch (Exception e) {
            PicassoUtil.load(ctx,R.mipmap.icon_image_error,view);
        }
    }
}
