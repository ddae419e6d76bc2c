/*
 * Auto-scrolling ScrollView driven by two Runnables on one Handler, which is bound to the thread
 * that builds the view. AutoScrollTask scrolls down one pixel per tick and reposts itself every
 * speed ms. ResetScrollTask returns to the top once a tick sees no movement. setScrolled resets
 * the position and schedules the first tick after period ms. ACTION_DOWN cancels both tasks, and
 * touch type 0 restarts scrolling when the finger lifts.
 */
package com.peltaren.module.open.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 1. 自动滚动标识为打开时，等待period毫秒后开始滚动，每隔speed毫秒向下滚动1px
 * 2. 滚动到底后，等待period毫秒回到顶部
 * 3. 类型为0时，触摸期间暂停滚动，触摸结束后继续计时开始 使用方法如下:
 * scrollView.setSpeed(180); //改变滚动
 * scrollView.setPeriod(1500); //第一次自动滚动之前的等待时间。
 * scrollView.setScrolled(true);//是否开启自动滚动
 *
 */
public class OpenModuleAutoScrollView extends ScrollView {
    private final Handler handler = new Handler();
    private AutoScrollTask autoScrollTask;
    private ResetScrollTask resetTask;
    private long speed = 60;
    private boolean scrolled = false;
    private int scrollOffset = 0;
    private long period = 3000;
    /**
     * Starts at -1, a value ScrollView's clamped scroll position never takes, so the first tick
     * after setScrolled always moves.
     */
    private int lastScrollY = -1;
    private  double downY,downX;

    private int scrollType = -1;  //为0时触摸结束后继续自动滚动

    class ResetScrollTask implements Runnable {
        @Override
        public void run() {scrollOffset=0; scrollTo(0, 0); }}
    class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            // When scrolled is false the tick posts nothing, which ends the chain.
            if (scrolled) {
                // Detects the bottom: with a maximum scroll of 200, one tick records 200 and asks
                // for 201, which clamps to 200, so the next tick sees no change and posts the
                // reset after period ms.
                if(lastScrollY==getScrollY()){  handler.postDelayed(resetTask, period);}
                else { lastScrollY=getScrollY(); handler.postDelayed(this, speed);  scrollOffset++; scrollTo(0, scrollOffset);}
            }
        }
    }
    public OpenModuleAutoScrollView(Context context) {this(context, null);} //第一步
    public OpenModuleAutoScrollView(Context context, AttributeSet attrs) {this(context, attrs, 0);  }  //第2步
    public OpenModuleAutoScrollView(Context context, AttributeSet attrs, int defStyle){ //第3步
        super(context, attrs, defStyle);
        autoScrollTask = new AutoScrollTask(); resetTask = new ResetScrollTask();
    }

     @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Claiming every event here means child views of this ScrollView never receive touches.
        return true;
    }



    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Saves the release position before setScrolled jumps to the top; for example,
                // released at 120, the view shows the top and after period ms the next tick jumps
                // to 121 and continues from there.
                if(scrollType==0){scrollOffset = getScrollY();
                    setScrolled(true);}
                break;

            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(resetTask);
                handler.removeCallbacks(autoScrollTask);
                downX = ev.getX();downY = ev.getY();
                // For type 0, setScrolled(false) also scrolls to the top at touch-down; for other
                // types the tasks are only removed, and scrolling stays stopped until setScrolled
                // is called.
                if(scrollType==0){setScrolled(false);}
                Log.i("onTouchEvent","ACTION_DOWN");
                break;

            case MotionEvent.ACTION_MOVE:
                double dy = ev.getY() - downY;
                double dx = ev.getX() - downX;
                // A vertical drag of more than 20 px asks the parent not to intercept, so the
                // gesture stays with this view.
                if ((dy>20|| dy<-20) && (dx<50 || dx>-50)){ if (getParent() != null) {getParent().requestDisallowInterceptTouchEvent(true);}}
                break;

        }
        return super.onTouchEvent(ev);
    }

    public boolean isScrolled() {return scrolled;    }
    //是否开启滚动
    public void setScrolled(boolean scrolled)
    {this.scrolled = scrolled;lastScrollY=-1; scrollTo(0, 0); scheduleAutoScroll();}
    //多久后开启自动
    public long getPeriod() {return period;}
    public void setPeriod(long period) {this.period = period;}

    //滚动速率，越小越快
    public long getSpeed() {return speed;}
    /**
     * For example, the default 60 ms per pixel moves about 16.7 px per second.
     */
    public void setSpeed(long speed) {this.speed = speed;}

    //设置滚动类型
    public void  setType(int type) {this.scrollType=type;}

    /**
     * Removing before posting keeps at most one AutoScrollTask pending from this method.
     */
    private void scheduleAutoScroll(){handler.removeCallbacks(autoScrollTask); handler.postDelayed(autoScrollTask, period);}
}
