// Part of the phone stand-in (not project code): the Robolectric host set up as a 480x800 mdpi phone
// with the GPU stand-in; the runner and the tests start the game through it.
package phone;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android",
        qualifiers = "w480dp-h800dp-mdpi")
public abstract class PhoneSession {
    protected BundleServer server;
    protected Phone phone;

    /** A new phone with the stand-in server up; "offline" first means the phone starts with no network. */
    protected Phone startPhone(boolean online) throws IOException {
        server = new BundleServer(Path.of("stubs/server/bundles"));
        phone = new Phone(server);
        phone.network(online);
        return phone.start();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // the app's process ends with the session: its bundle downloader thread stops too
        if (com.taltavik.riextensions.assetbundle.AssetBundleManager.downloader != null) com.taltavik.riextensions.assetbundle.AssetBundleManager.downloader.stopped = true;
        // and so does the game's update thread (GameApplication.startUpdateThread, started by the story's loading screen)
        if (com.taltavik.core.GameApplication.instance != null) com.taltavik.core.GameApplication.instance.running = false;
    }
}
