/*
 * Linear layout that, on each new touch, asks its parent chain not to intercept the gesture, so
 * scrolling containers above it leave the touch to this layout's children.
 */
package com.smart.rolleronlyble.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {


   public CustomLinearLayout(Context context) {
       super(context);
   }

   public CustomLinearLayout(Context context, AttributeSet attrs) {
       super(context, attrs);
   }

   @SuppressLint("NewApi")
   public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
       super(context, attrs, defStyleAttr);
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) {
       // Only ACTION_DOWN starts a gesture, and the request lasts until that gesture ends, so it
       // is renewed on every new press.
       if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
           ViewParent viewParent = getParent();
           if (viewParent != null) {
               // 使外层控件不拦截事件
               viewParent.requestDisallowInterceptTouchEvent(true);
           }
       }
       // Returning false means this layout never takes the events itself, and they still reach its
       // children.
       return false;
   }
}
