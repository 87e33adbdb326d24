/*
 * Wraps Picasso for loading images into ImageViews. It covers plain network and resource loads,
 * circular avatars and fixed-size uncached loads. All failures fall back to bundled mipmap images.
 */
package com.belmedor.cash.carsystem.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.belmedor.cash.carsystem.R;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * 图片加载工具，含圆形图片
 */
public class PicassoUtil {
    /**
     * 加载网络图片
     */
    public static void load(Context ctx, String url, ImageView img) {
        // The same error image is also shown while loading, so a failed load looks the same as one
        // in progress.
        Picasso.with(ctx).load(url).placeholder(R.mipmap.icon_image_error).error(R.mipmap.icon_image_error).into(img);
    }

    /**
     * 加载资源图片
     */
    public static void load(Context ctx, int resId, ImageView img) {
        // No placeholder is set; the view keeps its current image until the resource decodes.
        Picasso.with(ctx).load(resId).error(R.mipmap.icon_image_error).into(img);
    }

    /**
     * 加载圆形图片，地址为空时显示默认头像
     */
    public static void loadCircle(Context ctx, String url, ImageView img) {
        // A null or empty url loads the default head resource instead, still cropped to a circle
        // and sized from the user_head dimens. Both branches show the same result.
        if (url != null && !url.isEmpty()) {
            Picasso.with(ctx).load(url).transform(new CropCircleTransformation()).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).resizeDimen(R.dimen.user_head_width, R.dimen.user_head_height).into(img);
        } else {
            Picasso.with(ctx).load(R.mipmap.icon_user_head).transform(new CropCircleTransformation()).placeholder(R.mipmap.icon_user_head).error(R.mipmap.icon_user_head).resizeDimen(R.dimen.user_head_width, R.dimen.user_head_height).into(img);
        }
    }

    /**
     * resize plus centerInside fits the image inside width×height and keeps its aspect ratio.
     * NO_CACHE skips reading the memory cache and NO_STORE skips writing to it, so each call
     * decodes again and a changed image at the same path is shown.
     */
    public static void displayImage(Context ctx,String path,ImageView imageView,int width,int height) {
        //不应该缓存
        Picasso.with(ctx).load(path).placeholder(R.mipmap.icon_image_error).error(R.mipmap.icon_image_error).resize(width, height).centerInside().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
    }

    public static void displayImage(Context ctx,int resId,ImageView imageView,int width,int height) {
        //不应该缓存
        Picasso.with(ctx).load(resId).placeholder(R.mipmap.icon_image_error).error(R.mipmap.icon_image_error).resize(width, height).centerInside().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView);
    }
}
