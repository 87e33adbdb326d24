/*
 * Shows pages added through addView(View) in an inner ViewPager that fills this vertical layout.
 * After startPlay it moves one page every five seconds and wraps from the last page back to the
 * first. The page list is shared by the adapter and the play runnable, so a page added later is
 * both shown and counted by the next step. Detaching from the window cancels the repeating
 * runnable, and reattaching restarts it if play was started.
 */
package com.belmedor.cash.carsystem.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左右滑动的页面组：addView(View)加入一页；startPlay后每隔几秒自动翻到下一页(循环)
 */
public class AbSlidingPlayView extends LinearLayout {

    private static final int PLAY_INTERVAL = 5000;

    private final ViewPager mViewPager;
    private final List<View> mListViews = new ArrayList<View>();
    private final PagerAdapter mAdapter;
    private final Handler mHandler = new Handler();
    private AbOnChangeListener mChangeListener;
    private boolean mPlaying;

    /**
     * Moves to the next page modulo the page count, so with 3 pages and page 2 showing it goes to
     * page 0. With 0 or 1 page it only reschedules itself, so play keeps running and picks up
     * pages added later.
     */
    private final Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            int count = mListViews.size();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            mHandler.postDelayed(this, PLAY_INTERVAL);
        }
    };

    public AbSlidingPlayView(Context context) {
        this(context, null);
    }

    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mViewPager = new ViewPager(context);
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mListViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns each page view itself as its key, so a page matches its
                // key only by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = mListViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mChangeListener != null) {
                    mChangeListener.onChange(position);
                }
            }
        });
        // The ViewPager is added through the two-argument overload, which this class does not
        // override, so it becomes a real child of this layout and not a page.
        super.addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 加入一页(加到ViewPager中，而不是本布局)
     */
    @Override
    public void addView(View view) {
        mListViews.add(view);
        mAdapter.notifyDataSetChanged();
    }

    public void startPlay() {
        mPlaying = true;
        // Removing first keeps repeated calls from stacking two runnables, which would advance two
        // pages per interval.
        mHandler.removeCallbacks(mPlayRunnable);
        mHandler.postDelayed(mPlayRunnable, PLAY_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPlaying) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // mPlaying stays set so onAttachedToWindow can resume play, while removing the runnable
        // stops the handler from paging a detached view.
        mHandler.removeCallbacks(mPlayRunnable);
        super.onDetachedFromWindow();
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    public void setOnPageChangeListener(AbOnChangeListener listener) {
        mChangeListener = listener;
    }

    public interface AbOnChangeListener {
        void onChange(int position);
    }
}
