/*
 * Pages itself forward on a timer, but only while its adapter reports more than one page. A
 * Handler created with the view runs the loop: startSkip queues a delayed message, and each
 * delivered message advances one page and queues the next one 4 s later. Touch down cancels any
 * pending step, and touch up queues a step 2 s out. Detaching from the window cancels the loop, so
 * startSkip must be called again to restart it.
 */
package calneza.com.yunshow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("HandlerLeak") public class AutoSkipViewPager extends ChildViewPager {
    private final int NORMAL_SKIP_TIME = 4 * 1000;
    private final int FAST_SKIP_TIME = 2 * 1000;
    private final int MESSAGE_CODE_NORMAL_SKIP_IMAGE = 123;
    private final int MESSAGE_CODE_FAST_SKIP_IMAGE = 124;
    private Handler mSkipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The fast code only reschedules without turning the page; every other code advances
            // and then queues the next 4-second step, which keeps the loop running.
            if (msg.what == MESSAGE_CODE_FAST_SKIP_IMAGE) {
                skipFast();
            } else {
                next();
                skipNormal();
            }
        }
    };

    public AutoSkipViewPager(Context context) {
        super(context);
        setUserTouchListener();
    }

    public AutoSkipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUserTouchListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before detaching stops the handler from going on posting page changes to a
        // view that is off screen.
        stopSkip();
        super.onDetachedFromWindow();
    }

    public void setUserTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (isCanSkip()) {
                    if (action == MotionEvent.ACTION_UP) {
                        skipFast();
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        removeSkipMessage();
                    }
                }
                // Returning false leaves the event unconsumed, so the pager still handles the
                // swipe itself.
                return false;
            }
        });
    }

    public void startSkip() {
        if (isCanSkip())
            skipNormal();
    }

    /**
     * True only for more than one page; a missing adapter throws on getCount, which is caught, so
     * null, empty and single-page adapters all read as "cannot skip".
     */
    private boolean isCanSkip() {
        try {
            if (getAdapter().getCount() > 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void stopSkip() {
        removeSkipMessage();
    }

    private void skipNormal() {
        // Clearing first keeps at most one step pending, so repeated calls restart the delay
        // instead of stacking extra page turns.
        removeSkipMessage();
        mSkipHandler.sendEmptyMessageDelayed(MESSAGE_CODE_NORMAL_SKIP_IMAGE, NORMAL_SKIP_TIME);
    }

    private void skipFast() {
        removeSkipMessage();
        // This queues the normal code with the short delay, so when it fires it advances a page
        // and then falls back to the 4-second rhythm.
        mSkipHandler.sendEmptyMessageDelayed(MESSAGE_CODE_NORMAL_SKIP_IMAGE, FAST_SKIP_TIME);
    }

    private void removeSkipMessage() {
        // A null object argument removes every queued message with that code, whatever object it
        // carries.
        mSkipHandler.removeMessages(MESSAGE_CODE_NORMAL_SKIP_IMAGE, null);
        mSkipHandler.removeMessages(MESSAGE_CODE_FAST_SKIP_IMAGE, null);
    }

    public void next() {
        int nextPos = getCurrentItem() + 1;
        // Wraps to the first page, e.g. with 3 pages at index 2, nextPos 3 equals the count and
        // becomes 0.
        if (nextPos == getAdapter().getCount()) {
            nextPos = 0;
        }
        setCurrentItem(nextPos, true);
    }


}
