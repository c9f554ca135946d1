/*
 * Draws a vertical temperature scale over a horizontal gradient background that is white, or dark
 * blue in the dark theme, fading to transparent. setParams gives the pixel rows of the top and
 * zero lines and the temperature range, and init reads the size from the layout params and sets
 * the background. onDraw draws labels only when tempMax is greater than tempMin, which also keeps
 * the division in drawTempAxis from being by zero.
 */
package com.app.pentair.Pages.Histroy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.pentair.R;
import com.app.pentair.System.BitmapHelper;
import com.app.pentair.System.ColorLib;

public class TempAxisView extends RelativeLayout {
	
	private View view;
	/**
	 * Pixel row of tempMax; logicalZero is the row of tempMin below it.
	 */
	private int logicalTop;
	private int logicalZero;
	private int xWidth;
	private int yHeight;
	private int tempMax;
	private int tempMin;
    boolean isDarkTheme = false;
	
	public TempAxisView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		setBackgroundColor( Color.argb( 10, 208, 253, 253 ));

        //get the dark theme state
        SharedPreferences settings = context.getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE);
        isDarkTheme = settings.getBoolean("is_dark_theme", false);
	}
	
	//--------------------------------------------------------------------------------
	public void init(){
		// Needs layout params to be set already, so init must run after the view is laid out in a
		// parent.
		xWidth = getLayoutParams().width;
		yHeight = getLayoutParams().height;
        if(!isDarkTheme) {
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{Color.TRANSPARENT, Color.WHITE});
            gd.setCornerRadius(0f);
            this.setBackground(gd);
        }else {
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{Color.TRANSPARENT, ColorLib.getColorFromResource(getContext(), R.color.colorPentBlueDark)});
            gd.setCornerRadius(0f);
            this.setBackground(gd);
        }
	}
	
	//--------------------------------------------------------------------------------

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if( tempMax - tempMin > 0 ) {
			drawTempAxis(canvas);
		}
	}

	public void setParams(int logicalZero, int logicalTop, int tempMin, int tempMax) {
		this.logicalTop = logicalTop;
		this.logicalZero = logicalZero;
		this.tempMax = tempMax;
		this.tempMin = tempMin;
		
		
	}

	private void drawTempAxis(Canvas canvas) {
		int textSize = 30;
		// Integer division. Example: zero at 400, top at 100, range 70 to 90 gives 300 / 20 = 15
		// pixels per degree.
		int pixelsperDegree = (this.logicalZero - this.logicalTop)/(this.tempMax - this.tempMin);
		int height = logicalZero - logicalTop;
		int tempDiff = tempMax - tempMin;
		int tickIncrement = 1;

		// The step between labels grows with the range, so a 20-degree range is labelled every 4
		// degrees.
		if( tempDiff < 6 ) {
			tickIncrement = 1;
		}
		else if( tempDiff < 13 ) {
			tickIncrement = 2;
		}
		else if( tempDiff < 19 ) {
			tickIncrement = 3;
		}
		else if( tempDiff < 25 ) {
			tickIncrement = 4;
		}
		else if( tempDiff < 31 ) {
			tickIncrement = 5;
		}
		else if( tempDiff < 37 ) {
			tickIncrement = 6;
		}
		else {
			tickIncrement = 7;
		}
        Paint tempTextPaint;
        if(!isDarkTheme) {
            tempTextPaint =
                    BitmapHelper.get().getTextPaint(textSize, ColorLib.getColorFromResource(getContext(), R.color.colorPrimaryDark), 1 );
        }else{
            tempTextPaint =
                    BitmapHelper.get().getTextPaint(textSize, ColorLib.getColorFromResource(getContext(), R.color.colorPrimaryDark), 1 );
            // In the dark theme the labels are white 1-pixel outlines instead of filled text.
            tempTextPaint.setStyle(Paint.Style.STROKE);
            tempTextPaint.setStrokeWidth(1);
            tempTextPaint.setColor(Color.WHITE);
        }
		Rect bounds = new Rect();
		tempTextPaint.getTextBounds("###", 0, 2, bounds);
		int i = 0;
		for( int temp = tempMax; temp >= tempMin; temp -= tickIncrement) {
			// i counts degrees down from the top, so with 15 pixels per degree and step 4, 90°
			// sits at row 103 and 86° at row 163; each label is drawn 10 pixels lower.
			int y = logicalTop + i*pixelsperDegree + pixelsperDegree/4;
			// Labels more than one degree below the zero line are skipped.
			if( y < (logicalZero + pixelsperDegree) ) {
				canvas.drawText(String.valueOf(temp) + String.valueOf((char) 0x00B0), 10f, y + 10,tempTextPaint);
			}
			i += tickIncrement;
		}
	}
}
