package com.cydalin.newpowerselfie.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Baidu and Google place services, on plain HTTP at 127.0.0.1 (the app reaches
 * it when the system property selfie.places.server holds getBaseUrl()). For the location and the
 * keyword it receives it makes three places a little north-east of that location, named after
 * the keyword ("Place" without one), in each service's JSON:
 * /geocoder/v2/ and /place/v2/search (Baidu: "pois" wrapped in the callback, "results"),
 * /maps/api/place/search/json and /maps/api/place/textsearch/json (Google: "results").
 */
public class PlacesServer extends LocalServer {
    @Override
    void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            String[] at = q.get("location").split(",");
            double lat = Double.parseDouble(at[0]), lon = Double.parseDouble(at[1]);
            String name = q.containsKey("query") ? q.get("query") : "Place";
            JSONArray places = new JSONArray();
            for (int i = 1; i <= 3; i++) {
                String la = String.valueOf(lat + i * 0.001), lo = String.valueOf(lon + i * 0.001);
                String id = name.hashCode() + "_" + i;
                if (path.startsWith("/maps/")) {
                    places.put(new JSONObject().put("id", id).put("name", name + " " + i)
                            .put("vicinity", i + " Main Street").put("formatted_address", i + " Main Street")
                            .put("types", new JSONArray().put("point_of_interest"))
                            .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", la).put("lng", lo))));
                } else if (path.startsWith("/geocoder/")) {
                    places.put(new JSONObject().put("uid", id).put("name", name + " " + i).put("addr", i + " Main Street")
                            .put("poiType", "place").put("point", new JSONObject().put("x", lo).put("y", la)));
                } else {
                    places.put(new JSONObject().put("uid", id).put("name", name + " " + i).put("address", i + " Main Street")
                            .put("location", new JSONObject().put("lat", la).put("lng", lo)));
                }
            }
            if (path.startsWith("/maps/"))
                body = new JSONObject().put("status", "OK").put("results", places).toString();
            else if (path.startsWith("/geocoder/"))
                body = q.get("callback") + "&&" + q.get("callback") + "(" + new JSONObject().put("status", 0).put("pois", places) + ")";
            else
                body = new JSONObject().put("status", 0).put("results", places).toString();
        } catch (RuntimeException | JSONException e) {
            status = 400;
            body = "{\"status\":1}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
