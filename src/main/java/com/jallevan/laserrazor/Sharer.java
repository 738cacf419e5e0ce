package com.jallevan.laserrazor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares an image with a text through another app. The image is saved into the public pictures
 * folder and handed on as a content:// Uri from the app's FileProvider.
 */
public class Sharer {
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String VK_PACKAGE = "com.vkontakte.android";

    private final Activity mActivity;
    private final String mFolder;

    /**
     * The VK app id is only needed by VK's own SDK; the share goes through the VK app instead.
     */
    public Sharer(Activity activity, String vkAppId, String folder) {
        mActivity = activity;
        mFolder = folder;
    }

    public void shareInstagram(String title, String text, String url, String tags, Bitmap image) {
        share(INSTAGRAM_PACKAGE, title, text, url, tags, image);
    }

    public void shareTwitter(String title, String text, String url, String tags, Bitmap image) {
        share(TWITTER_PACKAGE, title, text, url, tags, image);
    }

    public void shareVk(String title, String text, String url, String tags, Bitmap image) {
        share(VK_PACKAGE, title, text, url, tags, image);
    }

    public void shareImage(String title, String text, String url, String tags, Bitmap image) {
        share(null, title, text, url, tags, image);
    }

    /**
     * Goes to the named app, or to a chooser when no app is named or the named one is missing.
     * Empty strings are left out of the message.
     */
    private void share(String appPackage, String title, String text, String url, String tags,
            Bitmap image) {
        File file = U.gallery.saveImage(mActivity, mFolder, image);
        if (file == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(mActivity,
                mActivity.getPackageName() + ".fileprovider", file);

        StringBuilder message = new StringBuilder(text);
        for (String part : new String[] { url, tags }) {
            if (!part.isEmpty()) {
                message.append(message.length() > 0 ? " " : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, message.toString());
        if (!title.isEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(appPackage);
        if (appPackage == null || intent.resolveActivity(mActivity.getPackageManager()) == null) {
            intent.setPackage(null);
            mActivity.startActivity(Intent.createChooser(intent, null));
        } else {
            mActivity.startActivity(intent);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
