/*
 * Stand-in for the app's data API, a server that cannot be had here. A plain HTTP server over its
 * own data files (stubs/data on the class path): version, categories, tutos and pages as they are
 * stored, medikit/{long}/{lat}/{postCode}/{country} computed from places.json (that country's
 * places, nearest first, with their distance in metres from the given position), and the PNG of
 * any other path from images/. Tests and the start run it in-process; alone it serves on the port
 * given as its argument (default 8085), the app's default address.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataApiServer {

    private final HttpServer server;

    private DataApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server; port 0 takes a free one. */
    public static DataApiServer start(int port) throws IOException {
        return new DataApiServer(port);
    }

    /** The base address the app's settings take. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("medikit/")) {
                body = medikit(path.split("/")).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("version|categories|tutos|pages")) {
                body = read("/api/" + path + ".json");
            } else {
                body = read("/images/" + path);
                type = "image/png";
            }
        } catch (JSONException | RuntimeException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** medikit/{long}/{lat}/{postCode}/{country} */
    private static String medikit(String[] parts) throws IOException, JSONException {
        double lon = Double.parseDouble(parts[1]);
        double lat = Double.parseDouble(parts[2]);
        String country = parts[4];
        JSONArray places = new JSONObject(new String(read("/api/places.json"), StandardCharsets.UTF_8))
                .getJSONArray("places");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("country").equals(country)) {
                double metres = distance(lat, lon, place.getDouble("lat"), place.getDouble("long"));
                found.add(new JSONObject()
                        .put("name", place.getString("name"))
                        .put("phone", place.getString("phone"))
                        .put("long", place.getString("long"))
                        .put("lat", place.getString("lat"))
                        .put("type", place.getString("type"))
                        .put("distance", Math.round(metres * 10) / 10.0));
            }
        }
        found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return new JSONObject().put("medikit", new JSONArray(found)).toString();
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static byte[] read(String resource) throws IOException {
        InputStream in = DataApiServer.class.getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static void main(String[] args) throws IOException {
        DataApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Data API stand-in at " + api.url());
    }
}
