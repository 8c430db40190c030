// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh, not
// served): a vertical LinearLayout holding a header, the refreshable view and a footer. Pulling
// the view down at its start (or up at its end, as the Mode allows) past a threshold starts a
// refresh, which shows until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	private final int refreshHeight;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;
	private float startY;
	private TextView pullingView;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = createIndicator(context);
		footerView = createIndicator(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(headerView);
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerView);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** Enters the refreshing state from the start and calls the refresh listener at once. */
	public void setRefreshing(boolean doScroll) {
		if (!refreshing) {
			startRefreshing(true);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		showIndicator(headerView, 0, null);
		showIndicator(footerView, 0, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return pullStarted(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (!pullStarted(ev)) {
			// Takes a touch no child wanted (e.g. on an empty list) so that a pull can follow.
			return action == MotionEvent.ACTION_DOWN && mode != Mode.DISABLED && !refreshing;
		}
		int distance = (int) Math.abs(ev.getY() - startY) / 2;
		boolean fromStart = pullingView == headerView;
		if (action == MotionEvent.ACTION_MOVE) {
			showIndicator(pullingView, distance, distance >= refreshHeight ? (fromStart ? "松开刷新" : "松开加载")
					: (fromStart ? "下拉刷新" : "上拉加载更多"));
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			TextView view = pullingView;
			pullingView = null;
			if (action == MotionEvent.ACTION_UP && distance >= refreshHeight) {
				startRefreshing(fromStart);
			} else {
				showIndicator(view, 0, null);
			}
		}
		return true;
	}

	private boolean pullStarted(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pullingView = null;
		} else if (action == MotionEvent.ACTION_MOVE && pullingView == null) {
			float dy = ev.getY() - startY;
			if (dy > touchSlop && mode.canPullStart() && isReadyForPullStart()) {
				pullingView = headerView;
			} else if (dy < -touchSlop && mode.canPullEnd() && isReadyForPullEnd()) {
				pullingView = footerView;
			}
		}
		return pullingView != null;
	}

	private void startRefreshing(boolean fromStart) {
		refreshing = true;
		showIndicator(fromStart ? headerView : footerView, refreshHeight, fromStart ? "正在刷新…" : "正在加载…");
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private TextView createIndicator(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		view.setVisibility(View.GONE);
		return view;
	}

	private void showIndicator(TextView view, int height, String text) {
		view.setText(text);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
		view.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}
}
