/*
 * Drives push notifications end to end under Robolectric. A broadcast to
 * PushNotifacationJobReceiver schedules a JobScheduler job, the test runs
 * PushNotifacationJobService by hand with that job's extras, and tapping the posted notification
 * must start GameActivity with the push name in a bundle extra. setUp marks the process as cached,
 * so jobs post unless a test raises the importance. Each helper idles the main looper after its
 * step, because the receiver, the job's delayed work and the tap are all handled there.
 */
package com.renrolin.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import com.calvenex.zombie.townsurvival.GameActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private Application app;
    private JobScheduler scheduler;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        scheduler = app.getSystemService(JobScheduler.class);
        notifications = app.getSystemService(NotificationManager.class);
        // Popping it here means tap's later getNextStartedActivity sees the activity the
        // notification starts, not this one.
        shadowOf(app).getNextStartedActivity(); // the loading screen that the app's start opens
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    /**
     * Replaces the process list ActivityManager reports with one entry for this package; the
     * foreground test shows the job reads this importance before posting.
     */
    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
    }

    /**
     * The extras may be null, as the tests for a missing name and a missing body need. Idling
     * delivers the broadcast, so pending jobs can be read right after.
     */
    private void push(String name, String title, String body) {
        Intent intent = new Intent(app, PushNotifacationJobReceiver.class);
        intent.putExtra("name", name).putExtra("title", title).putExtra("body", body);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the job as JobScheduler would, then lets its one-second delay pass; true once finished. */
    private boolean runJob(PersistableBundle extras) {
        PushNotifacationJobService service = Robolectric.buildService(PushNotifacationJobService.class).create().get();
        // JobParameters has no public constructor, so its hidden one is called by reflection, with
        // job id 1 and the given extras and everything else null, 0 or false. The argument types
        // must match that constructor on the Android level Robolectric runs, or the lookup fails.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, 1), ClassParameter.from(PersistableBundle.class, extras),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        // True means the work goes on after onStartJob returns; idleFor runs the one-second delay,
        // and getIsJobFinished tells whether jobFinished was called by then.
        assertTrue(service.onStartJob(params));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(service).getIsJobFinished();
    }

    /**
     * Fires the PendingIntent and idles so that whatever it targets runs, then pops the activity
     * that was started.
     */
    private String tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        // The name is nested in a bundle under NotificationClickReceiver.BUNDLE rather than being
        // a plain extra of the intent.
        return started.getBundleExtra(NotificationClickReceiver.BUNDLE).getString("name");
    }

    @Test
    public void pushIsScheduledPostedAndOpensTheAppWithItsName() throws Exception {
        Robolectric.buildService(PushNotifacationJobService.class).create().startCommand(0, 0);
        push("daily", "Title", "Body");
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(PushNotifacationJobService.class.getName(), job.getService().getClassName());
        // The job must wait 5 s after the push and run by 6 s at the latest.
        assertEquals(5000, job.getMinLatencyMillis());
        assertEquals(6000, job.getMaxExecutionDelayMillis());

        assertTrue(runJob(job.getExtras()));
        // The first push is posted under notification id 1.
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, posted.number);
        // The icon and channel are looked up by resource name, so the test depends on no generated
        // R ids.
        assertEquals(app.getResources().getIdentifier("notification_icon", "drawable", app.getPackageName()),
                posted.getSmallIcon().getResId());
        assertEquals(app.getString(app.getResources().getIdentifier("notification_channelid", "string",
                app.getPackageName())), posted.getChannelId());
        // The channel must also exist, since from Android 8 a notification on a channel that does
        // not exist is not shown.
        assertNotNull(notifications.getNotificationChannel(posted.getChannelId()));
        assertEquals("daily", tap(posted));
    }

    @Test
    public void emptyTitleOrBodyIsDropped() {
        // An empty title and a null body each stop the receiver from scheduling anything.
        push("a", "", "Body");
        push("b", "Title", null);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        // Job extras without a body are also handled by the job itself: it finishes but posts
        // nothing.
        PersistableBundle extras = new PersistableBundle();
        extras.putString("title", "Title");
        assertTrue(runJob(extras));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void missingNameOpensWithDefaultName() throws Exception {
        push(null, "Title", "Body");
        assertTrue(runJob(scheduler.getAllPendingJobs().get(0).getExtras()));
        // With no name in the push, the tap carries "defaultName".
        assertEquals("defaultName", tap(shadowOf(notifications).getAllNotifications().get(0)));
    }

    @Test
    public void appInForegroundPostsNothingButFinishesTheJob() {
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        push("a", "Title", "Body");
        assertTrue(runJob(scheduler.getAllPendingJobs().get(0).getExtras()));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void twoPushesGiveTwoNotificationsEachOpeningItsOwnName() throws Exception {
        push("first", "T1", "B1");
        push("second", "T2", "B2");
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(2, jobs.size());
        // The return values are not checked here, and the order of the jobs is not assumed.
        runJob(jobs.get(0).getExtras());
        runJob(jobs.get(1).getExtras());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(2, posted.size());
        // Each tap pops its own started activity. Two distinct names show the two PendingIntents
        // were not merged, which Android does when their intents compare equal and their request
        // codes match.
        String first = tap(posted.get(0));
        String second = tap(posted.get(1));
        // Sorting makes the check independent of the order getAllNotifications returns.
        assertEquals(List.of("first", "second"), List.of(first, second).stream().sorted().toList());
    }

    @Test
    public void cancelledTapStartsNothing() {
        // The cancel action reaches the click receiver but must start no activity.
        Intent intent = new Intent(app, NotificationClickReceiver.class).setAction("notification_cancelled");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
