/*
 * Runs each scheduled job. onStartJob posts a runnable that, one second later, reads the job
 * extras and posts a notification unless the app's own process is in the foreground. Tapping that
 * notification broadcasts "notification_clicked" to NotificationClickReceiver along with the name.
 * A static counter supplies both the notification id and the number shown on it, and
 * onStartCommand resets it. The icon and channel id are looked up by resource name at run time, so
 * the host app must define drawable "notification_icon" and string "notification_channelid".
 */
package com.renrolin.pushnotification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;

import androidx.core.app.NotificationCompat;

import java.util.List;

public class PushNotifacationJobService extends JobService
{
    private static final String TAG = "PushNotifacationJobService";

    /**
     * Shared by all jobs in the process and incremented before each notify, so after a reset the
     * first notification gets id 1.
     */
    private static int notificationId;

    /**
     * Returns true only when a running process whose name equals target has IMPORTANCE_FOREGROUND;
     * a missing manager or process list, or no matching process, gives false.
     */
    public boolean isAppOnForeground(String target)
    {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (null == am){return false;}

        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        if (null == processList){return false;}

        for( ActivityManager.RunningAppProcessInfo process:processList )
        {
            if (false == process.processName.equals(target))
            {
                continue;
            }
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }
        }
        return false;
    }


    private static void resetNotification()
    {
        notificationId = 0;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int handleId )
    {
        // Resets numbering whenever the service is started by command; the next notification then
        // reuses id 1 and replaces any notification still shown with that id.
        resetNotification();
        return super.onStartCommand(intent, flags, handleId);
    }

    @Override
    public boolean onStartJob(JobParameters params)
    {
        // The Handler binds to the thread that calls onStartJob, normally the main thread, so the
        // delayed runnable also runs there.
        Handler handler = new Handler();
        handler.postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                // The do/while(false) lets each failed check leave with break; jobFinished runs
                // after the loop, so every path reports the job finished.
                do{
                    try
                    {
                        Context ctx = getApplicationContext();
                        if (null == ctx) {break;}

                        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (null == notificationManager) {break;}


                        String packageName = ctx.getPackageName();
                        // When the app is already in the foreground no notification is shown.
                        if (true == isAppOnForeground(packageName))
                        {
                            // app is displaying, cancel notifacation
                            break;
                        }


                        PersistableBundle bundle = params.getExtras();
                        if( null == bundle ){break;}


                        String name  = bundle.getString("name");
                        // Name falls back to "defaultName"; title and body must be non-empty or
                        // nothing is posted.
                        if( null == name ){name="defaultName";}

                        String title = bundle.getString("title");
                        if( null == title || title.isEmpty() ){break;}

                        String body  = bundle.getString("body");
                        if( null == body || body.isEmpty() ){break;}



                        int smallIconId = ctx.getResources().getIdentifier("notification_icon", "drawable", packageName);

                        // getIdentifier returns 0 when the resource is missing, and getString(0)
                        // then throws, which the catch below logs.
                        int channelResId = ctx.getResources().getIdentifier("notification_channelid", "string", packageName);
                        String channelIdStr =  ctx.getResources().getString(channelResId);

                        Intent intent = new Intent(ctx, NotificationClickReceiver.class);
                        intent.setAction("notification_clicked");
                        intent.putExtra(NotificationClickReceiver.TYPE, 1024);

                        Bundle nameBundle = new Bundle();
                        nameBundle.putString( "name", name );
                        intent.putExtra( NotificationClickReceiver.BUNDLE, nameBundle );

                        notificationId += 1;

                        // The notification id is the request code, so each notification keeps a
                        // PendingIntent of its own and its tap delivers its own name.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);



                        Notification notification = null;
                        // From API 26 the builder takes the channel id; older versions use
                        // NotificationCompat with the default sound and lights and a big-text
                        // style.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            notification = new Notification.Builder(ctx, channelIdStr)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                    .setContentTitle(title)
                                    .setContentText(body)
                                    .setTicker(title)
                                    .setSmallIcon(smallIconId)
                                    .setGroup("_NOTIFACATIONS_")
                                    .setNumber(notificationId)
                                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                                    .setChannelId(channelIdStr)
                                    .build();

                        }
                        else
                        {
                            notification = new NotificationCompat.Builder(PushNotifacationJobService.this)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                    .setContentTitle(title)
                                    .setContentText(body)
                                    .setTicker(title)
                                    .setSmallIcon(smallIconId)
                                    .setGroup("_NOTIFACATIONS_")
                                    .setNumber(notificationId)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                                    .build();
                        }

                        // Posting with an id that is already shown replaces that notification.
                        notificationManager.notify(notificationId, notification);

                    }
                    catch( Exception e)
                    {
                        if( Utile.isDebug() )
                        {
                            Utile.LogDebug(TAG, "onStartJob Exception "+e);
                        }
                        e.printStackTrace();
                    }
                }
                while( false );
                // Reports completion without a reschedule so the system can release the job.
                jobFinished( params, false);
            }
        },1000);


        if( Utile.isDebug() )
        {
            Utile.LogDebug(TAG, "onStartJob");
        }


        // Returning true tells JobScheduler the work continues asynchronously until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob( JobParameters params)
    {
        if( Utile.isDebug() )
        {
            Utile.LogDebug(TAG, "onStopJob");
        }
        return false; // Answers the question: "Should this job be retried?"
    }

}
