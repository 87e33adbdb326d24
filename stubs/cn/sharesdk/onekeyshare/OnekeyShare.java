// Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK's share panel): hands the title, text and url
// to Android's share sheet (ACTION_SEND) and then reports onComplete, or onError when no sheet can open.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
    private static final int ACTION_SHARE = 9;

    private String title;
    private String text;
    private String url;
    private PlatformActionListener callback;

    /** The sheet never signs in to a platform, so there is nothing to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The QQ title link; the sheet shares the url of setUrl. */
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The sheet shares text only. */
    public void setImageData(Bitmap imageData) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{title, text, url}) {
            if (part != null && part.length() > 0) {
                if (body.length() > 0) {
                    body.append('\n');
                }
                body.append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Throwable error = null;
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            error = e;
        }
        final Throwable result = error;
        final PlatformActionListener listener = callback;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onComplete(new Platform(), ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    listener.onError(new Platform(), ACTION_SHARE, result);
                }
            }
        });
    }
}
