package cn.mellerex.btsp.enhanced.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-down refresh list: at the top of the list, dragging down reveals the header; releasing after dragging
 * far enough calls onRefresh, and calling onRefreshComplete when the refresh ends folds the header away.
 */
public class DropdownRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private final TextView header;
	private final int headerHeight;
	private OnRefreshListener onRefreshListener;
	private int state = DONE;
	private float startY = -1;

	public DropdownRefreshListView(Context context) {
		this(context, null);
	}

	public DropdownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		header.setMaxHeight(headerHeight);
		header.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Refresh finished: fold the header away */
	public void onRefreshComplete() {
		setState(DONE, 0);
	}

	private void setState(int newState, int pull) {
		state = newState;
		switch (state) {
		case PULL:
			header.setText("下拉刷新");
			header.setPadding(0, pull - headerHeight, 0, 0);
			break;
		case RELEASE:
			header.setText("松开刷新");
			header.setPadding(0, pull - headerHeight, 0, 0);
			break;
		case REFRESHING:
			header.setText("正在刷新...");
			header.setPadding(0, 0, 0, 0);
			break;
		default:
			header.setText("");
			header.setPadding(0, -headerHeight, 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) break;
			if (startY < 0 && getFirstVisiblePosition() == 0) startY = ev.getY();
			if (startY >= 0) {
				int pull = (int) ((ev.getY() - startY) / 2);
				if (pull > 0) {
					setState(pull >= headerHeight ? RELEASE : PULL, pull);
					setSelection(0);
					return true;
				} else if (state != DONE) {
					setState(DONE, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
				setState(REFRESHING, 0);
				if (onRefreshListener != null) onRefreshListener.onRefresh();
			} else if (state == PULL || state == RELEASE) {
				setState(DONE, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
