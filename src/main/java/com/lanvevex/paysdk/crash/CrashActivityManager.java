/*
 * Tracks the activities an application creates after this manager is built, so that a caller can
 * finish them all at once. The constructor registers lifecycle callbacks that add a weak reference
 * when an activity is created and remove it when the activity is destroyed. finishAll calls finish
 * on each live activity, then waits up to 100 ms on this manager's monitor. The destroy callback
 * and finishAll share the list and the finishPending flag under that same monitor, so the last
 * destroy can wake the waiting thread early.
 */
package com.lanvevex.paysdk.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lanvevex.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CrashActivityManager {

    @NonNull
    private List activities = new ArrayList();

    /**
     * Set by finishAll when activities remain after finish was called; the destroy callback clears
     * it after notifying.
     */
    private boolean finishPending = false;


    public CrashActivityManager(@NonNull Application application) {
        // Lifecycle callbacks exist only from API 14, so on older devices nothing is registered
        // and the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
                @Override
                public final void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                    // containsActivity also prunes cleared references before the new entry is
                    // added.
                    if (!containsActivity(activity)) {
                        synchronized (CrashActivityManager.this) {
                            CrashActivityManager.this.activities.add(new WeakReference(activity));
                            LogUtil.d("CrashActivityManager add " + activity.getClass().getName());
                        }
                    }
                }

                @Override
                public final void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public final void onActivityResumed(@NonNull Activity activity) {
                }

                @Override
                public final void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public final void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public final void onActivitySaveInstanceState(@NonNull Activity activity, Bundle outState) {
                }

                @Override
                public final void onActivityDestroyed(@NonNull Activity activity) {
                    synchronized (CrashActivityManager.this) {
                        Iterator iterator = CrashActivityManager.this.activities.iterator();

                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }

                            WeakReference ref = (WeakReference) iterator.next();
                            // One pass drops both the destroyed activity and any references
                            // already cleared.
                            if (ref.get() == null || ((Activity) ref.get()).equals(activity)) {
                                iterator.remove();
                            }
                        }
                    }
                    // notifyAll must run while holding the monitor that finishAll's wait released.
                    synchronized (CrashActivityManager.this) {
                        // wake up finishAll() once the last tracked activity is gone
                        if (CrashActivityManager.this.activities.size() == 0 && CrashActivityManager.this.finishPending) {
                            CrashActivityManager.this.notifyAll();
                            CrashActivityManager.this.finishPending = false;
                        }
                    }
                    LogUtil.d("CrashActivityManager removeWeakActivty " + activity.getClass().getName());
                }
            };
            application.registerActivityLifecycleCallbacks(callback);
        }
    }

    /**
     * Returns true at the first live reference equal to the activity; cleared references passed on
     * the way are removed.
     */
    private boolean containsActivity(Activity activity) {
        synchronized (this) {
            Iterator iterator = this.activities.iterator();

            while (iterator.hasNext()) {
                WeakReference ref = (WeakReference) iterator.next();
                if (ref.get() == null) {
                    iterator.remove();
                } else if (((Activity) ref.get()).equals(activity)) {
                    return true;
                }
            }

            return false;
        }
    }


    /**
     * finish only requests destruction, so with three live activities the list still holds three
     * afterwards and the thread waits until the third onActivityDestroyed notifies or 100 ms pass.
     */
    public final void finishAll() {
        synchronized (this) {
            Iterator iterator = this.activities.iterator();

            while (iterator.hasNext()) {
                WeakReference ref = (WeakReference) iterator.next();
                if (ref.get() == null) {
                    iterator.remove();
                } else {
                    ((Activity) ref.get()).finish();
                }
            }

            try {
                if (this.activities.size() != 0) {
                    this.finishPending = true;
                    // wait releases the lock so the destroy callback can enter; an interrupt is
                    // swallowed and ends the wait early.
                    this.wait(100L);
                }
            } catch (InterruptedException e) {
            }

        }
    }
}
