// Stand-in for the phone's GPU driver check: a Robolectric shadow of libGDX's AndroidGraphics whose
// checkGL20() answers true, so AndroidApplication.initializeForView runs on Robolectric (no EGL there).
package phone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
