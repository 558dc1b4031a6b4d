/*
 * Turns a broadcast carrying "name", "title" and "body" extras into a JobScheduler job for
 * PushNotifacationJobService, copying the strings into the job's PersistableBundle. Broadcasts
 * with no extras, or with an empty title or body, are dropped silently, and any failure is only
 * logged in debug builds.
 */
package com.renrolin.pushnotification;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

public class PushNotifacationJobReceiver extends BroadcastReceiver
{
    private final static String TAG = "PushNotifacationJobReceiver";

    private static int mJobId = 0;


    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            Bundle bundle = intent.getExtras();
            if( null == bundle ){return;}

            String name = bundle.getString("name");
            String title = bundle.getString("title");
            String body = bundle.getString("body");

            // Name may be null here; only title and body must be non-empty, and the job service
            // checks them again.
            if( null == body || 0 == body.length() ||
                null == title || 0 == title.length() ){return;}

            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putString("name",name);
            persistableBundle.putString("body",body);
            persistableBundle.putString("title",title);

            ComponentName service = new ComponentName( context.getPackageName(), PushNotifacationJobService.class.getName());
            // The job id comes from a counter shared by every receiver instance in the process, so
            // each broadcast gets a job of its own instead of replacing one that is still pending.
            JobInfo.Builder builder = new JobInfo.Builder(mJobId++, service );
            // The job runs between 5 and 6 seconds after scheduling, not at once.
            builder.setMinimumLatency( 5000 ); // Waiting for at least...
            builder.setOverrideDeadline( 6000 ); // Maximum delay of 6000 ms Milliseconds

            builder.setExtras( persistableBundle );

            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE );
            scheduler.schedule(builder.build()); // schedule jobs

            // Only ordered broadcasts carry a result code, so it is set just for them.
            if(isOrderedBroadcast())
            {
              setResultCode(Activity.RESULT_OK);
            }

        }
        catch (Exception e)
        {
            if( Utile.isDebug() )
            {
                Utile.LogDebug(TAG, "onReceive,Exception :"+e );
            }
        }
    }
}
