/*
 * Stores strings with an expiry, one file per key under the app cache directory. put writes the
 * deadline and the value; getAsString reads them back, and deletes the file once the deadline has
 * passed or the content cannot be parsed.
 */
package com.belmedor.cash.carsystem.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 简单的文件缓存：缓存目录下每个键一个文件，内容为"过期时间毫秒\n值"
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getCacheDir(), "ACache"));
    }

    /**
     * 保存字符串，saveTime秒后过期
     */
    public synchronized void put(String key, String value, int saveTime) {
        cacheDir.mkdirs();
        // Long arithmetic: 2,592,000 s (30 days) is 2.592e9 ms, which would overflow an int, but
        // 1000L keeps the deadline exact.
        long deadline = System.currentTimeMillis() + saveTime * 1000L;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            out.write((deadline + "\n" + value).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * 读取字符串，不存在或已过期返回null(过期文件随即删除)
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // A single read may return fewer bytes than asked for, so the loop runs until the
            // buffer is full or the stream ends.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            String content = new String(data, 0, off, "UTF-8");
            int nl = content.indexOf('\n');
            // Only the first newline splits the text, so values may contain newlines. "nl > 0"
            // rejects content with no deadline, and a deadline equal to now already counts as
            // expired.
            if (nl > 0 && System.currentTimeMillis() < Long.parseLong(content.substring(0, nl))) {
                return content.substring(nl + 1);
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        // Reached for expired, malformed or unreadable entries; deleting the file makes the next
        // read return null at once.
        file.delete();
        return null;
    }

    private File fileOf(String key) {
        // Hashing gives a fixed-length hex name, so any key text maps to a valid file name.
        return new File(cacheDir, MD5Util.convertMD5(key));
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
