/*
 * Base class for the Robolectric tests. startGame brings Unity's activity up, and recording makes
 * callback proxies that append to calls. idle and waitFor move the main looper so that posted and
 * background work can land before a test asserts.
 */
package mygame.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** The game as the tests run it: Unity's activity on Robolectric, callbacks that record. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected static final String AD_ID = "ca-app-pub-1234567890123456/1111111111";
    /**
     * Copy-on-write because some callbacks arrive on background threads while the test thread
     * reads the list.
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected ActivityController<UnityPlayerActivity> game;
    protected UnityPlayerActivity act;

    protected void startGame() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        act = game.get();
        idle();
    }

    /** The app leaves the foreground and comes back. */
    protected void foreground() {
        game.pause().stop().restart().resume();
        idle();
    }

    /** Unity's C# side: records each call as name, or name:first argument. */
    protected <T> T recording(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Only the first argument is kept, so a failure such as "onFullLoadFail:Code …" can be
            // matched by its prefix.
            calls.add(method.getName() + (args == null ? "" : ":" + args[0]));
            return null;
        }));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected void waitFor(String call) throws InterruptedException {
        // Matches by prefix, so "ongetCountry" finds "ongetCountry:VN". It gives up without
        // failing after 300 rounds and leaves the test's own assertions to report the miss.
        for (int i = 0; i < 300 && calls.stream().noneMatch(c -> c.startsWith(call)); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
