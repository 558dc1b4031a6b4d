/*
 * Checks the MultiDex loading path under Robolectric. WfApp's start opens LoadResActivity in a new
 * task; the activity shows a fullscreen FrameLayout and stays open on Back. Its single background
 * task records the install flag and leaves, at the head of the main queue, a message for WfApp's
 * handler, which the test then dispatches by hand.
 */
package com.calratec.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoadResActivityTest {

    @Test
    public void startShowsLoadingScreenInstallsAndReportsBack() {
        WfApp app = (WfApp) RuntimeEnvironment.getApplication();
        // The intent WfApp.onCreate started while Robolectric created the application.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadResActivity.class.getName(), start.getComponent().getClassName());
        assertNotEquals(0, start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The task is held back so that its onPostExecute (System.exit) never runs here.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        LoadResActivity activity = Robolectric.buildActivity(LoadResActivity.class, start).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        // Bit tests on the flag masks: a non-zero result means the flag is set.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // setup must have queued exactly one task, or the run below would pick the wrong one.
        assertEquals(1, tasks.size());
        tasks.get(0).run();
        assertTrue(app.getSharedPreferences(WfApp.PREFS, Context.MODE_PRIVATE).getBoolean(WfApp.KEY_INSTALL_FINISHED, false));
        // Reads the head of the main looper's queue through its private mMessages field; this
        // works only because nothing has idled the looper since the task ran.
        Message sent = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        // The handler is WfApp's anonymous Handler subclass, whose enclosing class is WfApp, so
        // the message came through the Messenger the app passed in.
        assertSame(WfApp.class, sent.getTarget().getClass().getEnclosingClass());
        // Dispatching this one message directly runs WfApp's handleMessage, and with it
        // MultiDex.install, without idling the looper, which would also run the queued
        // onPostExecute.
        sent.getTarget().dispatchMessage(sent);
    }
}
