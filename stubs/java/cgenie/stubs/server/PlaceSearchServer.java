// Stand-in for the map's place search service (as its search SDK calls it): POST /v3/place/text
// and /v3/place/around search stubs/data/places.txt and answer a page of matches; anything else
// (the SDK's device-id calls to adiu.amap.com) gets an empty JSON object.
package cgenie.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PlaceSearchServer implements HttpHandler {

    private final List<String[]> places = new ArrayList<>();

    PlaceSearchServer() throws IOException {
        // name, address, "lng,lat", adcode, city
        for (String line : Files.readAllLines(new File(StubServers.DATA, "places.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split("\t"));
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/v3/place/")) {
            StubServers.json(ex, StubServers.map());
            return;
        }
        Map<String, String> q = StubServers.form(ex);
        q.putAll(StubServers.form(ex.getRequestURI().getRawQuery()));
        String keywords = q.getOrDefault("keywords", "");
        String city = q.getOrDefault("city", "");
        double[] centre = path.endsWith("/around") ? lngLat(q.getOrDefault("location", "0,0")) : null;
        double radius = Double.parseDouble(q.getOrDefault("radius", "3000"));

        List<Map<String, String>> matches = new ArrayList<>();
        for (String[] p : places) {
            // Keywords match only as a plain substring of the name or address, whereas the real
            // place search service does a full text search.
            if (!p[0].contains(keywords) && !p[1].contains(keywords)) {
                continue;
            }
            if (!city.isEmpty() && !p[4].contains(city) && !city.contains(p[4]) && !city.equals(p[3])) {
                continue;
            }
            Map<String, String> poi = new LinkedHashMap<>();
            if (centre != null) {
                long d = Math.round(distance(centre, lngLat(p[2])));
                if (d > radius) {
                    continue;
                }
                poi.put("distance", String.valueOf(d));
            }
            poi.put("id", "CG" + places.indexOf(p));
            poi.put("name", p[0]);
            // The type is always empty here, whereas the real service gives each place its
            // category.
            poi.put("type", "");
            poi.put("address", p[1]);
            poi.put("location", p[2]);
            poi.put("adcode", p[3]);
            poi.put("cityname", p[4]);
            matches.add(poi);
        }
        if (centre != null) {
            matches.sort(Comparator.comparingLong(m -> Long.parseLong(m.get("distance"))));
        }
        int size = Math.max(1, Integer.parseInt(q.getOrDefault("offset", "20")));
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int from = Math.min(matches.size(), (page - 1) * size);

        StubServers.json(ex, StubServers.map("status", "1", "info", "OK", "infocode", "10000",
                "count", String.valueOf(matches.size()),
                "pois", new ArrayList<>(matches.subList(from, Math.min(matches.size(), from + size)))));
    }

    private static double[] lngLat(String s) {
        String[] parts = s.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** Metres between two "lng,lat" points on a sphere of the earth's mean radius. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]);
        double dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
