// Stand-in of android-gif-drawable's GifImageView: the served library's native GIF decoder cannot load on
// this host, so this is a plain ImageView that shows the picture (the first frame of a GIF).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
