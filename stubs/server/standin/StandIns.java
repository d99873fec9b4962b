/*
 * Starts the stand-in servers of stubs/ over stubs/data.json: the web backend (an HTTPS proxy on
 * 127.0.0.1:18080, where -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=18080 point the app) and the
 * P2P server with its doors and centre (UDP 127.0.0.1:17000, the app's res/values/settings.xml).
 * Run alone, it reads commands from standard input: "call <door code>" rings the app from that door.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StandIns {
    public static final int WEB_PORT = 18080, P2P_PORT = 17000;
    private static StandIns instance;
    public final WebBackend web;
    public final DoorServer doors;

    private StandIns() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(text).getAsJsonObject();
        web = new WebBackend(data, WEB_PORT);
        doors = new DoorServer(data, P2P_PORT);
    }

    /** Starts the servers once per process. */
    public static synchronized StandIns start() throws Exception {
        if (instance == null) {
            instance = new StandIns();
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        StandIns standIns = start();
        System.out.println("stand-ins up: web backend proxy 127.0.0.1:" + WEB_PORT + ", P2P UDP 127.0.0.1:" + P2P_PORT
                + "; type \"call <door code>\" to ring the app");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && words[0].equals("call")) {
                standIns.doors.callApp(words[1]);
            }
        }
        Thread.currentThread().join();
    }
}
