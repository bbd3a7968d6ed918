/*
 * Keeps one process-wide stack of open activities. Activities are pushed with addActivity and
 * taken out with removeActivity; the current one is the last pushed, and finishAllActivities
 * empties the stack and finishes the rest. Every access to the list holds the monitor of the
 * single instance, whether through the synchronized instance methods or through the static
 * getters.
 */
package com.norvivel.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 已打开的Activity栈，用于取当前Activity和退出时关闭全部Activity.
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final Stack<Activity> activities = new Stack<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 栈顶（最后加入）的Activity；栈为空时为null
     */
    public static Activity getCurrentActivity() {
        // Locks INSTANCE, the same monitor the synchronized instance methods use, so the emptiness
        // check and lastElement see one consistent state.
        synchronized (INSTANCE) {
            return INSTANCE.activities.isEmpty() ? null : INSTANCE.activities.lastElement();
        }
    }

    /**
     * 同 getCurrentActivity
     */
    public static Activity currentActivity() {
        return getCurrentActivity();
    }

    /**
     * 关闭栈中除 current 以外的全部Activity并清空栈；current 由调用方自己关闭
     */
    public void finishAllActivities(Activity current) {
        List<Activity> all;
        // The list is copied and cleared under the lock, then the activities are finished outside
        // it, so the lock is not held while calling into them; an activity already finishing is
        // skipped.
        synchronized (this) {
            all = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : all) {
            if (activity != current && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
