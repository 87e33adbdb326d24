/*
 * Lets the banner widget load each slide image through Picasso, using the text of the path object
 * as the image address.
 */
package com.belmedor.cash.carsystem.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图的图片加载：用Picasso按地址加载
 */
public class PicassoImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Picasso.with(context).load(String.valueOf(path)).into(imageView);
    }
}
