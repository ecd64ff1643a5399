/*
 * Wraps an Android Context to answer whether the active network is connected and to send one
 * form-encoded POST over HttpURLConnection, returning the body as UTF-8 text. Every failure of the
 * POST, whether a status other than 200 or any exception, comes back as the empty string, so a
 * caller cannot tell a failed request from an empty reply.
 */
package background.remover.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkConfige {

    private final Context context;

    public NetworkConfige(Context context) {
        this.context = context;
    }

    /** True when the active network is connected. */
    public boolean isNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false before isConnected is called.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * POSTs the form-encoded params to url and returns the response body, or "" when the request
     * fails.
     */
    public String executePost(String url, String params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Both timeouts are 15000 ms, so a connect or read that stalls for 15 seconds throws
            // and lands in the catch, which returns "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            // Only 200 counts: any other status, even another 2xx such as 201, returns "" without
            // reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream, and each chunk of up to 4096 bytes is appended
            // with its actual length, so a short last read adds no stale bytes from the buffer.
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
