package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import com.calratec.sdk.base.LoadResActivity;
import com.calratec.sdk.utils.LogUtil;
import com.renrolin.pushnotification.NotificationClickReceiver;
import com.renrolin.pushnotification.PushNotifacationJobReceiver;
import com.renrolin.pushnotification.PushNotifacationJobService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The README's example: starts the app under Robolectric and plays the game engine's part for every
 * job, printing what comes back. Run with `mvn -B test -Dtest=GameExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        Intent loading = shadowOf(app).getNextStartedActivity();
        pushNotification();
        log();
        // Last: the loading screen's process ends itself once the main looper runs again.
        loadingScreen(loading);
    }

    private void loadingScreen(Intent start) {
        System.out.println("[loading] the app's start opened " + start.getComponent().getShortClassName());
        // The task is run here by hand, and its onPostExecute (which ends the process) is left queued.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        LoadResActivity activity = Robolectric.buildActivity(LoadResActivity.class, start).setup().get();
        activity.onBackPressed();
        System.out.println("[loading] layout shown, Back pressed, finishing: " + activity.isFinishing());
        tasks.get(0).run();
        System.out.println("[loading] MultiDex installed, recorded: "
                + app.getSharedPreferences("wfapp", 0).getAll() + "; message sent to the app's Messenger");
    }

    private void pushNotification() throws Exception {
        // The device's part: the app is in the background, so the notification is shown.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));

        app.sendBroadcast(new Intent(app, PushNotifacationJobReceiver.class)
                .putExtra("name", "daily_reward").putExtra("title", "Supplies arrived")
                .putExtra("body", "Your daily reward is waiting."));
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        System.out.println("[push] job " + job.getId() + " scheduled, latency " + job.getMinLatencyMillis()
                + "-" + job.getMaxExecutionDelayMillis() + " ms, extras " + job.getExtras());

        PushNotifacationJobService service = Robolectric.buildService(PushNotifacationJobService.class).create().get();
        service.onStartJob(ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        System.out.println("[push] posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                + posted.extras.getString(Notification.EXTRA_TEXT) + ", number " + posted.number
                + ", channel " + posted.getChannelId() + "; job finished: " + shadowOf(service).getIsJobFinished());

        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        System.out.println("[push] tap opened " + opened.getComponent().getShortClassName() + " with name "
                + opened.getBundleExtra(NotificationClickReceiver.BUNDLE).getString("name"));
    }

    private void log() {
        LogUtil.setLogLevel(3);
        ShadowLog.clear();
        LogUtil.logInfo("info");
        LogUtil.logWarn("warn");
        LogUtil.logError("error");
        List<String> logged = new ArrayList<>();
        ShadowLog.getLogs().forEach(item -> logged.add(item.msg));
        System.out.println("[log] at level 3 the log got " + logged);
    }
}
