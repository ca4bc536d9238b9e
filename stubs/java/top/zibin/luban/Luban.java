// Stand-in for the image compression library (top.zibin.luban.Luban). launch() works on a background
// thread: an image of at most ignoreBy KB, or one the filter refuses, is handed back as it is; any
// other is decoded, scaled down by halves until its longer side is at most MAX_SIDE pixels, and
// written as a JPEG into the target directory. The listener hears of it on the main thread.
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

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context mContext;
        private File mFile;
        private int mIgnoreByKb = 100;
        private String mTargetDir;
        private CompressionPredicate mFilter;
        private OnCompressListener mListener;

        private Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder load(File file) {
            mFile = file;
            return this;
        }

        /** Files of at most this many KB are not compressed. */
        public Builder ignoreBy(int kb) {
            mIgnoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            mTargetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            mFilter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            mListener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final OnCompressListener listener = mListener;
            main.post(() -> {
                if (listener != null) {
                    listener.onStart();
                }
            });
            new Thread(() -> {
                try {
                    final File result = compress();
                    main.post(() -> {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    main.post(() -> {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    });
                }
            }, "Luban").start();
        }

        private File compress() throws IOException {
            if (mFilter != null && !mFilter.apply(mFile.getAbsolutePath())) {
                return mFile;
            }
            if (mFile.length() <= mIgnoreByKb * 1024L) {
                return mFile;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(mFile)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("not an image: " + mFile);
            }
            int sample = 1;
            // Halves until the longer side fits 1280 px, while the library chooses its sample size
            // by its own rule from the aspect ratio.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = new FileInputStream(mFile)) {
                // Decoded without EXIF rotation, unlike the library, which turns JPEGs to their
                // stored orientation.
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                throw new IOException("cannot decode " + mFile);
            }
            // Falls back to the internal cache directory, while the library uses a folder in the
            // external cache.
            File dir = new File(mTargetDir != null ? mTargetDir : mContext.getCacheDir().getPath());
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            File out = File.createTempFile("luban_", ".jpg", dir);
            try (OutputStream stream = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) {
                    throw new IOException("cannot write " + out);
                }
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
