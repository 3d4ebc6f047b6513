// Stand-in for XListView (me.maxwin.view, a small working replacement): a ListView with a refresh header and a load-more footer.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mz.zhaiyong.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载的列表. The header is the list's position 0 (rows start at 1) and the footer follows the
 * rows. Pulling the header down and letting go, or tapping it, calls onRefresh; tapping the footer, or
 * scrolling to the end, calls onLoadMore while pull-load is enabled. stopRefresh/stopLoadMore end those states.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新、加载更多回调 */
	public interface IXListViewListener {

		void onRefresh();

		void onLoadMore();
	}

	/** 下拉多少像素后松开即刷新 */
	private static final int PULL_DISTANCE_DP = 60;

	private IXListViewListener listener;

	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	private boolean enablePullRefresh = true;
	private boolean refreshing;
	private boolean pullReady;
	private float downY = -1;

	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private boolean enablePullLoad;
	private boolean loading;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);

		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			refreshing = false;
			pullReady = false;
			headerContent.setVisibility(View.GONE);
		}
	}

	/** 是否允许加载更多：shows or hides the footer */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		loading = false;
		footerProgress.setVisibility(View.INVISIBLE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Puts the header into its refreshing state; does not call onRefresh (the caller loads itself). */
	public void OnRefreshing() {
		if (!enablePullRefresh) {
			return;
		}
		refreshing = true;
		pullReady = false;
		headerContent.setVisibility(View.VISIBLE);
		headerArrow.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_loading);
	}

	/** 结束刷新 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setRefreshTime(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
		pullReady = false;
		headerContent.setVisibility(View.GONE);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow.setRotation(0);
		headerProgress.setVisibility(View.INVISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerProgress.setVisibility(View.INVISIBLE);
			footerHint.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/** 上次更新时间 */
	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
	}

	private void startRefresh() {
		if (!enablePullRefresh || refreshing) {
			return;
		}
		OnRefreshing();
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!enablePullLoad || loading) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setVisibility(View.INVISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0) {
				downY = ev.getRawY();
			}
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0) {
				float pulled = ev.getRawY() - downY;
				boolean ready = pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
				if (pulled > 0) {
					// The header is only shown or hidden. XListView's header grows with the pull
					// and springs back when released.
					headerContent.setVisibility(View.VISIBLE);
				}
				if (ready != pullReady) {
					pullReady = ready;
					headerArrow.setRotation(ready ? 180 : 0);
					headerHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				}
			}
			break;
		default:
			downY = -1;
			if (pullReady) {
				startRefresh();
			} else if (!refreshing) {
				headerContent.setVisibility(View.GONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// More items load as soon as scrolling stops on the last position, with no pull-up needed.
		// XListView loads more when the footer is pulled past its threshold or tapped.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
