/*
 * Runs each GET or POST on a shared thread pool with HttpURLConnection, reads the whole body as
 * UTF-8 and posts one callback to the main looper, so handlers may touch views. get and post
 * differ only in whether a body is passed to request, and a request with a body becomes a form
 * POST.
 */
package co.solvalor.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP plumbing: every request runs off the main thread and its answer is handed to the
 * ConnectionHandlerResponseBody on the main thread.
 */
public class ManagerConnection {

    /**
     * Applied both to connecting and to each read, in milliseconds.
     */
    private static final int TIMEOUT = 15000;
    /**
     * A cached pool starts a new thread when all of its threads are busy, so parallel requests
     * never wait on each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface ConnectionHandlerResponseBody {

        /**
         * Both callbacks run on the main thread; onError gets either the server's error body or
         * the exception message.
         */
        void onSuccess(String response);

        void onError(String response);
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void get(String url, ConnectionHandlerResponseBody handler) {
        request(url, null, handler);
    }

    /**
     * @param body form-encoded body; the request is a POST
     */
    public static void post(String url, String body, ConnectionHandlerResponseBody handler) {
        request(url, body, handler);
    }

    private static void request(final String url, final String body, final ConnectionHandlerResponseBody handler) {
        // Bound to the main looper, not to the caller's thread, so request can be called from any
        // thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stays false if anything throws, so every failure, a timeout included, reaches
                // onError.
                boolean success = false;
                String response;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    if (body != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // Codes below 400 count as success, so a 3xx that was not followed is passed
                    // to onSuccess; for 400 and above the error stream is read instead.
                    success = code < HttpURLConnection.HTTP_BAD_REQUEST;
                    response = read(success ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null" rather than passing
                    // null.
                    response = String.valueOf(e.getMessage());
                }
                // Final copies, because the main-thread Runnable can only capture final locals.
                final boolean ok = success;
                final String answer = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            handler.onSuccess(answer);
                        } else {
                            handler.onError(answer);
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        // getErrorStream can return null, for example when the error answer has no body; that case
        // gives an empty response.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        // The whole body is buffered before decoding, so a multi-byte character split across two
        // 4096-byte reads still decodes correctly.
        return out.toString("UTF-8");
    }
}
