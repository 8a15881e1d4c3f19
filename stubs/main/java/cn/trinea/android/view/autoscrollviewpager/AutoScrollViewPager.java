/*
 * Stand-in for the AutoScrollViewPager library (no registry serves it): a support ViewPager that
 * moves to the next page, wrapping to the first, every interval between startAutoScroll and
 * stopAutoScroll. Only the members the app calls.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;

    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first move comes after delayTimeInMills, the later ones every interval.
     */
    public void startAutoScroll(int delayTimeInMills) {
        handler.removeCallbacks(scroll);
        handler.postDelayed(scroll, delayTimeInMills);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scroll);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
