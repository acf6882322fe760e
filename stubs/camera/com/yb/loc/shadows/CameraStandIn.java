/*
 * CameraStandIn: a plain stand-in for the phone's camera, as Robolectric shadows, so that
 * CameraCapture's own camera2 code runs unchanged up to the photo file. Robolectric's camera2
 * shadows open the camera but stop there; these fill in only what CameraCapture calls:
 * - Device: a session asked for without a handler answers on the calling thread's looper, as a
 *   device does.
 * - Session: stopRepeating/abortCaptures are accepted; capture() posts a frame on each target
 *   surface (the reader's listener then fires) and completes the capture.
 * - Reader: a JPEG ImageReader's next image holds the picture in front of the lens, as JPEG;
 *   black when the capture turned auto exposure off and set no exposure time of its own.
 * A test registers them with @Config(shadows = ...) and sets the lens picture with show().
 */
package com.yb.loc.shadows;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowTotalCaptureResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class CameraStandIn {

    private static Bitmap lens;
    private static boolean unexposed;

    /** Puts a picture in front of the lens: the next photo is of it. */
    public static void show(Bitmap picture) {
        lens = picture;
    }

    private static Handler orCurrent(Handler handler) {
        return null != handler ? handler : new Handler(Looper.myLooper());
    }

    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class Device extends ShadowCameraDeviceImpl {
        @Override
        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws android.hardware.camera2.CameraAccessException {
            super.createCaptureSession(outputs, callback, orCurrent(handler));
        }
    }

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSession session;

        @Implementation
        protected void stopRepeating() {
        }

        @Implementation
        protected void abortCaptures() {
        }

        @Override
        @Implementation
        protected int capture(final CaptureRequest request, final CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // A posted frame makes the reader call its listener; the reader's image holds the lens.
            unexposed = Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_OFF).equals(request.get(CaptureRequest.CONTROL_AE_MODE))
                    && null == request.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
            for (Surface target : request.getTargets()) {
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            if (null != callback) {
                orCurrent(handler).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCaptureCompleted(session, request, ShadowTotalCaptureResult.newTotalCaptureResult());
                    }
                });
            }
            return 1;
        }
    }

    @Implements(value = ImageReader.class, minSdk = 28, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class Reader extends ShadowNativeImageReader {
        @Implementation
        protected Image acquireNextImage() {
            if (null == lens) {
                return null;
            }
            final Bitmap picture = unexposed ? Bitmap.createBitmap(lens.getWidth(), lens.getHeight(), Bitmap.Config.ARGB_8888) : lens;
            if (unexposed) {
                picture.eraseColor(0xff000000);
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            final ByteBuffer bytes = ByteBuffer.wrap(jpeg.toByteArray());
            final Image.Plane plane = new Image.Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return bytes;
                }
            };
            return new Image() {
                @Override
                public int getFormat() {
                    return ImageFormat.JPEG;
                }

                @Override
                public int getWidth() {
                    return picture.getWidth();
                }

                @Override
                public int getHeight() {
                    return picture.getHeight();
                }

                @Override
                public long getTimestamp() {
                    return System.nanoTime();
                }

                @Override
                public int getTransform() {
                    return 0;
                }

                @Override
                public int getScalingMode() {
                    return 0;
                }

                @Override
                public Plane[] getPlanes() {
                    return new Plane[]{plane};
                }

                @Override
                public void close() {
                }
            };
        }
    }
}
