// Stand-in for Luban image compression (top.zibin:Luban, not served by any registry here)
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Compresses an image file to a smaller JPEG: it is decoded at a power-of-two reduced size (long
 * side kept at 1280 px or more) and written at quality 60 into the cache dir's luban_disk_cache.
 * A file of at most 100 KB is handed back as it is. Use:
 * Luban.with(context).load(path).setCompressListener(listener).launch().
 */
public class Luban {
    private static final int MIN_LONG_SIDE = 1280;
    private static final int QUALITY = 60;
    private static final int IGNORE_KB = 100;

    private final Context context;
    private String path;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        this.path = path;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /** Compresses on a background thread; the listener hears about it on the main thread. */
    public void launch() {
        Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(() -> {
            try {
                File result = compress();
                main.post(() -> listener.onSuccess(result));
            } catch (IOException e) {
                main.post(() -> listener.onError(e));
            }
        }, "luban").start();
    }

    private File compress() throws IOException {
        File source = new File(path);
        if (source.length() <= IGNORE_KB * 1024L) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longSide / (sampleSize * 2) >= MIN_LONG_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + path);
        }
        File dir = new File(context.getCacheDir(), "luban_disk_cache");
        dir.mkdirs();
        File out = File.createTempFile("luban", ".jpg", dir);
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
