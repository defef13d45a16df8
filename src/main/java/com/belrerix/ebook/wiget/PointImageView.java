/*
 * Image view that outlines clickable regions of a page in red and reports taps on them.
 * initRectList builds one Rect per bean into rList at the same index and stores page-to-view
 * ratios on each bean. When the finger lifts, onTouchEvent hit-tests rList. In select mode it
 * calls the select listener and highlights that rect; otherwise it passes the bean's start and end
 * to the click listener. onDraw outlines either every rect or only the highlighted one, and
 * autoRead fires the click callback without a touch.
 */
package com.belrerix.ebook.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belrerix.ebook.bean.BookBean;

import java.util.ArrayList;
import java.util.List;

public class PointImageView extends android.support.v7.widget.AppCompatImageView {
    private OnRectClickListener onRectClickListener;
    private onRectSelectListener onRectSelectListener;
    private boolean selectRect;
    private boolean showRect;
    /**
     * Currently highlighted region, drawn alone when showRect is false; null means nothing is
     * highlighted.
     */
    private Rect rect;
    /**
     * Index i here matches index i in list, so a hit on rList.get(i) is reported with the data of
     * list.get(i).
     */
    private List<Rect> rList = new ArrayList<>();
    private Paint paint = new Paint();
    /**
     * View size cached in onSizeChanged; initRectList divides by these, so it expects the view to
     * have been measured.
     */
    private int width;
    private int height;
    private boolean touchable = true;
    private List<BookBean.ChaptersBean.PagesBean.Mp3ListBean> list;


    public PointImageView(Context context) {
        super(context);
        init();
    }

    public PointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();
    }

    public void setOnRectClickListener(OnRectClickListener onRectClickListener) {
        this.onRectClickListener = onRectClickListener;
    }

    public PointImageView.OnRectClickListener getOnRectClickListener() {
        return onRectClickListener;
    }

    public void setOnRectSelectListener(onRectSelectListener onRectSelectListener) {
        this.onRectSelectListener = onRectSelectListener;
    }

    public void setSelectRect(boolean selectRect) {
        this.selectRect = selectRect;
    }

    public void setTouchable(boolean isTouchable) {
        touchable = isTouchable;
    }

    /**
     * Takes an index into rList, or -1 to clear the highlight; any other value must be below the
     * size of the last list given to initRectList.
     */
    public void setRect(int rect) {
        if (rect == -1) {
            this.rect = null;
        } else {
            this.rect = rList.get(rect);
        }
        postInvalidate();
    }

    public List<BookBean.ChaptersBean.PagesBean.Mp3ListBean> getList() {
        return list;
    }

    /**
     * Every bean gets the same ratios. For example, a 1080 px page in a 540 px wide view gives a
     * widthRatio of 2.0. The rects themselves keep the bean coordinates unscaled. A new list
     * replaces the rects of the previous one.
     */
    public void initRectList(List<BookBean.ChaptersBean.PagesBean.Mp3ListBean> list, int pageWidth, int pageHeight) {
        this.list = list;
        rList.clear();
        for (BookBean.ChaptersBean.PagesBean.Mp3ListBean mp3ListBean : list) {
            float widthRatio = pageWidth / (float) width * 1.0f;
            float heightRatio = pageHeight / (float) height * 1.0f;

            mp3ListBean.setWidthRatio(widthRatio);
            mp3ListBean.setHeightRatio(heightRatio);

            Rect rect = new Rect(mp3ListBean.getLeft(), mp3ListBean.getTop(),
                    mp3ListBean.getRight(), mp3ListBean.getBottom());
            rList.add(rect);

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showRect) {

            for (Rect rect : rList) {
                canvas.drawRect(rect, paint);
            }
        } else {
            if (rect != null) {
                canvas.drawRect(rect, paint);
            }
        }

    }

    /**
     * Changes only the flag; it shows on the next redraw.
     */
    public void setShowRect(boolean showRect) {
        this.showRect = showRect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        // Every touch event clears the highlight first, so a tap outside all rects, or a tap in
        // click mode, leaves nothing highlighted.
        rect = null;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // The loop does not stop at the first hit, so overlapping rects each fire their
                // callback, and in select mode the last match stays highlighted.
                for (int i = 0; i < rList.size(); i++) {
                    Rect rect = rList.get(i);
                    if (rect.contains(x, y)) {
                        if (selectRect && onRectSelectListener != null) {
                            onRectSelectListener.onRectSelect(i);
                            this.rect = rList.get(i);
                        } else if (onRectClickListener != null) {
                            onRectClickListener.onRectClick(list.get(i).getStart(),list.get(i).getEnd(),i);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                return true;
        }
        postInvalidate();

        // Returning true for DOWN keeps the view receiving the rest of the gesture, including the
        // UP that does the hit test.
        return true;
    }

    /**
     * Plays a region by index as if tapped in click mode, skipping when no listener or list is set
     * or the index is not below the list size; it neither highlights nor redraws.
     */
    public void autoRead(int index) {
        if (onRectClickListener!=null&&list!=null&&index<list.size()) {
            onRectClickListener.onRectClick(list.get(index).getStart(),list.get(index).getEnd(),index);
        }
    }

    public interface onRectSelectListener {
        void onRectSelect(int position);
    }

    public interface OnRectClickListener {
        void onRectClick(float start,float end, int position);
    }
}
