/*
 * Holds four states (content, loading, error and empty) and shows at most one of them. The
 * loading, error and empty views are built and added in the constructor, and any other child added
 * later becomes the content view. setViewState stores the new state, and setView makes that
 * state's view visible and sets every other one to GONE.
 */
package com.belmedor.cash.carsystem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmedor.cash.carsystem.R;

/**
 * 多状态布局：内容(XML中的子视图)、加载中、出错、无数据，同一时刻只显示其中一个。
 * 无数据视图为view_empty布局，其中的tv_Message可改写提示文字
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, ERROR, EMPTY
    }

    private View mContentView;
    private final View mLoadingView;
    private final View mErrorView;
    private final View mEmptyView;
    private ViewState mViewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout loading = new FrameLayout(context);
        loading.addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mLoadingView = loading;
        TextView error = new TextView(context);
        error.setGravity(Gravity.CENTER);
        error.setTextColor(getResources().getColor(R.color.dark_gray));
        error.setText("加载失败，点击重试");
        mErrorView = error;
        // Inflating with this as parent but without attaching gives the empty view this
        // FrameLayout's layout params from its XML, so the plain addView below keeps them.
        mEmptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, this, false);
        addView(mLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mEmptyView);
        // The state starts as CONTENT, and its view is still null before any content child exists,
        // so all three built views start hidden.
        setView();
    }

    /**
     * 状态视图以外加入的子视图即为内容视图
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The three built views also pass through here when the constructor adds them, and they
        // are skipped. Only the latest other child is kept as content, and it is shown or hidden
        // at once to match the current state.
        if (child != mLoadingView && child != mErrorView && child != mEmptyView) {
            mContentView = child;
            setView();
        }
    }

    public View getView(ViewState state) {
        switch (state) {
            case LOADING:
                return mLoadingView;
            case ERROR:
                return mErrorView;
            case EMPTY:
                return mEmptyView;
            default:
                return mContentView;
        }
    }

    public void setViewState(ViewState state) {
        if (state != mViewState) {
            mViewState = state;
            setView();
        }
    }

    private void setView() {
        for (ViewState state : ViewState.values()) {
            View view = getView(state);
            if (view != null) {
                view.setVisibility(state == mViewState ? View.VISIBLE : View.GONE);
            }
        }
    }
}
