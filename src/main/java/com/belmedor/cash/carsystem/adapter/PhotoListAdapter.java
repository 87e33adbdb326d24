/*
 * Drives a photo grid for uploads. The last list entry is an add slot that shows an add-photo icon
 * and opens PhotoPicker when clicked; every earlier entry shows its image path resized to a square
 * of the given size. Long-pressing a photo asks whether to delete it. On confirm, the removed bean
 * is sent to the caller's Handler with what set to 3, then dropped from the list and the grid
 * refreshed. The adapter holds the caller's own list reference, so these removals change that
 * list.
 */
package com.belmedor.cash.carsystem.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.bean.UploadPhotoBean;
import com.belmedor.cash.carsystem.utils.PicassoUtil;

import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class PhotoListAdapter extends BaseAdapter {

    private Context ctx;
    private List<UploadPhotoBean> data;
    /**
     * Pixel edge of each square cell, passed as both width and height whenever an image is
     * resized.
     */
    private int size;
    /**
     * Activity given to PhotoPicker so the pick result returns to it with request code 233.
     */
    private Activity activity;
    /**
     * Caller's handler, which receives one message for each confirmed deletion.
     */
    private Handler handler;

    public PhotoListAdapter(Context ctx, int size, List<UploadPhotoBean> data, Activity activity, Handler handler) {
        this.ctx = ctx;
        this.size = size;
        this.data = data;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public UploadPhotoBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolder holder;
        if (convertView == null) {
            holder = new MyHolder();
            convertView = View.inflate(ctx, R.layout.rcv_item_photo, null);
            holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }

        // A recycled cell may come from the hidden add slot of a full grid: shown again first.
        holder.iv_photo.setVisibility(View.VISIBLE);
        // Fewer than five entries means at most four photos plus the add entry. The last position
        // shows the add icon and every earlier one shows a photo; for example, with 3 entries,
        // positions 0 and 1 are photos and position 2 is the add slot.
        if (data.size() < 5) {
            if (position == data.size() - 1) {
                PicassoUtil.displayImage(ctx, R.mipmap.icon_add_photo, holder.iv_photo, size, size);
            } else {

                PicassoUtil.displayImage(ctx, data.get(position).getPath(), holder.iv_photo, size, size);

            }
        } else {
            // With five or more entries, the first four are photos and position 4 (the add slot)
            // is hidden, which caps the grid at four visible photos.
            if (position < 4) {
                PicassoUtil.displayImage(ctx, data.get(position).getPath(), holder.iv_photo, size, size);
            } else if (position == 4) {
                holder.iv_photo.setVisibility(View.GONE);
                PicassoUtil.displayImage(ctx, R.mipmap.icon_add_photo, holder.iv_photo, size, size);
            }
        }

        // A new listener is attached on every bind so it captures this row's current position, not
        // a position left over from a recycled view.
        holder.iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 添加
                 */
                if (position == data.size() - 1) {
                    // Only the add entry opens the picker. It is set to choose up to four photos,
                    // with camera and GIF options and no preview, and it returns to the activity
                    // with request code 233.
                    PhotoPicker.builder()
                            .setPhotoCount(4)
                            .setShowCamera(true)
                            .setShowGif(true)
                            .setPreviewEnabled(false)
                            .start(activity, 233);
                }
            }


        });

        holder.iv_photo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The add entry is excluded, so only photos can be deleted. Returning false leaves
                // the long press unconsumed.
                if (position != data.size() - 1) {
                    showDialog(position);
                }
                return false;
            }
        });

        return convertView;
    }

    private class MyHolder {
        ImageView iv_photo;
    }

    /**
     * Confirmation dialog for removing one photo; the negative button only dismisses it.
     */
    private void showDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("真的要删除吗！");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("ContentValues", "删除第" + position + "个");
                // The message is built before the removal so message.obj holds the bean being
                // deleted. Removing first would read the next entry instead, or throw when the
                // last photo is removed.
                Message message = new Message();
                message.what = 3;
                message.obj = data.get(position);
                handler.sendMessage(message);
                data.remove(position);
                // Refreshing rebinds every cell, so the positions captured by listeners shift to
                // match the shortened list.
                notifyDataSetChanged();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
