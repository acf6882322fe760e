package com.yb.loc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yb.loc.standin.StandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

/**
 * The host for the app's tests: the stand-in server is up, and the device plays any sound.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @Before
    public void startHost() {
        StandIn.ensureRunning();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
    }

    /** Runs the main looper until done holds: answers from the network and workers arrive there. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
