package com.miterix.dealer.netutil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Runs onTaskExecuting off the main thread, then hands its result to onTaskFinish on the main
 * thread. With showProgress, a progress dialog is shown while the task runs.
 */
public class CommonAsyncTask extends AsyncTask<Void, Void, Boolean> {

    public interface asyncTaskListener {
        Boolean onTaskExecuting();

        void onTaskFinish(Boolean success);
    }

    private final asyncTaskListener listener;
    private ProgressDialog progressDialog;

    public CommonAsyncTask(Activity activity, boolean showProgress, asyncTaskListener listener) {
        this.listener = listener;
        if (showProgress) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
        }
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null)
            progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return listener.onTaskExecuting();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        listener.onTaskFinish(success);
    }
}
