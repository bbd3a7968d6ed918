/*
 * A self-drawn loading box: a rounded translucent background, an optionally rotating icon and an
 * optional line of text below it. onMeasure sizes it from padding, icon and text size through
 * getDefaultWidth and getDefaultHeight, and onDraw paints the background, icon and text in that
 * order from the same fields. startRotation runs an endless animation that updates rotation and
 * invalidates on every frame. The icon bitmap is decoded and scaled lazily on the first draw and
 * then cached.
 */
package com.norvivel.core.widget.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class SpinnerView extends View {
	
	private String text;

	private int iconResId;

	private Bitmap icon;

	/**
	 * Current icon angle in degrees, 0 to 358, written by the animation and read by drawIcon.
	 */
	private int rotation;

	private Paint paint = new Paint();

	private RectF rect = new RectF();

	/**
	 * Field initialisers may call getContext because the View constructor has already stored the
	 * context before they run.
	 */
	private int textSize = dpToPx(getContext(), 14);

	private int textColor = Color.WHITE;

	private int iconWidth = dpToPx(getContext(), 40);

	private int iconHeight = dpToPx(getContext(), 40);

	private int cornerRadius = dpToPx(getContext(), 4);

	private int backgroundColor = Color.BLACK;

	private int spacing = dpToPx(getContext(), 10);

	private int paddingLeft = dpToPx(getContext(), 15);

	private int paddingTop = dpToPx(getContext(), 15);

	private int paddingRight = dpToPx(getContext(), 15);

	private int paddingBottom = dpToPx(getContext(), 15);

	private int cycle = 1500;

	private class RotationAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// With linear interpolation, halfway through a cycle gives 359 * 0.5 = 179.5,
			// truncated to 179.
			rotation = (int) (359 * interpolatedTime);
			invalidate();
		}

	}

	public SpinnerView(Context context) {
		super(context);
	}

	private void drawBackground(Canvas canvas) {
		rect.left = 0;
		rect.top = 0;
		rect.right = getWidth();
		rect.bottom = getHeight();
		paint.setStyle(Style.FILL);
		paint.setColor(backgroundColor);
		// Set after setColor, so it replaces the colour's own alpha: any backgroundColor is drawn
		// at 180 of 255.
		paint.setAlpha(180);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
	}

	private void drawIcon(Canvas canvas) {
		if (icon == null) {
			// Decoding happens once; after the first successful decode the cached bitmap is reused
			// and iconResId, iconWidth and iconHeight are not read again for it.
			icon = createIconBitmap();
		}
		if (icon == null) {
			return;
		}
		int center;
		int middleWidth = getWidth() - paddingLeft - paddingRight;
		int middleHeight = getHeight() - paddingTop - paddingBottom;
		// When text is shown, its line height plus spacing is taken off the area above it, so the
		// icon centres in what is left.
		if (text != null && !text.trim().equals("")) {
			paint.setTextSize(textSize);
			FontMetricsInt fm = paint.getFontMetricsInt();
			middleHeight -= (fm.bottom - fm.ascent + spacing);
		}
		// The scaled bitmap is iconWidth by iconHeight, so centring on its size matches the rect
		// built from iconWidth and iconHeight below.
		center = paddingLeft + middleWidth / 2 - icon.getWidth() / 2;
		rect.left = center;
		center = paddingTop + middleHeight / 2 - icon.getHeight() / 2;
		rect.top = center;
		rect.right = rect.left + iconWidth;
		rect.bottom = rect.top + iconHeight;
		// Clipping to the icon's rect and rotating about its centre keep the spinning bitmap
		// inside its own square; restore undoes both for drawText.
		canvas.save();
		canvas.clipRect(rect);
		canvas.rotate(rotation, rect.left + rect.width() / 2, rect.top
				+ rect.height() / 2);
		canvas.drawBitmap(icon, rect.left, rect.top, null);
		canvas.restore();
	}

	private void drawText(Canvas canvas) {
		if (text != null && !text.trim().equals("")) {
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			FontMetricsInt fm = paint.getFontMetricsInt();
			int textHeight = fm.bottom - fm.ascent;
			int textWidth = (int) paint.measureText(text);
			int x = paddingLeft
					+ (getWidth() - paddingLeft - paddingRight) / 2
					- textWidth / 2;
			int y = paddingTop;
			// icon is only non-null once drawIcon has decoded it, which onDraw does before calling
			// this method.
			if (icon != null) {
				y += iconHeight + spacing;
			}
			// Centres the text line in the space between the icon and the bottom padding;
			// subtracting fm.ascent, which is negative, turns the top y into a baseline.
			y += (getHeight() - y - paddingBottom) / 2 - textHeight / 2;
			canvas.drawText(text, x, y - fm.ascent, paint);
		}
	}

	private Bitmap createIconBitmap() {
		if (iconResId != 0) {
			Options options = new Options();
			// ARGB_4444 uses half the memory per pixel of ARGB_8888, at the cost of colour depth.
			options.inPreferredConfig = Config.ARGB_4444;
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), iconResId, options);
			bitmap = scaleBitmap(bitmap, iconWidth, iconHeight);
			return bitmap;
		} else {
			return null;
		}
	}

	private int getDefaultHeight() {
		int height = 0;
		if (text != null && !text.trim().equals("")) {
			paint.setTextSize(textSize);
			FontMetricsInt fm = paint.getFontMetricsInt();
			// Example: a 20 px text line, 10 px spacing, a 40 px icon and 15 px padding top and
			// bottom give 20 + 10 + 40 + 30 = 100.
			height += fm.bottom - fm.ascent + spacing;
		}
		if (iconResId != 0) {
			height += iconHeight;
		}
		height += paddingTop + paddingBottom;
		return height;
	}

	private int getDefaultWidth() {
		int width = 0;
		if (text != null && !text.trim().equals("")) {
			paint.setTextSize(textSize);
			width = (int) paint.measureText(text);
		}
		// The wider of text and icon sets the content width; width stays 0 when there is neither.
		if (iconResId != 0 && iconWidth > width) {
			width = iconWidth;
		}
		width += paddingLeft + paddingRight;
		return width;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;
		// EXACTLY keeps the parent's size, AT_MOST caps the default at it, and UNSPECIFIED uses
		// the default as is.
		if (specMode != MeasureSpec.EXACTLY) {
			int defaultHeight = getDefaultHeight();
			switch (specMode) {
			case MeasureSpec.AT_MOST:
				result = Math.min(defaultHeight, specSize);
				break;
			default:
				result = defaultHeight;
				break;
			}
		}
		return result;
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;
		if (specMode != MeasureSpec.EXACTLY) {
			int defaultWidth = getDefaultWidth();
			switch (specMode) {
			case MeasureSpec.AT_MOST:
				result = Math.min(defaultWidth, specSize);
				break;
			default:
				result = defaultWidth;
				break;
			}
		}
		return result;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public int getCycle() {
		return cycle;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	public int getSpacing() {
		return spacing;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes touches on the box so they never reach the overlay behind it, which would
		// otherwise dismiss the dialog.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackground(canvas);
		drawIcon(canvas);
		drawText(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 gives
		// 22.5 + 0.5 = 23.
		return (int) (dp * scale + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public void setIcon(int iconResId) {
		this.iconResId = iconResId;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Each call starts a new animation that repeats forever, lasting cycle milliseconds per turn;
	 * cycle is read only here.
	 */
	public void startRotation() {
		RotationAnimation animation = new RotationAnimation();
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(cycle);
		animation.setRepeatCount(Animation.INFINITE);
		startAnimation(animation);
	}

	/**
	 * Returns null for a null input. Example: an 80 by 80 bitmap scaled to 40 by 40 uses a 0.5
	 * factor on both axes, with filtering on.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int wantWidth, int wantHeight) {
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float scaleWidth = ((float) wantWidth) / width;
			float scaleHeight = ((float) wantHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			return Bitmap
					.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return null;
	}
}
