/*
 * Keeps one lazily created instance whose only request asks a remote ad controller, by HTTP POST,
 * whether app ads are enabled, and returns the answer as the text of a response header.
 */
package com.dortavex.BrainTestPro;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class AppConfig {

    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static AppConfig instance;

    private String url = "http://adserver.example/vAppAdsController";

    public static AppConfig getInstance() {
        if (instance == null) instance = new AppConfig();
        return instance;
    }

    public final String fetchAdsEnabled() throws IOException {
        HttpConnection  httpCon = null;
        InputStream     inp     = null;
        OutputStream    out     = null;
        try {
            // Each call opens a fresh connection, and the finally block closes the streams and
            // then the connection even when opening or reading throws.
            httpCon = (HttpConnection) Connector.open(this.url);
            httpCon.setRequestMethod(HttpConnection.POST);
            // The app id and the "get" request code travel as request headers rather than in the
            // body.
            httpCon.setRequestProperty("smAppId", AppInfo.smidText);
            httpCon.setRequestProperty("RequestCode", "get");
            out = httpCon.openOutputStream();
            StringBuffer responseMessage = new StringBuffer();
            inp = httpCon.openDataInputStream();
            int ch;
            while ((ch = inp.read()) != -1) {
                responseMessage.append((char) ch);
            }
            // the body is read but only the header decides whether ads are enabled
            return httpCon.getHeaderField("VservAppAdsEnabled");
        } finally {
            if (inp      != null) inp.close();
            if (out      != null) out.close();
            if (httpCon  != null) httpCon.close();
        }
    }
}
