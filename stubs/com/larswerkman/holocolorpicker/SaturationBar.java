/*
 * Replacement for HoloColorPicker's SaturationBar (not served): a bar from white to the given
 * colour, with the members the app calls. Lifting the finger sends the saturation (0 to 100) and
 * where the pointer stands.
 */
package com.larswerkman.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SaturationBar extends View {

	public interface OnSaturationChangedListener {
		void onSaturationPointer(int value, int coord);
	}

	private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointer = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color = Color.RED;
	private float saturation;
	private OnSaturationChangedListener listener;

	public SaturationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointer.setColor(Color.DKGRAY);
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
		invalidate();
	}

	public void setUiColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setOnSaturationChangedListener(OnSaturationChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bar.setShader(new LinearGradient(0, 0, getWidth(), 0, Color.WHITE, color, Shader.TileMode.CLAMP));
		canvas.drawRect(0, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f, bar);
		// The pointer's centre spans the full width, so at 0 or 1 half falls outside; the library
		// insets its ends.
		canvas.drawCircle(saturation * getWidth(), getHeight() / 2f, getHeight() / 4f, pointer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) Math.max(0, Math.min(getWidth(), event.getX()));
		setSaturation(getWidth() == 0 ? 0 : (float) x / getWidth());
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
			listener.onSaturationPointer(Math.round(saturation * 100), x);
		return true;
	}
}
