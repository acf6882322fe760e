/*
 * Takes one still picture with no preview on screen, saves it as a JPEG in the app's external
 * files folder and passes its path to a PhotoCallback. One shared instance is kept, and the first
 * Activity given to getInstance is the one it uses; later arguments are ignored.
 */
package com.yb.loc.media;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.yb.loc.net.PhotoCallback;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a picture with the camera API of devices older than Android 5, where CameraCapture's
 * camera2 is missing.
 */
@SuppressWarnings("deprecation")
public class CameraController {
    private static CameraController instance;
    private final Activity activity;

    private CameraController(Activity activity) {
        this.activity = activity;
    }

    public static CameraController getInstance(Activity activity) {
        if (null == instance) {
            instance = new CameraController(activity);
        }
        return instance;
    }

    public void takePicture(final PhotoCallback cb) {
        try {
            Camera camera = Camera.open();
            // The camera needs a preview target before takePicture, and a SurfaceTexture built on
            // texture name 0 serves as one without any view.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    // The camera is released as soon as the bytes arrive and before the file is
                    // written, so it is free for the next call even if saving fails.
                    cam.release();
                    File file = new File(activity.getExternalFilesDir(null), "_pic_" + System.currentTimeMillis() + ".jpg");
                    try {
                        FileOutputStream stream = new FileOutputStream(file);
                        stream.write(data);
                        stream.close();
                        // cb is only called after the file is written; if opening the camera,
                        // creating the file or writing throws, cb hears nothing.
                        cb.onPhotoTaken(file.getAbsolutePath());
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
