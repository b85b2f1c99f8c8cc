/*
 * A suit icon in the suit-order view that keeps its bitmap and a current and target position in
 * the view's logical units, converting to screen units through SuitOrderView only when drawing or
 * reading touches. findSlot maps a touch to one of four slots on the same 80 + 85 × slot layout
 * that columnToX uses. snapTo pins the sprite near a finger, setTarget begins a move, and each
 * animate call steps toward the target.
 */
package com.aldebex.sol3d.log;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.aldebex.sol3d.Common;
import com.aldebex.sol3d.SuitOrderView;
import com.aldebex.sol3d.actor.CardImages;

public class SuitSprite {

	private Bitmap bitmap;
	private int suit;
	private int targetX;
	private int targetY;
	private int currentX;
	private int currentY;
	private boolean moving = false;
	private static Paint sharedPaint=new Paint();
	
	public static int findSlot(int x, int y)
	{
		// A y of -1 skips the vertical test and enables the gap handling below; otherwise a
		// logical y outside 40 to 170 hits no slot.
		if (y!=-1)
		{
			y = SuitOrderView.fromScreenY(y);
			if ((y < 40) || (y > 170))
				return -1;
		}
		x = SuitOrderView.fromScreenX(x);
		//Find slot under mouse
		if (x<80)return 0;
		else if (x>405)return 3;
		else
		{
			// Slot i spans logical x from 80+85i to 150+85i, e.g. slot 2 covers 250 to 320; x =
			// 158 falls in the gap after slot 0.
			for( int i=0;i<4;i++){
				int baseX = 85*i;
				if ((x >= baseX+80) && (x <= baseX+150)) return i;
			}
			// During a drag, a gap resolves to the neighbouring slot on the selected suit's side:
			// for x = 158 with selectedIndex 2 the result is 1, while selectedIndex 0 hits the
			// break and gives -1.
			if ((y==-1)&&(SuitOrderView.selectedIndex>=0)){
				for( int i=0;i<3;i++){
					int baseX=85*i;
					if ((x>baseX+150)&&(x<baseX+80+85)){
						if(SuitOrderView.selectedIndex<i)
							return i;
						else if(SuitOrderView.selectedIndex>i)
							return i<3 ? i+1 : i;
						else break;						
					}
				}
			}
		}
		return -1; //Find slot for dragging
	}
	
	public int getSuit(){return suit;}

	/**
	 * Current and target start equal, so a new sprite sits still in its slot until setTarget moves
	 * it.
	 */
	public SuitSprite(int suit, int position) {
		this.suit = suit;
		loadBitmap();				
		targetX = columnToX(position);
		targetY = rowToY(position);
		currentX = targetX;
		currentY = targetY;
	}

	/** Convert the slot to the display column that will be used by the animate() method */
    public static int columnToX(int slot) {return 80+85*slot;}
    /**
     * Every slot shares logical row 40, the top of the y band that findSlot accepts.
     */
    public static int rowToY(int slot) {return 40;}

    public void draw(Canvas canvas) {
		if ((bitmap == null) || (canvas == null))
			return;

		try {
			Rect source = new android.graphics.Rect();
			source.left = 0;
			source.top = 0;
			source.right = bitmap.getWidth();
			source.bottom = bitmap.getHeight();
			
			RectF dest = new RectF();
			// Both corners are converted separately, so the drawn size follows the view's scale.
			dest.left = SuitOrderView.toScreenX(currentX);
			dest.top = SuitOrderView.toScreenY(currentY);
			dest.right = SuitOrderView.toScreenX(currentX + bitmap.getWidth());
			dest.bottom = SuitOrderView.toScreenY(currentY + bitmap.getHeight());

			// Fully opaque when Common.instance.sortBases is set, otherwise drawn at alpha 100.
			if (Common.instance.sortBases)
	        	sharedPaint.setAlpha(255);
	        else
	        	sharedPaint.setAlpha(100);
			canvas.drawBitmap(bitmap, source, dest, sharedPaint);
		} catch (Exception e) {
			// Exceptions and Errors while drawing are logged under "Suits" and not passed to the
			// caller.
			Logger.error("Suits","render()", e);

		} catch (Error e) {
			Logger.error("Suits","render()", e);
		}
	}

	public void snapTo(int touchX, int touchY) {
		// Shifts the touch up and left by 30 and 75 logical units at the current scale, e.g. 45
		// and 112 screen pixels at scale 1.5, then places both positions there and stops any
		// motion.
		int dx = (int)(-30 * SuitOrderView.scale);
		int dy = (int)(-75 * SuitOrderView.scale);
		
		touchX += dx;
		touchY += dy;
		targetX = SuitOrderView.fromScreenX(touchX);
		targetY = SuitOrderView.fromScreenY(touchY);
		currentX = targetX;
		currentY = targetY;
		moving = false;
	}

	/**
	 * Set a new target that the card will animate to. Also prepare the animation for the next iteration (set the
	 * currentX/Y at the last targetX/Y).
	 */
	public void setTarget(int x, int y) {
		// A move still under way is dropped: the sprite jumps to its old target before heading for
		// the new one.
		currentX = targetX;
		currentY = targetY;
		targetX = x;
		targetY = y;
		moving = !((currentX==targetX) && (currentY==targetY));
	}

	private static final float SPEED = 8;
	public void animate() {
		if (!moving) return;

		// A sprite that reached its target on the previous call clears moving here and takes no
		// step.
		moving = !((currentX==targetX) && (currentY==targetY));
		if (!moving)return;
		
		// Each axis moves SPEED × scale per call, e.g. 12 units at scale 1.5, clamped so it never
		// passes the target; the compound assignment narrows the float result back to int.
		if (currentX>targetX) {
			currentX -= SPEED * SuitOrderView.scale;
			if (currentX<targetX) {
				currentX = targetX;
			}
		}
		if (currentX<targetX) {
			currentX += SPEED * SuitOrderView.scale;
			if (currentX>targetX) {
				currentX = targetX;
			}
		}
		if (currentY>targetY) {
			currentY -= SPEED * SuitOrderView.scale;
			if (currentY<targetY) {
				currentY = targetY;
			}
		}
		if (currentY<targetY) {
			currentY += SPEED * SuitOrderView.scale;
			if (currentY>targetY) {
				currentY = targetY;
			}
		}
	}

	public void loadBitmap() {
		// Takes entry 14 of this suit's row in deckFaces, so suit must be a valid row index.
		bitmap = CardImages.deckFaces[suit][14];
	}

}
