package com.briritor.devlancar.barokah354;

import android.os.AsyncTask;

/**
 * Runs a job's work in the background and hands its result back to the job on the UI thread.
 */
public class AsyncJobRunner extends AsyncTask<String, Void, Object>
{
    private final FileDeleteJob job;

    public AsyncJobRunner(FileDeleteJob job)
    {
        this.job = job;
    }

    @Override
    protected Object doInBackground(String... params)
    {
        return job.run(params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        job.done(result);
    }
}
