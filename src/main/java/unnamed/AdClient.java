/*
 * Fetches one banner ad for a MIDlet. The constructor reads targeting and connection settings from
 * the application descriptor, and load hands the client to an AdFetchThread. performRequest builds
 * the request URL and fetches the answer over HttpConnection or a kept-alive raw socket. It stores
 * the returned client id in a RecordStore named after the app id, then cuts the click URL and
 * image URL out of the answer by tag. The image is fetched only when setPlacement has chosen
 * placement 1 or 2. The socket connections and their streams are static, so all instances share
 * one primary and one CDN connection, and closeSocket resets a side after a failure.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The synchronized helpers lock on the instance, but the socket fields they use are static, so two
 * AdClient objects can still reach the same connection at once.
 */
public final class AdClient {

    /*internal use*/
    private String sdkVersion = "1.0.5";
    /**
     * Sent as the "v" request parameter; with the value above it reads "2.0.1-J2ME-1.0.5".
     */
    private String version = "2.0.1-J2ME-" + sdkVersion;
    private MIDlet midlet;
    private Image adImage;
    /**
     * Starts at 0. setStatusLoaded sets 1, load sets 2 when the fetch thread cannot be started,
     * and performRequest sets 3 for a "House Ad" answer.
     */
    private int status = 0;
    private int width;
    private int height;
    private String clickUrl;
    /**
     * Filled from readStoredId before every request and sent as "cid"; it is "-1" until a client
     * id has been stored.
     */
    private String userId;    
    private String appId;
    private String requestUrl;
    private String statusText;
    private String responseBody;
    /**
     * Overwritten by the constructor from "IA-X-distID" and sent as "po".
     */
    private String distributionId = "";
    private boolean testMode = false;
    private boolean useSocket = false;

    /*ad request parameters*/
    private int age = -1;
    /**
     * The targeting fields below are sent only when non-empty. The constructor fills each of them
     * through replaceAll, so a missing property becomes "" rather than null.
     */
    private String gender = "";
    private String keywords = "";
    private String gpsCoordinates = "";
    private String imei = "";    
    private String location = "";
    private String msisdn = "";

    // Socket
    private static SocketConnection scPrimary;
    private static SocketConnection scCdn;
    private static DataOutputStream dosPrimary;
    private static DataOutputStream dosCdn;
    private static DataInputStream disPrimary;
    private static DataInputStream disCdn;
    private static InputStreamReader isrPrimary;
    private static InputStreamReader isrCdn;

    /**
     * Set once in the constructor from a fixed URL. host also chooses, in performRequest, whether
     * an image URL goes to the primary socket or the CDN socket.
     */
    private String host;
    private String domain;
    private String cdnAddress;
    private String hostAddress;

    
    //Gif image variables to support animated gif
    GifDecoder gifDecoder;
    /**
     * Filled from Manager.getSupportedContentTypes each time a placement-2 GIF arrives.
     */
    private String[] supportedContentTypes;
    /**
     * Stays 0 until setPlacement is called. In performRequest, placement 0 (or any value but 1 and
     * 2) fetches no image and never calls AdDownloader.finish.
     */
    private int placement=0;
    /**
     * Static and recomputed for each placement-2 GIF: it is true when the media Manager lists
     * "image/gif", and then the platform decodes the image instead of GifDecoder.
     */
    private static boolean gifSupported = false;      
                      

    //Constructor
    public AdClient(MIDlet midlet, int width, int height) {

        // Must be stored first, because every getAppProperty call below goes through it.
        this.midlet = midlet;

        // go and get parameters that may be defined in the Manifest (Jad)
        String tempParam;
        // Spaces are stripped. appId is both the RecordStore name used for the client id and the
        // "aid" request parameter.
        appId = replaceAll(this.midlet.getAppProperty("IA-X-appID"), " ", "");
        distributionId = replaceAll(this.midlet.getAppProperty("IA-X-distID"), " ", "");

        // set defaults if not set in app descriptor
        if ((distributionId == null) || ("".equals(distributionId))) {
            distributionId = "551";
        }

        try {
            // Only the integer 1 turns test mode on. A missing value makes parseInt throw, and
            // that case falls into the catch as false. Test mode later wins over the socket choice
            // when the URL is built.
            tempParam = midlet.getAppProperty("IA-X-test");
            int isTest = Integer.parseInt(tempParam);

            if (isTest == 1) {
                testMode = true;
            } else {
                testMode = false;
            }
        } catch (Exception e) {
            testMode = false;
        }

        gender = replaceAll(midlet.getAppProperty("IA-X-gender"), " ", "");

        try {
            // Missing, blank or non-numeric ages all become 0. Because performRequest sends "a"
            // only for 1 to 120, a 0 is never sent.
            tempParam = replaceAll(midlet.getAppProperty("IA-X-age"), " ", "");
            if (tempParam != null & !tempParam.equals("")) {
                age = Integer.parseInt(tempParam);
            } else {
                age = 0;
            }
        } catch (Exception e) {
            age = 0;
        }

        // Only these eight spellings are kept as they are; any other non-empty gender is cleared,
        // so "g" is left out of the request.
        if (gender != null && !gender.equals("") && !gender.equals("female") && !gender.equals("Female") && !gender.equals("f") && !gender.equals("F") && !gender.equals("male") && !gender.equals("Male") && !gender.equals("m") && !gender.equals("M")) {
            gender = ""; //undeclared
        }

        keywords = replaceAll(midlet.getAppProperty("IA-X-keywords"), " ", "");

        gpsCoordinates = replaceAll(midlet.getAppProperty("IA-X-gpsCoordinates"), " ", "");

        imei = replaceAll(midlet.getAppProperty("IA-X-imei"), " ", "");

        location = replaceAll(midlet.getAppProperty("IA-X-location"), " ", "");

        msisdn = replaceAll(midlet.getAppProperty("IA-X-msisdn"), " ", "");

        host = "http://m2m2.adserver.example/simpleM2M/clientRequestAd?";
        host = host.substring(7);
        int res = host.indexOf("/");

        if (res != -1) {
            host = host.substring(0, res);
            hostAddress = host + ":" + 80;
            domain = host.substring(4);
            cdnAddress = "cdn1" + domain + ":" + 80;
        }

        try {
            // As with "IA-X-test", only the integer 1 selects raw sockets. A missing or
            // non-numeric value selects HttpConnection.
            tempParam = midlet.getAppProperty("IA-X-connection");
            int isSocket = Integer.parseInt(tempParam);

            if (isSocket == 1) {
                useSocket = true;
            } else {
                useSocket = false;
            }
        } catch (Exception e) {
            useSocket = false;
        }

        this.width = width;
        this.height = height;
    }

    public final String getClickUrl() {
        return this.clickUrl;
    }

    public final Image getAdImage() {
        return this.adImage;
    }
    
    protected final void setAdImage(Image img) {
        this.adImage = img;
    }

    public final int getAdStatus() {
        return status;
    }

    /**
     * Returns right after starting the thread; the ad arrives later. If creating or starting the
     * thread throws, status becomes 2 and AdDownloader is finished at once, so its waiting side is
     * released.
     */
    public final void load(boolean screen) {
        try {
            AdFetchThread fetchThread = new AdFetchThread(this, screen);
            fetchThread.start();
        } catch (Exception e) {
            status = 2;
            AdDownloader.getInstance().finish();
        }
    }

    /**
     * Expects exactly one record, with id 1. Any other count or any RecordStore error leaves the
     * result "-1". The store is closed again after the count is read.
     */
    private String readStoredId() {

        RecordStore store;
        int recordLength = 0;

        String clientId = "-1";

        try {
            store = RecordStore.openRecordStore(appId, true);

            if (store.getNumRecords() == 1) {
                byte[] data = new byte[store.getRecordSize(1)];
                recordLength = store.getRecord(1, data, 0);
                clientId = new String(data, 0, recordLength);
            }
            store.closeRecordStore();

        } catch (Exception e) {
            //Do nothing
        }

        return clientId;
    }

    /* BEGIN HELPER FUNCTIONS */

    private synchronized byte[] download(String url) throws IOException {
        // Performs a blocking GET and returns the body. Any answer other than 200 closes the
        // connection and throws IOException, and the caller sees that failure.
        HttpConnection response = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
        response.setRequestMethod(HttpConnection.GET);
        int rspCode = response.getResponseCode();
        if (rspCode != HttpConnection.HTTP_OK) {
            response.close();
            throw new IOException("HTTP response code: " + rspCode);
        }

        InputStream istream = response.openInputStream();

        // A length of 0 or less (unknown, as with chunked transfer) switches to growing the buffer
        // until the stream ends. A known length caps every buffer at that length.
        int len = (int) response.getLength();
        response.getType();

        int buf_increment = 10240;
        boolean chunked = false;
        int offset = 0;
        int written = 0;
        byte[] buf;

        if (len <= 0) {
            chunked = true;
            len = buf_increment;
        }
        // For a known length the first buffer holds at most 10240 bytes and grows in steps of
        // 10240 up to len.
        buf = new byte[chunked ? len : Math.min(len, buf_increment)];

        // read all chunks and bytes into our buffer
        while (written != -1) {
            // read may return fewer bytes than asked for, so offset tracks how much has arrived. A
            // return of -1 ends the loop, and the same happens in the known-length case once
            // offset reaches len.
            written = istream.read(buf, offset, buf.length - offset);

            if (written > 0) {
                offset += written;
            }
            if (chunked) {
                if (offset == buf.length) {
                    // no more room in buffer to keep reading
                    // increase buffer total size and keep going
                    byte[] updatedBuf = new byte[buf.length + buf_increment];
                    System.arraycopy(buf, 0, updatedBuf, 0, buf.length); //old buffer copied into new
                    buf = updatedBuf; //newly enlarged buffer
                }
            } else {
                if (offset == len) {
                    written = -1; //end loop if we read everything and aren't dealing with chunked encoding
                } else if (offset == buf.length) {
                    // Example with len = 25000: the buffer starts at 10240, grows to 20480 when
                    // full, then to min(25000, 30720) = 25000, and the loop stops when offset
                    // reaches 25000.
                    byte[] updatedBuf = new byte[Math.min(len, buf.length + buf_increment)];
                    System.arraycopy(buf, 0, updatedBuf, 0, buf.length);
                    buf = updatedBuf;
                }
            }
        }

        istream.close();
        response.close();

        return buf;
    }

    /**
     * Removes every occurrence of pattern from left to right; the constructor uses it to strip
     * spaces, so "a b c" becomes "abc". A null source gives "", which is why the targeting fields
     * are never null.
     */
    private static String replaceAll(String source, String pattern, String replacement) {
        if (source != null) {
            final StringBuffer sb = new StringBuffer();
            int idx = -1;

            while ((idx = source.indexOf(pattern)) != -1) {
                sb.append(source.substring(0, idx)).append(replacement);
                source = source.substring(idx + pattern.length());
            }
            sb.append(source);

            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Sends a raw HTTP/1.1 GET on the shared keep-alive socket. The header is read one character
     * at a time through the reader until the first blank line. Then exactly Content-Length bytes
     * are read from the DataInputStream. Returns null for an answer other than 200, or if the
     * stream ends or the read is interrupted before a header completes; then, or when the socket
     * fails, it is closed.
     */
    private synchronized byte[] fetchViaSocket(String path, boolean cdn) throws IOException {

        byte bytes[] = null;
        try {

            byte request[];
            if (cdn == false) {
                if (scPrimary == null) {
                    // The third argument of Connector.open asks for timeout exceptions. Those
                    // surface as InterruptedIOException, which the catch below treats as an
                    // unfinished answer.
                    scPrimary = (SocketConnection) Connector.open("socket://" + hostAddress, Connector.READ_WRITE, true);
                    scPrimary.setSocketOption(SocketConnection.KEEPALIVE, 2);
                    dosPrimary = scPrimary.openDataOutputStream();
                }

                // Example: path "/x?a=1" sends "GET /x?a=1 HTTP/1.1", then "Host:
                // m2m2.adserver.example:80", then a blank line. The flush pushes the request out
                // before the answer is read.
                request = ("GET " + path + " HTTP/1.1\r\nHost: " + hostAddress + "\r\n\r\n").getBytes();
                dosPrimary.write(request);

                dosPrimary.flush();

                // The input side is opened only once per connection and reused for later requests,
                // so bytes of one answer must be fully used up before the next request.
                if (disPrimary == null || isrPrimary == null) {
                    disPrimary = new DataInputStream(scPrimary.openInputStream());
                    isrPrimary = new InputStreamReader(disPrimary);
                }

            } else {
                if (scCdn == null) {
                    scCdn = (SocketConnection) Connector.open("socket://" + cdnAddress, Connector.READ_WRITE, true);
                    scCdn.setSocketOption(SocketConnection.KEEPALIVE, 2);
                    dosCdn = scCdn.openDataOutputStream();
                }

                request = ("GET " + path + " HTTP/1.1\r\nHost: " + cdnAddress + "\r\n\r\n").getBytes();
                dosCdn.write(request);

                dosCdn.flush();

                if (disCdn == null || isrCdn == null) {
                    disCdn = new DataInputStream(scCdn.openInputStream());
                    isrCdn = new InputStreamReader(disCdn);
                }

            }

            // read the header char by char until the blank line, then read the body
            StringBuffer responseHeader = new StringBuffer(150000);
            // contentLength stays 0 when the header has no Content-Length line, and readBody then
            // returns an empty array.
            int currentChar = 0;

            int contentLength = 0;

            while (currentChar != -1) {

                if (cdn == false) {
                    currentChar = isrPrimary.read();
                } else {
                    currentChar = isrCdn.read();
                }

                responseHeader.append((char) currentChar);

                // Tested after every character, so the header ends exactly at the first blank
                // line, and no body bytes have been taken from the reader by this loop.
                if (responseHeader.toString().indexOf("\r\n\r\n") > 0) {
                    Vector v = split(responseHeader.toString(), "\r\n");
                    for (int i = 0; i < v.size(); i++) {
                        if (((String) v.elementAt(i)).indexOf("Content-Length") >= 0) {
                            // Takes the text after "Content-Length:" (15 characters) and trims it;
                            // for example "Content-Length: 512" gives 512. A non-numeric value
                            // throws NumberFormatException, which is not caught here.
                            contentLength = Integer.valueOf(((String) v.elementAt(i)).substring(((String) v.elementAt(i)).indexOf("Content-Length:") + 15, ((String) v.elementAt(i)).length()).trim()).intValue();
                        }
                    }

                    // The status line is the first split element; it counts as success when it
                    // contains both "HTTP" and "200".
                    if (((String) v.elementAt(0)).indexOf("HTTP") != -1 && ((String) v.elementAt(0)).indexOf("200") != -1) {

                        bytes = readBody(cdn == false ? disPrimary : disCdn, contentLength);

                        return bytes;

                    }
                    // Any other status: its body is skipped, so the kept-alive stream is ready for
                    // the next answer.
                    readBody(cdn == false ? disPrimary : disCdn, contentLength);
                    return bytes;
                }
            }
        } catch (InterruptedIOException exception) {
        } catch (IOException exception) {
            closeSocket(cdn);
            throw exception;
        }
        // The stream ended or was interrupted before a whole answer: the next request opens a new
        // connection.
        closeSocket(cdn);
        return bytes;
    }

    /**
     * Closes the kept-alive socket of one side, so the next request on it opens a new connection.
     */
    private static void closeSocket(boolean cdn) {
        try {
            if (cdn == false && scPrimary != null) {
                scPrimary.close();
            } else if (cdn == true && scCdn != null) {
                scCdn.close();
            }
        } catch (IOException e) {
        }
        // The fields are cleared even if close threw, so the next call on this side always opens a
        // fresh connection.
        if (cdn == false) {
            scPrimary = null;
            dosPrimary = null;
            disPrimary = null;
            isrPrimary = null;
        } else {
            scCdn = null;
            dosCdn = null;
            disCdn = null;
            isrCdn = null;
        }
    }

    /**
     * Returns pieces in order and never null; a null source gives an empty Vector, and text after
     * the last delimiter becomes the final piece.
     */
    private static Vector split(String source, String delimiter) {

        final Vector v = new Vector();

        int currPos = 0;
        int nextPos = 0;

        if (source != null) {

            while ((nextPos = source.indexOf(delimiter, currPos)) != -1) {
                v.addElement(source.substring(currPos, nextPos));
                currPos = nextPos + 1;
            }
            if (currPos < source.length()) {
                v.addElement(source.substring(currPos));
            }
        }

        return v;
    }

    /**
     * Reads exactly length bytes one at a time, growing the buffer in steps of 10240. A negative
     * length is refused before anything is read, and 0 returns an empty array.
     */
    private static byte[] readBody(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid Content-Length: " + length);
        }
        int increment = 10240;
        byte[] buf = new byte[Math.min(length, increment)];
        int offset = 0;
        while (offset < length) {
            // Example with length 15000: the buffer starts at 10240, and at offset 10240 it grows
            // to min(15000, 20480) = 15000, which holds the rest.
            if (offset == buf.length) {
                byte[] updatedBuf = new byte[Math.min(length, buf.length + increment)];
                System.arraycopy(buf, 0, updatedBuf, 0, offset);
                buf = updatedBuf;
            }
            // readByte throws EOFException, an IOException, if the stream ends before length
            // bytes. fetchViaSocket then closes the socket and rethrows.
            buf[offset++] = in.readByte();
        }
        return buf;
    }

    /**
     * Chooses HttpConnection or the primary socket by useSocket and decodes the bytes as UTF-8. A
     * null result, such as a socket answer other than 200, gives "" instead of null.
     */
    private synchronized String fetchString(String url) throws IOException {
        byte data[] = null;
        String responseBody = "";

        if (!useSocket) {
            data = download(url);
        } else {
            data = fetchViaSocket(url, false);
        }

        if (data != null) {
            responseBody = new String(data, "utf-8");
            data = null;
        }

        return responseBody;
    }

    /**
     * Fetches the ad image over HttpConnection and never throws: any failure is swallowed and null
     * is returned. A GIF whose placement is not 2 matches neither branch below, so img stays null.
     */
    private Image downloadImage(String url) {
        Image img = null;
        HttpConnection response = null;
        DataInputStream istream = null;
        try {
            // Read the content from the specified URL
            response = (HttpConnection) Connector.open(url);
            response.setRequestMethod(HttpConnection.GET);
            int rspCode = response.getResponseCode();
            if (rspCode != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + rspCode);
            }

            int length = (int) response.getLength();
            int bytesRead;
            byte[] buf;

            istream = response.openDataInputStream();
            
            String type = response.getType();

            // For placement 2, a GIF is decoded with GifDecoder unless the platform's media
            // content types report image/gif; then the platform decodes it.
            if(placement == 2 && type!=null && type.equals("image/gif")) {
                // Passing null asks the media Manager for the content types of all protocols.
                supportedContentTypes = Manager.getSupportedContentTypes(null);
                gifSupported = false;
                
                for (int i=0;i< supportedContentTypes.length;i++) {

                    if (supportedContentTypes[i].equals("image/gif")) {
                         gifSupported = true;
                    }

                }

                if (gifSupported == false) {

                gifDecoder = new GifDecoder();
                    if (gifDecoder != null) {
                        // Only a read status of 0 yields an image. AdDownloader's loaded and ready
                        // flags are set whatever the status.
                        int status = gifDecoder.read(istream);
                        if(status == 0)
                            img = gifDecoder.getImage();
                        AdDownloader.loaded = true;
                        AdDownloader.ready = true;
                    }
            } else {
                img = Image.createImage(istream);
            }
            }
            else if(!type.equals("image/gif")){
                int buf_increment = 10240;
                boolean chunked = false;
                // Same buffer-growth rule as download: an unknown length grows in steps of 10240
                // until end of stream, and a known length stops once offset reaches it.
                if (length <= 0) {
                    chunked = true;
                    length = buf_increment;
                }
                buf = new byte[chunked ? length : Math.min(length, buf_increment)];
                int offset = 0;
                bytesRead = 0;
                while (bytesRead != -1) {

                    bytesRead = istream.read(buf, offset, buf.length - offset);

                    if (bytesRead > 0) {
                        offset += bytesRead;
                    }

                    if (chunked) {

                        if (offset == buf.length) {
                            // no more room in buffer to keep reading
                            // increase buffer total size and keep going
                            byte[] updatedBuf = new byte[buf.length + buf_increment];
                            System.arraycopy(buf, 0, updatedBuf, 0, buf.length);
                            buf = updatedBuf;
                        }
                    } else if (offset == length) {
                        break;
                    } else if (offset == buf.length) {
                        byte[] updatedBuf = new byte[Math.min(length, buf.length + buf_increment)];
                        System.arraycopy(buf, 0, updatedBuf, 0, buf.length);
                        buf = updatedBuf;
                    }
                }
                // Three images are built from the same bytes: the returned one and, below, the one
                // kept in adImage.
                img = Image.createImage(buf, 0, buf.length);

                //placement 1: image and clickUrl are also queued in the AdDownloader
                if(placement == 1) {
                // The image is added first and clickUrl right after it, so the images vector holds
                // them as pairs. clickUrl must already be set, which performRequest does before
                // any image is fetched.
                adImage = Image.createImage(buf, 0, buf.length);
                AdDownloader.getInstance().images.addElement(adImage);
                AdDownloader.getInstance().images.addElement(clickUrl);
                }
                else {
                adImage = Image.createImage(buf, 0, buf.length);
                }

                buf = null;
            }
        } catch (Exception e) {
        } finally {
            // Close the connections, after a failure too
            try {
                // Runs after success and failure alike, and a failing close is ignored, so the
                // image decided above is still returned.
                if (response != null) {
                    response.close();
                }
                if (istream != null) {
                    istream.close();
                }
            } catch (IOException e) {
            }
        }
        return img;
    }

    /**
     * Fetches an image over a kept-alive socket, reading the header and status the same way
     * fetchViaSocket does. It returns null for an answer other than 200, and after skipping that
     * answer's body the connection stays usable.
     */
    private synchronized Image downloadImageViaSocket(String path, boolean cdn) throws IOException {

        Image img = null;

        byte bytes[] = null;

        try {
            if (cdn == false) {
                if (scPrimary == null) {
                    // Only when no primary socket is open, hostAddress is replaced with this value
                    // before connecting. It is used in the Host header and by later fetchViaSocket
                    // calls on the primary side.
                    hostAddress = "www.adserver.example:80";
                    scPrimary = (SocketConnection) Connector.open("socket://" + hostAddress, Connector.READ_WRITE, true);
                    scPrimary.setSocketOption(SocketConnection.KEEPALIVE, 2);
                    dosPrimary = scPrimary.openDataOutputStream();
                }
                bytes = ("GET " + path + " HTTP/1.1\r\nHost: " + hostAddress + "\r\n\r\n").getBytes();
                dosPrimary.write(bytes);

                dosPrimary.flush();

                if (disPrimary == null || isrPrimary == null) {
                    disPrimary = new DataInputStream(scPrimary.openInputStream());
                    isrPrimary = new InputStreamReader(disPrimary);
                }
            } else {
                if (scCdn == null) {
                    scCdn = (SocketConnection) Connector.open("socket://" + cdnAddress, Connector.READ_WRITE, true);
                    scCdn.setSocketOption(SocketConnection.KEEPALIVE, 2);
                    dosCdn = scCdn.openDataOutputStream();
                }

                bytes = ("GET " + path + " HTTP/1.1\r\nHost: " + cdnAddress + "\r\n\r\n").getBytes();
                dosCdn.write(bytes);

                dosCdn.flush();

                if (disCdn == null || isrCdn == null) {
                    disCdn = new DataInputStream(scCdn.openInputStream());
                    isrCdn = new InputStreamReader(disCdn);
                }
            }

            int currentChar = 0;
            int contentLength = 0;
            String contentType = ""; 
            StringBuffer responseHeader = new StringBuffer(150000);

            while (currentChar != -1) {
                if (cdn == false) {
                    currentChar = isrPrimary.read();
                } else {
                    currentChar = isrCdn.read();
                }

                responseHeader.append((char) currentChar);
                if (responseHeader.toString().indexOf("\r\n\r\n") > 0) {
                    Vector v = split(responseHeader.toString(), "\r\n");

                    for (int i = 0, len = v.size(); i < len; i++) {

                        if (((String) v.elementAt(i)).indexOf("Content-Length") >= 0) {
                            contentLength = Integer.valueOf(((String) v.elementAt(i)).substring(((String) v.elementAt(i)).indexOf("Content-Length:") + 15, ((String) v.elementAt(i)).length()).trim()).intValue();
                        }
                        if (((String) v.elementAt(i)).indexOf("Content-Type") >= 0) {
                            // Takes the text after "Content-Type:" (13 characters) and trims it;
                            // for example "Content-Type: image/gif" gives "image/gif".
                            contentType = ((String) v.elementAt(i)).substring(((String) v.elementAt(i)).indexOf("Content-Type:") + 13, ((String) v.elementAt(i)).length()).trim();
                        }
                    }

                    if ((contentType!= null) && (contentType.equals("image/gif")))
                    {
                    }
                    // The header is fully consumed at this point, so the next bytes on the data
                    // stream belong to the body.
                    if (((String) v.elementAt(0)).indexOf("HTTP") != -1 && ((String) v.elementAt(0)).indexOf("200") != -1) {
                        if(placement == 2 && contentType!= null && contentType.equals("image/gif")) {
                            supportedContentTypes = Manager.getSupportedContentTypes(null);
                            gifSupported = false;

                            for (int i = 0; i < supportedContentTypes.length; i++) {

                                if (supportedContentTypes[i].equals("image/gif")) {
                                    gifSupported = true;
                                }

                            }

                            if(gifSupported == false)    {
                            gifDecoder = new GifDecoder();
                            if (gifDecoder != null) {
                                int status;  
                                if (cdn == false) {
                                    status = gifDecoder.read(disPrimary);
                                } else {
                                    status = gifDecoder.read(disCdn);
                                }

                                if(status == 0)
                                img = gifDecoder.getImage();

                                AdDownloader.loaded = true;
                                AdDownloader.ready = true;
                            }
                            // The decoded GIF returns here without calling readBody, because
                            // GifDecoder has already read from the stream; a GIF the platform
                            // supports is read and created below.
                            return img;
                        }
                        }
                        // Reached for any status-200 answer that is not a placement-2 GIF decoded
                        // by GifDecoder, a supported GIF included. Exactly Content-Length bytes
                        // are read before the image is built.
                        bytes = readBody(cdn == false ? disPrimary : disCdn, contentLength);
                        img = Image.createImage(bytes, 0, bytes.length);

                        return img;
                    }
                    // An answer other than 200 has its body read and dropped, and null is
                    // returned.
                    readBody(cdn == false ? disPrimary : disCdn, contentLength);
                    return img;
                }
            }
        } catch (InterruptedIOException exception) {
        } catch (IOException exception) {
            closeSocket(cdn);
            throw exception;
        }
        closeSocket(cdn);
        return img;
    }

    /* END HELPER FUNCTIONS */
    static int setPlacement(AdClient adclient, int placement) {
        // Package-level setter that returns the value it stored. It has to be called before
        // performRequest, because placement decides whether and how the image is fetched.
        adclient.placement = placement;
        return placement;
    }

    static int setStatusLoaded(AdClient adclient) {
        // Sets status 1 on the given client and returns it.
        adclient.status = 1;

        return adclient.status;
    }

    /**
     * Runs one complete ad request. It reads the stored client id, builds the query, fetches the
     * answer, stores the returned client id and, for an "OK" or "House Ad" answer, fetches the
     * image. Network failures from fetchString, download or the socket helpers propagate to the
     * caller.
     */
    static void performRequest(AdClient adclient, boolean fullscreen) throws IOException {
        String adHrefUrl = "<tns:URL>";
        String adHrefUrlEnd = "</tns:URL>";
        String adImageUrl = "<tns:Image>";
        String adImageUrlEnd = "</tns:Image>";

        adclient.statusText = " ";
        // Read before the URL is built, so the request carries the id stored by the previous
        // request, or "-1" on first use.
        adclient.userId = adclient.readStoredId();
        String url = "";
        
        // Test mode wins over the socket choice, and its URL already ends with "&" so the "aid"
        // parameter can follow.
        if (adclient.testMode) {
            url = "http://test.adserver.example:8080/simpleM2M/clientRequestAd?" + "verbose=true" + "&";
        }else if (adclient.useSocket) {
            url = "http://m2m2.adserver.example/simpleM2M/clientRequestAd?";
        } else {
            url = "http://m2m1.adserver.example/simpleM2M/clientRequestAd?";
        }

        url = url + "aid" +
                  "=" +
                  adclient.appId;

        url = url + "&" + "v" +
                  "=" +
                  adclient.version;

        url = url + "&" + "cid" + "=" + adclient.userId;

        url = url + "&" + "po" + "=" + adclient.distributionId;
        url = url + "&" + "h" + "=" + adclient.height;
        url = url + "&" + "w" + "=" + adclient.width;
        // Age is sent only within 1 to 120; the constructor's 0 for a missing age is therefore
        // left out.
        if (adclient.age > 0 && adclient.age <= 120) {
            url = url + "&" + "a" + "=" + adclient.age;
        }
        if (!adclient.gender.equals("")) {
            url = url + "&" + "g" + "=" + adclient.gender;
        }
        if (!adclient.keywords.equals("")) {
            url = url + "&" + "k" + "=" + adclient.keywords;
        }
        if (!adclient.gpsCoordinates.equals("")) {
            url = url + "&" + "lg" + "=" + adclient.gpsCoordinates;
        }
        if (!adclient.location.equals("")) {
            url = url + "&" + "l" + "=" + adclient.location;
        }
        if (!adclient.imei.equals("")) {
            url = url + "&" + "hid" + "=" + adclient.imei;
        }
        if (!adclient.msisdn.equals("")) {
            url = url + "&" + "mn" + "=" + adclient.msisdn;
        }

        // Appended only when true, as "&fs=true".
        if (fullscreen) {
            url = url + "&fs=" + fullscreen;
        }

        adclient.requestUrl = url;

        // The parsing below expects the body to contain Error="..." and Client Id="...".
        adclient.responseBody = adclient.fetchString(adclient.requestUrl);

        // The 7 skips "Error=" plus its opening quote. Example: for Error="OK" the remaining text
        // begins OK" and the cut at the next quote gives "OK".
        int start = adclient.responseBody.indexOf("Error=") + 7;
        String subStr = adclient.responseBody.substring(start);
        adclient.statusText = subStr.substring(0, subStr.indexOf("\""));

        // The 11 skips "Client Id=" (10 characters) plus the opening quote. The value runs up to
        // the next quote.
        start = adclient.responseBody.indexOf("Client Id=") + 11;
        subStr = adclient.responseBody.substring(start);
        String clientId = subStr.substring(0, subStr.indexOf("\""));

        RecordStore store;

        try {

            // The id is kept in record 1 so readStoredId finds it. With one record that record is
            // overwritten; otherwise a new one is added. Storage errors are ignored and do not
            // stop the ad from loading.
            store = RecordStore.openRecordStore(adclient.appId, true);

            if (store.getNumRecords() == 1) {
                store.setRecord(1, clientId.getBytes(), 0, clientId.getBytes().length);
            } else {
                store.addRecord(clientId.getBytes(), 0, clientId.getBytes().length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }


        // Both "OK" and "House Ad" go on to fetch the ad; only "House Ad" changes status, to 3.
        // Any other text ends the request with no image and no AdDownloader call.
        if ((adclient.statusText.indexOf("OK") != -1) || (adclient.statusText.indexOf("House Ad") != -1)) {

            if (adclient.statusText.indexOf("House Ad") != -1) {
                adclient.status = 3;
            }

            // The click URL is the text between the first <tns:URL> and </tns:URL>, and the image
            // URL is taken the same way from <tns:Image>.
            int startAdImageUrl = adclient.responseBody.indexOf(adHrefUrl) + adHrefUrl.length();
            int endAdImageUrl = adclient.responseBody.indexOf(adHrefUrlEnd);
            adclient.clickUrl = adclient.responseBody.substring(startAdImageUrl, endAdImageUrl);

            startAdImageUrl = adclient.responseBody.indexOf(adImageUrl) + adImageUrl.length();
            endAdImageUrl = adclient.responseBody.indexOf(adImageUrlEnd);
            String adurl = adclient.responseBody.substring(startAdImageUrl, endAdImageUrl);

            String firstPart, secondPart;
            // Removes every "amp;", turning "&amp;" into "&". Example: "a=1&amp;b=2" becomes
            // "a=1&b=2".
            while (adurl.indexOf("amp;") != -1) {
                firstPart = adurl.substring(0, adurl.indexOf("amp;"));
                secondPart = adurl.substring(adurl.indexOf("amp;") + 4);
                adurl = firstPart + secondPart;
            }

            //get rid of the extra amps in the clickurl
            while (adclient.clickUrl.indexOf("amp;") != -1) {
                firstPart = adclient.clickUrl.substring(0, adclient.clickUrl.indexOf("amp;"));
                secondPart = adclient.clickUrl.substring(adclient.clickUrl.indexOf("amp;") + 4);
                adclient.clickUrl = firstPart + secondPart;

            }

            // Placement 1 reads the image bytes through the same helpers as the answer. On the
            // socket path a null result leaves adImage as it was.
            if (adclient.placement == 1)
            {
                byte[] imageData;

                if (!adclient.useSocket) {
                    imageData = adclient.download(adurl);
                    adclient.adImage = Image.createImage(imageData, 0, imageData.length);
                } else {
                    // Image URLs that contain the primary host go through the primary socket; all
                    // others go to the CDN socket.
                    if (adclient.useSocket && adurl.indexOf(adclient.host) != -1) {
                        if ((imageData = adclient.fetchViaSocket(adurl, false)) != null) {
                            adclient.adImage = Image.createImage(imageData, 0, imageData.length);
                        }
                    } else {
                        if ((imageData = adclient.fetchViaSocket(adurl, true)) != null) {
                            adclient.adImage = Image.createImage(imageData, 0, imageData.length);
                        }
                    }
                }

            //placement 1: image and clickUrl are put to the vector images in the AdDownloader
            AdDownloader.getInstance().images.insertElementAt(adclient.adImage, 0);
            AdDownloader.getInstance().images.insertElementAt(adclient.clickUrl, 1);
            // Called only after the image and click URL are inserted at positions 0 and 1, so the
            // pair is already in the vector when AdDownloader finishes.
            AdDownloader.getInstance().finish();
            }

            else if (adclient.placement == 2)
            {
                // Placement 2 uses the image helpers, which can return null; downloadImage also
                // swallows its own errors, and a null becomes adImage.
                if (!adclient.useSocket) {
                    adclient.adImage = adclient.downloadImage(adurl);
                } else {

                    if (adclient.useSocket && adurl.indexOf(adclient.host) != -1) {
                        adclient.adImage = adclient.downloadImageViaSocket(adurl, false);
                    } else {
                        adclient.adImage = adclient.downloadImageViaSocket(adurl, true);
                    }
                }

                //placement 2: image and clickUrl stay on the AdClient,
                //the downloader's display is refreshed to show them
                Display.getDisplay(AdDownloader.getInstance().midlet).setCurrent(null);
                // The repaint and finish come after adImage has been set, so AdDownloader draws
                // the new image.
                AdDownloader.getInstance().repaint();
                AdDownloader.getInstance().finish();

            }
        }
    }
}
