package me.veldabex.boatpilot.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the map storage server (/maps/) from the files of DIR/maps: regions-ext.json is the catalogue, each
 * region's "url", "size" and "ready" taken from its archive DIR/maps/&lt;id&gt;.zip (region.map, landmarks.sqlite,
 * media.sqlite), zipped from the folder DIR/maps/&lt;id&gt;/ when missing. Archives answer HEAD, and Range with If-Range
 * (ETag) with 206; they go out in 20 parts over boatpilot.regions.send.ms (10 s), so a download can be paused.
 */
class RegionsStandIn implements HttpHandler {
    private static final int PARTS = 20;
    private final File dir;

    RegionsStandIn(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        File file = new File(dir, new File(ex.getRequestURI().getPath()).getName());
        Headers headers = ex.getResponseHeaders();
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
        } else if (file.getName().endsWith(".json")) {
            JsonObject catalogue = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
            for (JsonElement element : catalogue.getAsJsonArray("regions")) {
                JsonObject region = element.getAsJsonObject();
                String id = region.get("id").getAsString();
                File archive = new File(dir, id + ".zip"), folder = new File(dir, id);
                if (!archive.isFile() && folder.isDirectory()) {
                    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
                        for (File f : folder.listFiles()) {
                            zip.putNextEntry(new ZipEntry(f.getName()));
                            Files.copy(f.toPath(), zip);
                        }
                    }
                }
                region.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/maps/" + archive.getName());
                region.addProperty("size", archive.length());
                region.addProperty("ready", archive.isFile());
            }
            byte[] bytes = catalogue.toString().getBytes(StandardCharsets.UTF_8);
            headers.add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        } else {
            long length = file.length(), from = 0;
            String etag = "\"" + length + "-" + file.lastModified() + "\"", range = ex.getRequestHeaders().getFirst("Range");
            String ifRange = ex.getRequestHeaders().getFirst("If-Range");
            headers.add("ETag", etag);
            headers.add("Accept-Ranges", "bytes");
            if (range != null && range.startsWith("bytes=") && range.endsWith("-") && (ifRange == null || ifRange.equals(etag))) {
                from = Long.parseLong(range.substring(6, range.length() - 1));
                headers.add("Content-Range", from < length ? "bytes " + from + "-" + (length - 1) + "/" + length : "bytes */" + length);
            }
            if (ex.getRequestMethod().equals("HEAD")) {
                headers.add("Content-Length", String.valueOf(length));
                ex.sendResponseHeaders(200, -1);
            } else if (from >= length && from > 0) {
                ex.sendResponseHeaders(416, -1);
            } else {
                ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
                long pause = Long.getLong("boatpilot.regions.send.ms", 10000) / PARTS;
                try (InputStream in = Files.newInputStream(file.toPath()); OutputStream out = ex.getResponseBody()) {
                    in.skipNBytes(from);
                    for (byte[] part; (part = in.readNBytes((int) ((length - from) / PARTS + 1))).length > 0; Thread.sleep(pause)) {
                        out.write(part);
                        out.flush();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        ex.close();
    }
}
