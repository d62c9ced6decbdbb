/*
 * Works out how far to shift drawing so a tracked image stays in view when the content is larger
 * or smaller than the view. setImage gives the image and its content position and setContentSize
 * the content size; translateGraphics then picks the offset for each axis and translates the
 * Graphics. clampOffset and setOffset move the offset directly.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollViewport {
	private Image image;
	private int imageX, imageY;
	private int viewWidth, viewHeight;
	private int contentWidth, contentHeight;
	private int imageWidth, imageHeight;
	private	int offsetX, offsetY;

	public ScrollViewport(int width, int height) {
		viewWidth=width;
		viewHeight=height;
	}

	public final void setImage(Image img, int xOffset, int yOffset) {
		image=img;
		imageX=xOffset;
		imageY=yOffset;
		imageWidth=img.getWidth();
		imageHeight=img.getHeight();
	}
	
	public final void setContentSize(int width, int height) {
		contentHeight=height;
		contentWidth=width;
	}
	
	public final void translateGraphics(Graphics g) {
		if (viewWidth == contentWidth) {
			offsetX=0;
		}
		else if (viewWidth > contentWidth) {
			// Narrower content is centred; e.g. view 240 and content 200 give offset 20.
			offsetX=(viewWidth - contentWidth )/ 2;
		}
		else if (viewWidth < contentWidth){
			// Wider content centres on the image's centre unless that would show past an edge,
			// when it pins to 0 or to view − content. E.g. view 240, content 400, image centre
			// 300: 400 − 300 = 100 < 120, so the offset is −160. With the centre exactly half a
			// view from an edge, no branch matches and offsetX keeps its previous value.
			if ((imageX + (imageWidth)/2 > viewWidth / 2)
					& ((contentWidth - (imageX +(imageWidth)/2) ) > viewWidth / 2)){
				offsetX = viewWidth / 2 - (imageX + (imageWidth)/2);
			} else if (imageX + (imageWidth)/2 < viewWidth / 2) {
				offsetX = 0;
			} else if ( contentWidth - (imageX + (imageWidth)/2) < viewWidth / 2) {
				offsetX = viewWidth - contentWidth;
			}
		}
		
		if (viewHeight == contentHeight) {
			offsetY=0;
		}
		else {
			if (viewHeight > contentHeight){
				// Shorter content is pushed to the bottom of the view rather than centred.
				offsetY=viewHeight - contentHeight;
			}else if (viewHeight < contentHeight ) {
				if ((imageY + (imageHeight)/2 > viewHeight / 2)
						& ( (contentHeight - (imageY + (imageHeight)/2)) > viewHeight / 2)){
					offsetY = viewHeight / 2 - (imageY + (imageHeight)/2);	
				} else if (imageY + (imageHeight)/2 < viewHeight / 2) {
					offsetY = 0;
				} else if (contentHeight - (imageY + (imageHeight)/2) < viewHeight / 2) {
					offsetY = viewHeight - contentHeight;
				}
			}
		}
		// Graphics.translate adds to any translation already set; after it, callers draw in
		// content coordinates.
		g.translate(offsetX, offsetY);
	}
	
	public final void setOffset(int offsetX, int offsetY) {
		this.offsetX=offsetX;
		this.offsetY=offsetY;
	}
	
	public final void drawImage(Graphics g) {
		g.drawImage(image, imageX, imageY, Graphics.TOP|Graphics.LEFT);		
	}
	
	public final int getOffsetX() {
		return offsetX;
	}
	
	public final int getOffsetY() {
		return offsetY;
	}
	
	/**
	 * Moves the offset by dx/dy in each direction whose bit is set (1 left, 2 right, 4 up, 8 down),
	 * clamped to the content bounds. Returns whether the offset ended on a bound.
	 */
	public final boolean clampOffset(int dx, int dy, int directions) {
		// Offsets run from 0 down to view − content. E.g. view 240, content 400, offset −150, dx
		// 20, scrolling right: −170 is not above −160, so the offset clamps to −160 and true is
		// returned.
		boolean reachedBound = true;
		// scroll right
		if (   (directions & 2) != 0 
			&& (directions & 1) == 0
			&& viewWidth - contentWidth < offsetX) {
			if (offsetX-dx > viewWidth-contentWidth) {
				offsetX-=dx;
				reachedBound = false;
			}
			else {
				offsetX=viewWidth-contentWidth;
				reachedBound = true;
			}
		}
		
		// scroll left
		if ((directions & 1) != 0 && (directions & 2) == 0) {
			// Left and up add the step, moving the offset toward 0; right and down subtract it.
			if (offsetX + dx < 0) {
				offsetX+=dx;
				reachedBound = false;
			}
			else {
				offsetX = 0;
			}
		}
		
		// scroll down
		if ((directions & 8) != 0 && (directions & 4) == 0
				&& viewHeight - contentHeight < offsetY) {
			if (offsetY-dy > viewHeight-contentHeight) {
				offsetY-=dy;
				reachedBound = false;
			}
			else {
				offsetY = viewHeight-contentHeight;
			}
		}
		
		// scroll up
		if ((directions & 4) != 0 && (directions & 8) == 0) {
			if (offsetY + dy < 0) {
				offsetY+=dy;
				reachedBound = false;
			}
			else {
				offsetY = 0;
			}
		}
		return reachedBound;
	}
	
	
}
