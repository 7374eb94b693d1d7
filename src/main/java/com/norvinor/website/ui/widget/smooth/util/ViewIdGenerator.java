/*
 * Returns unique positive view IDs: on API 17+ it defers to View.generateViewId, and on older
 * systems it hands out values from a shared atomic counter.
 */
package com.norvinor.website.ui.widget.smooth.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
  /**
   * The counter exists only below API 17; on newer systems it is null and the branch that reads it
   * never runs.
   */
  @SuppressLint("ObsoleteSdkInt") private static final AtomicInteger nextId =
      Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? new AtomicInteger(1) : null;

  /**
   * Generate a value suitable for use in {@link android.view.View#setId(int)}.
   *
   * @return a generated ID value
   */
  @SuppressLint("ObsoleteSdkInt") @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static int generateId() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Any value with a bit in the top byte is out of range, so the counter wraps once the next
      // value reaches 0x01000000.
      final int ID_MSK = 0xff << 24;
      while (true) {
        final int result = nextId.get();
        int newValue = result + 1;
        if ((newValue & ID_MSK) != 0) {
          newValue = 1; // Roll over to 1, not 0.
        }
        // Compare-and-set retries when another thread advanced the counter first, so two callers
        // never get the same value; the value from before the increment is returned.
        if (nextId.compareAndSet(result, newValue)) {
          return result;
        }
      }
    } else {
      return View.generateViewId();
    }
  }
}
