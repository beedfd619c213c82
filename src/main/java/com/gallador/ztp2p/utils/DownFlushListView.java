/*
 * A ListView that adds pull-to-refresh at the top and load-more at the bottom. The refresh header
 * is hidden with a negative top padding equal to its measured height. Finger moves while the first
 * row is showing uncover it and switch between the pull and release states. Lifting the finger in
 * the release state starts a refresh through IOnReFlushListener.onDownFlush. When scrolling stops
 * with the footer as the last visible row, the footer is shown and onLoadMore is called.
 * flushFinish resets both, and firstVisibleItem, kept up to date by the view's own scroll
 * listener, decides whether a drag pulls the header.
 */
package com.gallador.ztp2p.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.gallador.ztp2p.R;

/**
 * 可以实现下拉刷新，加载更多
 * 
 * 
 */
public class DownFlushListView extends ListView implements AbsListView.OnScrollListener {
	// 下拉刷新的布局
	private LinearLayout refreshHeaderRoot;
	/**
	 * Natural height of the refresh header view, measured once in initView.
	 */
	private int reFreshHeght;

	private final int STATE_PULL_FLUSH = 101;// 下拉刷新状态
	private final int STATE_RELASE_FLUSH = 102;// 释放可以刷新状态
	private final int STATE_FLUSH_ING = 103;// 正在刷新
	/**
	 * Moves pull to release to refreshing and back to pull; flushState redraws the header for each
	 * state.
	 */
	private int currState = STATE_PULL_FLUSH;

	/**
	 * 0 means no down position is recorded yet; ACTION_MOVE then records one instead of measuring
	 * a drag.
	 */
	private int downY;

	private int firstVisibleItem;

	private int footHeight;// 加载更多的高度

	private IOnReFlushListener onReFlushListener;

	/**
	 * Any message it receives runs flushFinish on the thread that built the view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			flushFinish();
		}
	};

	public DownFlushListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// 下拉刷新
		refreshHeaderRoot = (LinearLayout) View.inflate(getContext(), R.layout.refresh_header, null);
		// Fills the @ViewInject fields from the inflated header; it must run before
		// refresh_header_view is used below.
		ViewUtils.inject(this, refreshHeaderRoot);
		// 测量 //自定义组件
		refresh_header_view.measure(0, 0);
		reFreshHeght = refresh_header_view.getMeasuredHeight();
		// 隐藏下拉刷新的头
		refresh_header_view.setPadding(0, -reFreshHeght, 0, 0);
		addHeaderView(refreshHeaderRoot);
		// The view is its own scroll listener; replacing the listener would stop both
		// firstVisibleItem tracking and load-more.
		setOnScrollListener(this);
		// 加载更多
		footView = View.inflate(getContext(), R.layout.refresh_footer, null);
		footView.measure(0, 0);
		// Used later to show the footer and to push it back out of view.
		footHeight = footView.getMeasuredHeight();

		addFooterView(footView);
		initAnimate();
	}

	private void initAnimate() {
		// Both rotate the arrow about its center; fillAfter keeps the final angle, so up flips it
		// by 180 degrees and down turns it back.
		upAnimate = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		upAnimate.setDuration(500);
		upAnimate.setFillAfter(true);// 动画执行完后，是否停留在执行完的状态

		downAnimate = new RotateAnimation(-180, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		downAnimate.setDuration(500);
		downAnimate.setFillAfter(true);// 动画执行完后，是否停留在执行完的状态
	}

	/**
	 * 添加自定义的头布局
	 * 
	 * @param view
	 */
	public void addCustomHearder(View view) {
		refreshHeaderRoot.addView(view);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// 手指按下屏幕
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Releasing before the pull threshold just hides the header again.
			if (currState == STATE_PULL_FLUSH) {
				// 隐藏下拉刷新的头
				refresh_header_view.setPadding(0, -reFreshHeght, 0, 0);
			}
			if (currState == STATE_RELASE_FLUSH) {
				// 切换状态为正在刷新
				refresh_header_view.setPadding(0, 0, 0, 0);
				currState = STATE_FLUSH_ING;
				// Only here, so lifting the finger during a refresh does not start another.
				flushState();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 小心！！ 先判定控制权，再求差值
			if (downY == 0) {// 保证downY一定有值
				downY = (int) ev.getY();
				break;
			}

			// Pulling only works while the header row is the first visible item.
			if (firstVisibleItem == 0) {
				// 活动的距离
				int moveY = (int) ev.getY();
				int disY = moveY - downY;
				if (disY > 0) {// 往下滑动
					// -refreshHeadHeight----0
					int paddingTop = -reFreshHeght + disY;
					refresh_header_view.setPadding(0, paddingTop, 0, 0);

					// 切换为释放刷新状态
					if (paddingTop >= 0 && currState == STATE_PULL_FLUSH) {
						currState = STATE_RELASE_FLUSH;
						flushState();
					}
					if (paddingTop < 0 && currState == STATE_RELASE_FLUSH) {
						currState = STATE_PULL_FLUSH;
						flushState();
					}

					// The move is consumed so the list does not scroll while the header is being
					// pulled.
					return true;
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private RotateAnimation upAnimate;
	private RotateAnimation downAnimate;

	// 刷新头的控件
	@ViewInject(R.id.refresh_header_view)
	private LinearLayout refresh_header_view;
	@ViewInject(R.id.refresh_header_text)
	private TextView refresh_header_text;
	@ViewInject(R.id.refresh_header_imageview)
	private ImageView refresh_header_imageview;
	@ViewInject(R.id.refresh_header_progressbar)
	private ProgressBar refresh_header_progressbar;

	/**
	 * Only the refreshing state calls the listener, so each entry into it starts exactly one
	 * refresh.
	 */
	private void flushState() {
		switch (currState) {
		case STATE_PULL_FLUSH:// 下拉刷新状态
			refresh_header_text.setText("下拉刷新");
			refresh_header_imageview.setVisibility(View.VISIBLE);
			refresh_header_imageview.startAnimation(downAnimate);
			refresh_header_progressbar.setVisibility(View.INVISIBLE);

			break;
		case STATE_RELASE_FLUSH:// 释放刷新状态
			refresh_header_text.setText("释放刷新");
			refresh_header_imageview.startAnimation(upAnimate);
			break;
		case STATE_FLUSH_ING:
			refresh_header_text.setText("正在刷新");
			refresh_header_imageview.clearAnimation();
			refresh_header_imageview.setVisibility(View.GONE);
			refresh_header_progressbar.setVisibility(View.VISIBLE);

			if (onReFlushListener != null) {
				onReFlushListener.onDownFlush();
			}

			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked only when scrolling stops, not on every scroll step.
		if (scrollState == SCROLL_STATE_IDLE) {
			int lastVisiblePosition = getLastVisiblePosition();

			System.out.println("getCount()::" + getCount());
			System.out.println("lastVisiblePosition::" + lastVisiblePosition);

			// getCount includes the header and footer, so this fires when the footer is the last
			// visible row, unless a load-more is still running (flushFinish ends it).
			if (lastVisiblePosition == getCount() - 1 && !isAddMore) {
				isAddMore = true;
				// A top padding equal to the footer's own height moves its content down into view.
				footView.setPadding(0, footHeight, 0, 0);
				// 加载更多
				if (onReFlushListener != null) {
					onReFlushListener.onLoadMore();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	/**
	 * Call on the UI thread once the request has ended, with data or not. It ends a refresh, a
	 * load-more, or both; no other load-more starts before it.
	 */
	public void flushFinish() {
		if (currState == STATE_FLUSH_ING) {
			// 刷新完成
			refresh_header_view.setPadding(0, -reFreshHeght, 0, 0);
			currState = STATE_PULL_FLUSH;

			flushState();
		}

		// 加载更多完成
		if (isAddMore) {
			isAddMore = false;
			// Gives a top padding 3 px less than the negative footer height, which pushes the
			// footer content back up.
			footView.setPadding(0, -footHeight + 3, 0, 0);
			Toast.makeText(getContext(), "加载更多，完成", Toast.LENGTH_SHORT).show();

		}

	}

	// 是否正在加载更多中
	private boolean isAddMore = false;
	/**
	 * Inflated and measured in initView.
	 */
	private View footView;

	/**
	 * 注册刷新接口
	 * 
	 * @param onReFlushListener
	 */
	public void setOnReFlushListener(IOnReFlushListener onReFlushListener) {
		this.onReFlushListener = onReFlushListener;
	}

	/**
	 * 设计接口，暴露刷新的对外执行接口
	 */
	public interface IOnReFlushListener {
		public void onDownFlush();

		public void onLoadMore();
	}

}
