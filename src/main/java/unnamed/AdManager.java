package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Asks the STATS ad server for one ad on its own thread. The server answers lines "image=URL",
 * "click=URL" and "type=FullScreenAdd" (or a banner's type); the callback gets the Vector
 * [Image, click URL, image URL, type], or an error code: the HTTP status when there is no ad, -2
 * when the network fails.
 */
public final class AdManager {

    private MIDlet midlet;
    private int appId;
    private int width;
    private int height;
    private String serverUrl;
    private AdsCallback callback;

    public AdManager(MIDlet midlet, int appId, int width, int height, String serverUrl,
            AdsCallback callback) {
        this.midlet = midlet;
        this.appId = appId;
        this.width = width;
        this.height = height;
        this.serverUrl = serverUrl;
        this.callback = callback;
    }

    public final void requestAd(final boolean fullScreen) {
        new Thread() {
            public void run() {
                request(fullScreen);
            }
        }.start();
    }

    private void request(boolean fullScreen) {
        HttpConnection con = null;
        InputStream in = null;
        try {
            con = (HttpConnection) Connector.open(serverUrl + "?appId=" + appId + "&w=" + width
                    + "&h=" + height + "&fs=" + fullScreen);
            int code = con.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                callback.onAdsError(code);
                return;
            }
            in = con.openInputStream();
            StringBuffer body = new StringBuffer();
            int ch;
            while ((ch = in.read()) != -1) {
                body.append((char) ch);
            }
            String imageUrl = field(body.toString(), "image=");
            Vector ad = new Vector();
            ad.addElement(loadImage(imageUrl));
            ad.addElement(field(body.toString(), "click="));
            ad.addElement(imageUrl);
            ad.addElement(field(body.toString(), "type="));
            callback.onAdsReceived(ad);
        } catch (IOException e) {
            callback.onAdsError(-2);
        } finally {
            try {
                if (in != null) in.close();
                if (con != null) con.close();
            } catch (IOException e) {
            }
        }
    }

    private static Image loadImage(String url) throws IOException {
        HttpConnection con = (HttpConnection) Connector.open(url);
        try {
            InputStream in = con.openInputStream();
            try {
                return Image.createImage(in);
            } finally {
                in.close();
            }
        } finally {
            con.close();
        }
    }

    /**
     * The rest of the line after key, or "" when the body has no such line.
     */
    private static String field(String body, String key) {
        int start = body.indexOf(key);
        if (start == -1) {
            return "";
        }
        start += key.length();
        int end = body.indexOf('\n', start);
        if (end == -1) {
            end = body.length();
        }
        return body.substring(start, end).trim();
    }
}
