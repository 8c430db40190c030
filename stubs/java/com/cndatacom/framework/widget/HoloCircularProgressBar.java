// Stand-in for com.cndatacom.framework.widget.HoloCircularProgressBar (cndatacom framework, not
// served): a View drawing a progress ring for a progress of 0..1 (1 or more is a full ring), with
// an optional marker tick at the top and a thumb dot at the end of the arc.
package com.cndatacom.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float progress;
	private boolean markerEnabled = true;
	private boolean thumbEnabled = true;

	public HoloCircularProgressBar(Context context) {
		this(context, null);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
	}

	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	public void setMarkerEnabled(boolean enabled) {
		markerEnabled = enabled;
		invalidate();
	}

	public void setThumbEnabled(boolean enabled) {
		thumbEnabled = enabled;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = Math.max(2f, size / 12f);
		float r = (size - stroke) / 2f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		backgroundPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeWidth(stroke);
		oval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, 0, 360, false, backgroundPaint);
		canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
		if (markerEnabled) {
			canvas.drawLine(cx, cy - r - stroke, cx, cy - r + stroke, progressPaint);
		}
		if (thumbEnabled) {
			double a = Math.toRadians(360 * progress - 90);
			progressPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), stroke, progressPaint);
			progressPaint.setStyle(Paint.Style.STROKE);
		}
	}
}
