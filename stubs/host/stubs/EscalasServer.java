// Replacement for the two servers the app talks to and that can't be had here: the web app's API
// (Env.ESCALA_WEB, under /api/) and the weather service that AccuWeatherAPI names, reached through the
// JVM's proxy setting (http.proxyHost, http.proxyPort), with the cities of stubs/host/cities.tsv.
// JDK only, on a loopback port. On its own, from the project folder: java stubs/host/stubs/EscalasServer.java [port]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers come from fixed data rather than live services: the weather paths never read
 * AccuWeather's apikey parameter, and a forecast holds only DailyForecasts, without the Headline
 * that AccuWeather's daily forecast carries.
 */
public class EscalasServer {
    /** A request as it arrived. */
    public record Request(String method, String path, String cookie, String contentType, String body) {
    }

    private static final Pattern END_DATE = Pattern.compile("\"endDate\":\"(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d)\"");
    private static final Pattern CELSIUS = Pattern.compile("\"Value\": (-?[\\d.]+), \"Unit\": \"C\", \"UnitType\": 17");

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> endDates = new ConcurrentHashMap<>();
    private final List<String[]> cities = new ArrayList<>();
    private final HttpServer server;

    public EscalasServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/host/cities.tsv"))) {
            if (!line.startsWith("#")) {
                cities.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/locations/v1/cities/geoposition/search", this::geoposition);
        server.createContext("/forecasts/v1/daily/1day/", this::forecast);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        EscalasServer server = new EscalasServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Listening on " + server.url());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A GET of a series answers its latest stored endDate; a POST is stored, and a post of a series, or
     * of its Retrospective service, moves that date on.
     */
    private void api(HttpExchange exchange) throws IOException {
        Request request = record(exchange);
        String series = request.path().substring("/api/".length()).replace("Retrospective", "");
        if (request.method().equals("GET")) {
            String end = endDates.get(series);
            reply(exchange, 200, "{\"end_date\": " + (end == null ? "null" : "\"" + end + "\"") + "}");
            return;
        }
        Matcher endDate = END_DATE.matcher(request.body());
        while (endDate.find()) {
            endDates.merge(series, endDate.group(1).replace(' ', 'T') + ":00", (a, b) -> a.compareTo(b) >= 0 ? a : b);
        }
        reply(exchange, 200, "{\"stored\": " + requests.size() + "}");
    }

    /** The city nearest to q=latitude,longitude. */
    private void geoposition(HttpExchange exchange) throws IOException {
        record(exchange);
        String[] at = query(exchange, "q").split(",");
        double latitude = Double.parseDouble(at[0]);
        double longitude = Double.parseDouble(at[1]);
        // Any coordinates get one of the listed cities, the one with the smallest sum of squared
        // latitude and longitude differences, whereas AccuWeather resolves the position to its own
        // location for that point.
        String[] city = cities.stream().min(Comparator.comparingDouble(c -> Math.pow(Double.parseDouble(c[1]) - latitude, 2)
                + Math.pow(Double.parseDouble(c[2]) - longitude, 2))).get();
        reply(exchange, 200, city[3]);
    }

    /** The one-day forecast of the location key, in Fahrenheit unless metric=true. */
    private void forecast(HttpExchange exchange) throws IOException {
        Request request = record(exchange);
        String key = request.path().substring(request.path().lastIndexOf('/') + 1);
        for (String[] city : cities) {
            if (city[0].equals(key)) {
                String forecast = "true".equals(query(exchange, "metric")) ? city[4] : CELSIUS.matcher(city[4]).replaceAll(c ->
                        String.format(Locale.ROOT, "\"Value\": %.1f, \"Unit\": \"F\", \"UnitType\": 18", Double.parseDouble(c.group(1)) * 9 / 5 + 32));
                reply(exchange, 200, "{\"DailyForecasts\": [" + forecast + "]}");
                return;
            }
        }
        reply(exchange, 404, "{\"Message\": \"Unknown location key " + key + "\"}");
    }

    private Request record(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestHeaders().getFirst("Cookie"), exchange.getRequestHeaders().getFirst("Content-Type"),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        requests.add(request);
        System.out.println(request.method() + " " + request.path() + " Cookie: " + request.cookie() + " " + request.body());
        return request;
    }

    private static String query(HttpExchange exchange, String name) {
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
