/*
 * Draws four L-shaped corner marks, in a colour from resources, around a frame centered in the
 * view. The view's size is read from its layout_width and layout_height attributes at
 * construction, and the frame is always 90% of that height tall. setFrameMode makes the frame
 * square, and setFullMode widens it to 90% of the screen width; each asks for a redraw.
 */
package com.yb.loc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cz.box.R;
import com.yb.loc.media.UiUtil;

/**
 * Draws the four corner marks of a centered viewfinder frame.
 */
public class ViewfinderView extends View {

	private final Paint	paint;

	/**
	 * Set only in the constructor, from layout attributes, so later size changes do not reach the
	 * frame.
	 */
	private int			viewWidth, viewHeight;
	
	private String		label;

	private int			frameHeight;
	private int			frameWidth;

	private Context		context;
	private int			borderWidth;
	private int			cornerLength;
	private int			margin;
	private int			padding;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderWidth = dpToPx(2);
		cornerLength = dpToPx(10);
		margin = spToPx(16.0F);
		padding = dpToPx(20);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		label = "";
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.vfv);
		if (a != null) {
				try {
					// 340 and 200 px are used when the attribute is absent.
					viewWidth = a.getLayoutDimension(R.styleable.vfv_android_layout_width, 340);
					viewHeight = a.getLayoutDimension(R.styleable.vfv_android_layout_height, 200);
					// Example: a 200 px height gives a 180 px tall frame, and frameWidth copies it
					// so the frame starts square.
					frameHeight = viewHeight * 90/ 100;
					frameWidth = frameHeight;
				} finally {
					a.recycle();
				}
		}
	}

	private int spToPx(float sp) {
		return UiUtil.spToPx(sp, getContext());
	}

	private int dpToPx(int dp) {
		return UiUtil.dpToPx(getContext(), dp);
	}

	/**
	 * Brings back the square frame, for example after setFullMode.
	 */
	public void setFrameMode() {
		frameHeight = viewHeight * 90/ 100;
		frameWidth = frameHeight;
		postInvalidate();
	}

	public void setFullMode() {
		final int[] screenSizePx = UiUtil.getScreenSize(context);
		frameHeight = viewHeight * 90/ 100;
		// Example: a 1080 px wide screen gives a 972 px wide frame, while the height stays 90% of
		// the view.
		frameWidth = screenSizePx[0] * 90/ 100;
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Centers the frame. With the defaults of 340 by 200 and a 180 px square frame, the
		// margins are 80 and 10, giving the rect from 80,10 to 260,190.
		final int marginW = (viewWidth - frameWidth) / 2;
		final int marginH = (viewHeight - frameHeight) / 2;
		final Rect frame = new Rect(marginW, marginH, marginW + frameWidth, marginH + frameHeight);
		if (frame == null) {
			return;
		}
		drawCorners(canvas, frame);
	}

	/**
	 * Each corner is two filled bars laid just outside the frame edges, borderWidth thick. One
	 * runs cornerLength down or up the side, the other runs along the top or bottom edge, and they
	 * overlap at the corner point.
	 */
	private void drawCorners(Canvas canvas, Rect frame) {
		paint.setColor(getResources().getColor(R.color.main_mints));
		paint.setStyle(Paint.Style.FILL);
		// Top Left
		canvas.drawRect(frame.left - borderWidth, frame.top, frame.left, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left - borderWidth, frame.top - borderWidth, frame.left + cornerLength, frame.top, paint);
		// Top Right
		canvas.drawRect(frame.right, frame.top, frame.right + borderWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top - borderWidth, frame.right + borderWidth, frame.top, paint);
		// Bottom Left
		canvas.drawRect(frame.left - borderWidth, frame.bottom - cornerLength, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.left - borderWidth, frame.bottom, frame.left + cornerLength, frame.bottom + borderWidth, paint);
		// Bottom Right
		canvas.drawRect(frame.right, frame.bottom - cornerLength, frame.right + borderWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom, frame.right + borderWidth, frame.bottom + borderWidth, paint);
	}
}
