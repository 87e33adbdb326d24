/*
 * Thin static wrappers over JPushInterface that set, add, delete or clear the device's push alias
 * and tags, each passing the same sequence number 100 to the SDK.
 */
package com.belmedor.cash.carsystem.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

public class JpushUtils {
    public static void setAlias(Context ctx, String alias) {
        // Every operation here shares sequence 100, so a result cannot be matched to its request
        // by sequence alone.
        JPushInterface.setAlias(ctx, 100, alias);
    }

    public static void deleteAlias(Context ctx) {
        JPushInterface.deleteAlias(ctx, 100);
    }

    public static void setTags(Context ctx, Set<String> tags) {
        JPushInterface.setTags(ctx, 100, tags);
    }

    public static void addTags(Context ctx, Set<String> tags) {
        JPushInterface.addTags(ctx, 100, tags);
    }

    public static void deleteTags(Context ctx, Set<String> tags) {
        JPushInterface.deleteTags(ctx, 100, tags);
    }

    public static void cleanTags(Context ctx) {
        JPushInterface.cleanTags(ctx, 100);
    }
}
