import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, not the real one: keeps the submitted scores in memory,
 * per game code and mode, and answers in the layout that HighscoreCanvas.parseServerReply reads.
 * The request body is UTF key/value pairs (ScoreSubmitter). Action 1 submits (status 1 with the
 * new entry's rank and that mode's table, or -1 with no name or a score that is not a number),
 * action 2 fetches (status 3 with one section per mode). Run: java stubs/ScoreServer.java [port]
 */
public class ScoreServer {
    // game code -> mode -> entries {name, score}, best first
    static final Map<String, TreeMap<String, List<Object[]>>> tables = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("score server stand-in on http://localhost:" + port + "/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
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

    static synchronized byte[] answer(Map<String, String> p) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(System.currentTimeMillis());
        TreeMap<String, List<Object[]>> modes =
                tables.computeIfAbsent(String.valueOf(p.get("gameCode")), k -> new TreeMap<>());
        int count = p.containsKey("numReturnedScores") ? Integer.parseInt(p.get("numReturnedScores")) : 10;
        String action = String.valueOf(p.get("action"));
        if (action.equals("1")) {
            String name = p.getOrDefault("name", "").trim();
            long score;
            try {
                score = Long.parseLong(p.getOrDefault("score", ""));
            } catch (NumberFormatException e) {
                score = -1;
            }
            if (name.isEmpty() || score < 0) {
                out.writeInt(-1);
                return bytes.toByteArray();
            }
            String mode = p.getOrDefault("mode", "");
            List<Object[]> table = modes.computeIfAbsent(mode, k -> new ArrayList<>());
            int rank = 0;
            // A tie ranks below the entries already there.
            while (rank < table.size() && (Long) table.get(rank)[1] >= score)
                rank++;
            table.add(rank, new Object[] {name, score});
            out.writeInt(1);
            out.writeInt(rank + 1);
            writeSection(out, mode, table, count);
        } else if (action.equals("2")) {
            out.writeInt(3);
            out.writeInt(-1);
            out.writeInt(modes.size());
            for (Map.Entry<String, List<Object[]>> e : modes.entrySet())
                writeSection(out, e.getKey(), e.getValue(), count);
        } else {
            out.writeInt(0);
        }
        return bytes.toByteArray();
    }

    static void writeSection(DataOutputStream out, String title, List<Object[]> table, int count)
            throws IOException {
        int n = Math.min(count, table.size());
        out.writeUTF(title);
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            out.writeUTF((String) table.get(i)[0]);
            out.writeUTF(String.valueOf(table.get(i)[1]));
        }
    }
}
