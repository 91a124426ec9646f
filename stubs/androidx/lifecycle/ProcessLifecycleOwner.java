/*
 * Stand-in for androidx.lifecycle's ProcessLifecycleOwner, which is served only as an AAR whose
 * start-up needs the Android Gradle build. It finds the current Application itself and dispatches
 * ON_START to its observers each time the process's first started activity has started (at once
 * to an observer added while one is started).
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner sInstance;

    private final Application mApp;
    private final Map<LifecycleObserver, LifecycleEventObserver> mObservers = new LinkedHashMap<>();
    private int mStartedCount = 0;

    private final Lifecycle mLifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver eventObserver = Lifecycling.lifecycleEventObserver(observer);
            mObservers.put(observer, eventObserver);
            // A new observer gets only ON_START here, never ON_CREATE, unlike the real owner,
            // which first brings it to CREATED.
            if (mStartedCount > 0) {
                eventObserver.onStateChanged(ProcessLifecycleOwner.this, Event.ON_START);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            mObservers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return mStartedCount > 0 ? State.STARTED : State.CREATED;
        }
    };

    /** The owner of the current Application; a new Application gets a new owner. */
    public static synchronized ProcessLifecycleOwner get() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no current application", e);
        }
        if (sInstance == null || sInstance.mApp != app) {
            sInstance = new ProcessLifecycleOwner(app);
        }
        return sInstance;
    }

    private ProcessLifecycleOwner(Application app) {
        mApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostStarted(Activity activity) {
                // After every onActivityStarted callback, as the real owner does.
                if (mStartedCount++ == 0) {
                    for (LifecycleEventObserver observer : new ArrayList<>(mObservers.values())) {
                        observer.onStateChanged(ProcessLifecycleOwner.this, Lifecycle.Event.ON_START);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Only the count drops: no ON_STOP reaches observers, unlike the real owner, which
                // sends one.
                mStartedCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }
}
