package com.garrozo.garrozo.helper;

import com.garrozo.garrozo.app.AppConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Tells whether the platform's server can be reached
 */
public class InternetChecker {

    /**
     * True when the server at AppConfig.EPT_URL accepts a connection. It blocks, so call it off the
     * main thread.
     */
    public boolean checkInternet() {

        try {

            URL url = new URL(AppConfig.EPT_URL);
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();

            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(url.getHost(), port), 3000);
            socket.close();

            return true;

        } catch (IOException e) {

            return false;

        }
    }
}
