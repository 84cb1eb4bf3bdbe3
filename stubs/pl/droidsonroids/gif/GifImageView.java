// Stand-in for android-gif-drawable's GifImageView (its native code does not load here): a plain ImageView
// that shows the GifDrawable stand-in (the GIF's first frame).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
