/*
 * ViewGroup with exactly two children, a header and a content view, whose ids must come from
 * styled attributes. The header is laid out above the top by its full height. When both a
 * ScrollUpChecker and a RefreshListener are set, downward drags that the checker allows shift both
 * children down, damped and clamped to the header height. A pull reaching 70% of the header height
 * marks the state READY. On release the views snap back, and if they moved during the touch,
 * children get a synthetic cancel instead of the release.
 */
package com.lanvevex.paysdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.lanvevex.sdkcore.R;

public class PullToRefreshLayout extends ViewGroup {
    
	private View headerView;
    private View contentView;
    private int headerId;
    private int contentId;
    private int headerHeight;
    /**
     * Set when the views shift mid-touch, so the release is replaced by a cancel; cancelSent
     * limits that cancel to one per gesture.
     */
    private boolean needsCancel=false;
    private boolean cancelSent = false;
    private int state ;
    
    /**
     * Re-based on every consumed move, so each move yields only the increment since the previous
     * one.
     */
    private float downY = 0;
    private MotionEvent lastMoveEvent;
    private boolean isTouching = false;
    private boolean isPulledDown = false;
    private boolean atTop;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 0 is read as the header id and index 1 as the content id.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshLayout, 0, 0);
        
        if (arr != null) {
        	headerId = arr.getResourceId(0, 0);
        	contentId = arr.getResourceId(1, 0);
                
        	arr.recycle();
        }
        
        if(headerId == 0 || contentId == 0)
        	throw new IllegalStateException("Must determine header id and content id!");
        
        state = RefreshState.NORMAL;
    }
    
    /**
     * Current shift of both children from their laid-out position; positive means pulled down, and
     * it stays within plus or minus headerHeight.
     */
    private int offset;
    private int lastOffset;
    
    /**
     * Only READY drops back; PULLING and other states are left as they are.
     */
    private void resetReadyState() {
        if (state == RefreshState.READY) {
            state = RefreshState.NORMAL;
        }
    }
    
    /**
     * Moves header and content by the given distance, keeping the offset within the header height.
     */
    private void movePullOffset(float offset) {
    	if(offset == 0) return;
    	// Upward moves are ignored once the offset is back at zero or below, so the content cannot
    	// be pushed above its resting place.
    	if(offset < 0 && atTop) return;
    	
    	int to = this.offset + (int) offset;

        if (to < -headerHeight) {
            to = -headerHeight;
        }
        
        // Tested before the upper clamp. For example, with headerHeight 100, a move reaching 75 or
        // more sets READY, and a move to 130 is then cut to 100.
        if(to >= headerHeight*0.7) {
        	state = RefreshState.READY;
        }
        
        if (to > headerHeight) {
            to = headerHeight;
        }
        
        lastOffset = this.offset;
        this.offset = to;
        final int change = this.offset - lastOffset;
        
        if(this.offset > 0){
        	isPulledDown = true;
        	atTop = false;
        }
        else{
        	isPulledDown = false;
        	atTop = true;
        }
        
        // The children are shifted by the actual clamped change, not by the requested distance.
        if(change != 0){
        	if(isTouching)
        		needsCancel = true;
        	headerView.offsetTopAndBottom(change);
        	contentView.offsetTopAndBottom(change);
        	invalidate();
        }
    }
    
    ////////////////////////////////OVERRIDING METHODS//////////////////////////////////

    @Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

    @Override
	public boolean dispatchTouchEvent(MotionEvent e) {
    	if(scrollUpChecker == null || refreshListener == null){
    		return super.dispatchTouchEvent(e);
    	}
    	switch (e.getAction()){
		case MotionEvent.ACTION_DOWN:
			cancelSent = false;
			downY = e.getY();
			isTouching = true;
			// The down event is forwarded so children can react, but true is always returned so
			// this layout receives the rest of the gesture.
			super.dispatchTouchEvent(e);
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isTouching = false;
			if(!isPulledDown){
				return super.dispatchTouchEvent(e);
			}
			resetReadyState();
			// Undoes the whole pull; this works because atTop is false while the offset is
			// positive.
			movePullOffset(-offset);
			if(!needsCancel){
				return super.dispatchTouchEvent(e);
			}
			// The cancel reuses the last move's down time and position. The release itself is not
			// forwarded on this path, so children never see the up after a pull.
			if(lastMoveEvent != null && !cancelSent){				
				super.dispatchTouchEvent(MotionEvent.obtain(lastMoveEvent.getDownTime(), lastMoveEvent.getEventTime() + ViewConfiguration.getLongPressTimeout(), MotionEvent.ACTION_CANCEL, lastMoveEvent.getX(), lastMoveEvent.getY(), lastMoveEvent.getMetaState()));
				cancelSent = true;
			}
			resetReadyState();
			needsCancel = false;
            return true;
        case MotionEvent.ACTION_MOVE:
        	float offsetY = e.getY() - downY;
        	boolean movingDown = offsetY > 0;
        	// A downward drag the checker refuses goes to the children, letting the content scroll
        	// normally.
        	if (movingDown && !scrollUpChecker.canPullDown()) {
                return super.dispatchTouchEvent(e);
            }
        	if (movingDown || isPulledDown) {
                state = RefreshState.PULLING;
                lastMoveEvent = e;
                downY = e.getY();
                // Damped by 1.7, e.g. a 34px finger move shifts the views 20px; an upward move
                // while pulled down pushes the header back.
                movePullOffset(offsetY/1.7f);
                return true;
            }
    		// Other actions, including upward moves when not pulled, fall through to the default
    		// dispatch.
    		break;
    	}
		return super.dispatchTouchEvent(e);
    }
    
    @Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// The height constructor also fixes the width, so the default params fill the parent both
		// ways.
		return new LayoutParams(LayoutParams.MATCH_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {return new LayoutParams(getContext(), attrs);}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}
	
	@Override
	protected void onFinishInflate() {
		// Runs before the id lookups, so any layout that does not have exactly two children fails
		// at inflation.
		if(getChildCount() != 2) {
			throw new IllegalStateException("PtrFrameLayout only can host 2 elements");
		}
		
		if(headerId != 0 && headerView == null)
			headerView = findViewById(headerId);
		
		if(contentId != 0 && contentView == null) {
			contentView = findViewById(contentId);
		}
		
		super.onFinishInflate();
	}

	@Override
    protected void onLayout(boolean flag, int i, int j, int k, int l) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        
        if(headerView != null) {
        	// This cast is safe because checkLayoutParams and generateLayoutParams only accept or
        	// produce the margin-based LayoutParams.
        	final MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            final int left = paddingLeft + lp.leftMargin;
            // the header is laid out above the visible area
            final int top = paddingTop+ lp.topMargin - headerHeight;
            final int right = left + headerView.getMeasuredWidth();
            final int bottom = top + headerView.getMeasuredHeight();
            headerView.layout(left, top, right, bottom);
        }
        
        if(contentView != null) {
        	final MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            final int left = paddingLeft + lp.leftMargin;
            final int top = paddingTop + lp.topMargin;
            final int right = left + contentView.getMeasuredWidth();
            final int bottom = top + contentView.getMeasuredHeight();
            contentView.layout(left, top, right, bottom);
        }
    }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(headerView != null) {
			measureChildWithMargins(headerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
			// Includes both vertical margins, e.g. a 100px header with 10px margins gives 120.
			// onLayout lifts the header by this amount, and movePullOffset clamps to it.
			headerHeight = headerView.getMeasuredHeight()+lp.topMargin;
			headerHeight += lp.bottomMargin;
		}
		
		if(contentView != null) {
			View content = contentView;
        	MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
        	final int widthUsed = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin;
        
        	int contentWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, widthUsed, lp.width);
        	int contentHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
            content.measure(contentWidthMeasureSpec, contentHeightMeasureSpec);
		}
		
        // Children are measured above. This sets the layout's own size from the incoming specs
        // through View's default measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Integer constants for the state field; NORMAL is the initial value, and READY and PULLING
     * are set during drags.
     */
    private static final class RefreshState {
		public static final int PULLING = 1;
		public static final int READY = 2;
		public static final int REFRESHING = 3;
		public static final int NORMAL = 4;
		
		private static final int[] values = {PULLING,READY,REFRESHING,NORMAL};
		
		protected RefreshState(){}
	}
    
    public static class LayoutParams extends MarginLayoutParams {
    	public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
    
    	public LayoutParams(int height) {
    		super(MATCH_PARENT, height);
    	}
    	
    	public LayoutParams(ViewGroup.LayoutParams params) {
    		super(params);
    	}
    }
    
    /**
     * Checked on every downward move; returning false hands the move to the children.
     */
    public static interface ScrollUpChecker {
        // true when a downward drag may pull the header into view
        public boolean canPullDown();
    }

	private ScrollUpChecker scrollUpChecker;

	/**
	 * Only its presence matters here, since pull handling is enabled solely when it is non-null.
	 */
	public static interface RefreshListener{}

	private RefreshListener refreshListener;

}
