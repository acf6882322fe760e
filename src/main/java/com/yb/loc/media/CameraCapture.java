/*
 * Runs one camera2 preview on a texture view and saves still JPEG photos to the app's external
 * files folder. setPreviewView comes first: it selects camera "0" and installs the surface
 * listener, whose availability event opens the camera 500 ms later. Opening sizes the JPEG reader
 * and the preview, checks the camera permission, and once the device opens builds a single session
 * that feeds both the preview surface and the reader. takePicture pauses the preview, captures one
 * still, writes it out, passes its path to the callback and restarts the preview.
 */
package com.yb.loc.media;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;

import com.yb.loc.net.PhotoCallback;
import com.yb.loc.view.AutoFitTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class CameraCapture {

	private static CameraCapture instance;
	/**
	 * openCamera runs only from the listener that setPreviewView installs, and setPreviewView
	 * first replaces this value with "0", so "3" is never used to open a camera.
	 */
	private String cameraId = "3";
	private Activity activity;
	private CameraManager cameraManager;
	private CameraDevice cameraDevice;
	private CameraCaptureSession captureSession;
	private Size previewSize;
	private ImageReader imageReader;
	private CaptureRequest.Builder previewRequestBuilder;
	private CaptureRequest previewRequest;
	private AutoFitTextureView previewView;
	private MediaRecorder mediaRecorder;
	/**
	 * A Handler built with no looper argument posts to the looper of the thread that constructs
	 * this object; only the delayed open uses it.
	 */
	private Handler handler = new Handler();
	/**
	 * Opens the camera when the view's texture appears and tears everything down through release
	 * when the texture is destroyed; size changes and frame updates are ignored.
	 */
	private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, final int width, final int height) {
			try {
				// The open is deferred by 500 ms instead of running inline. The surface's width
				// and height become the minimum preview size that chooseOptimalSize must meet.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							openCamera(width, height);
						} catch (Exception e) {
							
						}
					}
				}, 500);
			} catch (Exception e) {

			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// release also clears the shared instance. Returning true lets the TextureView release
			// the SurfaceTexture itself.
			release();
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

		}
	};

	/**
	 * Maps display rotation to the JPEG_ORIENTATION value in degrees. For example, ROTATION_0 tags
	 * the photo as 90 and ROTATION_90 tags it as 0.
	 */
	private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

	static {
		ORIENTATIONS.append(Surface.ROTATION_0, 90);
		ORIENTATIONS.append(Surface.ROTATION_90, 0);
		ORIENTATIONS.append(Surface.ROTATION_180, 270);
		ORIENTATIONS.append(Surface.ROTATION_270, 180);
	}
	
	private CameraCapture(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * The activity from the first call is kept until release clears instance; later calls with
	 * another activity still get the old object.
	 */
	public static CameraCapture getInstance(Activity activity) {
		if(null == instance) {
			instance = new CameraCapture(activity);
		}
		return instance;
	}

	/**
	 * Call this before the view's texture becomes available, because the listener only reacts to
	 * availability events that happen after it is installed.
	 */
	public void setPreviewView(AutoFitTextureView previewView) {
		this.previewView = previewView;
		cameraId = "0";
	    this.cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
		previewView.setSurfaceTextureListener(surfaceTextureListener);
	}

	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
	public void takePicture(final PhotoCallback cb) {
		try {
			if (null != cameraDevice) {
				final CaptureRequest.Builder reqBuilder;
				reqBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
				if (null != imageReader) {
					reqBuilder.addTarget(imageReader.getSurface());
					// The listener is replaced on every call, so only the most recent call's
					// callback receives the next image. A null handler runs it on the calling
					// thread's looper.
					imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
						@Override
						public void onImageAvailable(ImageReader imgReader) {
							Image image = imgReader.acquireNextImage();
							if(null != image) {
								Image.Plane[] planes = image.getPlanes();
								if(null != planes && planes.length > 0) {
									// A JPEG Image has a single plane whose buffer holds the whole
									// compressed file, so its bytes are written to disk unchanged.
									ByteBuffer byteBuffer = planes[0].getBuffer();
									byte[] content = new byte[byteBuffer.remaining()];
									// The current time in milliseconds keeps the file names apart,
									// for example "_pic_1700000000000.jpg".
									File file = new File(activity.getExternalFilesDir(null), "_pic_" + System.currentTimeMillis() + ".jpg");
									byteBuffer.get(content);
									try {
										FileOutputStream stream = new FileOutputStream(file);
										try {
											stream.write(content);
											stream.flush();
										} finally {
											stream.close();
										}
										if(file.exists() && null != cb) {
											cb.onPhotoTaken(file.getAbsolutePath());
										}
									} catch (Exception e) {
										
									} finally {
										if(null != image) {
											// Closing the image returns its slot to the reader,
											// which holds at most 2 images.
											image.close();
										}
									}
								}
							}
						}
					}, null);
				}
				reqBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
				reqBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
				if (null != previewRequestBuilder) {
					// This changes the preview builder, not reqBuilder, so it only affects the
					// preview that resumes after the capture.
					previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
				}
				int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				// For example, a landscape display (ROTATION_90) sets JPEG_ORIENTATION to 0.
				reqBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));
				if (null != captureSession) {
					// Stopping the repeating preview and aborting queued captures lets the still
					// request run on its own; onCaptureCompleted restarts the preview.
					captureSession.stopRepeating();
					captureSession.abortCaptures();
					captureSession.capture(reqBuilder.build(), new CameraCaptureSession.CaptureCallback() {
						@Override
						public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
							try {
								if (null != previewRequestBuilder) {
									// The AF and precapture triggers go back to idle before the
									// repeating preview is rebuilt from the builder's current
									// settings.
									previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
									previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
									previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
									previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
								}
								captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, null);
							} catch (Exception e) {

							}
						}
					}, null);
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Orders sizes by pixel area, computing the products in long so they cannot overflow int. For
	 * example, 1920x1080 against 1280x720 gives signum(2,073,600 - 921,600) = 1.
	 */
	class SizeAreaComparator implements Comparator<Size> {

		@Override
		public int compare(Size size, Size size2) {
			return compareArea(size, size2);
		}

		public int compareArea(Size size, Size size2) {
			return Long.signum(((long) size.getWidth() * size.getHeight()) - ((long) size2.getWidth() * size2.getHeight()));
		}
	}

	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
	private void openCamera(int width, int height) {

		// Sizes are configured first because createPreviewSession, which runs from onOpened,
		// returns early unless previewSize and imageReader are already set.
		configureOutputSizes(width, height);

		// Before Android M no runtime check is made. Apps targeting M or later use ActivityCompat,
		// others use PermissionChecker. If the permission is denied, the method returns without
		// requesting it; if the check throws, it goes on and tries to open anyway.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				int sdkVer = packageInfo.applicationInfo.targetSdkVersion;
				int permission = -1;
				if (sdkVer >= Build.VERSION_CODES.M) {
					permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
				} else {
					permission = PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA);
				}
				if (permission != PermissionChecker.PERMISSION_GRANTED) {
					return;
				}
			} catch (Exception e) {
				
			}
		}

		try {
			if (null != cameraManager) {
				cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
					@Override
					public void onOpened(CameraDevice cameraDevice) {
						CameraCapture.this.cameraDevice = cameraDevice;
						createPreviewSession();
					}

					@Override
					public void onDisconnected(CameraDevice device) {
						// On disconnect or error the device is closed and no session is created.
						device.close();
					}

					@Override
					public void onError(CameraDevice device, int error) {
						device.close();
					}
				}, null);
			}
			mediaRecorder = new MediaRecorder();
		} catch (Exception e) {
			
		} 
	}

	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
	private void configureOutputSizes(int width, int height) {
		try {
			if (null == cameraManager) {
				return;
			}
			CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
			StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			Size largeSize = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new SizeAreaComparator());
			if (null != imageReader) {
				// The previous reader is closed before a new one replaces it, so repeated opens do
				// not keep old reader surfaces around.
				imageReader.close();
				imageReader = null;
			}
			imageReader = ImageReader.newInstance(largeSize.getWidth(), largeSize.getHeight(), ImageFormat.JPEG, /* maxImages */2);
			previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height, largeSize);
			int orientation = activity.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (null != previewView && null != previewSize) {
					previewView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
				}
			} else {
				if (null != previewView && null != previewSize) {
					// In portrait the preview's sides are swapped for the view, so a 1920x1080
					// preview gives a view ratio of 1080:1920.
					previewView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
				}
			}
		} catch (Exception e) {
			
		}
	}

	// Picks the widest FPS range whose lower bound lies between 10 and 15
	private Range<Integer> chooseTargetFpsRange() {
		CameraCharacteristics characteristics = null;
		try {
			characteristics = cameraManager.getCameraCharacteristics(cameraId);
		} catch (Exception e) {
			
		}
		Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
		Range<Integer> result = null;
		// The first range with a lower bound of at least 10 is taken even if that bound is above
		// 15; later ranges replace it only when their lower bound is 15 or less and they are
		// wider. Tracing [7,30], [15,15], [10,30], [24,30]: [7,30] is skipped, [15,15] is taken,
		// [10,30] wins with width 20, and [24,30] is rejected. If every lower bound is below 10,
		// the result is null.
		for (Range<Integer> range : fpsRanges) {
			if (range.getLower() < 10) {
				continue;
			}
			if (result == null) {
				result = range;
				continue;
			}
			if (range.getLower() <= 15 && (range.getUpper() - range.getLower()) > (result.getUpper() - result.getLower())) {
				result = range;
			}
		}
		return result;
	}

	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
	private void createPreviewSession() {
		// The session is created only when all four of these are set: the device from onOpened,
		// the view, and the sizes and reader from configureOutputSizes.
		if (null == cameraDevice || null == previewView || null == previewSize || null == imageReader) {
			return;
		}

		try {
			SurfaceTexture surfaceTexture = previewView.getSurfaceTexture();
			if (null != surfaceTexture) {
				// Setting the buffer size makes camera frames use the chosen preview size instead
				// of the view's own size.
				surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
				final Surface surface = new Surface(surfaceTexture);
				previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
				previewRequestBuilder.addTarget(surface);
				// The reader's surface is registered here because a capture request can only
				// target surfaces configured in its session, and takePicture sends its still to
				// the reader.
				cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
					@Override
					public void onConfigured(CameraCaptureSession cameraCaptureSession) {
						if (null == cameraDevice) {
							return;
						}
						captureSession = cameraCaptureSession;
						try {
							previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
							previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
							previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, chooseTargetFpsRange());
							previewRequest = previewRequestBuilder.build();
							// The repeating request keeps the preview streaming until takePicture
							// stops it.
							captureSession.setRepeatingRequest(previewRequest, null, null);
						} catch (Exception e) {
							
						}
					}

					@Override
					public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {

					}
				}, null);
			}

		} catch (Exception e) {
			
		}
	}

	// Smallest size with the same aspect ratio that is at least width x height, else the first choice
	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
	private Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
		List<Size> bigEnough = new ArrayList<Size>();
		int ratioWidth = aspectRatio.getWidth();
		int ratioHeight = aspectRatio.getHeight();
		for (Size size : choices) {
			// The ratio test uses integer arithmetic. With a 4000x3000 aspect source, 1440x1080
			// passes (1440*3000/4000 = 1080), but 1920x1080 fails (it gives 1440).
			if (size.getHeight() == size.getWidth() * ratioHeight / ratioWidth && size.getWidth() >= width && size.getHeight() >= height) {
				bigEnough.add(size);
			}
		}
		if (bigEnough.size() > 0) {
			return Collections.min(bigEnough, new SizeAreaComparator());
		}
		// If no size matches, the first listed size is returned, whatever its ratio or dimensions.
		return choices[0];
	}

	/**
	 * Closes the recorder, device, reader and session and nulls their fields, then clears the
	 * shared instance so the next getInstance builds a new object for a new activity.
	 */
	public void release() {
		try {
			if (null != previewView) {
				previewView.setSurfaceTextureListener(null);
			}
			if (null != mediaRecorder) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		} catch (Exception e) {
			
		}

		try {
			if (null != cameraDevice) {
				cameraDevice.close();
			}
			if (null != imageReader) {
				imageReader.close();
				imageReader = null;
			}
			if (null != captureSession) {
				captureSession.close();
				captureSession = null;
			}
			if (null != previewSize) {
				previewSize = null;
			}

		} catch (Exception e) {
			
		}
		
		instance = null;
	}
	
	/**
	 * Unlike release, this closes session, reader and device while keeping their fields and the
	 * shared instance. Detaching the listener first means a later texture event neither reopens
	 * the camera nor calls release.
	 */
	public void closeCamera() {
		try {
			if (null != previewView) {
				previewView.setSurfaceTextureListener(null);
			}
			if (null != mediaRecorder) {
				mediaRecorder.release();
			}
		} catch (Exception e) {

		}

		try {
			if (null != captureSession) {
				captureSession.close();
			}
			if (null != imageReader) {
				imageReader.close();
			}
			if (null != cameraDevice) {
				cameraDevice.close();
			}
		} catch (Exception e) {
			
		}
	}
}
