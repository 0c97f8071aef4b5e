/*
 * Lays out children in a FrameLayout whose sizes can be given as percentages through
 * PercentLayoutHelper. If the stored int preference "setings_videocalldrag_enable" is 1 when the
 * view is attached, children can be dragged with ViewDragHelper and snap to the top or bottom when
 * released. A tap on the static localRender view then toggles the video call views for the static
 * callid. Touches flow from onInterceptTouchEvent to onTouchEvent, which feeds both the drag
 * helper and the tap detector. Both static fields are shared by every instance and must be set
 * before a touch reaches them.
 */
package com.ca.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.ca.wrapper.CSCall;

import database.CallLogDatabase;

import config.AppConfig;

import org.webrtc.app.PercentLayoutHelper;

public class CSPercentFrameLayout extends FrameLayout {

	public final PercentLayoutHelper percentHelper;

	/**
	 * Shared across all instances. This value is handed to CSCall.toggleVideocallViews when the
	 * local preview is tapped.
	 */
	public static String callid = "";
	public static boolean isviewreleaed = false;
	/**
	 * Shifts the hit box by this many pixels. The top and left edges move inward, while the right
	 * and bottom edges move outward by the same amount.
	 */
	public int edgeMargin = 2;

	/**
	 * Records where the pointer went down, so that on ACTION_UP the travel can be measured to tell
	 * a tap from a drag.
	 */
	public float downX;
	public float downY;
	public float upX;

    public ViewDragHelper dragHelper = null;

	/**
	 * Static and shared, and used for hit tests in screen coordinates. If it is still null when a
	 * touch is tested, the NullPointerException is caught and the touch is not treated as a hit.
	 */
	public static CSSurfaceViewRenderer localRender = null;

    public int dragMode = ViewDragHelper.EDGE_LEFT;

    public static int mVdhtop;
    public static int mVdhleft;

	public CSPercentFrameLayout(Context context) {
		super(context);
		this.percentHelper = new PercentLayoutHelper(this);
	}

	public CSPercentFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.percentHelper = new PercentLayoutHelper(this);
	}

	public CSPercentFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.percentHelper = new PercentLayoutHelper(this);


	}

	/**
	 * Advances the settle animation started in onViewReleased. continueSettling returns true while
	 * the child is still moving, so invalidation is posted again each frame until the child comes
	 * to rest.
	 */
	public void computeScroll() {
		try {
            if (dragHelper != null && dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

	}

	/**
	 * Children added without params fill the whole layout.
	 */
	public CSPercentFrameLayout.LayoutParams generateDefaultLayoutParams() {
		return new CSPercentFrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Builds params from XML attributes so each child's percentage values are read.
	 */
	public CSPercentFrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new CSPercentFrameLayout.LayoutParams(getContext(), attrs);
	}

    /**
     * Uses the same screen-space box as the tap check. For example, with localRender at (100,
     * 200), size 150×200 and a margin of 2, a hit needs rawX in (102, 252) and rawY in (202, 402).
     * Any exception yields false.
     */
    public boolean isIndicatorTarget(MotionEvent event) {
        try{

            boolean result =false;
            int[] location = new int[2];
            localRender.getLocationOnScreen(location);

            int bottom = location[1] + localRender.getMeasuredHeight();
            int top = location[1] + edgeMargin;
            int rawY = (int)event.getRawY();
            int left = location[0] + edgeMargin;
            int right = location[0] + localRender.getMeasuredWidth() +edgeMargin;
            int rawX = (int)event.getRawX();
            if ((rawY > top) && (rawY < bottom +edgeMargin ) && (rawX > left) && (rawX < right)){

                result = true;
            }else{
                result = false;
            }
            return  result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  false;
    }

	/**
	 * The drag preference is read only here. A change to it takes effect the next time the view is
	 * attached, and until then dragHelper stays null.
	 */
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			AppConfig.logger.info("RenderLayout: onAttachedToWindow");
			if(CallLogDatabase.getIntPref("setings_videocalldrag_enable")==1) {
				dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
				dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_RIGHT);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    /**
     * With dragging disabled, touches are never intercepted and go straight to the children.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {

        try {
            if (dragHelper != null) {
                return dragHelper.shouldInterceptTouchEvent(event);
            }
        }catch (Exception exc){
            exc.printStackTrace();

        }
        return false;
    }

	/**
	 * Restores the params after the superclass has laid out the children, pairing with
	 * adjustChildren in onMeasure.
	 */
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		try {
			this.percentHelper.restoreOriginalParams();

		} catch (Exception exc) {
			exc.printStackTrace();

		}
	}

	/**
	 * Order matters: percentages are applied to the child params before measuring. If the helper
	 * reports a child measured too small, a second full measure pass is run.
	 */
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			AppConfig.logger.info("RenderLayout: onMeasure called");
			this.percentHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (this.percentHelper.handleMeasuredStateTooSmall()) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}


    /**
     * When dragging is enabled, every event is consumed so the full gesture, including the
     * ACTION_UP the tap check needs, reaches this view. When dragging is off, false is returned
     * and taps never toggle the views.
     */
    public boolean onTouchEvent(MotionEvent event) {
	    try {
	        if(dragHelper != null) {
                dragHelper.processTouchEvent(event);
                processTouchToswitchlayouts(event);
                return true;
            }
        }catch (Exception e){
	        e.printStackTrace();
        }
		return false;
	}

	/**
	 * A tap (almost no movement) on the local preview toggles the video call views.
	 */
	public boolean processTouchToswitchlayouts(MotionEvent event) {
		try {
            // The action is compared without masking, so secondary-pointer events never match.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                float tapSlop = 3.0F;
                AppConfig.logger.info("RenderLayout: action up");
                upX = event.getX();
                float deltaX = upX -downX;
                // Travel under 3 px both horizontally and vertically between down and up counts as
                // a tap.
                if (Math.abs(deltaX) < tapSlop && Math.abs(event.getY() - downY) < tapSlop) {
                    AppConfig.logger.info("RenderLayout: action up onclick");
                    boolean result = false;
                    int[] location = new int[2];
                    // This local copy shadows the static field and holds the same object.
                    SurfaceView localRender = CSPercentFrameLayout.localRender;
                    localRender.getLocationOnScreen(location);

                    // This box computation duplicates isIndicatorTarget, so the two must be
                    // changed together to keep taps and hit checks consistent.
                    int bottom = location[1] + localRender.getMeasuredHeight();
                    int top = location[1] + edgeMargin;
                    int rawY = (int) event.getRawY();
                    int left = location[0] + edgeMargin;
                    int right = location[0] + localRender.getMeasuredWidth() + edgeMargin;
                    int rawX = (int) event.getRawX();
                    if ((rawY > top) && (rawY < bottom + edgeMargin) && (rawX > left) && (rawX < right)) {

                        result = true;
                    } else {
                        result = false;
                    }

                    if (result) {
                        AppConfig.logger.info("RenderLayout: toggleVideocallViews switching callid:" + callid);
                       // A fresh CSCall is created for every qualifying tap.
                       CSCall csCall = new CSCall();
                       csCall.toggleVideocallViews(callid);
                    }
                }
            }
            // Returns true for any event handled without an exception, whether or not a toggle
            // happened. onTouchEvent ignores this value.
            return true;
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * Layout params carrying percentage-based size information.
     */
	public static class LayoutParams extends FrameLayout.LayoutParams
			implements PercentLayoutHelper.PercentLayoutParams {

		/**
		 * Set only when the params are built from XML attributes or copied from another
		 * CSPercentFrameLayout.LayoutParams. Otherwise it stays null until getPercentLayoutInfo
		 * fills it.
		 */
		public PercentLayoutHelper.PercentLayoutInfo percentInfo;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.percentInfo = PercentLayoutHelper.getPercentLayoutInfo(context,
					attrs);
		}

		public LayoutParams(android.view.ViewGroup.LayoutParams source) {

			super(source);
		}

		public LayoutParams(MarginLayoutParams source) {

			super(source);
		}

		/**
		 * The cast selects the MarginLayoutParams constructor, so gravity has to be copied
		 * separately afterwards.
		 */
		public LayoutParams(FrameLayout.LayoutParams source) {
			super((ViewGroup.MarginLayoutParams) source);
			super.gravity = source.gravity;
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(int width, int height, int gravity) {
			super(width, height, gravity);
		}

		/**
		 * The percentInfo reference is shared, not duplicated, so both params objects refer to one
		 * info object.
		 */
		public LayoutParams(CSPercentFrameLayout.LayoutParams source) {
			this ((FrameLayout.LayoutParams ) source);
			this.percentInfo = source.percentInfo;

		}

		/**
		 * Lazily creates an empty info object, so callers never receive null.
		 */
		public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
			if (this.percentInfo == null) {
				this.percentInfo = new PercentLayoutHelper.PercentLayoutInfo();
			}

			return this.percentInfo;
		}

		public void setBaseAttributes(TypedArray typedArray, int widthAttr, int heightAttr) {
			PercentLayoutHelper.fetchWidthAndHeight(this, typedArray, widthAttr,
					heightAttr);
		}
	}

    /**
     * Keeps any child inside the layout while it is dragged, and decides where it settles on
     * release.
     */
    public class DragCallback extends ViewDragHelper.Callback {

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {



            try{
                 // Clamps left to [paddingLeft, width − childWidth]. With a parent 1080 wide, a
                 // child 300 wide and no padding, a left of −50 becomes 0 and a left of 900
                 // becomes 780. Right padding is ignored, and because min is applied last, a child
                 // wider than the parent ends up at the negative bound.
                 int leftBound = getPaddingLeft();
                 int rightBound = getWidth() - child.getWidth();

                 return Math.min(Math.max(left, leftBound), rightBound);
             }catch (Exception e){
                 e.printStackTrace();
                 return  left;
            }

        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int newTop =top;

            try{
                // Clamps top to [0, height − childHeight] and ignores padding. With a parent 1920
                // high and a child 400 high, a top of 1700 becomes 1520. Because max is applied
                // last, a child taller than the parent sits at 0.
                int  topbound = getHeight() - child.getHeight();
                newTop =  Math.max(Math.min(top,topbound),0);

                return newTop;
            }catch (Exception e){
                e.printStackTrace();
                return  newTop;
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets ViewDragHelper treat the child as horizontally draggable. If
            // an exception occurs, the full layout width is used instead.
            int range = 0;
            try{
                 range = getWidth() - child.getMeasuredWidth();
            }catch (Exception e){
                 e.printStackTrace();
                 return getWidth();

            }
            return range;
        }

        @Override
        public int getViewVerticalDragRange(View child) {

            int range =0;
            try{
                range = getHeight()- child.getMeasuredHeight();
            }catch (Exception e){
                e.printStackTrace();
                return getHeight();

            }
            return range;
        }

        /**
         * Keeps the child's horizontal position and settles it at the bottom when it is released
         * moving downward (yvel > 0). Otherwise, including a release with zero velocity, it
         * settles at the top. computeScroll then drives the motion.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            try{

                if (yvel > 0) {
                    dragHelper.settleCapturedViewAt(releasedChild.getLeft(), (getHeight() - releasedChild.getMeasuredHeight()));
                } else {
                    dragHelper.settleCapturedViewAt(releasedChild.getLeft(),0);
                }
                invalidate();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * Any child can be captured by any pointer.
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

    }
}
