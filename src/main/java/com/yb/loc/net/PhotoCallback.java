package com.yb.loc.net;

/**
 * Receives the path of the picture the camera saved.
 */
public interface PhotoCallback {
    void onPhotoTaken(String path);
}
