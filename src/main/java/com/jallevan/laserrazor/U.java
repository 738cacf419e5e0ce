package com.jallevan.laserrazor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers shared by the scenes, grouped by what they work on.
 */
public class U {

    public static class bitmap {

        /**
         * Leaves null and already recycled bitmaps alone.
         */
        public static void recycleBitmap(Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        /**
         * Decodes with the largest power-of-two sample size that keeps both sides at least the
         * requested size.
         */
        public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth,
                int reqHeight) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                    && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        }
    }

    public static class math {

        public static float distanceBetweenPoints(float x1, float y1, float x2, float y2) {
            return (float)Math.hypot(x2 - x1, y2 - y1);
        }
    }

    public static class screenshot {

        /**
         * Transparent wherever the view draws nothing.
         */
        public static Bitmap takeViewScreenShot(View view) {
            Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shot));
            return shot;
        }
    }

    public static class gallery {

        public static void saveImageToGallery(Activity activity, int folderNameRes, int messageRes,
                Bitmap image) {
            if (saveImage(activity, activity.getString(folderNameRes), image) != null) {
                Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Writes the image as a PNG into the named folder of the public pictures directory and
         * tells the media scanner, so the gallery shows it. Returns null when it cannot be written.
         */
        public static File saveImage(Context context, String folderName, Bitmap image) {
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), folderName);
            folder.mkdirs();
            File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            MediaScannerConnection.scanFile(context, new String[] { file.getPath() },
                    new String[] { "image/png" }, null);
            return file;
        }
    }
}
