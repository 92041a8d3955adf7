/*
 * Sends simple HTTP GET and POST requests whose parameters come from a Bundle and returns the
 * response body as UTF-8 text. request picks get or post by method name. Both build the full URL
 * with a query string, open it through openConnection, which may redirect place-search hosts by
 * system property and applies 6-second timeouts, then read the whole body into memory and
 * disconnect. I/O errors while reading are thrown to the caller; encoding errors are printed and
 * give null.
 */
package com.cydalin.newpowerselfie.helper;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtil {

    /**
     * Method names are matched ignoring case; any name other than GET or POST returns null without
     * sending a request.
     */
    public static String request(String url, String method, Bundle params) throws  IOException{

        if (method.equalsIgnoreCase("GET")) {

            try {
                ByteArrayOutputStream baos = get(url,params);
                if (baos != null)return baos.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }else if (method.equalsIgnoreCase("POST")){

            try {
                ByteArrayOutputStream baos = post(url,params);
                if (baos != null)return baos.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Parameters go into the URL query, as in get; no request body is written even though output
     * is enabled.
     */
    private static ByteArrayOutputStream post( String url, Bundle params) throws IOException {
        InputStream in = null;
        boolean first = true;
        StringBuffer parameters = new StringBuffer();
        if (params != null) {
            Iterator<String> iterator = params.keySet().iterator();

            while (iterator.hasNext()) {
                // For example, keys a and b give url?a=1&b=2 in the Bundle's key order; an empty
                // or null Bundle leaves the URL unchanged.
                if (first) {
                    parameters.append("?");
                    first = false;
                }else {
                    parameters.append("&");
                }

                String key = iterator.next();
                String val = params.getString(key);
                parameters.append(key).append("=").append(val);
            }
        }

        parameters.insert(0, url);
        HttpURLConnection conn = null;
        try {
            conn = openConnection(parameters.toString());
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // A ProtocolException here is swallowed, so the request proceeds with whatever method
            // the connection already had.
            try {
                conn.setRequestMethod("POST");
            }catch (ProtocolException e){

            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer,0,len);
            }
            in.close();
            return baos;
        } finally {
            if (conn != null){
                conn.disconnect();
            }
        }

    }

    private  static ByteArrayOutputStream get( String url, Bundle params) throws IOException

    {
        HttpURLConnection conn = null;

        ByteArrayOutputStream baos = null;

        InputStream in = null;

        StringBuffer str = new StringBuffer(url);
        if (params != null) {
            boolean first = true;

            // params.get is appended through its string form, so values that are not strings are
            // written by their toString.
            for (String key : params.keySet()) {
                if (first) {
                    str.append("?").append(key).append("=").append(params.get(key));
                } else {
                    str.append("&").append(key).append("=").append(params.get(key));
                }

                first = false;
            }

        }


        conn = openConnection(str.toString());

        conn.setDoOutput(false);


        conn.setDoInput(true);


        if (conn != null) {
            try {

                conn.connect();
                in = conn.getInputStream();

                baos = new ByteArrayOutputStream();
                byte[] bytes = new byte[8192];

                int len;

                // Ends at -1 (end of stream); read returns 0 only for a zero-length buffer, so
                // this test stops at the same point as the -1 test in post.
                while ((len =in.read(bytes))>0) {

                    baos.write(bytes,0,len);

                }

                return baos;

            } catch (UnsupportedEncodingException e)

            {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // Reached after an UnsupportedEncodingException is caught.
        return null;

    }

    private static HttpURLConnection openConnection(String url) {
        HttpURLConnection connection = null;
        // A run-time setting (absent by default) sends the place searches to a stand-in server on
        // this machine, keeping path and query.
        String places = System.getProperty("selfie.places.server");
        if (places != null && (url.startsWith("https://api.map.baidu.com/")
                || url.startsWith("https://maps.googleapis.com/"))) {
            // indexOf("//") + 2 is where the host starts and the next '/' is where the path
            // starts, so scheme and host are replaced by the property value; a property ending in
            // '/' would yield a double slash.
            url = places + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }

        // Checked after the rewrite, so a property value with an http scheme sends the request
        // through the plain branch.
        if (url.startsWith("https")) {
            connection = openHttps(url);
        }
        else {
            try {
                URL _url = new URL(url);
                connection =(HttpURLConnection) _url.openConnection();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Failures to open are printed and give null; both timeouts are 6000 ms.
        if (connection != null) {
            connection.setReadTimeout(6000);
            connection.setConnectTimeout(6000);
            return connection;
        }
        else return null;
    }

    private static HttpsURLConnection openHttps(String url) {
        URL _url = null;
        try {
            _url = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection)_url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // default trust managers, so the server certificate is verified
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while setting up TLS makes openHttps, and so openConnection, return
            // null.
            return null;
        }
        return connection;
    }
}
