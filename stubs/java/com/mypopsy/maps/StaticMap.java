// Stand-in for StaticMap (the com.mypopsy:static-maps library is not served): builds the URL of a Google Static Maps
// image from the centre, size, zoom, scale, markers and API key set on it.
package com.mypopsy.maps;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class StaticMap {

    public static final String BASE_URL = "https://maps.googleapis.com/maps/api/staticmap";

    private String center;
    private String size;
    private Integer zoom;
    private Integer scale;
    private String key;
    private final List<String> markers = new ArrayList<>();

    public StaticMap center(double latitude, double longitude) {
        center = latitude + "," + longitude;
        return this;
    }

    public StaticMap size(int width, int height) {
        size = width + "x" + height;
        return this;
    }

    public StaticMap zoom(int zoom) {
        this.zoom = zoom;
        return this;
    }

    public StaticMap marker(double latitude, double longitude) {
        markers.add(latitude + "," + longitude);
        return this;
    }

    public StaticMap key(String key) {
        this.key = key;
        return this;
    }

    public StaticMap scale(int scale) {
        this.scale = scale;
        return this;
    }

    /** e.g. https://maps.googleapis.com/maps/api/staticmap?center=45.4,11.8&zoom=15&size=320x320&scale=2&markers=45.4,11.8&key=K */
    public URL toURL() throws MalformedURLException {
        StringBuilder url = new StringBuilder(BASE_URL);
        char separator = '?';
        separator = append(url, separator, "center", center);
        separator = append(url, separator, "zoom", zoom == null ? null : zoom.toString());
        separator = append(url, separator, "size", size);
        separator = append(url, separator, "scale", scale == null ? null : scale.toString());
        for (String marker : markers) {
            separator = append(url, separator, "markers", marker);
        }
        append(url, separator, "key", key);
        return new URL(url.toString());
    }

    private static char append(StringBuilder url, char separator, String name, String value) {
        if (value == null) {
            return separator;
        }
        url.append(separator).append(name).append('=').append(encode(value));
        return '&';
    }

    private static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8").replace("%2C", ",");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
