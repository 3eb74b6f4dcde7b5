// Stand-in for the config API (http://api-host.example/api/getAndConfig), which can't be had here.
// Start: java stubs/ConfigServer.java PORT [URL]; the app reaches it as its HTTP proxy.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ConfigServer {

    public static void main(String[] args) throws Exception {
        String data = args.length > 1 ? "{\"s\":\"1\",\"d\":\"" + args[1] + "\"}" : "{\"s\":\"0\"}";
        byte[] answer = ("{\"code\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/getAndConfig", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                if (field.startsWith("info=")) {
                    System.out.println("info: " + URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8));
                }
            }
            System.out.println("packageName: " + exchange.getRequestHeaders().getFirst("packageName"));
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("Config API stand-in on 127.0.0.1:" + args[0] + ", answering " + new String(answer, StandardCharsets.UTF_8));
    }
}
