// Stands in for the data server: serves the stations and officers JSON on loopback with Last-Modified.
package dataserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Answers HEAD and GET on /units (units.json) and /policemen (policemen.json) from a directory, one
 * request per connection. Files are read on every request, so a test may rewrite them (and set their
 * modification time, which gives Last-Modified to the second) while the server runs. Header names go
 * out in lower case, as HTTP/2 servers send them; HTTP header names are case-insensitive.
 */
public class DataServer {

    public static final String UNITS_PROPERTY = "mk.units.url";
    public static final String POLICEMEN_PROPERTY = "mk.policemen.url";
    public static final File DATA_DIR = new File("stubs/data");

    private final ServerSocket socket = new ServerSocket();
    private final Thread thread = new Thread(this::serve, "data-server");
    private final File dir;

    /**
     * Starts on 127.0.0.1; port 0 takes a free one.
     */
    public DataServer(File dir, int port) throws IOException {
        this.dir = dir;
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Starts a server and sets the properties that Rest reads to it. Rest reads them once per class
     * loader, so this reuses the port the properties already name (a server started earlier in this
     * JVM must be stopped first) and takes a free one only when they are unset.
     */
    public static DataServer startForApp(File dir) throws IOException {
        String url = System.getProperty(UNITS_PROPERTY);
        DataServer dataServer = new DataServer(dir, url == null ? 0 : Math.max(0, URI.create(url).getPort()));
        System.setProperty(UNITS_PROPERTY, dataServer.url("/units"));
        System.setProperty(POLICEMEN_PROPERTY, dataServer.url("/policemen"));
        return dataServer;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    /**
     * Returns once the port is free again, so a new server can take it.
     */
    public void stop() throws IOException, InterruptedException {
        socket.close();
        thread.join();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException e) {
                // stop() closed the socket, or the client went away
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] request = String.valueOf(in.readLine()).split(" ");
        String line;
        do {
            line = in.readLine();
        } while (line != null && !line.isEmpty());
        String method = request[0];
        String path = request.length > 1 ? request[1] : "";
        File file = new File(dir, path.equals("/units") ? "units.json" : path.equals("/policemen") ? "policemen.json" : "-");
        String status = "200 OK";
        String headers = "";
        byte[] body = new byte[0];
        if (!file.isFile()) {
            status = "404 Not Found";
        } else if (!method.equals("GET") && !method.equals("HEAD")) {
            status = "405 Method Not Allowed";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            headers = "last-modified: " + format.format(new Date(file.lastModified())) + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n";
            body = Files.readAllBytes(file.toPath());
        }
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (!method.equals("HEAD")) {
            out.write(body);
        }
        out.flush();
    }

    /**
     * Usage: DataServer [dir [port]], by default stubs/data on a free port.
     */
    public static void main(String[] args) throws Exception {
        DataServer dataServer = new DataServer(args.length > 0 ? new File(args[0]) : DATA_DIR, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Serving " + dataServer.url("/units") + " and " + dataServer.url("/policemen"));
        Thread.sleep(Long.MAX_VALUE);
    }
}
