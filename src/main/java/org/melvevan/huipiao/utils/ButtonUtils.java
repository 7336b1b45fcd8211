/*
 * Gives a view a press effect. setButtonFocusChanged stores a Context and installs a touch
 * listener that plays a shrink animation on ACTION_DOWN and a return-to-normal animation on
 * ACTION_UP. The context must be set before any touch arrives, since both animations are loaded
 * through it.
 */
package org.melvevan.huipiao.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.melvevan.huipiao.R;

public class ButtonUtils {
  public Context context;

  public static void animatePress(ButtonUtils utils, View view) {
    utils.scaleSmaller(view);
  }

  public static void animateRelease(ButtonUtils utils, View view) {
    utils.scaleToNormal(view);
  }

  public final View.OnTouchListener buttonOnTouchListener =
      new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            animatePress(ButtonUtils.this, v);
          } else if (event.getAction() == MotionEvent.ACTION_UP) {
            animateRelease(ButtonUtils.this, v);
          }
          // Returning false leaves the event unconsumed, so the view's own click handling still
          // runs.
          return false;
        }
      };

  public final void scaleToNormal(View v) {
    Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_xysize_normal_anim);
    // Clearing first cancels any scale still running, so the new animation replaces it rather than
    // overlapping it.
    v.clearAnimation();
    v.startAnimation(animation);
  }

  /** 缩小动画. */
  public final void scaleSmaller(View v) {
    Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_xysize_smaller_anim);
    v.clearAnimation();
    v.startAnimation(animation);
  }

  public final void setButtonFocusChanged(Context context, View button) {
    this.context = context;
    button.setOnTouchListener(buttonOnTouchListener);
  }
}
