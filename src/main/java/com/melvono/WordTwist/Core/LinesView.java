/*
 * Draws semi-transparent blue straight strokes over whatever lies beneath the view. Segments are
 * kept in a static list of paths shared by every instance, added with addLine and dropped with
 * clearPaths. onDraw strokes each stored path with the single paint set up in the constructor.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LinesView extends View {
	private static int LINE_COLOR = Color.BLUE;
	private static int LINE_ALPHA = 96;
	private static int LINE_WIDTH = 12;
	/**
	 * Static, so every LinesView draws the same paths, and constructing a view replaces the list;
	 * it is null until then, so addLine needs a constructor or clearPaths call first.
	 */
	private static ArrayList<Path> mPaths;
	private Paint mPaint;
	
	// ===========================================================
	// Constructors
	// ===========================================================
	
    public LinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(LINE_COLOR);
        // Alpha 96 out of 255 lets what is drawn beneath the lines show through.
        mPaint.setAlpha(LINE_ALPHA);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(LINE_WIDTH);
        mPaths = new ArrayList<Path>();
    }		
    
    // ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================
    
    @Override
    public void onDraw(Canvas canvas) {
        for (Path path : mPaths) {
            canvas.drawPath(path, mPaint);
        }
    }
    
	// ===========================================================
	// Methods
	// ===========================================================
    
    public static void clearPaths(){
    	// A fresh list replaces the old one; neither this nor addLine calls invalidate, so changes
    	// show at the next redraw.
    	mPaths = new ArrayList<Path>();
    }
    
    // Add a straight line segment to be drawn
    public static void addLine(int startX, int startY, int stopX, int stopY) {
        final Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(stopX, stopY);
        mPaths.add(path);            
    }
	    
} // End of LinesView
