/*
 * Keeps a process-wide list of live activities in the order they were added, through one lazily
 * made instance whose methods are all synchronized.
 */
package base.app.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, oldest first. BaseBroadcastActivity adds each one as it is
 * created; BaseActivity removes it as it is destroyed.
 */
public class ActivityStack {

    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public synchronized void add(Activity activity) {
        // Null, and an activity already in the list, are ignored, so each activity appears at most
        // once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }
}
