/*
 * Draws one circle per address, or per page for other adapters, in a row or column. Each circle is
 * filled and stroked, and then a filled circle is drawn at the current position; it slides with
 * the scroll offset unless snap is on. setViewPager registers this view as the pager's page-change
 * listener. Those callbacks update currentPage, snapPage, positionOffset and scrollState, which
 * onDraw reads, and are then forwarded with raw pager positions to the listener from
 * setOnPageChangeListener. For LocationPagerAdapter, pager positions are mapped past the padded
 * end pages to dot indices, and currentPage survives a saved instance state.
 */
package com.galvafen.live.weather.forecast.apps.weather.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galvafen.live.weather.forecast.apps.R;
import com.galvafen.live.weather.forecast.apps.adapters.LocationPagerAdapter;

/**
 * Draws circles (one for each view). The current view position is filled and
 * others are only stroked.
 */
public class CirclePageIndicator extends View implements PageIndicator{
	private static final int INVALID_POINTER = -1;

	private float 				radius;
	private final Paint 		pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint 		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint 		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean 			centered;
	private int 				orientation;
	private ViewPager 			viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Dot drawn as filled when snap is off; with LocationPagerAdapter it is a dot index, not a
	 * pager position, except right after setCurrentItem.
	 */
	private int 				currentPage;
	/**
	 * Dot drawn as filled when snap is on; only onPageSelected and state restore set it.
	 */
	private int 				snapPage;
	/**
	 * Fraction, from 0 toward 1, of the way to the next page, taken from onPageScrolled; onDraw
	 * adds it to currentPage.
	 */
	private float positionOffset;
    /**
     * Value stored in positionOffset by the previous onPageScrolled call.
     */
    private float positionOffsetPrev;
	private boolean 			snap;
	/**
	 * Last ViewPager scroll state; it decides whether onPageSelected moves the dot and whether the
	 * last dot's offset may change.
	 */
	private int 				scrollState;
	private float 				touchStartX = -1;
	private int 				activePointer = INVALID_POINTER;
	private int 				touchSlop;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// In the layout editor no resources are read, so the paints keep their default colors and
		// radius stays 0.
		if (isInEditMode())
			{
			return;
			}

		Resources res = getResources();

		int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
		int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
		int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
		int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
		float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
		float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
		boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
		boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

		// Retrieve styles attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

		// Each attribute falls back to the matching resource value; defStyle is
		// vpiCirclePageIndicatorStyle when the two-argument constructor is used.
		this.centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
		this.orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, defaultOrientation);
		this.pagePaint.setStyle(Paint.Style.FILL);
		this.pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_vpiStrokeColor, defaultStrokeColor));
		this.strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_vpiStrokeWidth, defaultStrokeWidth));
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
		this.radius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
		this.snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);

		Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
		if (background != null) 
			{
			setBackgroundDrawable(background);
			}

		// Recycled only after the last read from a, including the background drawable.
		a.recycle();

		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
		invalidate();
	}

	public void setPageColor(int pageColor) 
		{
		this.pagePaint.setColor(pageColor);
		invalidate();
		}

	public int getPageColor() 
		{
		return this.pagePaint.getColor();
		}

	public void setFillColor(int fillColor) 
		{
		this.fillPaint.setColor(fillColor);
		invalidate();
		}

	public int getFillColor() 
		{
		return this.fillPaint.getColor();
		}

	/**
	 * Only HORIZONTAL and VERTICAL are accepted, and anything else throws; a layout request
	 * follows because onMeasure swaps axes by orientation.
	 */
	public void setOrientation(int orientation) 
		{
		switch (orientation) 
			{
			case android.widget.LinearLayout.HORIZONTAL:
			case android.widget.LinearLayout.VERTICAL:
				this.orientation = orientation;
				requestLayout();
				break;

			default:
				throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
			}
		}

	public int getOrientation() 
		{
		return this.orientation;
		}

	public void setStrokeColor(int strokeColor) 
		{
		this.strokePaint.setColor(strokeColor);
		invalidate();
		}

	public int getStrokeColor() 
		{
		return this.strokePaint.getColor();
		}

	public void setStrokeWidth(float strokeWidth) 
		{
		this.strokePaint.setStrokeWidth(strokeWidth);
		invalidate();
		}

	public float getStrokeWidth() 
		{
		return this.strokePaint.getStrokeWidth();
		}

	public void setRadius(float radius) 
		{
		this.radius = radius;
		invalidate();
		}

	public float getRadius() 
		{
		return this.radius;
		}

	public void setSnap(boolean snap) 
		{
		this.snap = snap;
		invalidate();
		}
		
		
		/**
		 * Dot count: 0 without a pager; the address count for LocationPagerAdapter, so its padding
		 * pages get no dots; otherwise the adapter's page count. The adapter must be non-null, and
		 * setViewPager checks this only when binding.
		 */
		private int getRealCount()
			{
			int realCount = 0;
			if(viewPager != null)
			{
				realCount = viewPager.getAdapter().getCount();
				if(viewPager.getAdapter() instanceof LocationPagerAdapter)
				realCount = ((LocationPagerAdapter) viewPager.getAdapter()).getAddressCount();
			}
			
			return realCount;
			
			}

	@Override
	protected void onDraw(Canvas canvas) 
		{
		super.onDraw(canvas);

		if (viewPager == null) 
			{
			return;
			}

			final int realCount = getRealCount();

		if (realCount == 0) 
			{
			return;
			}

		// Clamps a page past the last dot, which also moves the pager to that dot's page: past the
		// padded first page when the adapter has more pages than dots. setCurrentItem invalidates,
		// so the next pass does the drawing.
		if (currentPage >= realCount) 
			{
			setCurrentItem(viewPager.getAdapter().getCount() > realCount ? realCount : realCount - 1);
			// setCurrentItem left the pager position in currentPage, and this replaces it with the
			// last dot. With 3 addresses and 5 pages, the pager goes to page 3 and currentPage
			// becomes 2.
			currentPage = realCount - 1;
			return;
			}

		int longSize;
		int longPaddingBefore;
		int longPaddingAfter;
		int shortPaddingBefore;
		
		if (orientation == android.widget.LinearLayout.HORIZONTAL) 
			{
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
			} 
		else 
			{
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
			}

		// Dot centers are three radii apart: one diameter plus a one-radius gap.
		final float threeRadius = this.radius * 3;
		final float shortOffset = shortPaddingBefore + this.radius;
		// The first center sits one radius inside the leading padding.
		float longOffset = longPaddingBefore + this.radius;
		if (this.centered) 
			{
			// Shifts the row by half the free length less half of realCount * 3r. Width 200, no
			// padding, radius 10 and 3 dots give longOffset 10 + 100 - 45 = 65, so the centers are
			// at 65, 95 and 125.
			longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((realCount * threeRadius) / 2.0f);
			}

		float dX;
		float dY;

		float pageFillRadius = this.radius;
		if (this.strokePaint.getStrokeWidth() > 0) 
			{
			// The stroke straddles the circle's edge, so the fill shrinks by half the stroke width
			// to stay inside the ring: radius 10 and stroke 2 give fill radius 9 and a ring from 9
			// to 11.
			pageFillRadius -= this.strokePaint.getStrokeWidth() / 2.0f;
			}

		//Draw the page circles
		for (int iLoop = 0; iLoop < realCount; iLoop++) 
			{
			float drawLong = longOffset + (iLoop * threeRadius);
			if (this.orientation == android.widget.LinearLayout.HORIZONTAL) 
				{
				dX = drawLong;
				dY = shortOffset;
				} 
			else
				{
				dX = shortOffset;
				dY = drawLong;
				}

			// Only paint fill if not completely transparent
			if (this.pagePaint.getAlpha() > 0) 
				{
				canvas.drawCircle(dX, dY, pageFillRadius, this.pagePaint);
				}

			// Only paint stroke if a stroke width was non-zero
			if (pageFillRadius != this.radius) 
				{
				canvas.drawCircle(dX, dY, this.radius, this.strokePaint);
				}
			}

		//Draw the filled circle according to the current scroll
		float cx = (this.snap ? this.snapPage : this.currentPage) * threeRadius;
		if (!this.snap) 
			{
			cx += this.positionOffset * threeRadius;
			}
		
		if (this.orientation == android.widget.LinearLayout.HORIZONTAL) 
			{
			dX = longOffset + cx;
			dY = shortOffset;
			} 
		else 
			{
			dX = shortOffset;
			dY = longOffset + cx;
			}
		
		// Drawn after the loop, at full radius, so it covers the page dot beneath it.
		canvas.drawCircle(dX, dY, this.radius, this.fillPaint);
		}

	@Override
	public boolean onTouchEvent(MotionEvent ev) 
		{
		// Returns true whenever a pager with at least one dot is bound, so the view keeps
		// receiving the gesture, though no event here changes the page.
		if (super.onTouchEvent(ev)) 
			{
			return true;
			}
		
		
		int realCount = getRealCount();
		
		return (viewPager != null) && (realCount != 0);
		}

	/**
	 * view must be non-null. The old pager's listener is cleared first, and binding replaces any
	 * page-change listener already on the new pager, so other code should listen through
	 * setOnPageChangeListener here.
	 */
	public void setViewPager(ViewPager view) 
		{
		if (this.viewPager == view) 
			{
			return;
			}
		if (this.viewPager != null)
			{
			this.viewPager.setOnPageChangeListener(null);
			}
		if (view.getAdapter() == null)
			{
			throw new IllegalStateException("ViewPager does not have adapter instance.");
			}
		this.viewPager = view;
		this.viewPager.setOnPageChangeListener(this);
		this.invalidate();
		}

	/**
	 * item is a pager position and is stored as given, so with LocationPagerAdapter currentPage
	 * holds a pager position until a scroll or selection callback remaps it. Throws when no pager
	 * is bound.
	 */
	public void setCurrentItem(int item) 
		{
		if (viewPager == null) 
			{
			throw new IllegalStateException("ViewPager has not been bound.");
			}
		
		this.viewPager.setCurrentItem(item);
		this.currentPage = item;
		requestLayout();
		invalidate();
		}

	/**
	 * The listener receives raw pager positions, padding pages included, not dot indices.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) 
		{
		this.pageChangeListener = listener;
		}

		@Override
		public void onPageScrollStateChanged(int state) 
			{
			// Stored before forwarding, so the listener and later callbacks see the new state.
			this.scrollState = state;

			if (this.pageChangeListener != null) 
				{
				this.pageChangeListener.onPageScrollStateChanged(state);
				}
			}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
			// Maps pager positions to dots around the padded ends: with 3 addresses, pages 0 to 4
			// map to dots 2, 0, 1, 2, 0. Other adapters have no padded ends.
			currentPage = position;
			
			int realCount = getRealCount();
			if(!(viewPager.getAdapter() instanceof LocationPagerAdapter))
			currentPage = position;
			else if(position == 0)
			currentPage = realCount -1;
			else if(position == realCount + 1)
			currentPage = 0;
			else
			currentPage = position -1; 
			
			// On the last dot the offset is left unchanged while dragging, and while settling it
			// may only fall: a previous 0.3 and a new 0.5 keep 0.3, while a new 0.2 gives 0.2.
			// This keeps the filled dot from moving further past the last dot's position.
			if(currentPage != getRealCount() - 1)
			{
				this.positionOffset = positionOffset;
			}else{
				if(currentPage == getRealCount() - 1 && scrollState == ViewPager.SCROLL_STATE_SETTLING)
					this.positionOffset = positionOffset;
				if(currentPage == getRealCount() - 1 && positionOffsetPrev < positionOffset && scrollState == ViewPager.SCROLL_STATE_SETTLING)
					this.positionOffset = positionOffsetPrev;
			}
			this.invalidate();
					
			// Records the stored offset, not the raw callback value, so a held value stays held.
			positionOffsetPrev = this.positionOffset;

			if (this.pageChangeListener != null) 
				{
				this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

		@Override
		public void onPageSelected(int position) 
			{
			// When snap is off and the pager is not idle, the dot follows onPageScrolled instead.
			if (this.snap || this.scrollState == ViewPager.SCROLL_STATE_IDLE) 
				{
				currentPage = position;
				
				// Maps the pager position to its address's dot, as onPageScrolled does: with 3
				// addresses, positions 0 to 4 give 2, 0, 1, 2, 0. snapPage takes the same dot.
				if(viewPager.getAdapter() instanceof LocationPagerAdapter)
				currentPage = ((LocationPagerAdapter) viewPager.getAdapter()).getRealPosition(position);
				
				snapPage = currentPage;
				invalidate();
				}

			if (this.pageChangeListener != null) 
				{
				this.pageChangeListener.onPageSelected(position);
				}
			}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
		{
		// A vertical indicator measures its width spec as the thin side and its height spec as the
		// long side.
		if (this.orientation == android.widget.LinearLayout.HORIZONTAL)
			{
			setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
			} 
		else
			{
			setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
			}
		}

	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) 
		{
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) 
			{
			// We were told how big to be
			result = specSize;
			} 
		else 
			{
			// Calculate the width according the views count
			if(viewPager != null){
			final int realCount = getRealCount();
			
			// Padding, plus realCount diameters, plus realCount - 1 one-radius gaps, plus 1,
			// truncated: 3 dots, radius 10 and no padding give 60 + 20 + 1 = 81.
			result = (int) (getPaddingLeft() + getPaddingRight() + (realCount * 2 * radius) + (realCount - 1) * radius + 1);
			
			// Respect AT_MOST value if that was what is called for by
			// measureSpec
			if (specMode == MeasureSpec.AT_MOST) 
				{
				result = Math.min(result, specSize);
				}
			}
			else
				{
				// Without a bound pager the spec size is kept
				result = specSize;
				}
			}
		
		return result;
		}

	/**
	 * Determines the height of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) 
		{
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) 
			{
			// We were told how big to be
			result = specSize;
			} 
		else 
			{
			// Measure the height
			result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
			// Respect AT_MOST value if that was what is called for by
			// measureSpec
			if (specMode == MeasureSpec.AT_MOST) 
				{
				result = Math.min(result, specSize);
				}
			}
		return result;
		}

	@Override
	public void onRestoreInstanceState(Parcelable state) 
		{
		// The cast requires the state written by onSaveInstanceState below; currentPage and
		// snapPage both take the one saved dot.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPage = savedState.currentPage;
		snapPage = savedState.currentPage;
		requestLayout();
		}

	@Override
	public Parcelable onSaveInstanceState() 
		{
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		// Only currentPage is saved; offset and scroll state start fresh after a restore.
		savedState.currentPage = currentPage;
		return savedState;
		}

	/**
	 * Writes the parent's state and then currentPage, and the parcel constructor reads them back
	 * in that order.
	 */
	static class SavedState extends BaseSavedState 
		{
		int currentPage;

		public SavedState(Parcelable superState) 
			{
			super(superState);
			}

		private SavedState(Parcel in) 
			{
			super(in);
			currentPage = in.readInt();
			}

		@Override
		public void writeToParcel(Parcel dest, int flags) 
			{
			super.writeToParcel(dest, flags);
			dest.writeInt(currentPage);
			}

		/**
		 * Android rebuilds SavedState from a parcel through this static CREATOR.
		 */
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() 
			{
			@Override
			public SavedState createFromParcel(Parcel in) 
				{
				return new SavedState(in);
				}

			@Override
			public SavedState[] newArray(int size) 
				{
				return new SavedState[size];
				}
			};
		}

}
