/*
 * Animates a view with a short jiggle. initialize rotates a Camera once by the given angle. On
 * each frame, applyTransformation translates that camera by an offset from JiggleAngle and turns
 * it into a matrix applied around the given center point. initialize must run before any frame is
 * drawn, because it creates the camera.
 */
package com.melvono.WordTwist.Core;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationJiggle extends Animation
{
	private Camera camera;
	private float centerX;
	private float centerY;
	private int mAngle;

	private static long DURATION = 600;
	
	private static float t1 = 0.15f;
	private static float t2 = 0.5f;
	private static float t3 = 0.85f;
	private static float t4 = 1.0f;
	
	private static float JIGGLE_MAX_RIGHT = -15;
	private static float JIGGLE_MAX_LEFT = 15;
	
	AnimationJiggle(View view, int angle, int centerX, int centerY)
	{
        this.centerX = centerX;
        this.centerY = centerY;
		mAngle = angle;
		setDuration(DURATION);
		// Keeps the last frame's matrix after the 600 ms run; the offset there is 0, so only the
		// rotation stays.
		setFillAfter(true);
	}

    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        camera.rotateZ(mAngle);
        DebugLog.d("AnimationJiggle", "Initialized");
    }

    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        final Matrix matrix = t.getMatrix();

        camera.save();
        // One offset drives all three axes at ratios 1, 1/3 and 2; save and restore keep each
        // frame's translation from piling onto the rotation.
        camera.translate(JiggleAngle(interpolatedTime), JiggleAngle(interpolatedTime)/3, JiggleAngle(interpolatedTime) * 2);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the center to the origin first and back afterwards makes the transform act around
        // (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        
    }

    // Piecewise linear offset: 0 -> right max -> left max -> right max -> 0 over t1..t4
    private float JiggleAngle(float x)
    {
    	float y = 0.0f;
    	
    	if(x < t1)
    	{
    		y = (x/t1)*JIGGLE_MAX_RIGHT;
    	}
    	else if(x < t2)
    	{
    		y = (JIGGLE_MAX_RIGHT) + ((x-t1)/(t2-t1))*(JIGGLE_MAX_LEFT - JIGGLE_MAX_RIGHT);
    	}
    	else if(x < t3)
    	{
    		y = (JIGGLE_MAX_LEFT) + ((x-t2)/(t3-t2))*(JIGGLE_MAX_RIGHT - JIGGLE_MAX_LEFT);
    	}
    	else
    	{
    		// Example: x = 0.925 gives -15 - 0.5 * -15 = -7.5, and x = 1.0 gives 0.
    		y = (JIGGLE_MAX_RIGHT) - ((x-t3)/(t4-t3))*(JIGGLE_MAX_RIGHT);
    	}    	
    
    	return y;
    }
}
