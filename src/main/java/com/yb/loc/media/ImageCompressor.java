/*
 * Makes a smaller, upright copy of a PNG or JPEG file in the app's external files folder.
 * compressImage reads only the image bounds, works out a power-style sample size, decodes with
 * that size, rotates by the EXIF angle, and re-encodes at quality 80, or at 100 when the source is
 * small and needs no sampling. It returns the new file, or null if the source is missing, has an
 * unsupported extension or fails to decode or write.
 */
package com.yb.loc.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.cz.box.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

	/**
	 * 根据图片exif信息读取其旋转角度
	 * 
	 * @param path
	 *            要读取的图片
	 * @return 修复后的旋转角度
	 */
	public static int readExifRotation(String path) {
		// Only the three rotate tags change the angle. Normal, undefined, flipped and transposed
		// values, and an unreadable file, all give 0.
		int angle = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_UNDEFINED:
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			}
		} catch (IOException ignore) {
		}
		return angle;
	}

	/**
	 * 旋转图片
	 * 
	 * @param bm
	 *            要旋转的原图
	 * @param orientationDegree
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmap(Bitmap bm, int orientationDegree) {
		if (bm != null) {
			Matrix m = new Matrix();
			m.postRotate(orientationDegree);
			// createBitmap returns a new bitmap, and the input is not recycled here. At 90 or 270
			// degrees the width and height swap.
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			return bm;
		} else {
			return bm;
		}
	}

	/**
	 * 计算 inSampleSize 采样率
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int sampleSize = 1;
		// For a 4000x3000 image with a 1280x720 target, the ratios are round(4.17) = 4 and
		// round(3.13) = 3, so the result is 4 + 1 = 5, which BitmapFactory rounds down to 4. A
		// zero target makes the ratio round to Integer.MAX_VALUE, the increment wraps it negative,
		// and the check below resets it to 1.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Use the larger ratio, plus one, as inSampleSize value.
			sampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
			sampleSize++;
		}
		if (sampleSize <= 0)
			sampleSize = 1;
		return sampleSize;
	}

	/**
	 * 根据原图，同步压缩图片到指定的图片宽度和高度范围
	 * 
	 * @param srcFile
	 *            原始图片
	 * @param targetWidth
	 *            目标图片宽度
	 * @param targetHeight
	 *            目标图片高度
	 * @return 压缩后的图片
	 */
	public static File compressImage(Context context, File srcFile, int targetWidth, int targetHeight) {
		File retFile = null;
		if (srcFile != null && srcFile.exists()) {
			String srcPath = srcFile.getAbsolutePath();
			// The format is the text after the last dot, lowercased, so "photo.JPG" becomes "jpg".
			String[] pathParts = srcPath.split("\\.");
			String format = pathParts[pathParts.length - 1].toLowerCase();
			if ("png".compareTo(format) == 0 || "jpg".compareTo(format) == 0 || "jpeg".compareTo(format) == 0) {
				try {
					String fileName = srcFile.getName();
					fileName = fileName.substring(0, fileName.lastIndexOf("."));
					String saveDir = context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
					// For example, "_pic_123.jpg" is written as "_pic_123_s.jpg"; an existing file
					// with that name is overwritten.
					String targetName = fileName + "_s." + format;
					File targetFile = new File(saveDir, targetName);
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inJustDecodeBounds = true;
					// 计算缩放比
					BitmapFactory.decodeFile(srcPath, newOpts);
					int scale = calculateInSampleSize(newOpts, targetWidth, targetHeight);
					File file = new File(srcPath);
					long fileSize = file.length();
					boolean bCompress = false;
					// Full quality is kept only when no sampling is needed and the file is under
					// 1,024,000 bytes; every other case uses quality 80.
					if (1 == scale && fileSize < 1024 * 1000L) {
						bCompress = false;
					} else {
						bCompress = true;
					}
					newOpts.inSampleSize = scale;
					newOpts.inJustDecodeBounds = false;
					// 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
					Bitmap newBitmap = BitmapFactory.decodeFile(srcPath, newOpts);
					// 图像按原图片方向旋转
					if (newBitmap != null) {
						int degree = readExifRotation(srcPath);
						if (degree != 0) {
							newBitmap = rotateBitmap(newBitmap, degree);
						}
					}
					if (newBitmap != null) {
						// 保存压缩文件
						FileOutputStream fos = new FileOutputStream(targetFile);
						// Only "png" keeps PNG; "jpg" and "jpeg" are both encoded as JPEG.
						Bitmap.CompressFormat compressFormat = "png".equals(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
						try {
							if (bCompress) {
								newBitmap.compress(compressFormat, 80, fos);
							} else {
								newBitmap.compress(compressFormat, 100, fos);
							}
							newBitmap.recycle();
							fos.flush();
						} finally {
							fos.close();
						}
						retFile = targetFile;
					}
				} catch (Exception e) {
				}
			} else {
				// An unsupported extension shows a toast and the method returns null.
				UiUtil.showToast(context, context.getString(R.string.text_image_format));
			}
		}
		return retFile;
	}

}
