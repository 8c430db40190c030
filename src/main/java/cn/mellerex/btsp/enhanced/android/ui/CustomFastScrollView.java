package cn.mellerex.btsp.enhanced.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Fast-scroll bar wrapped around a list: draws a thumb on the right that follows the list position; dragging
 * the thumb jumps the list proportionally.
 */
public class CustomFastScrollView extends FrameLayout {

	private boolean visible;
	private boolean dragging;
	private AbsListView list;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			if (visible) invalidate();
		}
	};

	public CustomFastScrollView(Context context) {
		this(context, null);
	}

	public CustomFastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
		paint.setColor(Color.argb(0x99, 0x60, 0x60, 0x60));
	}

	/** Shows or hides the thumb */
	public void setVisible(boolean visible) {
		this.visible = visible;
		invalidate();
	}

	/** Recomputes the thumb position after the list data changes */
	public void listItemsChanged() {
		list = null;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(scrollListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		super.onDetachedFromWindow();
	}

	private AbsListView findList(View view) {
		if (view instanceof AbsListView) return (AbsListView) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView found = findList(group.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	private AbsListView getList() {
		if (list == null) {
			for (int i = 0; i < getChildCount() && list == null; i++) list = findList(getChildAt(i));
		}
		return list;
	}

	private boolean canScroll() {
		AbsListView lv = getList();
		return visible && lv != null && lv.getCount() > lv.getChildCount() && lv.getChildCount() > 0;
	}

	private float thumbHeight() {
		return 48 * density;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!canScroll()) return;
		AbsListView lv = getList();
		int range = lv.getCount() - lv.getChildCount();
		float top = (getHeight() - thumbHeight()) * Math.min(1f, (float) lv.getFirstVisiblePosition() / range);
		float w = 8 * density;
		canvas.drawRect(getWidth() - w, top, getWidth(), top + thumbHeight(), paint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && canScroll() && ev.getX() > getWidth() - 30 * density) {
			dragging = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) return super.onTouchEvent(ev);
		AbsListView lv = getList();
		if (lv != null) {
			float fraction = Math.max(0f, Math.min(1f, ev.getY() / getHeight()));
			lv.setSelection((int) (fraction * (lv.getCount() - 1)));
			invalidate();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return true;
	}
}
