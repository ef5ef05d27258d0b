/*
 * Builds one request to the score server and sends it from a background thread. The constructor
 * queues the action and five fields as alternating key and value strings. send starts run on a new
 * thread, and run writes each string with writeUTF into a buffer, POSTs that buffer, reads the
 * whole reply and hands it to the canvas to parse. Any failure, including a status other than 200,
 * is printed and then shown through the canvas's error alert, with the main menu passed along.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;

/**
 * One request to the score server: action 1 submits a score, action 2 fetches the tables. The
 * body is the parameters as UTF key/value pairs; the reply goes to
 * HighscoreCanvas.parseServerReply.
 */
public class ScoreSubmitter implements Runnable {
    public String url;
    /**
     * Keys sit at even indexes, each followed by its value, and run writes them in exactly this
     * order.
     */
    public Vector params = new Vector();

    public ScoreSubmitter(String url, int action, String gameCode, String portalCode, String name,
            String mode, String score) {
        this.url = url;
        addParam("action", "" + action);
        addParam("gameCode", gameCode);
        addParam("portalCode", portalCode);
        addParam("name", name);
        addParam("mode", mode);
        addParam("score", score);
    }

    public void addParam(String key, String value) {
        params.addElement(key);
        params.addElement(value);
    }

    /**
     * Sends on a thread of its own, so the game loop goes on meanwhile.
     */
    public void send() {
        new Thread(this).start();
    }

    public void run() {
        HighscoreCanvas canvas = HighscoreCanvas.instance;
        try {
            // The body is built in memory first, so it goes to the connection in a single write.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            for (int i = 0; i < params.size(); i++)
                out.writeUTF((String) params.elementAt(i));
            HttpConnection c = (HttpConnection) Connector.open(url);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            out = c.openDataOutputStream();
            out.write(body.toByteArray());
            out.close();
            // A status other than 200 is turned into an exception, so it takes the same alert path
            // as a network failure.
            if (c.getResponseCode() != HttpConnection.HTTP_OK)
                throw new Exception("HTTP " + c.getResponseCode());
            InputStream is = c.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int b;
            // The reply is read byte by byte up to the end of the stream; no length header is
            // used.
            while ((b = is.read()) != -1)
                reply.write(b);
            is.close();
            c.close();
            // When run was started by send, parsing happens on this worker thread and not in the
            // game loop.
            canvas.parseServerReply(reply.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            canvas.showAlert(Messages.get(31), Messages.get(32), canvas.mainMenu, AlertType.ERROR);
        }
    }
}
