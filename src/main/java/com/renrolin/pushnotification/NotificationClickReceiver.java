/*
 * Handles the broadcasts sent when a notification is tapped. For the "notification_clicked" action
 * it finds the app's launcher activity and starts it in a new or reset task. It passes along the
 * "name" string read from the incoming extras bundle under the same BUNDLE key. The
 * "notification_cancelled" action is only logged, and any other action does nothing.
 * PushNotifacationJobService builds the pending intent that sends these broadcasts here, with type
 * 1024.
 */
package com.renrolin.pushnotification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.safedk.android.utils.Logger;

public class NotificationClickReceiver extends BroadcastReceiver
{
    public final static String TAG = "NotificationClickReceiver";
    public final static String BUNDLE = "NotificationClickReceiver-bundle";

    public static final String TYPE = "type";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // A null action becomes "" so the equals checks below cannot throw; a missing bundle or
        // name likewise leaves name as "".
        if( null == action){action = "";}

        // Type defaults to -1 when the extra is absent and is used only in the debug log.
        int type = intent.getIntExtra( TYPE, -1 );


        Bundle bundle = intent.getBundleExtra( BUNDLE );
        String name = "";
        if( null != bundle )
        {
            name = bundle.getString("name" );
            if(null == name )
            {
                name = "";
            }
        }


        if( Utile.isDebug() )
        {
            Utile.LogDebug(TAG, "onReceive, action: "+action+", type: " + type + ", name: " + name);
        }

        if (action.equals("notification_clicked"))
        {
            if( Utile.isDebug() )
            {
                Utile.LogDebug(TAG, "onReceive, notification_clicked");
            }

            try
            {
                Context app = context.getApplicationContext();
                String packageName = app.getPackageName();

                // Resolves the launcher activity class; if the package has no launch intent this
                // chain throws, the catch below only logs it, and the tap then opens nothing.
                String launcherClassName = app.getPackageManager().getLaunchIntentForPackage(packageName)
                        .getComponent().getClassName();

                Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
                launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                // NEW_TASK is needed because a receiver's context is not an activity;
                // RESET_TASK_IF_NEEDED returns an existing task to its root activity.
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                launcherIntent.setComponent(new ComponentName(packageName, launcherClassName));


                Bundle nameBundle = new Bundle();
                nameBundle.putString( "name", name );
                launcherIntent.putExtra(BUNDLE,nameBundle);


                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, launcherIntent);
            } catch (Throwable e)
            {
                if( Utile.isDebug() )
                {
                    Utile.LogError(TAG, "onReceive, notification_clicked, Throwable: " + e.toString());
                }
            }
        } else if (action.equals("notification_cancelled"))
        {
            if( Utile.isDebug() )
            {
                Utile.LogDebug(TAG, "onReceive, notification_cancelled");
            }
        }
    }

    // Logs the call through SafeDK, then starts the activity if an intent is given
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if( null == intent ){return;}
        context.startActivity(intent);
    }
}
