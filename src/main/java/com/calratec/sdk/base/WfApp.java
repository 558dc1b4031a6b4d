/*
 * Sets the process up at start: from Android O on it creates the notification channel named by a
 * resource string. In the main process, and only until the install flag is recorded, it starts
 * LoadResActivity with a Messenger whose main-thread handler installs MultiDex when any message
 * arrives. installFinish records that flag, so later starts skip the loading screen.
 */
package com.calratec.sdk.base;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import androidx.multidex.MultiDex;

import com.calratec.sdk.R;
import com.calratec.sdk.utils.LogUtil;
import com.calvenex.zombie.townsurvival.StringDecoder;

public class WfApp extends Application {
    public static final String PREFS = "wfapp";
    public static final String KEY_INSTALL_FINISHED = "multidex_installed";

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, so older devices skip this; the channel's
        // id and visible name are the same string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.notification_channelid);
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Both conditions must hold: a secondary process, or a start after the flag was recorded,
        // opens no loading screen.
        if (isMainProcess() && !getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_INSTALL_FINISHED, false)) {
            // LoadResActivity installs MultiDex in a process of its own, then sends a Message here.
            Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    MultiDex.install(WfApp.this);
                }
            });
            Intent intent = new Intent(this, LoadResActivity.class);
            // The start comes from the Application rather than from an activity, and Android needs
            // NEW_TASK for that.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(StringDecoder.decode(""), messenger);
            startActivity(intent);
        }
    }

    public static void logTest(String msg) {
        LogUtil.logTest(msg);
    }

    public void installFinish(Application app) {
        // commit() writes synchronously, so the flag is stored before this returns;
        // LoadResActivityTest reads it right after the task runs.
        app.getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_INSTALL_FINISHED, true).commit();
    }

    /**
     * Looks for this pid among the running processes and compares that entry's name with the
     * package name; it returns false when the pid is not listed.
     */
    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
