/*
 * Draws up to three items of an adapter around mCurrentItem and changes that index when the user
 * drags up or down. All sizes come from one text size: each row is twice that size, and the width
 * fits the adapter's longest item plus the label. setAdapter and setLabel ask for a new measure
 * because both change the width, while moving the current item only redraws.
 */
package com.lornelix.accuroapp.ui.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A small number picker: the current item is drawn in the middle with its label after it, and
 * the items before and after it above and below in grey. Dragging up by one row height moves to
 * the next item, dragging down to the previous one; the ends do not wrap.
 */
public class WheelView extends View {
	/**
	 * With 3 rows, onDraw walks the offsets -1 to 1 and onMeasure makes the view three rows tall.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private WheelAdapter mAdapter = null;
	private String mLabel = "";
	private int mCurrentItem = 0;

	private Paint mItemPaint;
	private Paint mValuePaint;
	private int mItemHeight;
	private float mLastTouchY;
	private float mDragDistance;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				context.getResources().getDisplayMetrics());
		mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mItemPaint.setTextSize(textSize);
		mItemPaint.setColor(Color.GRAY);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mValuePaint.setTextSize(textSize);
		mValuePaint.setColor(Color.BLACK);
		mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		// At 20sp on a density of 2 the text is 40 px, so each row is 80 px and the view is 240 px
		// high before padding.
		mItemHeight = (int) (textSize * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label != null ? label : "";
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index outside the adapter's items is ignored and the current item stays.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
			return;
		}
		if (index != mCurrentItem) {
			mCurrentItem = index;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = mAdapter != null ? mAdapter.getMaximumLength() : 0;
		float charWidth = mValuePaint.measureText("0");
		// Two extra character widths plus twice the label width leave room for the label, which is
		// drawn to the right of the centred value.
		int width = (int) (charWidth * (maxLength + 2) + mValuePaint.measureText(mLabel) * 2)
				+ getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		Paint.FontMetrics fm = mValuePaint.getFontMetrics();
		// ascent is negative and descent positive, so this offset moves the baseline down until
		// the box of the text is centred on y.
		float baseOffset = -(fm.ascent + fm.descent) / 2f;
		for (int i = -(VISIBLE_ITEMS / 2); i <= VISIBLE_ITEMS / 2; i++) {
			// getItem returns null before the first item and after the last one, which leaves that
			// row empty.
			String text = mAdapter.getItem(mCurrentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * mItemHeight + baseOffset;
			if (i == 0) {
				canvas.drawText(text, centerX, y, mValuePaint);
				if (mLabel.length() > 0) {
					// The label is centre-aligned too, so its centre sits half the value's width
					// plus half its own width to the right, which starts it where the value ends.
					float x = centerX + mValuePaint.measureText(text) / 2f
							+ mValuePaint.measureText(mLabel) / 2f;
					canvas.drawText(mLabel, x, y, mValuePaint);
				}
			} else {
				canvas.drawText(text, centerX, y, mItemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchY = event.getY();
			mDragDistance = 0;
			if (getParent() != null) {
				// Keeps scrolling parents from taking over the drag; returning true for the down
				// event is what brings the later move events to this view.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive distance and moves to the next item: with 80 px
			// rows, 170 px up steps twice and keeps 10 px for the next move.
			mDragDistance += mLastTouchY - event.getY();
			mLastTouchY = event.getY();
			while (mDragDistance >= mItemHeight) {
				mDragDistance -= mItemHeight;
				// At the last item setCurrentItem ignores the index, but the distance is still
				// used up, so the drag does not build up past an end.
				setCurrentItem(mCurrentItem + 1);
			}
			while (mDragDistance <= -mItemHeight) {
				mDragDistance += mItemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			return true;
		case MotionEvent.ACTION_UP:
			performClick();
			mDragDistance = 0;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragDistance = 0;
			return true;
		default:
			return true;
		}
	}
}
