/*
 * Stand-in for the codbking wheel view's WheelView (com.codbking.widget, not served here): a
 * vertical wheel of items showing five at a time, the current one in the middle. Dragging it up
 * or down moves the current item one step for each item height dragged (wrapping round when
 * cyclic); each change is reported to the changing listeners, the start and end of a drag to the
 * scrolling listeners. With setSelectTextColor the text of the middle item takes the selected
 * colour and the others the normal one.
 */
package com.codbking.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.codbking.widget.genview.WheelGeneralAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a scrollable wheel of adapter items; in this stub a release does not fling or settle with
 * animation, as the library's wheel does, but only drops the partial drag offset, so the wheel
 * snaps back to the current item, and the scrolling listeners hear of the finish at once.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final SparseArray<View> itemViews = new SparseArray<>();

    private WheelGeneralAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private boolean textColorsSet;
    private int normalTextColor;
    private int selectTextColor;
    private int itemHeight;
    private float lastTouchY;
    private float dragOffset;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(WheelGeneralAdapter adapter) {
        this.adapter = adapter;
        itemViews.clear();
        itemHeight = 0;
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public void setSelectTextColor(int normalTextColor, int selectTextColor) {
        this.textColorsSet = true;
        this.normalTextColor = normalTextColor;
        this.selectTextColor = selectTextColor;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes wrap round when cyclic, else are clamped. */
    public void setCurrentItem(int index) {
        int count = itemCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            // In this stub an out-of-range index on a non-cyclic wheel is clamped to the first or
            // last item, while the library's wheel ignores it and keeps the current item.
            index = Math.max(0, Math.min(index, count - 1));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    /** The height of one item (its view's measured height), 0 while there are no items. */
    public int getItemHeight() {
        if (itemHeight == 0 && itemCount() > 0) {
            itemHeight = measureItem(itemView(0), getWidth()).getMeasuredHeight();
        }
        return itemHeight;
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private View itemView(int index) {
        View view = adapter.getItem(index, itemViews.get(index));
        if (view.getLayoutParams() == null) {
            // Item views have no parent; TextView reads its own layout params on text changes.
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        itemViews.put(index, view);
        if (textColorsSet) {
            applyTextColor(view, index == currentItem ? selectTextColor : normalTextColor);
        }
        return view;
    }

    private static void applyTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextColor(group.getChildAt(i), color);
            }
        }
    }

    private static View measureItem(View view, int width) {
        int widthSpec = width > 0
                ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && itemCount() > 0) {
            width = measureItem(itemView(0), 0).getMeasuredWidth();
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemCount();
        int height = getItemHeight();
        if (count == 0 || height == 0) {
            return;
        }
        float middleTop = (getHeight() - height) / 2f + dragOffset;
        int reach = VISIBLE_ITEMS / 2 + 1;
        for (int step = -reach; step <= reach; step++) {
            int index = currentItem + step;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            View view = measureItem(itemView(index), getWidth());
            view.layout(0, 0, getWidth(), height);
            canvas.save();
            canvas.translate(0, middleTop + step * height);
            view.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getItemHeight();
        if (!isEnabled() || height == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                dragOffset = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                while (Math.abs(dragOffset) >= height / 2f) {
                    int step = dragOffset > 0 ? -1 : 1;
                    int before = currentItem;
                    setCurrentItem(currentItem + step);
                    if (currentItem == before) {
                        dragOffset = 0;
                        break;
                    }
                    dragOffset += step * height;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
