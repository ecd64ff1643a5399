// Stand-in for the ad-settings server behind globle.GET_URL1: serves POST get_ad.php on
// 127.0.0.1 and answers with the ad ids of the package names registered with it.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdSettingsServer {

    private final Map<String, String[]> packages = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Listens on 127.0.0.1 at port, or at a free port when port is 0. */
    public AdSettingsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/get_ad.php", this::answer);
        server.start();
    }

    /** The address to use in place of globle.GET_URL1. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void register(String packageName, String developer, String interstitial, String banner, String video) {
        packages.put(packageName, new String[] {developer, interstitial, banner, video});
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                reply.put("Success", "False").put("msg", "POST only");
            } else {
                String name = null;
                for (String pair : read(exchange.getRequestBody()).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2 && kv[0].equals("pname")) {
                        name = URLDecoder.decode(kv[1], "UTF-8");
                    }
                }
                String[] ids = name == null ? null : packages.get(name);
                if (ids == null) {
                    reply.put("Success", "False").put("msg", "unknown package: " + name);
                } else {
                    reply.put("Success", "True").put("developarname", ids[0]).put("interstitial_ad", ids[1])
                            .put("banner_ad", ids[2]).put("video_ad", ids[3]);
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
