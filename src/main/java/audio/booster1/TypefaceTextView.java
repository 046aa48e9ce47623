package audio.booster1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that the layout inflates for the mode label and the value; no font is named, so it
 * keeps the theme's typeface.
 */
public class TypefaceTextView extends TextView {

    /**
     * Layout inflation calls this two-argument constructor; without it, inflating the view fails.
     */
    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
