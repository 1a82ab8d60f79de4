// The phone stand-in's command line (not project code): starts the game on the Robolectric phone and
// plays the steps given, printing what is on the screen after each. Exits 0 when the steps are done,
// 1 when the game throws. Steps: frames N; tap X Y; press X Y; release X Y; drag X1 Y1 X2 Y2; key CODE;
// back; button N; offline; online. A leading "offline" starts the phone without network.
package phone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class PhoneRunner {
    public static void main(String[] args) {
        System.setProperty("phone.steps", String.join(" ", args));
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) f.getException().printStackTrace();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Session extends PhoneSession {
        @Test
        public void play() throws Exception {
            String steps = System.getProperty("phone.steps").trim();
            boolean offline = steps.startsWith("offline");
            if (offline) steps = steps.substring("offline".length()).replaceFirst("^\\s*;", "");
            startPhone(!offline);
            System.out.println("start -> " + phone.status());
            phone.play(steps, System.out);
        }
    }
}
