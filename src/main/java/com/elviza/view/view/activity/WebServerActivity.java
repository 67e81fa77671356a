package com.elviza.view.view.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.elviza.view.R;
import com.elviza.view.model.Cache;
import com.elviza.view.model.Model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * While open, serves the readable copy of the current cache (the one BackupActivity mails) over
 * HTTP on port 8080 and shows the address to open in a browser on the same network.
 */
public class WebServerActivity extends ActionBarActivity {
    private static final String TAG = "WebServerActivity";
    private static final int PORT = 8080;

    private TextView mAddressView;
    private ServerSocket mServerSocket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webserver);
        setTitle(R.string.cl_webserver_title);
        mAddressView = (TextView) findViewById(R.id.cl_webserver_address);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is built here, on the main thread, from the cache current at this moment.
        String page = buildPage();
        try {
            ServerSocket serverSocket = new ServerSocket();
            // Lets a reopened screen bind again at once after the previous socket was closed.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(PORT));
            mServerSocket = serverSocket;
            new Thread(new ServerRunnable(serverSocket, page), TAG).start();
            mAddressView.setText(getString(R.string.cl_webserver_address,
                    "http://" + getDeviceAddress() + ":" + PORT + "/"));
        } catch (IOException e) {
            Log.w(TAG, "Could not start the web server: " + e);
            mAddressView.setText(R.string.cl_webserver_error);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the socket ends the server thread's accept loop.
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                Log.w(TAG, "Could not close the web server: " + e);
            }
            mServerSocket = null;
        }
    }

    private String buildPage() {
        Cache cache = Model.getModel().get_curCache();
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + TextUtils.htmlEncode(cache.get_gcCode() + " " + cache.get_name())
                + "</title></head><body>"
                + Model.getModel().get_curCacheInfo().getHTMLOfCache()
                + "</body></html>";
    }

    /**
     * The first IPv4 address of a Wi-Fi interface (wlan*), else of any other interface that is up
     * and not loopback, else "localhost".
     */
    private static String getDeviceAddress() {
        String fallback = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                    if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                        continue;
                    }
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                            if (networkInterface.getName().startsWith("wlan")) {
                                return address.getHostAddress();
                            }
                            if (fallback == null) {
                                fallback = address.getHostAddress();
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Log.w(TAG, "Could not list the network interfaces: " + e);
        }
        return fallback != null ? fallback : "localhost";
    }

    /**
     * Answers every request on the socket with the same page, one client at a time, until the
     * socket is closed.
     */
    private static class ServerRunnable implements Runnable {
        private final ServerSocket mServerSocket;
        private final byte[] mBody;

        ServerRunnable(ServerSocket serverSocket, String page) {
            mServerSocket = serverSocket;
            mBody = page.getBytes(java.nio.charset.Charset.forName("UTF-8"));
        }

        @Override
        public void run() {
            while (!mServerSocket.isClosed()) {
                Socket client;
                try {
                    client = mServerSocket.accept();
                } catch (IOException e) {
                    // Thrown when onPause closes the socket.
                    break;
                }
                try {
                    answer(client);
                } catch (IOException e) {
                    Log.w(TAG, "Request failed: " + e);
                }
            }
        }

        private void answer(Socket client) throws IOException {
            try {
                client.setSoTimeout(5000);
                // The request head is read up to its blank line and ignored.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                String line;
                do {
                    line = reader.readLine();
                } while (line != null && line.length() > 0);

                String header = "HTTP/1.0 200 OK\r\n"
                        + "Content-Type: text/html; charset=utf-8\r\n"
                        + "Content-Length: " + mBody.length + "\r\n"
                        + "Connection: close\r\n"
                        + "\r\n";
                OutputStream out = client.getOutputStream();
                out.write(header.getBytes("ISO-8859-1"));
                out.write(mBody);
                out.flush();
            } finally {
                client.close();
            }
        }
    }
}
