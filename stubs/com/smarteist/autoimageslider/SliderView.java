// Stand-in for the autoimageslider library's SliderView (com.github.smarteist:autoimageslider), which no registry
// serves here. The login screen's layout holds one and stops its cycling: a ViewPager that turns to its adapter's
// next page every few seconds while cycling is on.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SliderView extends ViewPager {
    private static final long CYCLE_MILLIS = 4000;
    private boolean cycling = true;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 0) setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            if (cycling) postDelayed(this, CYCLE_MILLIS);
        }
    };

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) postDelayed(next, CYCLE_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    public void stopAutoCycle() {
        cycling = false;
        removeCallbacks(next);
    }
}
