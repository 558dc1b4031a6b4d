/*
 * Shows a full-screen loading screen while MultiDex is installed on a background task, then tells
 * the application the install finished and signals the launcher through the Messenger passed in
 * the Intent. When the task returns, whether or not it succeeded, the activity finishes and the
 * whole process exits.
 */
package com.calratec.sdk.base;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.calratec.sdk.R;
import com.calvenex.zombie.townsurvival.StringDecoder;

public class LoadResActivity extends Activity {
    public Messenger messenger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requesting no title has to happen before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_load);
        messenger = getIntent().getParcelableExtra(StringDecoder.decode(""));
        new LoadDexTask().execute();
    }

    /**
     * Back presses are swallowed so the user cannot leave while the install runs.
     */
    @Override
    public void onBackPressed() {

    }

    public class LoadDexTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] params) {
            try {
                WfApp.logTest(StringDecoder.decode(""));
                MultiDex.install(getApplication());
                WfApp.logTest(StringDecoder.decode(""));
                ((WfApp) getApplication()).installFinish(getApplication());
                // Sent only after installFinish has run; a null messenger or any earlier failure
                // lands in the catch and is only logged.
                messenger.send(new Message());
            } catch (Exception e) {
                Log.e(StringDecoder.decode(""), e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            LoadResActivity.this.finish();
            System.exit(0);
        }
    }
}
