/*
 * Draws a placeholder: a background shape, filled white when placeholderType is below 9 and gray
 * otherwise, with a bundled bitmap on top. The constructor records the type and rounding (circle
 * or eight corner radii), then makes sure the bitmap for that type is loaded into a static slot
 * shared by all instances, so later instances reuse it. draw picks one of four layouts by type:
 * centered at natural size, inset with uneven padding, inset with even padding, or fitted to the
 * bitmap's aspect ratio. Alpha and color filter requests are ignored.
 */
package com.weltetia.app.image.loader.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.R;
import com.facebook.drawee.generic.RoundingParams;
import com.weltetia.AppContextHolder;

public class PlaceholderDrawable extends Drawable {
	/**
	 * Bitmap slots are static, shared across all instances, and never cleared by this class.
	 */
	private static Bitmap whiteBigBitmap;
    private static Bitmap grayBigBitmap;
	private static Bitmap whiteBannerBitmap;
	private static Bitmap whiteMidBitmap;
	private static Bitmap grayMidBitmap;
	private static Bitmap whiteMidBitmapAlt;
	private static Bitmap whiteMidRawBitmap;
	private static Bitmap grayMidRawBitmap;
	private static Bitmap grayMinBitmap;
    private static Bitmap whiteMinBitmap;

    /**
     * Used for placeholderType 0 or below and for positive types without a slot of their own (9 to
     * 15, and 24 up); it is loaded from pl_gray_mid.
     */
    private static Bitmap defaultBitmap;
    
	/**
	 * Chooses the bitmap slot and layout in drawPlaceholder, the resource in loadPlaceholderBitmap
	 * and the background color in drawBackground.
	 */
	private int placeholderType = 0;
	/**
	 * Stays null unless the rounding params carried radii; drawBackground draws a plain rectangle
	 * while it is null.
	 */
	private float[] cornerRadii = null;
	private boolean circleEnabled = false;
	protected Paint paint = new Paint();
	
	public PlaceholderDrawable(int placeholderType, RoundingParams roundingParams) {
		this.placeholderType = placeholderType;
		if(roundingParams != null) {
			circleEnabled = roundingParams.getRoundAsCircle();
			if(roundingParams.getCornersRadii() != null) {
				// Copies exactly 8 values, an x and a y radius for each of four corners as
				// Path.addRoundRect expects, so the source array needs at least 8 entries; later
				// changes to roundingParams do not reach this drawable.
				System.arraycopy(roundingParams.getCornersRadii(), 0, getCornerRadii(), 0, 8);
			}
		}
		// Types above 0 go through the per-type switch; 0 and negatives share defaultBitmap.
		if(placeholderType > 0) {
			ensureBitmapLoaded();
		}else if(defaultBitmap == null){
            defaultBitmap = loadPlaceholderBitmap();
        }
		
		
	}

	private void ensureBitmapLoaded() {
        if(placeholderType > 0){
            // Each case fills the slot that drawPlaceholder reads for that type; the paired cases
            // (1/5, 3/8, 4/6, 16/20, 18/23, 19/21) load the same resource, so whichever type fills
            // the slot first gives the same bitmap.
            switch (placeholderType) {
                case 1:
                case 5: {
                    // A null slot means either not yet loaded or a failed load, so a failure is
                    // retried at the next construction.
                    if (whiteMidBitmap == null) {
                        whiteMidBitmap = loadPlaceholderBitmap();
                    }
                }
                break;
                case 2: {
                    if (whiteMidBitmapAlt == null) {
                        whiteMidBitmapAlt = loadPlaceholderBitmap();
                    }
                }
                break;
                case 3:
                case 8: {
                    if (whiteMinBitmap == null) {
                        whiteMinBitmap = loadPlaceholderBitmap();
                    }
                }
                break;
                case 4:
                case 6: {
				if(whiteBannerBitmap == null) {
					whiteBannerBitmap = loadPlaceholderBitmap();
				}
                }
				
				break;
				case 7:
				if(whiteMidRawBitmap == null) {
					whiteMidRawBitmap = loadPlaceholderBitmap();
				}
				break;
                case 16:
                case 20: {
                    if(grayBigBitmap == null){
                        grayBigBitmap = loadPlaceholderBitmap();
                    }
                }
                break;
                case 17:
                    if (grayMidBitmap == null) {
                        grayMidBitmap = loadPlaceholderBitmap();
                    }
                    break;
                case 18:
                case 23:
                    if(grayMinBitmap == null){
                        grayMinBitmap = loadPlaceholderBitmap();
                    }break;
                case 19:
                case 21:
                    if (whiteBigBitmap == null) {
                        whiteBigBitmap = loadPlaceholderBitmap();
                    }
                    break;
                case 22:
                    if (grayMidRawBitmap == null) {
                        grayMidRawBitmap = loadPlaceholderBitmap();
                    }
                    break;
                default:
                    if (defaultBitmap == null) {
                        defaultBitmap = loadPlaceholderBitmap();
                    }
                    break;
            }
        }
	}
	
	/**
	 * A type whose slot is null draws nothing at all, not even the background, because each helper
	 * returns early on a null bitmap.
	 */
	private void drawPlaceholder(Canvas canvas) {
		switch(placeholderType) {
			case 1: drawInsideBitmap(canvas, whiteMidBitmap); break;
			case 3: drawCenteredBitmap(canvas, whiteMinBitmap); break;
			case 4: drawFitXYBitmap(canvas, whiteBannerBitmap); break;
			case 5: drawCenteredBitmap(canvas, whiteMidBitmap); break;
			case 6: drawCenteredBitmap(canvas, whiteBannerBitmap); break;
			case 7: drawCenteredBitmap(canvas, whiteMidRawBitmap); break;
			case 8: drawCenterCropBitmap(canvas, whiteMinBitmap); break;
			case 2: drawInsideBitmap(canvas, whiteMidBitmapAlt); break;
            case 16: drawInsideBitmap(canvas, grayBigBitmap); break;
            case 17: drawInsideBitmap(canvas, grayMidBitmap); break;
            case 18: drawCenteredBitmap(canvas, grayMinBitmap); break;
            case 19: drawFitXYBitmap(canvas, whiteBigBitmap); break;
            case 20: drawCenteredBitmap(canvas, grayBigBitmap); break;
            case 21: drawCenteredBitmap(canvas, whiteBigBitmap); break;
            case 22: drawCenteredBitmap(canvas, grayMidRawBitmap); break;
            case 23: drawCenterCropBitmap(canvas, grayMinBitmap); break;
            default: drawInsideBitmap(canvas, defaultBitmap);
		}
	}
	
	private void drawCenteredBitmap(Canvas canvas, Bitmap bigBitmap) {
		if(bigBitmap == null) return;
		int bitmapWidth = bigBitmap.getWidth();
		int bitmapHeight = bigBitmap.getHeight();
		Rect bounds = getBounds();
		float effectiveEndX = bounds.right;
		float effectiveEndY = bounds.bottom;
		// Right minus half the width is the horizontal center: for bounds 0,0,200,100 and a 40x20
		// bitmap the center is 100,50 and the bitmap's top-left lands at 80,40, drawn at natural
		// size with no scaling.
		int effectiveBeginX = (int) (effectiveEndX - bounds.width() / 2);
		int effectiveBeginY = (int) (effectiveEndY - bounds.height() / 2);
		drawBackground(canvas, bounds);
		canvas.drawBitmap(bigBitmap, effectiveBeginX - bitmapWidth / 2, effectiveBeginY - bitmapHeight / 2, paint);
	}
	
	private void drawBackground(Canvas canvas, Rect bounds) {
		// If AppContextHolder.getContext() returns null, getResources throws here, and unlike
		// loadPlaceholderBitmap nothing in this method catches it.
		Context context = AppContextHolder.getContext();
		Resources resources = context.getResources();
		// paint is shared with the bitmap draw that follows, so the style and color set here stay
		// on it.
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		RectF rectBounds = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
		Path path = new Path();
		// Types below 9, including 0 and negatives, get the white background; 9 and above get
		// gray.
		if(placeholderType < 9){
			paint.setColor(resources.getColor(R.color.placeholder_white_bg));
		}else{
			paint.setColor(resources.getColor(R.color.placeholder_gray_bg));
		}
		if(circleEnabled) {
			// A circle wins over corner radii; its radius is half the shorter side, centered in
			// the bounds.
			path.addCircle(rectBounds.centerX(), rectBounds.centerY(), Math.min(rectBounds.width(), rectBounds.height()) / 2, Path.Direction.CW);
			canvas.drawPath(path, paint);
		}else if(cornerRadii != null) {
			path.addRoundRect(rectBounds, cornerRadii, Path.Direction.CW);
			canvas.drawPath(path, paint);
		}else {
			canvas.drawRect(rectBounds, paint);
		}
	}
	
	/** 加载失败时返回空 */
	private Bitmap loadPlaceholderBitmap() {
        Bitmap bitmap = null;
		try {
			Context context = AppContextHolder.getContext();
			Resources resources = context.getResources();

			Drawable bitmapDrawable;
			
			// The resource choice matches the slot pairs in ensureBitmapLoaded; unlisted types,
			// including 0 and negatives, get pl_gray_mid.
			switch(placeholderType) {
			case 1: case 5: bitmapDrawable = resources.getDrawable(R.drawable.pl_white_big); break;
			case 2: bitmapDrawable = resources.getDrawable(R.drawable.pl_white_mid); break;
			case 3: case 8: bitmapDrawable = resources.getDrawable(R.drawable.pl_white_min); break;
			case 4: case 6: bitmapDrawable = resources.getDrawable(R.drawable.pl_white_banner); break;
			case 7: bitmapDrawable = resources.getDrawable(R.drawable.pl_white_mid_raw); break;
				case 16: bitmapDrawable = resources.getDrawable(R.drawable.pl_gray_big);break;
				case 17: bitmapDrawable = resources.getDrawable(R.drawable.pl_gray_mid);break;
                case 18: case 23: bitmapDrawable = resources.getDrawable(R.drawable.pl_gray_min);break;
                case 19: case 21: bitmapDrawable = resources.getDrawable(R.drawable.pl_gray_banner);break;
                case 20: bitmapDrawable = resources.getDrawable(R.drawable.pl_gray_big);break;
                case 22: bitmapDrawable = resources.getDrawable(R.drawable.pl_gray_mid_raw);break;
            default: bitmapDrawable = resources.getDrawable(R.drawable.pl_gray_mid);
			}
			if(bitmapDrawable == null) return null;
			// The cast throws if the resource is not a BitmapDrawable; the Throwable catch turns
			// that, a missing resource or a null context into a null result.
			bitmap = ((BitmapDrawable) bitmapDrawable).getBitmap();
			if(bitmap == null) return null;
		}catch(Throwable tr) {
			tr.printStackTrace();
		}
		return bitmap;
	}
	
	private void drawInsideBitmap(Canvas canvas, Bitmap bitmap) {
		if(bitmap == null) return;
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		Rect bounds = getBounds();
		Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
		RectF dst;
		// Portrait box: the side comes from the width, and padding is one sixth of right, divided
		// as ints first. Bounds 0,0,120,180 with a 60x60 bitmap give padding 20, paddingHeight 20,
		// mX 60, inRadius 60 and mY 90, so dst is 16,50,100,134, with 80% padding on the left and
		// bottom.
		if(bounds.width() < bounds.height()) {
		    //竖向占住
		    float padding = bounds.right / 6;
		    float paddingHeight = ((float)bitmapWidth) * padding / bitmapHeight;
            int outRadius = bounds.right;
            int mX = outRadius / 2;
            int inRadius = outRadius * bitmapWidth / bitmapHeight / 2;
            int mY = bounds.bottom / 2;
            dst = new RectF(mX - inRadius + paddingHeight * 8 / 10 ,
                            mY - mX + padding  ,
                            mX + inRadius - paddingHeight ,
                            mY + mX -  padding * 8 / 10);
		}else{
            // Landscape box: the side comes from the height. Bounds 0,0,300,120 with a 60x40
            // bitmap give padding 20, paddingHeight 30, minX 150, outRadius 90 and mY 60, so dst
            // is 84,20,210,104. Sizes come from right and bottom, so the math treats the bounds as
            // starting at 0,0.
            float padding = bounds.bottom / 6;
            float paddingHeight = ((float)bitmapWidth) * padding / bitmapHeight ;
            int minX = bounds.right / 2;
            int outRadius = bounds.bottom * bitmapWidth / bitmapHeight / 2;
            int mY = bounds.bottom / 2;
            dst = new RectF( minX - outRadius + paddingHeight * 8 / 10,
                    mY - mY + padding ,
                    minX + outRadius - paddingHeight,
                    mY + mY - padding  * 8 / 10);
        }
		drawBackground(canvas, bounds);
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

    private void drawCenterCropBitmap(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null) return;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Rect bounds = getBounds();
        Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
        RectF dst;
        // Same geometry as drawInsideBitmap, but the padding is a quarter of the side and equal on
        // all edges: bounds 0,0,120,180 with a 60x60 bitmap give padding 30 and dst 30,60,90,120.
        if (bounds.width() < bounds.height()) {
            //竖向占住
            float padding = bounds.right / 4;
            float paddingHeight = ((float) bitmapWidth) * padding / bitmapHeight;
            int outRadius = bounds.right;
            int mX = outRadius / 2;
            int inRadius = outRadius * bitmapWidth / bitmapHeight / 2;
            int mY = bounds.bottom / 2;
            dst = new RectF(mX - inRadius + paddingHeight,
                    mY - mX + padding,
                    mX + inRadius - paddingHeight,
                    mY + mX - padding);
        } else {
            float padding = bounds.bottom / 4;
            float paddingHeight = ((float) bitmapWidth) * padding / bitmapHeight;
            int minX = bounds.right / 2;
            int outRadius = bounds.bottom * bitmapWidth / bitmapHeight / 2;
            int mY = bounds.bottom / 2;
            dst = new RectF(minX - outRadius + paddingHeight,
                    mY - mY + padding,
                    minX + outRadius - paddingHeight,
                    mY + mY - padding);
        }
        drawBackground(canvas, bounds);
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

	/**
	 * Allocates the 8-entry array on first use; only the constructor calls this, and only when
	 * radii are present.
	 */
	private float[] getCornerRadii() {
		if(cornerRadii == null) {
			cornerRadii = new float[8];
		}
		return cornerRadii;
	}

	private void drawFitXYBitmap(Canvas canvas, Bitmap bitmap) {
		if(bitmap == null) return;
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		Rect bounds = getBounds();
		Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
		RectF dst;
		// True when the box is narrower than the bitmap's aspect ratio, so the width fills and the
		// height follows the ratio. Bounds 0,0,300,300 with a 200x100 bitmap: 300 < 600, padding
		// 10, paddingHeight 20, inRadius 75, so dst is 16,85,280,217.
		if(bounds.width() < bounds.height() * bitmapWidth / bitmapHeight) {
		    //竖向占住
		    float padding = bounds.right / 30;
		    float paddingHeight = ((float)bitmapWidth) * padding / bitmapHeight;
            int outRadius = bounds.right;
            int mX = outRadius / 2;
            int inRadius = outRadius * bitmapHeight / bitmapWidth / 2;
            int mY = bounds.bottom / 2;
            dst = new RectF(mX - mX + paddingHeight * 8 / 10 ,
                    mY - inRadius + padding  ,
                    mX + mX - paddingHeight ,
                    mY + inRadius -  padding * 8 / 10);
		}else{
		    // Otherwise the height fills and the width follows the ratio, with one thirtieth of
		    // the height as padding.
		    float padding = bounds.bottom / 30;
            float paddingHeight = ((float)bitmapWidth) * padding / bitmapHeight;
            int minX = bounds.right / 2;
            int outRadius = bounds.bottom * bitmapWidth / bitmapHeight / 2;
            int mY = bounds.bottom / 2;
            dst = new RectF( minX - outRadius + paddingHeight * 8 / 10,
                            mY - mY + padding,
                            minX + outRadius - paddingHeight,
                            mY + mY - padding  * 8 / 10);
		}
		drawBackground(canvas, bounds);
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	@Override
	public void draw(Canvas canvas) {
		drawPlaceholder(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	@Override
	public int getOpacity() {
		// 0 is PixelFormat.UNKNOWN.
		return 0;
	}
}
