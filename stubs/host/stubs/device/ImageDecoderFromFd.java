package stubs.device;

/*
 * Part of the host's set-up for runs and tests (not the app): a Robolectric shadow. On Android 12
 * and later ImageDecoder opens a file or content Uri (ImageView.setImageURI, what the gallery and
 * crop answers are shown with) through a file descriptor, which Robolectric's legacy graphics
 * leave out; this reads the image from the descriptor as Robolectric reads an image stream. The
 * rest stays Robolectric's (its picker still chooses the native ImageDecoder in native graphics mode).
 * Registered in src/test/resources/robolectric.properties.
 */

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

@Implements(value = ImageDecoder.class, minSdk = 28, isInAndroidSdk = false, shadowPicker = ImageDecoderFromFd.Picker.class)
public class ImageDecoderFromFd extends ShadowImageDecoder {

    @Implementation(minSdk = 31)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        // read from where the caller put the descriptor; it stays open (the caller's AssetFileDescriptor owns it)
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, src);
    }

    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ImageDecoderFromFd.class, ShadowNativeImageDecoder.class);
        }
    }
}
