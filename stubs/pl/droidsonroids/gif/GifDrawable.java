// Stand-in for android-gif-drawable's GifDrawable (its native code does not load here): shows the GIF's
// first frame, decoded with Android's BitmapFactory.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(Resources res, int id) throws IOException {
        super(res, BitmapFactory.decodeResource(res, id));
    }
}
