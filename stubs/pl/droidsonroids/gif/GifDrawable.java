package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose native library cannot load off a device.
 * It shows the GIF's first frame only.
 */
public class GifDrawable extends BitmapDrawable {

    private static final String GIF_SIGNATURE = "GIF";

    /**
     * Fails with an IOException when the resource is not a GIF or cannot be decoded.
     */
    public GifDrawable(Resources res, int id) throws IOException {
        super(res, firstFrame(res, id));
    }

    /**
     * Nothing to run: only the first frame is shown.
     */
    public void start() {
    }

    private static Bitmap firstFrame(Resources res, int id) throws IOException {
        InputStream in = new BufferedInputStream(res.openRawResource(id));
        try {
            byte[] signature = new byte[GIF_SIGNATURE.length()];
            in.mark(signature.length);
            if (in.read(signature) != signature.length || !GIF_SIGNATURE.equals(new String(signature, "US-ASCII"))) {
                throw new IOException("Not a GIF: " + res.getResourceName(id));
            }
            in.reset();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + res.getResourceName(id));
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
