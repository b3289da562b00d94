/*
 * An empty View subclass that only passes its context to View.
 */
package com.melvono.WordTwist.Core;

import android.content.Context;
import android.view.View;

public class SummaryView extends View {

    public SummaryView(Context context) {
        super(context);
    }
}
