/*
 * Stand-in for markupartist's pull-to-refresh list (not served by the package registries): a
 * ListView with one header row, list position 0. Pulling the list down at its top, or tapping
 * the header, calls OnRefreshListener.onRefresh(); onRefreshComplete() resets the header.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.pulltorefresh.R;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** How far, in dp, the list must be pulled down to refresh. */
	private static final int PULL_DISTANCE = 60;

	private final TextView refreshText;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		refreshText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		addHeaderView(header);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		refreshText.setText(R.string.pull_to_refresh_tap_label);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (downY >= 0 && event.getY() - downY > PULL_DISTANCE * getResources().getDisplayMetrics().density)
				refresh();
			downY = -1;
		}
		return super.onTouchEvent(event);
	}

	private void refresh() {
		if (refreshing || onRefreshListener == null)
			return;
		refreshing = true;
		refreshText.setText(R.string.pull_to_refresh_refreshing_label);
		onRefreshListener.onRefresh();
	}
}
