/*
 * Startup screen that loads author data from the app's assets in a background task and shows the
 * task's progress in a bar. The task reports back through the listener callbacks. On success the
 * screen opens the author list, on failure it shows a toast, and in both cases it finishes itself
 * so it does not stay on the back stack.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataFromAssetsTask;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataTask;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist.HomeActivity;

public class InitActivity extends ActionBarActivity implements GetAuthorsDataTask.GetAuthorsProgressListener {
    private ProgressBar loaderProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        // The bar must be looked up before the task starts, because every callback uses it.
        loaderProgressBar = (ProgressBar) findViewById(R.id.loader);
        new GetAuthorsDataFromAssetsTask(this, this).execute();
    }

    @Override
    public void onPreExecute() {
        // Switching to determinate mode makes the bar draw the max and progress values set in
        // onProgressUpdate.
        loaderProgressBar.setIndeterminate(false);
    }

    @Override
    public void onProgressUpdate(GetAuthorsDataTask.ProgressStatus progressStatus) {
        loaderProgressBar.setMax(progressStatus.max);
        loaderProgressBar.setProgress(progressStatus.progress);
    }

    @Override
    public void onPostExecute(boolean success) {
        if (success) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        else {
            Toast.makeText(this, "Erreur dans la récupération des BDs", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
