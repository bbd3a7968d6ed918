/*
 * Lets the user long-press a grid cell and drag a floating copy of it, swapping adapter items as
 * it passes over other cells and optionally dropping it on a trash view. A press records the cell
 * and its bitmap and schedules startDragRunnable; moving more than TOUCH_SLOP before it fires
 * cancels the drag. Once dragging, onTouchEvent moves the overlay window and calls onDrag to swap
 * items. onDrag animates the reorder after the next layout and triggers edge auto-scroll. Drag
 * start, end and cancel reach a static OnMoveListener through a static Handler, so every instance
 * shares one listener.
 */
package com.norvivel.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class KJDragGridView extends GridView {
	public static final int MSG_DRAG_START = 13703;
	public static final int MSG_DRAG_CANCEL = 13704;
	public static final int MSG_DRAG_END = 13705;
	private static final int TOUCH_SLOP = 25;
	private static final int SCROLL_STEP = 20;

	/**
	 * Static, so calling setOnMoveListener on any grid replaces the listener for all of them.
	 */
	private static OnMoveListener moveListener;
	/**
	 * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
	 * first loads this class.
	 */
	private static final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (moveListener == null)
				return;
			switch (msg.what) {
			case MSG_DRAG_START:
				moveListener.onDragStart();
				break;
			case MSG_DRAG_END:
				moveListener.onDragEnd();
				break;
			case MSG_DRAG_CANCEL:
				moveListener.onDragCancel();
				break;
			}
		}
	};

	/**
	 * Reads the top of the window's visible frame as the status bar height. The context must be an
	 * Activity, or the cast throws.
	 */
	private static int getStatusBarHeight(Context context) {
		Rect frame = new Rect();
		Activity activity = (Activity) context;
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// When the frame top is 0, it reads the internal status_bar_height dimension by
		// reflection. Any failure there is printed and leaves the result at 0.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int dimenId = Integer.parseInt(field.get(o).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(
						dimenId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	private long dragResponseMS = 700;
	/**
	 * dragging gates the overlay handling in onTouchEvent, while dragStarted only decides whether
	 * ACTION_UP reports MSG_DRAG_END or MSG_DRAG_CANCEL.
	 */
	private boolean dragging = false, dragEnabled = true, canReorder = true,
			numColumnsSet;
	/**
	 * itemOffset is the touch point relative to the cell's top-left, and touchOffset is the grid's
	 * origin on screen (raw minus local). Both are fixed at ACTION_DOWN.
	 */
	private int downX, downY, moveX, moveY, itemOffsetX, itemOffsetY,
			touchOffsetX, touchOffsetY, numColumns, columnWidth,
			horizontalSpacing, scrollTopEdge, scrollBottomEdge, dragPosition;
	private View dragItemView = null, trashView;
	private Bitmap dragBitmap;
	private DragGridAdapter dragAdapter;
	private OnDeleteListener deleteListener;

	private final int statusBarHeight;
	private final Vibrator vibrator;
	private final WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;
	private ImageView dragImageView;
	private boolean dragStarted = false;

	public KJDragGridView(Context context) {
		this(context, null);
	}

	public KJDragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KJDragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
		// -1 tells onMeasure to derive the column count from columnWidth. numColumnsSet has no
		// initializer, so a value set during the superclass constructor survives.
		if (!numColumnsSet)
			numColumns = -1;
	}

	private final Bounds touchBounds = new Bounds();
	private final Bounds gridBounds = new Bounds();
	private final Bounds trashBounds = new Bounds();

	/**
	 * Strict comparisons, so a point lying exactly on an edge counts as outside.
	 */
	private boolean isInBounds(Bounds b, float x, float y) {
		return x < b.right && x > b.left && y < b.bottom && y > b.top;
	}

	private void updateDragView(int x, int y) {
		WindowManager.LayoutParams layoutParams = dragParams;
		// Keeps the overlay's top-left where the cell's top-left was relative to the finger. For a
		// touch at (120,80), a cell at (100,50) and a grid origin at (0,300), x = 120-20+0 = 100
		// and y = 80-30+300-statusBarHeight.
		layoutParams.x = x - itemOffsetX + touchOffsetX;
		layoutParams.y = y - itemOffsetY + touchOffsetY - statusBarHeight;
		windowManager.updateViewLayout(dragImageView, layoutParams);
		onDrag(x, y);
		// Re-posted on every move, so auto-scroll resumes whenever the finger re-enters an edge
		// zone.
		handler.post(autoScrollRunnable);
	}

	/**
	 * Shows the cell at the final dragPosition again, clears the adapter's hidden slot, removes
	 * the overlay window and resets the trash scale.
	 */
	private void stopDrag() {
		View view = getChildAt(dragPosition - getFirstVisiblePosition());
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		dragAdapter.setHiddenPosition(AdapterView.INVALID_POSITION);
		removeDragView();
		if (trashView != null) {
			trashView.setScaleX(1f);
			trashView.setScaleY(1f);
		}
	}

	/**
	 * Swaps only when the finger is over a different valid cell and no reorder animation is
	 * running. The dragged item's new slot is hidden so the overlay stands in for it.
	 */
	private void onDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position != dragPosition && position != INVALID_POSITION
				&& canReorder) {
			dragAdapter.swapItems(dragPosition, position);
			dragAdapter.setHiddenPosition(position);
			final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
			// Waits for the next pre-draw, after the adapter change has been laid out, so the
			// animation offsets apply to the rebound child views. dragPosition is updated only
			// then.
			viewTreeObserver
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							viewTreeObserver.removeOnPreDrawListener(this);
							animateReorder(dragPosition, position);
							dragPosition = position;
							return true;
						}
					});
		}
	}

	private void removeDragView() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	/**
	 * Each cell between the two positions now shows the item from its neighbour slot, so it starts
	 * translated back to that slot and slides to 0. Moving forward, the item came from pos+1;
	 * moving backward, it came from pos-1. All slides run together for 300 ms.
	 */
	private void animateReorder(final int oldPosition, final int newPosition) {
		boolean isForward = newPosition > oldPosition;
		List<Animator> resultList = new LinkedList<Animator>();
		if (isForward) {
			for (int pos = oldPosition; pos < newPosition; pos++) {
				View view = getChildAt(pos - getFirstVisiblePosition());
				if (view == null) {
					continue;
				}
				// Last column of a row: the item came from the first column of the next row. With
				// 3 columns and pos 2, the cell starts at -2 widths and +1 height.
				if ((pos + 1) % this.numColumns == 0) {
					resultList.add(createTranslateAnimator(view, -view
							.getWidth() * (this.numColumns - 1), 0,
							view.getHeight(), 0));
				} else {
					resultList.add(createTranslateAnimator(view,
							view.getWidth(), 0, 0, 0));
				}
			}
		} else {
			for (int pos = oldPosition; pos > newPosition; pos--) {
				View view = getChildAt(pos - getFirstVisiblePosition());
				// First column of a row: the item came from the last column of the previous row,
				// so the cell starts (numColumns-1) widths right and one height up.
				if ((pos + this.numColumns) % this.numColumns == 0) {
					resultList.add(createTranslateAnimator(view,
							view.getWidth() * (this.numColumns - 1), 0,
							-view.getHeight(), 0));
				} else {
					resultList.add(createTranslateAnimator(view,
							-view.getWidth(), 0, 0, 0));
				}
			}
		}
		AnimatorSet resultSet = new AnimatorSet();
		resultSet.playTogether(resultList);
		resultSet.setDuration(300);
		resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
		// canReorder is false while the set runs, so onDrag makes no swap until it ends.
		resultSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				canReorder = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				canReorder = true;
			}
		});
		resultSet.start();
	}

	/**
	 * Adds the bitmap as a separate translucent window. FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE
	 * keep touches going to the grid underneath.
	 */
	private void showDragView(Bitmap bitmap, int x, int y) {
		dragParams = new WindowManager.LayoutParams();
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.gravity = Gravity.TOP | Gravity.LEFT;
		dragParams.x = x - itemOffsetX + touchOffsetX;
		dragParams.y = y - itemOffsetY + touchOffsetY - statusBarHeight;
		dragParams.alpha = 0.55f;
		dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		dragImageView = new ImageView(getContext());
		dragImageView.setImageBitmap(bitmap);
		windowManager.addView(dragImageView, dragParams);
	}

	/**
	 * Runs dragResponseMS after ACTION_DOWN unless a move beyond the slop or ACTION_UP removed it
	 * first. It hides the real cell and shows the overlay at the down point.
	 */
	private final Runnable startDragRunnable = new Runnable() {

		@Override
		public void run() {
			if (!dragEnabled)
				return;
			dragging = true;
			dragStarted = true;
			handler.sendEmptyMessage(MSG_DRAG_START);
			vibrator.vibrate(50);
			dragItemView.setVisibility(View.INVISIBLE);
			showDragView(dragBitmap, downX, downY);
			// Drops the reference so the next ACTION_DOWN captures a fresh bitmap.
			dragBitmap = null;
		}
	};

	/**
	 * While moveY is in the top or bottom fifth of the grid, scrolls 20 px and re-posts itself
	 * every 25 ms. In the middle band it stops.
	 */
	private final Runnable autoScrollRunnable = new Runnable() {

		@Override
		public void run() {
			int scrollY;
			if (getFirstVisiblePosition() == 0
					|| getLastVisiblePosition() == getCount() - 1) {
				handler.removeCallbacks(autoScrollRunnable);
			}
			if (moveY > scrollBottomEdge) {
				scrollY = SCROLL_STEP;
				handler.postDelayed(autoScrollRunnable, 25);
			} else if (moveY < scrollTopEdge) {
				scrollY = -SCROLL_STEP;
				handler.postDelayed(autoScrollRunnable, 25);
			} else {
				scrollY = 0;
				handler.removeCallbacks(autoScrollRunnable);
			}
			smoothScrollBy(scrollY, 10);
		}
	};

	private AnimatorSet createTranslateAnimator(View target, float startX,
			float endX, float startY, float endY) {
		ObjectAnimator translateX = ObjectAnimator.ofFloat(target,
				"translationX", new float[] { startX, endX });
		ObjectAnimator translateY = ObjectAnimator.ofFloat(target,
				"translationY", new float[] { startY, endY });
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(new Animator[] { translateX, translateY });
		return animatorSet;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With drag disabled, events pass straight through without starting the long-press timer.
		if (dragEnabled)
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				touchBounds.left = downX - TOUCH_SLOP;
				touchBounds.right = downX + TOUCH_SLOP;
				touchBounds.top = downY - TOUCH_SLOP;
				touchBounds.bottom = downY + TOUCH_SLOP;
				dragPosition = pointToPosition(downX, downY);
				// A press between cells schedules no drag and captures no bitmap.
				if (dragPosition == AdapterView.INVALID_POSITION) {
					return super.dispatchTouchEvent(ev);
				}
				handler.postDelayed(startDragRunnable, dragResponseMS);
				// Converts the adapter position to a child index, because getChildAt counts only
				// visible children.
				dragItemView = getChildAt(dragPosition
						- getFirstVisiblePosition());
				itemOffsetY = downY - dragItemView.getTop();
				itemOffsetX = downX - dragItemView.getLeft();
				touchOffsetY = (int) (ev.getRawY() - downY);
				touchOffsetX = (int) (ev.getRawX() - downX);
				// Edge zones are the top and bottom fifths. For a 1000 px tall grid they are below
				// 200 and above 800.
				scrollTopEdge = getHeight() / 5;
				scrollBottomEdge = getHeight() * 4 / 5;
				dragItemView.setDrawingCacheEnabled(true);
				// Copies the drawing cache into its own bitmap before the cache is destroyed on
				// the next line.
				dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());
				dragItemView.destroyDrawingCache();

				break;
			case MotionEvent.ACTION_MOVE:
				boolean insideTouch = this.isInBounds(touchBounds, ev.getX(),
						ev.getY());
				// Leaving the 50 px square around the down point turns the gesture into an
				// ordinary scroll or tap by cancelling the pending drag start.
				if (!insideTouch) {
					handler.removeCallbacks(startDragRunnable);
				}
				break;
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(autoScrollRunnable);
				handler.removeCallbacks(startDragRunnable);
				// A plain tap also ends here and reports MSG_DRAG_CANCEL, because dragStarted is
				// false.
				if (dragStarted && getAdapter().getCount() > 0) {
					handler.sendEmptyMessage(MSG_DRAG_END);
				} else {
					handler.sendEmptyMessage(MSG_DRAG_CANCEL);
				}
				dragStarted = false;
				break;
			}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		cacheBounds();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Worked example: width 1000 with 20 px padding each side leaves 960. A columnWidth of 300
		// gives 3 columns; with horizontalSpacing 40, 3*300+2*40 = 980 exceeds 960, so it drops to
		// 2. Without a columnWidth it uses 2 columns.
		if (this.numColumns == -1) {
			if (this.columnWidth > 0) {
				int columnsCount = Math.max(
						MeasureSpec.getSize(widthMeasureSpec)
								- getPaddingLeft() - getPaddingRight(), 0);
				// at least one column, even when the width is narrower than one
				this.numColumns = Math.max(1, columnsCount / this.columnWidth);
				if (this.numColumns > 0) {
					// drop columns until columns plus spacing fit the width
					while (this.numColumns != 1
							&& this.numColumns * this.columnWidth
									+ (this.numColumns - 1)
									* this.horizontalSpacing > columnsCount) {
						this.numColumns -= 1;
					}
				}
			} else {
				this.numColumns = 2;
			}
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				536870911, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Once a drag is active, this consumes every event, so the grid does not scroll or click
		// during it.
		if (dragging && dragEnabled && dragImageView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cacheBounds();
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				updateDragView(moveX, moveY);
				if (trashView != null) {
					boolean isInTrash = isInTrash(moveX, moveY);
					if (isInTrash) {
						trashView.setScaleX(1.7f);
						trashView.setScaleY(1.7f);
					} else {
						trashView.setScaleX(1f);
						trashView.setScaleY(1f);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				stopDrag();
				dragging = false;
				// Reports the position where the item was dropped. Removing it from the data is
				// left to the listener.
				if (deleteListener != null && isInTrash(ev.getX(), ev.getY())) {
					deleteListener.onItemDelete(dragPosition);
				}
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Throws IllegalStateException for null or any adapter that does not implement
		// DragGridAdapter, after the superclass has already been given it.
		if (adapter instanceof DragGridAdapter) {
			dragAdapter = (DragGridAdapter) adapter;
		} else {
			throw new IllegalStateException(
					"the adapter must be implements DragGridAdapter");
		}
	}

	@Override
	public void setColumnWidth(int columnWidth) {
		super.setColumnWidth(columnWidth);
		// Kept locally so onMeasure can compute the column count.
		this.columnWidth = columnWidth;
	}

	public void setDragEnable(boolean isDrag) {
		dragEnabled = isDrag;
		if (dragEnabled)
			handler.removeCallbacks(startDragRunnable);
	}

	public void setDragResponseMS(long dragResponseMS) {
		this.dragResponseMS = dragResponseMS;
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		this.horizontalSpacing = horizontalSpacing;
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		this.numColumnsSet = true;
		// Marks the count as explicit, so the constructor does not reset it to -1 for onMeasure to
		// derive.
		this.numColumns = numColumns;
	}

	public void setOnDeleteListener(OnDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public void setOnMoveListener(OnMoveListener moveListener) {
		KJDragGridView.moveListener = moveListener;
	}

	public void setTrashView(View trashView) {
		this.trashView = trashView;
	}

	/**
	 * Shifts the grid-local point by the grid's own left and top, then compares it against
	 * trashView's left, top, right and bottom. While inside, it stops auto-scroll and shrinks the
	 * overlay to 0.6.
	 */
	private boolean isInTrash(float x, float y) {
		x = x + gridBounds.left;
		y = y + gridBounds.top;
		if (x > trashBounds.left && x < trashBounds.right
				&& y > trashBounds.top && y < trashBounds.bottom) {
			if (handler != null && autoScrollRunnable != null) {
				handler.removeCallbacks(autoScrollRunnable);
			}
			if (dragImageView != null) {
				dragImageView.setScaleX(0.6f);
				dragImageView.setScaleY(0.6f);
			}
			return true;
		}
		if (dragImageView != null) {
			dragImageView.setScaleX(1f);
			dragImageView.setScaleY(1f);
		}
		return false;
	}

	/**
	 * Called on every onDraw, so the bounds follow layout changes of the grid and the trash view.
	 */
	private void cacheBounds() {
		gridBounds.left = this.getLeft();
		gridBounds.right = this.getRight();
		gridBounds.top = this.getTop();
		gridBounds.bottom = this.getBottom();
		if (trashView != null) {
			trashBounds.left = trashView.getLeft();
			trashBounds.right = trashView.getRight();
			trashBounds.bottom = trashView.getBottom();
			trashBounds.top = trashView.getTop();
		}
	}

	private class Bounds {
		int left;
		int right;
		int top;
		int bottom;
	}

	/**
	 * swapItems must move the data between the two positions and refresh the grid.
	 * setHiddenPosition receives INVALID_POSITION when no slot should be hidden.
	 */
	public static interface DragGridAdapter {

		public void swapItems(int positionOne, int positionTwo);

		public void setHiddenPosition(int hiddenPosition);

	}

	public static interface OnDeleteListener {

		public void onItemDelete(int position);

	}

	public static interface OnMoveListener {

		public void onDragStart();

		public void onDragEnd();

		public void onDragCancel();

	}
}
