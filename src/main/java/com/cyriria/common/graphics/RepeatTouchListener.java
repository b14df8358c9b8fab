/*
 * Turns a press-and-hold on a view into a stream of clicks. ACTION_DOWN clicks at once and
 * schedules repeatClick on the handler, repeatClick reposts itself before each click, and
 * ACTION_UP or ACTION_CANCEL removes it. heldView carries the touched view from onTouch to the
 * delayed clicks.
 */
package com.cyriria.common.graphics;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once on press, again after initialInterval ms and then every normalInterval ms while the
 * view is held. The view is marked pressed until release or cancel.
 */
public class RepeatTouchListener implements View.OnTouchListener {

  /**
   * Created without a Looper argument, so the listener must be built on a thread that has a
   * Looper, such as the main thread.
   */
  private final Handler handler = new Handler();
  private final int initialInterval;
  private final int normalInterval;
  private final View.OnClickListener clickListener;
  private View heldView;

  private final Runnable repeatClick = new Runnable() {
    @Override
    public void run() {
      // Rescheduling before the click means the interval counts from the start of this run.
      handler.postDelayed(this, normalInterval);
      clickListener.onClick(heldView);
    }
  };

  public RepeatTouchListener(int initialInterval, int normalInterval,
      View.OnClickListener clickListener) {
    this.initialInterval = initialInterval;
    this.normalInterval = normalInterval;
    this.clickListener = clickListener;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Drops any chain left from an earlier press so two chains never run at once.
        handler.removeCallbacks(repeatClick);
        heldView = view;
        view.setPressed(true);
        clickListener.onClick(view);
        handler.postDelayed(repeatClick, initialInterval);
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        handler.removeCallbacks(repeatClick);
        view.setPressed(false);
        heldView = null;
        return true;
    }
    return false;
  }
}
