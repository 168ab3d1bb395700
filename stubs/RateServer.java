/*
 * Stand-in for the dialer's rate server, for local runs and tests; not the real service.
 * Serves GET /dialer/api/checkRate.jsp?username=...&country=... from a rates file of
 * "code,name,rate" lines: every record whose name begins with the country asked (case
 * ignored), joined by "</br>"; an unknown country gets an empty answer.
 *
 * Run: java stubs/RateServer.java PORT [RATES_FILE]   (PORT 0 takes a free port; the file
 * defaults to stubs/rates.csv). It prints the port it listens on.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class RateServer {

    public static void main(String[] args) throws Exception {
        List<String> records = Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/rates.csv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/dialer/api/checkRate.jsp", exchange -> {
            String country = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("country=")) {
                    country = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
                }
            }
            final String prefix = country;
            String body = records.stream()
                    .filter(r -> {
                        String[] fields = r.split(",");
                        return fields.length > 1 && fields[1].toLowerCase(Locale.ROOT).startsWith(prefix);
                    })
                    .collect(Collectors.joining("</br>"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Rate server listening on port " + server.getAddress().getPort());
    }
}
