/*
 * Draws four suit cards on a SurfaceView using a 480 by 320 virtual layout, scaled to fit the
 * screen and centred on the longer axis. A background thread renders while the surface exists,
 * touch drags one card, and on release the card moves to the slot under the finger while the
 * others shift to close the gap. Scale and offsets are static so SuitSprite code can convert
 * positions through toScreen and fromScreen without a view reference. The card order starts from
 * Common.instance.baseOrder and is written back to it after each drop and by saveSuitOrder.
 */
package com.aldebex.sol3d;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aldebex.sol3d.log.Logger;
import com.aldebex.sol3d.log.SuitSprite;

public class SuitOrderView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Index in cards of the card being dragged, or -1 when none; static, so it is shared by every
     * instance.
     */
    public static int selectedIndex = -1;
    
    private SuitOrderDrawThread drawThread = null;
    
    SuitSprite[] cards = new SuitSprite[4];
    
    /**
     * Set by initView and used by the static coordinate conversions below.
     */
    public static float scale = 1;
    public static int offsetX;
    public static int offsetY;

	public SuitOrderView(Context c) {
		super(c);
		initView();
	}

	public SuitOrderView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		initView();
	}
	
	public SuitOrderView(Context c, AttributeSet a) {
		this(c, a, 0);
	}

	/**
	 * Picks the smaller of the two axis scales so the virtual area fits, and centres it on the
	 * other axis; for example, 960 by 540 gives scaleX 2 and scaleY 1.6875, so scale is 1.6875 and
	 * offsetX is (960 - 810) / 2 = 75.
	 */
	public void initView() {
		final float scaleX = Common.screenWidth / 480.0f;
		final float scaleY = Common.screenHeight / 320.0f;
		if ( scaleX == scaleY ) {
			scale = scaleX;
		}
		if ( scaleX > scaleY ) {
			scale = scaleY;
			offsetX = (int) ( ( Common.screenWidth - 480.0f * scale ) / 2.0f );
		}
		if ( scaleX < scaleY ) {
			scale = scaleX;
			offsetY = (int) ( ( Common.screenHeight - 320.0f * scale ) / 2.0f );
		}
		// surfaceCreated replaces this thread with a new one before any thread is started.
		this.drawThread = new SuitOrderDrawThread( this, getHolder(), this );
		getHolder().addCallback(this);
		setFocusable( true );		

		// Card i is built from baseOrder[i] and i. saveSuitOrder writes getSuit() back in array
		// order.
		for ( int i = 0; i < 4; i++ ) {
			cards[ i ] = new SuitSprite( Common.instance.baseOrder[ i ], i );
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw( canvas );
		if ( canvas == null ) {
			return;
		}

		canvas.drawColor( 0xff001800 ); // dark green

		// A missing card stops drawing. The selected card is skipped here and drawn last, so it
		// stays on top. The touch handler changes selectedIndex on the UI thread, so this frame
		// reads it once.
		int selected = selectedIndex;
		for ( int i = 0; i < 4; i++ ) {
    		if ( cards[ i ] == null ) {
    			return;
    		}
    		if ( i != selected )
    			cards[ i ].draw( canvas );
    	}
		
		if ( selected >= 0 && selected < 4 ) {
			cards[ selected ].draw( canvas );
		}
    	
    }

	/**
	 * A press selects the slot under the finger only when nothing is held and sorting is on, and a
	 * slot of 4 or more counts as none. The held card follows the finger. On release the drop slot
	 * comes from x alone, defaulting to the card's own slot, and adjacent swaps move it there:
	 * holding slot 0 and dropping on slot 2 turns A B C D into B C A D. Every card then gets the
	 * target position of its new slot, and the order is saved.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		super.onTouchEvent(motionEvent);

    	int x = (int) motionEvent.getX();
    	int y = (int) motionEvent.getY();

    	if (motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {
	    	if ( selectedIndex == -1 && Common.instance.sortBases ) {
    			selectedIndex = SuitSprite.findSlot( x, y );
    		}
    	}
    	
    	if ( selectedIndex >= 4 ) {
    		selectedIndex = -1;
    	}
    	
    	if ( selectedIndex != -1 ) {
    		cards[ selectedIndex ].snapTo( x, y );
    	}
 	
    	if (motionEvent.getAction() == MotionEvent.ACTION_UP ) {
    		final int target = SuitSprite.findSlot( x, -1 );
    		int dropIndex = ( target != -1 && target < 4 ) ? target : selectedIndex;
    		if ( dropIndex > -1 && selectedIndex > -1 ) {
	    		for ( int j = selectedIndex; j < dropIndex; j++ ) {
	    			SuitSprite held = cards[ j ];
	    			int j2 = j + 1;
	    			cards[ j ] = cards[ j2 ];
	    			cards[ j2 ] = held;
	    		}
	    		for ( int j = selectedIndex; j > dropIndex; j-- ) {
	    			SuitSprite held = cards[ j ];
	    			int j2 = j - 1;
	    			cards[ j ] = cards[ j2 ];
	    			cards[ j2 ] = held;
	    		}
	    		for ( int j = 0; j < 4; j++ ) {
	    			cards[ j ].setTarget( SuitSprite.columnToX( j ), SuitSprite.rowToY( j ) );
	    		}
	    		saveSuitOrder();
	    	}
    		selectedIndex = -1;
    	}
		
		return true;
	}

	/**
	 * Returns true, so a click counts as handled.
	 */
	@Override
	public boolean performClick() {
	    super.performClick();
	    return true;
	}

    /**
     * Virtual to screen: offset plus scale times the value, truncated; with scale 1.6875 and
     * offset 75, x 100 becomes 243.
     */
    public static int toScreenX( int x ) {
    	return offsetX + (int) ( SuitOrderView.scale * x );
    }

    public static int toScreenY( int y ) {
    	return offsetY + (int) ( SuitOrderView.scale * y );
    }

    /**
     * Screen to virtual, the inverse of toScreenX with truncation, so 243 gives 99 rather than
     * 100.
     */
    public static int fromScreenX( int x ) {
    	return (int) ( ( x - SuitOrderView.offsetX ) / SuitOrderView.scale );
    }

    public static int fromScreenY( int y ) {
    	return (int) ( ( y - SuitOrderView.offsetY ) / SuitOrderView.scale );
    }
    
    /**
     * Reloads each card's bitmap; all four cards must already exist, which initView ensures.
     */
    public void resetCardLayout() {
        for ( int i = 0; i < 4; i++ ) {
    		cards[ i ].loadBitmap();
    	}
    }

    /**
     * Stores each card's suit in slot order, so baseOrder follows the order shown on screen.
     */
    public void saveSuitOrder() {
    	for ( int i = 0; i < 4; i++ ) {
    		Common.instance.baseOrder[ i ] = cards[ i ].getSuit();
    	}
    }
    
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The draw thread runs only while the surface exists; a thread starts once, so each
		// surface gets a new one.
		this.drawThread = new SuitOrderDrawThread(this, holder, this);
		this.drawThread.setRunning(true);
		this.drawThread.start();
	}

	/**
	 * Only asks the thread to stop; this method does not wait for it to finish.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if ( this.drawThread != null ) {
			try {
				this.drawThread.setRunning(false);
			} catch (Exception | Error e) {
				Logger.error("SuitOrderView", "surfaceDestroyed()", e);
			}
		}
	}

	/**
	 * Layout is fixed from the screen size read in initView, so a size change is not handled here.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

}
