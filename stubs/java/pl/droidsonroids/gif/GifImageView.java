/*
 * Stand-in for android-gif-drawable's GifImageView: the real one decodes with a native library
 * that can't load on the JVM host (Robolectric) this project runs on. This one is a plain
 * ImageView that shows a GIF file as its first frame.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            Bitmap firstFrame = BitmapFactory.decodeFile(uri.getPath());
            if (firstFrame != null) {
                setImageBitmap(firstFrame);
                return;
            }
        }
        super.setImageURI(uri);
    }
}
