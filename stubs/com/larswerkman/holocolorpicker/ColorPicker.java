/*
 * Replacement for HoloColorPicker's ColorPicker (not served): a hue wheel with the result colour
 * in its middle, with the members the app calls. Lifting the finger after choosing a hue sends
 * the colour of that hue to the listener.
 */
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {

	public interface OnColorChangedListener {
		void onColorSendCmd(int color);
	}

	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint center = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointer = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float hue;
	private OnColorChangedListener listener;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		ring.setStyle(Paint.Style.STROKE);
		pointer.setColor(Color.WHITE);
	}

	public void setHue(float hue) {
		this.hue = hue;
		invalidate();
	}

	public void setResultColor(int color) {
		center.setColor(color);
		invalidate();
	}

	public void setCircleColor(int color) {
		pointer.setColor(color);
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		int[] colors = new int[7];
		for (int i = 0; i < colors.length; i++)
			colors[i] = Color.HSVToColor(new float[] { 360f * i / 6, 1, 1 });
		ring.setShader(new SweepGradient(cx, cy, colors, null));
		ring.setStrokeWidth(r / 4);
		canvas.drawCircle(cx, cy, r * 7 / 8, ring);
		canvas.drawCircle(cx, cy, r / 2, center);
		double angle = Math.toRadians(hue);
		canvas.drawCircle(cx + (float) Math.cos(angle) * r * 7 / 8, cy + (float) Math.sin(angle) * r * 7 / 8, r / 10, pointer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch, even at the centre, sets the hue from its angle; the library moves only when
		// pressed on the pointer.
		float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		setHue(angle < 0 ? angle + 360 : angle);
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
			listener.onColorSendCmd(Color.HSVToColor(new float[] { hue, 1, 1 }));
		return true;
	}
}
