// Shared by the ad networks' banner stand-ins: a plain coloured box with the word "Ad".
package standin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdBox extends TextView {
	public AdBox(Context context, int colour) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(colour);
		setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
	}
}
