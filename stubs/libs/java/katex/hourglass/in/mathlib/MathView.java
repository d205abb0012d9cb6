// Stand-in for the KaTeX MathView library: an inflatable TextView that shows the display text as it
// is (the TeX source; no math rendering engine).
package katex.hourglass.in.mathlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MathView extends TextView {

    public MathView(Context context) {
        super(context);
    }

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayText(String text) {
        setText(text);
    }
}
