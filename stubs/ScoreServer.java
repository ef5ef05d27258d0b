import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, not the real one: keeps the submitted scores in memory,
 * per game code and mode, and answers in the layout that HighscoreCanvas.parseServerReply reads.
 * The request body is UTF key/value pairs (ScoreSubmitter). Action 1 submits: status 1 with the
 * new entry's rank and that mode's table, or -1 for no name or a score that is not a number.
 * Action 2 fetches: status 3 with one section per mode. Run: java stubs/ScoreServer.java [port]
 */
public class ScoreServer implements HttpHandler {
    // game code -> mode -> Vector of {name, Long score}, best first
    public Hashtable games = new Hashtable();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new ScoreServer());
        server.start();
        System.out.println("Score server stand-in on http://localhost:" + port + "/");
    }

    public void handle(HttpExchange exchange) throws IOException {
        Hashtable params = new Hashtable();
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        try {
            while (true)
                params.put(in.readUTF(), in.readUTF());
        } catch (EOFException end) {
        }
        byte[] reply = answer(params);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    public synchronized byte[] answer(Hashtable params) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(System.currentTimeMillis());
        String gameCode = param(params, "gameCode");
        Hashtable modes = (Hashtable) games.get(gameCode);
        if (modes == null) {
            modes = new Hashtable();
            games.put(gameCode, modes);
        }
        String count = param(params, "numReturnedScores");
        int max = count.length() > 0 ? Integer.parseInt(count) : 10;
        String action = param(params, "action");
        if (action.equals("1")) {
            String name = param(params, "name").trim();
            long score;
            try {
                score = Long.parseLong(param(params, "score"));
            } catch (NumberFormatException e) {
                score = -1;
            }
            if (name.length() == 0 || score < 0) {
                out.writeInt(-1);
                return bytes.toByteArray();
            }
            String mode = param(params, "mode");
            Vector table = (Vector) modes.get(mode);
            if (table == null) {
                table = new Vector();
                modes.put(mode, table);
            }
            // A tie ranks below the entries already there.
            int rank = 0;
            while (rank < table.size() && ((Long) ((Object[]) table.elementAt(rank))[1]).longValue() >= score)
                rank++;
            table.insertElementAt(new Object[] {name, Long.valueOf(score)}, rank);
            out.writeInt(1);
            out.writeInt(rank + 1);
            writeSection(out, mode, table, max);
        } else if (action.equals("2")) {
            out.writeInt(3);
            out.writeInt(-1);
            out.writeInt(modes.size());
            for (Enumeration e = modes.keys(); e.hasMoreElements();) {
                String mode = (String) e.nextElement();
                writeSection(out, mode, (Vector) modes.get(mode), max);
            }
        } else {
            out.writeInt(0);
        }
        return bytes.toByteArray();
    }

    public static String param(Hashtable params, String key) {
        String value = (String) params.get(key);
        return value == null ? "" : value;
    }

    public static void writeSection(DataOutputStream out, String title, Vector table, int max)
            throws IOException {
        int n = Math.min(max, table.size());
        out.writeUTF(title);
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            Object[] entry = (Object[]) table.elementAt(i);
            out.writeUTF((String) entry[0]);
            out.writeUTF(entry[1].toString());
        }
    }
}
