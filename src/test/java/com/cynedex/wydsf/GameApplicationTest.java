/*
 * Checks under Robolectric that the manifest's application class is GameApplication and that
 * Facebook's SDK holds that same application as its context. It also checks that the tracker
 * logged an init message before a startTracking one.
 */
package com.cynedex.wydsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The manifest's Application sets up Facebook, then the tracker through GMSDK.initApplication. */
@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    @Test
    public void startSetsUpFacebookThenStartsTracker() {
        assertEquals(GameApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertSame(RuntimeEnvironment.getApplication(), FacebookSdk.getApplicationContext());
        List<String> tracker = new ArrayList<>();
        // Robolectric keeps the log lines written while the application was created, so the
        // tracker's calls can be read back by tag. Only the first two lines are checked, and
        // further ones are allowed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
            tracker.add(item.msg);
        }
        assertTrue(tracker.toString(), tracker.size() >= 2
                && tracker.get(0).contains("init") && tracker.get(1).contains("startTracking"));
    }
}
