/*
 * Settles touch conflicts between this list and a parent that also scrolls, by deciding for each
 * gesture whether the parent may intercept. On down it records the start point and blocks
 * interception. On each move it compares horizontal and vertical travel from that start and blocks
 * interception only while this view can still scroll in the stronger direction. Up and cancel lift
 * the block.
 */
package com.lorrotor.lib_base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 解决同一个页面，横向RecyclerView和纵向RecyclerView 滑动冲突问题
 */
public class XRecyclerView extends RecyclerView {

    /**
     * Both coordinates are set on down and read by every later move of the gesture, so each
     * distance is measured from the first touch, not from the previous move.
     */
    private int startX;
    private int startY;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();//手指第一次接触到屏幕的固定位置X坐标，即按下的时刻X坐标
                startY = (int) ev.getY();//手指第一次接触到屏幕的固定位置Y坐标，即按下的时刻Y坐标
                //请求父控件不要拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:

                int endX = (int) ev.getX();//当前X坐标
                int endY = (int) ev.getY();//当前Y坐标
                // Equal distances fall to the vertical branch.
                if (Math.abs(endX - startX) > Math.abs(endY - startY)) {
                    // Example: down at (100,200), move to (40,210) gives dx 60 > dy 10, so
                    // direction 100-40=60 checks scrolling toward the end; at the end this is
                    // false and the parent may take over.
                    getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(startX-endX));
                } else {
                    getParent().requestDisallowInterceptTouchEvent(canScrollVertically(startY-endY));
                }
                break;
            case MotionEvent.ACTION_UP://手指离开触摸
                // Lifting the block ensures it does not carry over into the parent's next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // The event always reaches RecyclerView's own handling, so this view's scrolling works
        // whatever was decided for the parent.
        return super.dispatchTouchEvent(ev);
    }
}
