// Stand-in for the LoaderView of the "loadindicators" library (adrianlesniak): a plain view where
// the library draws its loading animation.
package com.loadindicators.adrianlesniak.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LoaderView extends View {

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
