/*
 * Runs the app under Robolectric as one test and does, step by step, what the device, the ad
 * mediation layer and the game would do, printing each result to standard output. The run method
 * first takes the activity that the application's start launched. It then drives, in turn, the
 * push-notification chain (receiver, job, notification, tap), one adapter per ad format, the
 * analytics SDK against a local Kinesis server, and the log level. The steps share the one
 * Application, the main looper and static SDK fields such as a_2.manT, so their order matters.
 */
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
import com.calratec.sdk.ma2.adapters.MA2BaseAdapter;
import com.calratec.sdk.ma2.adapters.amazon.MA2AmazonAdapter;
import com.calratec.sdk.ma2.adapters.amazon.MA2AmazonAdapterBanner;
import com.calratec.sdk.ma2.adapters.amazon.MA2AmazonAdapterInterstitial;
import com.calratec.sdk.ma2.adapters.amazon.MA2AmazonAdapterInterstitialVideo;
import com.calratec.sdk.ma2.adapters.amazon.MA2AmazonAdapterRewardVideo;
import com.calratec.sdk.ma2.adapters.max.MA2MaxAdapter;
import com.calratec.sdk.ma2.adapters.max.MA2MaxAdapterBanner;
import com.calratec.sdk.ma2.adapters.max.MA2MaxAdapterInterstitial;
import com.calratec.sdk.ma2.adapters.max.MA2MaxAdapterRewardVideo;
import com.calratec.sdk.utils.LogUtil;
import com.facebook.m.t.s.a_2;
import com.renrolin.pushnotification.NotificationClickReceiver;
import com.solbevio.kinesis.KinesisConfig;
import com.solbevio.kinesis.KinesisSdk;
import com.renrolin.pushnotification.PushNotifacationJobReceiver;
import com.renrolin.pushnotification.PushNotifacationJobService;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import json.JsonBuilderFactory;
import kinesis.KinesisServer;
import listener.AdLoadListener;
import util.JsonBuilder;

import org.json.JSONObject;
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
    /**
     * The application Robolectric created for this test; its onCreate has already run before the
     * test body starts, so the intent it started is waiting in its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // Taken first because getNextStartedActivity removes the intent it returns: left in place,
        // it would be what the tap check in pushNotification reads instead of the activity the
        // notification opens.
        Intent loading = shadowOf(app).getNextStartedActivity();
        pushNotification();
        ads();
        analytics();
        log();
        // Last: the loading screen's process ends itself once the main looper runs again.
        loadingScreen(loading);
    }

    /**
     * Shows the loading screen that the app's start opened, presses Back, then runs its background
     * task by hand so its recorded result can be printed.
     */
    private void loadingScreen(Intent start) {
        // start is null if WfApp.onCreate launched nothing (for example, when the install flag was
        // already recorded), and this line would then throw a NullPointerException.
        System.out.println("[loading] the app's start opened " + start.getComponent().getShortClassName());
        // The task is run here by hand, and its onPostExecute (which ends the process) is left queued.
        List<Runnable> tasks = new ArrayList<>();
        // From here on, AsyncTask work is only added to the list, so the activity's task waits
        // until it is run by hand below; LoadResActivityTest expects exactly one task to be added.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        LoadResActivity activity = Robolectric.buildActivity(LoadResActivity.class, start).setup().get();
        // The print reports isFinishing, which LoadResActivityTest expects to stay false: Back
        // does not close the loading screen.
        activity.onBackPressed();
        System.out.println("[loading] layout shown, Back pressed, finishing: " + activity.isFinishing());
        // Runs the task's background part on this thread; its result step is posted to the main
        // looper, which nothing in this test idles afterwards.
        tasks.get(0).run();
        // "wfapp" is WfApp.PREFS and mode 0 is MODE_PRIVATE, so this reads the same preferences in
        // which installFinish stores the multidex_installed flag.
        System.out.println("[loading] MultiDex installed, recorded: "
                + app.getSharedPreferences("wfapp", 0).getAll() + "; message sent to the app's Messenger");
    }

    /**
     * Walks the push chain: a broadcast to the receiver schedules a job, the job service posts a
     * notification, and firing its content intent opens an activity.
     */
    private void pushNotification() throws Exception {
        // The device's part: the app is in the background, so the notification is shown.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // setProcesses replaces the list of running processes, so this single cached entry is what
        // the ActivityManager reports from here on.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));

        // An explicit component intent, so only PushNotifacationJobReceiver gets it, with the
        // name, title and body extras read further down the chain.
        app.sendBroadcast(new Intent(app, PushNotifacationJobReceiver.class)
                .putExtra("name", "daily_reward").putExtra("title", "Supplies arrived")
                .putExtra("body", "Your daily reward is waiting."));
        // Robolectric delivers the broadcast on the main looper, so the receiver runs, and
        // schedules its job, only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first pending job. If the receiver scheduled none, get(0) throws and the rest
        // of the chain is not reached.
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        // Prints the job's minimum latency and its maximum execution delay, the window in which
        // the scheduler could run it.
        System.out.println("[push] job " + job.getId() + " scheduled, latency " + job.getMinLatencyMillis()
                + "-" + job.getMaxExecutionDelayMillis() + " ms, extras " + job.getExtras());

        // create() runs the service's onCreate, so onStartJob below is called on a set-up service.
        PushNotifacationJobService service = Robolectric.buildService(PushNotifacationJobService.class).create().get();
        // JobParameters has no public constructor, so the hidden one is called through reflection
        // with the job's id and extras and empty values for the rest; the listed parameter types
        // must match that constructor in the Android level Robolectric runs, or the call throws.
        service.onStartJob(ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null)));
        // Advances the main looper's clock by one second, which runs whatever the job posted for
        // that window, including the notification post and the jobFinished call read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Takes the first notification the shadow NotificationManager recorded; the print shows
        // its title, text, badge number, channel and whether the job reported itself finished.
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        System.out.println("[push] posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                + posted.extras.getString(Notification.EXTRA_TEXT) + ", number " + posted.number
                + ", channel " + posted.getChannelId() + "; job finished: " + shadowOf(service).getIsJobFinished());

        // Fires the notification's PendingIntent as a tap would; the click handling runs on the
        // main looper, so it is idled next.
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The printed name shows whether the name put into the first broadcast was carried through
        // the job, the notification and the click into the opened activity.
        Intent opened = shadowOf(app).getNextStartedActivity();
        System.out.println("[push] tap opened " + opened.getComponent().getShortClassName() + " with name "
                + opened.getBundleExtra(NotificationClickReceiver.BUNDLE).getString("name"));
    }

    /**
     * Builds one adapter for each Amazon and MAX format, then initialises each, loads it and
     * prints what it reports.
     */
    private void ads() {
        // A plain Activity, set up through its lifecycle, that serves only as the host context the
        // adapters need.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The mediation layer's listener: prints each event.
        AdLoadListener listener = (AdLoadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdLoadListener.class}, (proxy, method, args) -> {
                    // args is null for methods without parameters, such as onRewarded; otherwise
                    // the first argument is the adapter, whose class name is printed.
                    String who = null == args ? "" : args[0].getClass().getSimpleName() + " ";
                    // A second argument exists only for the two failure callbacks, which pass an
                    // error string.
                    System.out.println("[ads]   " + who + method.getName() + (null != args && args.length > 1 ? " " + args[1] : ""));
                    // Every AdLoadListener method returns void, so null is a valid answer for all
                    // of them.
                    return null;
                });
        // A static value that stays 6 for the rest of this run. In AdAdaptersTest, type 6 makes an
        // Amazon video reuse the first bid's keyword and makes a loaded MAX ad report its ceil.
        a_2.manT = 6;
        // Four Amazon formats and three MAX formats, each with its own unit id, all sharing the
        // printing listener.
        MA2BaseAdapter[] adapters = {
                new MA2AmazonAdapterBanner(activity, config("amazon", "aps-banner"), listener),
                new MA2AmazonAdapterInterstitial(activity, config("amazon", "aps-interstitial"), listener),
                new MA2AmazonAdapterInterstitialVideo(activity, config("amazon", "aps-video"), listener),
                new MA2AmazonAdapterRewardVideo(activity, config("amazon", "aps-rewarded"), listener),
                new MA2MaxAdapterBanner(activity, config("max", "max-banner"), listener),
                new MA2MaxAdapterInterstitial(activity, config("max", "max-interstitial"), listener),
                new MA2MaxAdapterRewardVideo(activity, config("max", "max-rewarded"), listener),
        };
        for (MA2BaseAdapter adapter : adapters) {
            // In AdAdaptersTest this UUID becomes the MAX ad's custom data and the first field of
            // its floor log line.
            adapter.setAdapterUUID(UUID.randomUUID().toString());
            // Init runs once per ad network: in AdAdaptersTest, a second Amazon adapter reuses the
            // first one's AdRegistration even when its key differs.
            adapter.checkAndInitSDK();
            System.out.println("[ads] " + adapter.getClass().getSimpleName() + " " + adapter.getID()
                    + ": init status " + adapter.getInitStatus());
            // Load outcomes reach the listener proxy, which prints them before the lines below
            // run.
            adapter.loadAdWithAdapter();
            if (adapter instanceof MA2AmazonAdapter) {
                // The price point has the form size:id. In portrait, as in AdAdaptersTest, the
                // banner gives 320x50:aps-banner, the interstitial 0x0:aps-interstitial, and both
                // videos 320x480 followed by their ids.
                System.out.println("[ads]   bid price point " + ((MA2AmazonAdapter) adapter).getKeyWordPrice());
            } else if (adapter instanceof MA2MaxAdapter) {
                MA2MaxAdapter max = (MA2MaxAdapter) adapter;
                // The printed priority can differ from the configured 1200: in AdAdaptersTest, a
                // type-6 load with ceil "3" turns a configured priority of 700 into 3000.
                System.out.println("[ads]   " + max.getAdNetwork() + ", priority " + max.getPriority()
                        + ", waterfall " + max.getMaxWaterFall() + ", banner view " + (null != max.getBannerView()));
                // Shows only an ad the load left ready. AdAdaptersTest shows that a second show of
                // the same interstitial fails and that a rewarded ad is no longer ready after its
                // show.
                if (max.isReady()) {
                    max.show();
                }
            }
            // A one-entry JSON object. Per AdAdaptersTest its value is the priority divided by
            // 1000 for the base class, the unit id for Amazon, and the ceil after a type-6 MAX
            // load.
            System.out.println("[ads]   getADT " + adapter.getADT());
        }
    }

    /** One adapter's JSON config, as the mediation layer hands it in. */
    private static MA2BaseAdapter.MA2AdapterInfo config(String adnetwork, String id) {
        // JsonBuilderFactory.create and put take the value first and the key second.
        JsonBuilder json = JsonBuilderFactory.create(adnetwork, "adnetwork");
        json.put(id, "id");
        json.put(1200, "priority");
        // The ceil is passed as a string, as in AdAdaptersTest, where "2" reaches the MAX banner's
        // extra parameters unchanged.
        json.put("0.5", "ceil");
        // The info map carries the network's app key, which checkAndInitSDK uses to register the
        // network.
        json.put(Map.of("", "example-app-key"), "info");
        // Per AdAdaptersTest, a field of the wrong type (such as priority "high") makes the whole
        // parse fail, leaving id and priority null.
        return MA2BaseAdapter.MA2AdapterInfo.CreateFromJsonObject(json);
    }

    /**
     * Tracks three operations through the analytics SDK against a local KinesisServer and waits
     * until three records arrive or five seconds pass.
     */
    private void analytics() throws Exception {
        // Integer.getInteger gives 0 when the kinesis.port property is unset or not a number; the
        // endpoint below is built from getPort, so it uses whatever port the server actually took.
        KinesisServer server = new KinesisServer(Integer.getInteger("kinesis.port", 0));
        server.start();
        // Registers a configuration under the name game-events, which the following getInstance
        // calls look up, with its endpoint on the local server.
        KinesisConfig.addInstance(app, "town-survival", "example-key",
                "http://127.0.0.1:" + server.getPort() + "/", "us-east-1", "game-events");
        // KinesisSender then gzips each event's bytes before Base64-encoding them into the record.
        KinesisConfig.getInstance("game-events").setGzip(true);
        KinesisSdk sdk = KinesisSdk.getInstance("game-events");
        sdk.addSuperProperties(new JSONObject("{\"level\":3}"));
        sdk.addSuperSystemFields(new JSONObject("{\"platform\":\"android\"}"));
        // track, userSet and userAdd are the three operations, so three records are the number
        // awaited below.
        sdk.track("zombie_killed", "{\"weapon\":\"axe\"}");
        sdk.userSet("{\"nickname\":\"survivor\"}");
        sdk.userAdd("{\"coins\":50}");
        // Sending happens on the SDK's worker threads, so records reach the server some time after
        // this call returns.
        sdk.flush();
        // Polls every 20 ms and stops as soon as the server holds three records or five seconds
        // have passed; on timeout the print shows how many arrived.
        for (long end = System.currentTimeMillis() + 5000; server.getRecords().size() < 3
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        System.out.println("[analytics] the Kinesis stand-in holds " + server.getRecords().size() + " records");
        server.stop();
    }

    /**
     * Sets the LogUtil level to 3, sends one info, one warning and one error line, and prints the
     * messages that reached android.util.Log.
     */
    private void log() {
        LogUtil.setLogLevel(3);
        // Drops the log entries of the earlier steps, so the list below holds only what these
        // three calls wrote.
        ShadowLog.clear();
        LogUtil.logInfo("info");
        LogUtil.logWarn("warn");
        LogUtil.logError("error");
        List<String> logged = new ArrayList<>();
        ShadowLog.getLogs().forEach(item -> logged.add(item.msg));
        System.out.println("[log] at level 3 the log got " + logged);
    }
}
