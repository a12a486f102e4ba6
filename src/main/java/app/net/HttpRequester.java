/*
 * Sends form-encoded HTTP requests through HttpURLConnection and returns the response body.
 * buildQuery turns an argument map into a query string. fetchBytes places that string in the URL
 * for GET or in the body for POST, and reads the body only when the status is 200. requestText
 * decodes those bytes as UTF-8. Every failure path returns null; lastError and userAgent are
 * static and shared by all callers, so lastError describes only the most recent fetchBytes call.
 */
package app.net;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import app.core.AppUtil;

/**
 * HttpRequester
 *
 */
public abstract class HttpRequester {
  public static String userAgent = "Avector";
  public static String lastError = "";

  // buildQuery
  public static String buildQuery(Map<String, String> args) {
    StringBuilder out = new StringBuilder();
    boolean first = true;
    // Only values are URL-encoded with UTF-8; keys are appended as given, and pairs follow the
    // map's key iteration order. For example, {a="x y", b="1"} gives "a=x+y&b=1" when a comes
    // first. A null or empty map yields an empty string.
    if (args != null) {
      for (var key : args.keySet()) {
        if (!first)
          out.append('&');
        try {
          // If encoding throws, "key=" has already been appended, so the pair is left without a
          // value and only a debug line is logged.
          out.append(key).append('=').append(URLEncoder.encode(args.get(key), "UTF-8"));
        } catch (Exception e) {
          AppUtil.logDebug("Name >>" + key + " >> " + args.get(key));
        }
        first = false;
      }
    }
    return out.toString();
  }

  public static String getLastError() {
    return lastError;
  }

  public static byte[] fetchBytes(String uri, Map<String, String> args, boolean usingPost) {
    byte[] buff = null;
    HttpURLConnection conn = null;
    PrintWriter pwrite = null;
    BufferedInputStream bis = null;
    try {
      lastError = "";
      String params = buildQuery(args);
      AppUtil.logDebug("##########################################");
      AppUtil.logDebug(String.format(Locale.US, "HttpRequest >>>> %s", uri));
      AppUtil.logDebug(String.format(Locale.US, "            >>>> %s", params));
      AppUtil.logDebug("------------------------------------------");

      // For GET, the query is attached with '&' when the URI already contains '?' and with '?'
      // otherwise, so "u?x=1" plus "a=2" becomes "u?x=1&a=2".
      if (usingPost)
        conn = (HttpURLConnection) (new URL(uri)).openConnection();
      else if (params.length() > 0 && uri.contains("?"))
        conn = (HttpURLConnection) (new URL(uri + "&" + params)).openConnection();
      else if (params.length() > 0)
        conn = (HttpURLConnection) (new URL(uri + "?" + params)).openConnection();
      else
        conn = (HttpURLConnection) (new URL(uri)).openConnection();

      conn.setConnectTimeout(5000);
      conn.setReadTimeout(5000);
      conn.setInstanceFollowRedirects(true);
      conn.setUseCaches(false);
      conn.setRequestProperty("User-Agent", userAgent);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

      // With no parameters nothing is written, but a POST request still goes out as a POST.
      if (usingPost)
        conn.setRequestMethod("POST");
      if (params.length() > 0 && usingPost) {
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(params.getBytes().length);
        pwrite = new PrintWriter(new BufferedWriter(
            new OutputStreamWriter(conn.getOutputStream(), "UTF-8")),
            true);
        pwrite.print(params);
        pwrite.close();
      }

      // Only a 200 response is read. Any other status returns null with lastError left empty,
      // while an exception returns null with lastError set to its message.
      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        bis = new BufferedInputStream(conn.getInputStream());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte chunk[] = new byte[1024];
        int numRead;
        while ((numRead = bis.read(chunk, 0, chunk.length)) != -1)
          bos.write(chunk, 0, numRead);
        bis.close();
        buff = bos.toByteArray();
        bos.close();
      }
      conn.disconnect();
    } // try
    catch (Exception ex) {
      ex.printStackTrace();
      buff = null;
      lastError = ex.getMessage();
    } finally {
      // disconnect may already have run in the try block; it runs again here so that a connection
      // opened before an exception is also released.
      if (conn != null)
        conn.disconnect();
      if (pwrite != null)
        pwrite.close();
      if (bis != null) {
        try {
          bis.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return buff;
  }

  // postText
  public static String postText(String uri, Map<String, String> args) {
    return requestText(uri, args, true);
  }

  // requestText
  public static String requestText(String uri, Map<String, String> args, boolean usingPost) {
    // Returns null both when fetchBytes fails and when UTF-8 decoding throws.
    try {
      byte[] buff = fetchBytes(uri, args, usingPost);
      if (buff == null)
        return null;
      String res = new String(buff, "UTF-8");
      AppUtil.logDebug(res);
      AppUtil.logDebug("##########################################");
      return res;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

}
