/*
 * Runs each download request on the worker thread while onStartCommand, on the main thread, can
 * flag the running download as cancelled through the shared volatile fields. A CANCEL only affects
 * the download whose FROM_URI equals current at the moment it arrives; a cancel for a download
 * still waiting in the queue is ignored. onHandleIntent skips the network when the target file
 * already exists, otherwise fetches the URL, checks status and content type, and copies the body
 * into the file. Whatever fails or is cancelled leaves no file behind, and exactly one final
 * broadcast is sent per handled download.
 */
package com.briritor.devlancar.barokah354;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH on its worker thread, one request after the other, and
 * broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. A CANCEL request for the running
 * download is taken at once, not queued behind it.
 */
public class FileDownloader extends IntentService
{
    /** The download running on the worker thread, and whether a CANCEL asked to stop it. */
    private volatile String current;
    private volatile boolean cancelled;

    public FileDownloader()
    {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && "com.briritor.devlancar.barokah354.FileDownloader.action.CANCEL".equals(intent.getAction()))
        {
            String from = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FROM_URI");
            if (from != null && from.equals(current))
                cancelled = true;
        }

        // The CANCEL request is still queued (and ignored there), so the service stops only after it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Download requests carry no action; any intent with one, including a queued CANCEL, is
        // dropped here.
        if (intent == null || intent.getAction() != null)
            return;

        String from = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.FROM_URI");
        String to = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.TO_PATH");
        String accept = intent.getStringExtra("com.briritor.devlancar.barokah354.extra.ACCEPT_HEADER");
        boolean autoplay = intent.getBooleanExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", false);
        boolean overwrite = intent.getBooleanExtra("com.briritor.devlancar.barokah354.extra.OVERWRITE", false);
        ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.briritor.devlancar.barokah354.extra.UNACCEPTABLE_MIME_TYPES");

        File file = new File(to);
        // Without OVERWRITE an existing file counts as finished: DOWNLOADED is sent straight away,
        // with no DOWNLOADING before it.
        if (!overwrite && file.exists())
        {
            broadcastDownloaded(from, to, autoplay);
            return;
        }

        // Reset for each download, so a cancel aimed at the previous one cannot stop this one.
        cancelled = false;
        current = from;

        Intent downloading = broadcast("DOWNLOADING", from);
        downloading.putExtra("com.briritor.devlancar.barokah354.extra.TO_PATH", to);
        sendBroadcast(downloading);

        String error = null;
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(from).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            if (accept != null)
                connection.setRequestProperty("Accept", accept);

            // This call sends the request; with redirects followed, the code is the final
            // response's, and anything but 200 is an error.
            int code = connection.getResponseCode();
            String type = connection.getContentType();
            if (code != HttpURLConnection.HTTP_OK)
                error = "HTTP " + code + " " + connection.getResponseMessage();
            else if (type != null && unacceptable != null)
            {
                // Prefix match on the lower-cased type, so "text/html; charset=utf-8" is rejected
                // by "text/html"; list entries must be lower case to match anything.
                for (String bad : unacceptable)
                    if (type.toLowerCase().startsWith(bad))
                        error = "Unacceptable content type " + type;
            }

            if (error == null)
            {
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try
                {
                    byte[] buffer = new byte[8192];
                    int n;
                    // The flag is checked before each read, so a cancel stops the copy after at
                    // most one more buffer of 8192 bytes, or once a stalled read times out after
                    // 30 s.
                    while (!cancelled && (n = in.read(buffer)) != -1)
                        out.write(buffer, 0, n);
                }
                finally
                {
                    out.close();
                    in.close();
                }
            }
        }
        catch (IOException e)
        {
            error = e.toString();
        }
        finally
        {
            if (connection != null)
                connection.disconnect();
            // Cleared whatever the outcome, so a later CANCEL for the same URI no longer matches.
            current = null;
        }

        // Removes a partial file; with OVERWRITE set, a failure also removes the file that was
        // already there.
        if (cancelled || error != null)
            file.delete();

        // Cancellation wins over an error, so an IOException after a cancel is still reported as
        // CANCELLED.
        if (cancelled)
            sendBroadcast(broadcast("CANCELLED", from));
        else if (error != null)
        {
            Intent failed = broadcast("ERROR", from);
            failed.putExtra("com.briritor.devlancar.barokah354.extra.ERROR_MESSAGE", error);
            sendBroadcast(failed);
        }
        else
            broadcastDownloaded(from, to, autoplay);
    }

    private void broadcastDownloaded(String from, String to, boolean autoplay)
    {
        Intent intent = broadcast("DOWNLOADED", from);
        intent.putExtra("com.briritor.devlancar.barokah354.extra.TO_PATH", to);
        intent.putExtra("com.briritor.devlancar.barokah354.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    /**
     * Only builds the intent, with action suffix name and FROM_URI; callers add extras and send
     * it.
     */
    private Intent broadcast(String name, String from)
    {
        Intent intent = new Intent("com.briritor.devlancar.barokah354.FileDownloader.broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.briritor.devlancar.barokah354.extra.FROM_URI", from);
        return intent;
    }
}
