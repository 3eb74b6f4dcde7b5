// Stand-in for the config API (https://api-host.example/api/getAndConfig), which can't be had here.
// Start: java stubs/ConfigServer.java PORT [URL]. The app reaches it as its HTTPS proxy, and it ends the tunnel
// itself with the host's key stubs/api-host.p12, which the app's start trusts.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

public class ConfigServer {

    public static void main(String[] args) throws Exception {
        String data = args.length > 1 ? "{\"s\":\"1\",\"d\":\"" + args[1] + "\"}" : "{\"s\":\"0\"}";
        String answer = "{\"code\":0,\"data\":" + data + "}";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        System.setProperty("javax.net.ssl.keyStore", "stubs/api-host.p12");
        System.setProperty("javax.net.ssl.keyStorePassword", "api-host");
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("Config API stand-in on 127.0.0.1:" + args[0] + ", answering " + answer);
        while (true) {
            try (Socket tunnel = server.accept()) {
                readHead(new BufferedReader(new InputStreamReader(tunnel.getInputStream())));
                tunnel.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                Socket socket = SSLContext.getDefault().getSocketFactory().createSocket(tunnel, null, false);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                char[] form = new char[readHead(in)];
                for (int read = 0, n; read < form.length; read += n) {
                    if ((n = in.read(form, read, form.length - read)) < 0) {
                        throw new IOException("request cut short");
                    }
                }
                System.out.println(URLDecoder.decode(new String(form), StandardCharsets.UTF_8));
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
                socket.getOutputStream().write(body);
                socket.close();
            } catch (Exception e) {
                System.out.println("connection failed: " + e);
            }
        }
    }

    // prints a request's head and returns its Content-Length
    static int readHead(BufferedReader in) throws IOException {
        int length = 0;
        for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
            System.out.println(line);
            if (line.startsWith("Content-Length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        return length;
    }
}
