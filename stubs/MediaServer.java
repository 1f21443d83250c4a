/*
 * Stand-in for the live media server that the applets listen to (the real one can't be had here).
 * Run from the project folder: java stubs/MediaServer.java PORT PICTURE_FOLDER WAV_FILE
 * It serves the project's files (the jar, the descriptors) and answers
 *   getpic?count=N               with the N-th picture of the folder, round and round;
 *   getsnd?count=N&timelength=T  with the N-th T-second slice of the WAV file, round and round, as WAV,
 *                                once (N+1)*T seconds have passed since the first getsnd, like a live recorder.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class MediaServer {
    static long firstSound;

    public static void main(String[] args) throws Exception {
        File[] pictures = new File(args[1]).listFiles();
        Arrays.sort(pictures);
        AudioInputStream wav = AudioSystem.getAudioInputStream(new File(args[2]));
        AudioFormat format = wav.getFormat();
        byte[] sound = wav.readAllBytes();

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            try {
                if (path.equals("/getpic")) {
                    File picture = pictures[param(query, "count") % pictures.length];
                    send(exchange, picture.getName(), Files.readAllBytes(picture.toPath()));
                } else if (path.equals("/getsnd")) {
                    int count = param(query, "count"), seconds = param(query, "timelength");
                    int slice = format.getFrameSize() * Math.round(format.getFrameRate()) * seconds;
                    int offset = count % (sound.length / slice) * slice;
                    synchronized (MediaServer.class) {
                        if (firstSound == 0) firstSound = System.currentTimeMillis();
                    }
                    long wait = firstSound + (count + 1) * seconds * 1000L - System.currentTimeMillis();
                    if (wait > 0) Thread.sleep(wait);
                    ByteArrayOutputStream clip = new ByteArrayOutputStream();
                    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(sound, offset, slice), format,
                            slice / format.getFrameSize()), AudioFileFormat.Type.WAVE, clip);
                    send(exchange, "clip.wav", clip.toByteArray());
                } else if (new File("." + path).isFile()) {
                    send(exchange, path, Files.readAllBytes(new File("." + path).toPath()));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Media server on http://localhost:" + args[0] + "/");
    }

    static int param(String query, String name) {
        for (String pair : query.split("&"))
            if (pair.startsWith(name + "=")) return Integer.parseInt(pair.substring(name.length() + 1));
        throw new IllegalArgumentException("no " + name + " in " + query);
    }

    static void send(HttpExchange exchange, String name, byte[] body) throws IOException {
        String type = URLConnection.guessContentTypeFromName(name);
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) exchange.getResponseBody().write(body);
    }
}
