/*
 * Downloads JSON from a URL on an AsyncTask worker thread, binds it to the class passed in with a
 * shared Jackson mapper, and hands the object to the success listener. Only a fully read and
 * parsed body reaches the listener. Any I/O or parse error is logged and the listener is not
 * called. The stream and connection are released whichever way the request ends.
 */
package com.pellebex.list.android.client;

import android.os.AsyncTask;

import com.pellebex.list.util.Log;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class RequestTask<T> extends AsyncTask<Void, Void, Void>{

    /**
     * Static, so every task shares one mapper with default Jackson settings, since nothing here
     * configures it.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    private final String url;
    private final OnSuccessListener<T> onSuccessListener;
    private final Log log;
    private final Class<T> clazz;

    RequestTask(String url, OnSuccessListener<T> onSuccessListener,
                Log log,
                Class<T> clazz) {
        this.url = url;
        this.onSuccessListener = onSuccessListener;
        this.log = log;
        this.clazz = clazz;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(this.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            // 10000 ms means ten seconds to connect and ten seconds per read wait. A timeout
            // throws SocketTimeoutException, which the IOException handler below catches.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            inputStream = urlConnection.getInputStream();

            T result = mapper.readValue(inputStream, clazz);
            // This runs on the worker thread, not the UI thread, so the listener must not touch
            // views directly.
            onSuccessListener.onSuccess(result);

        } catch (IOException e) {
            // Also catches malformed URLs, error HTTP statuses raised by getInputStream, and
            // Jackson parse errors, since these are all IOExceptions.
            log.error(e.getMessage(), e);
        } finally {
            // Either field may still be null if the failure came before it was assigned.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.error(e.toString(), e);
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Nothing goes to onPostExecute, because the result is delivered only through the
        // listener.
        return null;
    }
}
