/*
 * Shows a banner inflated from flash_layout inside the host activity's flash_container view,
 * sliding it up from below by its own height and sliding it down to hide it. Constructors inflate
 * the view and may set a message and an icon; setters add a title, a call-to-action text or button
 * and listeners before show is called. Tapping the banner runs the action listener and hides it,
 * and enableAutoHide schedules the same hide on the UI thread after a delay. When
 * Utils.isFullVersion is false, the container gets a 60 dip bottom margin.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class FlashDelegate {
	
	private final int SLIDE_UP = 0;
	private final int SLIDE_DOWN = 1;
	
	/**
	 * Slide-up lasts mAnimationDuration ms after a start delay of mAnimationOffset ms; slide-down
	 * lasts mAnimationDurationHide ms with no delay.
	 */
	private int 	mAnimationDuration			= 500;
	private int 	mAnimationDurationHide		= 200;
	private int 	mAnimationOffset			= 300;
	private long 	mAutoHideDelay 		 		= 10000;
	
	/**
	 * Set by setIcon and never cleared; show then pads the content 90 dip from the left to make
	 * room for the icon.
	 */
	private boolean mIconIsShown;
		
	private Activity 				mActivity;
	protected FrameLayout 			mFlash;
	private FrameLayout				mFlashHost;
	private View.OnClickListener 	mDismissListener;
	private ActionListener			mActionListener;
	
	public interface ActionListener {
		public void onClick();
	}

	/**
	 * Leaves every view null, so show, hide and the setters need an instance built with a host
	 * activity.
	 */
	public FlashDelegate() {
		
	}
	
	public FlashDelegate(Activity hostActivity) {
		mActivity = hostActivity;
		
		// Null if the layout has no flash_container; setBottomMargin then does nothing, but show
		// needs this view.
		mFlashHost = (FrameLayout)mActivity.findViewById(R.id.flash_container);		

		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; show attaches it to the host container.
		mFlash = (FrameLayout)inflater.inflate(R.layout.flash_layout, null);
		
		if (!Utils.isFullVersion(hostActivity))
			setBottomMargin(60);
		else
			setBottomMargin(0);
	}
	
	// Constructor to create the flash for a simple text message.
	public FlashDelegate(Activity hostActivity, int messageTextResId) {
		this(hostActivity);
		// The string resource is parsed as HTML, so markup in it becomes styled text.
		Spanned message = Html.fromHtml(mActivity.getString(messageTextResId));
		setMessage(message);
	}
	
	// Constructor to create a flash that automatically hides after 10 seconds
	public FlashDelegate(Activity hostActivity, int messageTextResId, boolean autoHide) {
		this(hostActivity, messageTextResId);
		enableAutoHide();
	}
	
	// Constructor to create a flash with an icon
	public FlashDelegate(Activity hostActivity, int messageTextResId, int iconResId) {
		this(hostActivity, messageTextResId);
		setIcon(iconResId);
	}

	// Call this to hide the flash automatically after 10 sec
	public void enableAutoHide() {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one; runOnUiThread then makes hide touch the views on the UI thread. The delay
		// is mAutoHideDelay, 10000 ms by default.
		Handler handler = new Handler(); 
	    Runnable hider = new Runnable() { 
	         public void run() { 
	        	 mActivity.runOnUiThread (new Runnable() {
	        		 public void run() { hide(); }
	        	 });
	         }      
	    }; 
	    handler.postDelayed(hider, mAutoHideDelay); 
	}
	
	// Set the icon with this.
	public void setIcon(int iconResId) {
		// A negative resource id is ignored, leaving the icon as the layout has it.
		if (iconResId >=0) { 
			ImageView icon = (ImageView)mFlash.findViewById(R.id.flash_icon);
			icon.setImageResource(iconResId);
			icon.setVisibility(View.VISIBLE);
			mIconIsShown = true;
		}		
	}
	
	// Set the title
	public void setTitle(String titleText) {	
		TextView title = (TextView)mFlash.findViewById(R.id.flash_title);
		
		if (titleText == null) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(titleText);
			title.setVisibility(View.VISIBLE);
		}
	}
	
	// Set the message body
	public void setMessage(Spanned messageText) {	
		TextView message = (TextView)mFlash.findViewById(R.id.flash_message);
		
		if (messageText == null) {
			message.setVisibility(View.GONE);
		} else {
			message.setText(messageText);
			message.setVisibility(View.VISIBLE);
		}
	}
	
	// Set the listener that triggers when the flash is clicked.
	public void setDismissListener(View.OnClickListener listener) {
		// show installs its own click listener on the flash, so a listener set here is replaced
		// once show runs.
		mDismissListener = listener;	

		if (mDismissListener != null)
				mFlash.setOnClickListener(mDismissListener);
	}

	// Set an action listener
	public void setActionListener(ActionListener actionListener) {
		// Called from the click handler that show installs, just before the flash hides.
		mActionListener = actionListener;
	}
	
	// Show a call to action link (separate from main click action)
	public void setCallToAction(String ctaText) {
		TextView cta = (TextView)mFlash.findViewById(R.id.flash_cta_text);
		
		if (ctaText == null) {
			cta.setVisibility(View.GONE);
		} else {
			cta.setText(ctaText);
			cta.setVisibility(View.VISIBLE);
			cta.setClickable(true);
		}
	}
	
	// Show a call to action button (separate from main click action)
	public void setCallToAction(int ctaButtonResId, int ctaButtonTextResId, final ctaButtonWrapper handler, int buttonWidth, int buttonHeight) {
		final Button ctaButton = (Button)mFlash.findViewById(R.id.flash_cta_button);
		ctaButton.setText(ctaButtonTextResId);
		ctaButton.setBackgroundResource(ctaButtonResId);
		// The button runs the caller's handler first and then hides the flash with animation.
		ctaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.onClick(v);
				hide();
			}
		});
		
		ctaButton.setWidth(getDIP(buttonWidth));
		ctaButton.setHeight(getDIP(buttonHeight));
		
		ctaButton.setVisibility(View.VISIBLE);
		ctaButton.setClickable(true);
		
	}
	
	// Show the window. Waits the current offset (milliseconds) and then slides up.
	public void show() {
		show(true);
	}

	// Show the window. Waits animationOffset milliseconds and then slides up.
	public void show(int animationOffset) {
		// The new offset is kept for later show calls; show(1000) waits one second and then slides
		// up over 500 ms.
		mAnimationOffset = animationOffset;
		show(true);
	}
	
	public void show(final boolean animate) {
		
		// Clearing the container first leaves only this flash in it, even if another flash was
		// shown there before.
		mFlashHost.removeAllViews();
		mFlashHost.addView(mFlash);
		
		mFlash.setVisibility(View.VISIBLE);
		
		// Adding the padding here. Kind of backwards but it works.
		if (mIconIsShown)
			mFlash.findViewById(R.id.flash_content_layout).setPadding(getDIP(90), 0, 0, 0);
		else
			mFlash.findViewById(R.id.flash_content_layout).setPadding(0, 0, 0, 0);
		
		mFlash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mActionListener != null)
					mActionListener.onClick();
						
				// Hides the same way it was shown: animated if show was animated, at once
				// otherwise.
				if (animate)
					hide();
				else
					hide(false);
			}
		});
		
		if (animate) animateSlideInDirection(SLIDE_UP);
		
	}
	
	// Hide
	public void hide() {
		hide(true);
	}
	
	public void hide(boolean animate) {
		// A flash that is not visible is set GONE directly instead of animating.
		if (animate && (mFlash.getVisibility() == View.VISIBLE))
			animateSlideInDirection(SLIDE_DOWN);
		else
			mFlash.setVisibility(View.GONE);
	}
	
	private void animateSlideInDirection(int direction) {
		float fromYValue = 0;
		float toYValue = 1;
		int offset = 0;
		int duration = mAnimationDurationHide;
		
		if (direction == SLIDE_UP) {
			fromYValue = 1;
			toYValue = 0;
			offset = mAnimationOffset;
			duration = mAnimationDuration;
		}
		
		// Y is measured in multiples of the flash's own height: slide-up goes from 1, fully below
		// its place, to 0, and slide-down goes the reverse way.
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromYValue,
				Animation.RELATIVE_TO_SELF, toYValue);
		
		final int directionFinal = direction;
		
		slide.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				if (directionFinal == SLIDE_UP) {
					// Sets the view's bounds to zero and requests a new layout pass after the
					// slide-up.
					mFlash.layout(0, 0, 0, 0);
					mFlash.requestLayout();
				} else {
					// The slide-down only moves the view; setting GONE here removes it once the
					// motion ends.
					mFlash.setVisibility(View.GONE);
				}
						
			}
		});
		
		slide.setStartOffset(offset);
		slide.setDuration(duration);
		slide.setInterpolator(new AccelerateInterpolator());
		// Keeps the view at the final translation after the animation ends.
		slide.setFillAfter(true);

		mFlash.startAnimation(slide);
	}
	
	private int getDIP(int dip) {
		return Utils.getDip(mActivity, dip);
	}
	
	private void setBottomMargin(int dip) {
		if (mFlashHost != null) {
			// The container's layout params are cast to FrameLayout.LayoutParams, so it must sit
			// inside a FrameLayout.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFlashHost.getLayoutParams();
			lp.setMargins(0, 0, 0, Utils.getDip(mActivity, dip));
			mFlashHost.setLayoutParams(lp);
		}
	}
	
	interface ctaButtonWrapper {
		public void onClick(View v);
	}
	
}
