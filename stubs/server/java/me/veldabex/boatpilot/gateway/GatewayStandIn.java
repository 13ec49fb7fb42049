package me.veldabex.boatpilot.gateway;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the NMEA 2000 network gateway device that common_service/boatgod/Boatgod connects to, on
 * 127.0.0.1: GET /sensors on the HTTP port lists its sensors (SensorInfo JSON), and every client of the TCP
 * port gets, every second, one line per CAN frame ("time R CANID data-bytes", hex) carrying the current
 * values as PgnDecoder decodes them (m, m/s, degrees, V, raw tank level), after each sensor's "present" state frame.
 * Run: java GatewayStandIn.java [httpPort 8090] [tcpPort 1456] [name=value ...]; name=value lines on stdin
 * change values while it runs. Names: depth speed heading wind_speed wind_angle battery tank lat lon.
 */
public class GatewayStandIn {
    // name, PGN, state PGN, source address (also the sensor's last IP octet)
    private static final Object[][] SENSORS = {{"Depth", 128267, 1536, 11}, {"Compass", 127250, 256, 12},
            {"GPS", 129026, 2048, 13}, {"GPS", 129025, 1792, 13}, {"Wind", 130306, 2560, 14},
            {"Battery", 127508, 1024, 15}, {"Black tank", 127502, 768, 16}};

    private final Map<String, Double> values = new ConcurrentHashMap<>(Map.of("depth", 12.0, "speed", 2.5,
            "heading", 90.0, "wind_speed", 5.0, "wind_angle", 45.0, "battery", 12.6, "tank", 0.0, "lat", 39.55, "lon", 2.62));
    private final HttpServer http;
    private final ServerSocket tcp;

    public static void main(String[] args) throws IOException {
        GatewayStandIn standIn = new GatewayStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? Integer.parseInt(args[1]) : 1456);
        for (int i = 2; i < args.length; i++) standIn.set(args[i]);
        System.out.println("Gateway stand-in: set host 127.0.0.1:" + standIn.httpPort() + ", port " + standIn.tcpPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) standIn.set(line.trim());
    }

    public GatewayStandIn(int httpPort, int tcpPort) throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/sensors", exchange -> {
            StringBuilder json = new StringBuilder();
            for (Object[] s : SENSORS) {
                json.append(json.length() == 0 ? "[" : ",").append(String.format(
                        "{\"pgn\":%d,\"ip\":\"192.168.4.%d\",\"src\":%d,\"name\":\"%s\",\"is_active\":true}", s[1], s[3], s[3], s[0]));
            }
            byte[] body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        tcp = new ServerSocket(tcpPort, 5, local);
        new Thread(this::accept).start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    /** "name=value", e.g. "depth=3.5". */
    public void set(String assignment) {
        String[] nv = assignment.split("=");
        if (nv.length == 2 && values.containsKey(nv[0])) values.put(nv[0], Double.parseDouble(nv[1]));
    }

    public void stop() throws IOException {
        http.stop(0);
        tcp.close();
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                Socket client = tcp.accept();
                new Thread(() -> stream(client)).start();
            } catch (IOException ignored) {
            }
        }
    }

    private void stream(Socket client) {
        try (client; PrintWriter out = new PrintWriter(client.getOutputStream())) {
            for (Object[] s : SENSORS) {
                int src = (Integer) s[3];
                out.print(line((Integer) s[2], src, frame().put(new byte[]{(byte) 192, (byte) 168, 4, (byte) src, 1})));
            }
            while (!tcp.isClosed() && !out.checkError()) {
                for (Object[] s : SENSORS) out.print(line((Integer) s[1], (Integer) s[3], payload((Integer) s[1])));
                out.flush();
                Thread.sleep(1000);
            }
        } catch (Exception ignored) {
        }
    }

    private ByteBuffer payload(int pgn) {
        ByteBuffer b = frame();
        switch (pgn) {
            case 128267: return b.put((byte) 0).putInt(scaled("depth", 100));
            case 127250: return b.put((byte) 0).putShort(radians("heading"));
            case 129026: return b.put((byte) 0).put((byte) 0).putShort(radians("heading")).putShort((short) scaled("speed", 100));
            case 129025: return b.putInt(scaled("lat", 1e7)).putInt(scaled("lon", 1e7));
            case 130306: return b.put((byte) 0).putShort((short) scaled("wind_speed", 100)).putShort(radians("wind_angle"));
            case 127508: return b.put((byte) 0).putShort((short) scaled("battery", 100)).putShort((short) 0).putShort((short) 2000).put((byte) 0);
            default: return b.put((byte) 0).putShort((short) scaled("tank", 1));
        }
    }

    private static ByteBuffer frame() {
        ByteBuffer b = ByteBuffer.wrap(new byte[]{-1, -1, -1, -1, -1, -1, -1, -1});
        return b.order(ByteOrder.LITTLE_ENDIAN);
    }

    private int scaled(String name, double scale) {
        return (int) Math.round(values.get(name) * scale);
    }

    private short radians(String name) {
        return (short) Math.round(Math.toRadians(values.get(name)) * 10000);
    }

    // CAN id: priority 2, the PGN (its low byte is the PDU2 group extension or, below 0xF000, a 0 destination), source
    private static String line(int pgn, int src, ByteBuffer data) {
        StringBuilder line = new StringBuilder(String.format("%d R %08X", System.currentTimeMillis(), 2 << 26 | pgn << 8 | src));
        for (byte b : data.array()) line.append(String.format(" %02X", b));
        return line.append("\n").toString();
    }
}
