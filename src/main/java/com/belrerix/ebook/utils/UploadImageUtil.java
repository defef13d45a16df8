/*
 * Two-step image pick: uploadHeadPhoto opens the system picker, and the owning activity must
 * forward its onActivityResult here. The chosen content is copied to a timestamped cache file,
 * shown in the given ImageView and passed to updateImg.
 */
package com.belrerix.ebook.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.belrerix.ebook.activity.BaseActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the gallery, copies it to the cache and hands it to activity.updateImg.
 */
public class UploadImageUtil {
    private static final int REQUEST_PICK_IMAGE = 1001;

    private BaseActivity<?> activity;
    private ImageView view;

    public UploadImageUtil(BaseActivity<?> activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    public void uploadHeadPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the activity, and a cancelled pick carries no data, so
        // both are ignored.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK) {
            return;
        }
        // The timestamp gives each pick its own file name.
        File file = new File(activity.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy leaves the view untouched and skips updateImg.
            return;
        }
        Glide.with(activity).load(file).into(view);
        activity.updateImg(file);
    }
}
