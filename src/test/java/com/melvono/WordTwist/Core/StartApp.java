/*
 * Launches the app the way the home-screen launcher would and follows the hand-off from the first
 * activity to the next screen. It resolves the launcher activity from the package manager, builds
 * it, and polls until that activity starts another. It then builds the started activity and reads
 * its window. Text views are printed only when nothing opaque in a FrameLayout hides them.
 */
package com.melvono.WordTwist.Core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program in Robolectric as the launcher would (README: "Start the program"); not part
 * of the test suite. Prints what the screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		// The class name comes from the resolved manifest entry, so whichever activity is marked
		// as launcher gets started; setup() takes it through create, start and resume.
		Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		Intent next = null;
		// Waits at most 600 × 50 ms, about 30 seconds, in real time, so work on background threads
		// can finish; if nothing starts, next stays null and the following build throws a
		// NullPointerException.
		for (int i = 0; i < 600 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		// The intent is passed on so that the started screen sees the same extras the first
		// activity put in it.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Runs work posted to the main looper during setup before the view tree is read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(root);
		// The bitmap takes the decor view's size from the layout done by setup(); drawing into it
		// needs the native graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// or the stream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start.png");
	}

	private static void print(View view) {
		if (!view.isShown())
			return;
		// Text views with empty text are skipped, so only text a user could read is printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (!covered((ViewGroup) view, i))
					print(((ViewGroup) view).getChildAt(i));
	}

	/** A child of a FrameLayout that a later, opaque sibling covers whole is not seen. */
	private static boolean covered(ViewGroup parent, int index) {
		View child = parent.getChildAt(index);
		// Only a FrameLayout stacks its children, so for any other group the loop ends at once and
		// nothing counts as covered; later children draw on top of earlier ones.
		for (int j = index + 1; parent instanceof FrameLayout && j < parent.getChildCount(); j++) {
			View above = parent.getChildAt(j);
			// Any background drawable counts as opaque. The bounds test uses the parent's
			// coordinates: an overlay at (0,0,1080,1920) covers a list at (0,200,1080,1800), but
			// one at (0,300,1080,1920) does not.
			if (above.isShown() && above.getBackground() != null && above.getLeft() <= child.getLeft() && above.getTop() <= child.getTop()
					&& above.getRight() >= child.getRight() && above.getBottom() >= child.getBottom())
				return true;
		}
		return false;
	}
}
