// Stand-in for the geo API (ipinfo.io), which can't be reached here. It answers GET /json with the
// country of the caller's IPv4 address, looked up in the ranges given at its start.
// Run: java stubs/GeoApi.java PORT RANGE=CODE... (e.g. 127.0.0.0/8=RU)
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GeoApi {
    static int ip(String dotted) {
        int value = 0;
        for (String part : dotted.split("\\.")) value = value << 8 | Integer.parseInt(part);
        return value;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/json", exchange -> {
            String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
            String body = "{\"ip\":\"" + caller + "\"";
            for (int i = 1; i < args.length && caller.indexOf('.') > 0; i++) {
                String[] range = args[i].split("[/=]");
                int bits = Integer.parseInt(range[1]);
                int mask = bits == 0 ? 0 : -1 << (32 - bits);
                if ((ip(caller) & mask) == (ip(range[0]) & mask)) {
                    body += ",\"country\":\"" + range[2] + "\"";
                    break;
                }
            }
            byte[] bytes = (body + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("Geo API stand-in on http://127.0.0.1:" + args[0] + "/");
    }
}
