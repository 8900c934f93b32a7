package stubs.device;

/*
 * The phone's traffic counter, for runs and tests: a Robolectric shadow of TrafficStats (not the
 * phone's own), registered in src/test/resources/robolectric.properties. Robolectric answers
 * "unsupported" for every uid; here the app's uid gets the bytes of its link to the stand-in API
 * server, its only network, and other uids get "unsupported", as Android 7 and later answer an app
 * that asks about another uid.
 */

import android.net.TrafficStats;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

@Implements(TrafficStats.class)
public class PhoneTrafficStats extends ShadowTrafficStats {

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return isApp(uid) ? Device.server(null).traffic()[0] : TrafficStats.UNSUPPORTED;
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return isApp(uid) ? Device.server(null).traffic()[1] : TrafficStats.UNSUPPORTED;
    }

    private static boolean isApp(int uid) {
        return uid == RuntimeEnvironment.getApplication().getApplicationInfo().uid;
    }
}
