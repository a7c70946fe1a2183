package com.obvono.learningtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Plays the Android host for the app under Robolectric, for the start command and the tests that
 * run from the app's start: launches the manifest's launcher activity, then starts every activity
 * the app starts, closes the ones that finish and hands their results back, until the app settles.
 * As a test rule it closes the activities left at the end, which the event bus outlives.
 */
public class AppHost extends ExternalResource {
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        /** The activity that waits for this one's result, or null. */
        final Activity owner;
        final Intent requestIntent;

        Entry(ActivityController<? extends Activity> controller, Activity owner, Intent requestIntent) {
            this.controller = controller;
            this.owner = owner;
            this.requestIntent = requestIntent;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /** Starts the app asked for and not yet handled, oldest first (Robolectric hands out the newest first). */
    private final Deque<ShadowActivity.IntentForResult> starts = new ArrayDeque<>();

    /** Starts the launcher activity named in the manifest and runs until the app settles. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        start(main, null, main);
        return settle();
    }

    @Override
    protected void after() {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause().stop();
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).controller.destroy();
    }

    /** The activity on top. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Runs the main looper, starting and closing activities as the app asks, until nothing has
     * changed for half a second (background work such as server calls answers meanwhile).
     */
    public Activity settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 500) {
            // The looper's clock moves on with real time, so delayed work and frames run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (step()) quietSince = System.currentTimeMillis();
            else Thread.sleep(10);
        }
        return top();
    }

    private boolean step() throws Exception {
        Activity top = top();
        // Robolectric logs every start, with its request code, in one list for the whole app.
        List<ShadowActivity.IntentForResult> newer = new ArrayList<>();
        for (ShadowActivity.IntentForResult s; top != null && (s = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
            newer.add(0, s);
        }
        starts.addAll(newer);
        ShadowActivity.IntentForResult started = starts.poll();
        if (started != null) {
            Intent intent = started.intent;
            if (intent.getComponent() == null) {
                ResolveInfo info = top.getPackageManager().resolveActivity(intent, 0);
                if (info != null && info.activityInfo.packageName.equals(top.getPackageName())) {
                    intent = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            // Other apps' screens (browser, dialer, share sheet, settings) are not started here.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(top.getPackageName())) {
                start(intent, started.requestCode >= 0 ? top : null, started.intent);
            }
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (activity.isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                entry.controller.pause().stop().destroy();
                if (entry.owner != null && !entry.owner.isFinishing()) {
                    shadowOf(entry.owner).receiveResult(entry.requestIntent,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                    stack.get(stack.size() - 1).controller.restart().resume();
                }
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity owner, Intent requestIntent) throws Exception {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause().stop();
        // A singleTask activity that runs already comes back to the front: the ones above it close.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        for (int i = 0; info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && i < stack.size(); i++) {
            if (stack.get(i).controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                while (stack.size() > i + 1) stack.remove(stack.size() - 1).controller.destroy();
                stack.get(i).controller.newIntent(intent).restart().resume();
                return;
            }
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Entry(controller, owner, requestIntent));
        controller.setup();
    }

    /**
     * Draws the app's windows (the activity on top and any dialog over it, centred) into
     * target/<name> and answers that file.
     */
    public File writePng(String name) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String root : windows.getViewRootNames()) {
            View view = windows.getRootView(root);
            if (view == decor || view.getWidth() == 0 || view.getContext() != top() && !isDialogOf(view)) continue;
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            int save = canvas.save();
            canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restoreToCount(save);
        }
        File png = new File(System.getProperty("user.dir"), "target/" + name);
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private boolean isDialogOf(View view) {
        android.content.Context context = view.getContext();
        while (context instanceof android.content.ContextWrapper) {
            if (context == top()) return true;
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return false;
    }
}
