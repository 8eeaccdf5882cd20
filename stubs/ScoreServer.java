/*
 * Stand-in for the game's score server, which is not rebuilt here. It listens on 127.0.0.1 at the
 * port given as its argument and takes the uploads of ResultUpdater, GET /upload?chips=N: a whole
 * number of chips is printed, kept in scores and answered with 200 OK; anything else gets 400.
 * The game finds it through -Dscore.url=http://127.0.0.1:PORT/upload.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer implements HttpHandler {
    /** The chip counts accepted so far, oldest first. */
    public static final List<Integer> scores = new Vector<Integer>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload", new ScoreServer());
        server.start();
        System.out.println("score server on 127.0.0.1:" + port + "/upload");
    }

    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int status = 400;
        if (query != null && query.startsWith("chips=")) {
            try {
                int chips = Integer.parseInt(query.substring(6));
                scores.add(chips);
                System.out.println("chips " + chips);
                status = 200;
            } catch (NumberFormatException e) {
                // not a whole number: status stays 400
            }
        }
        byte[] body = (status == 200 ? "OK" : "Bad upload").getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
