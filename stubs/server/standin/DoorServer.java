/*
 * Stand-in of the P2P server, the doors and the centre, which can't be had here: UDP at the port of
 * the app's settings (res/values/settings.xml), over the doors and centres of stubs/data.json.
 * Packet layout (the same as at the top of stubs/native-lib.c):
 *   app -> server: byte 0 kind ('R' register, 'T' task, 'C' call command, 'M' media, 'A' response),
 *                  the app's id NUL-terminated, the target id NUL-terminated, then the body
 *                  ('T': a JSON command, 'C': {"cmd":"<word>","devID":n,"callID":n}, 'M': RTP bytes)
 *   server -> app: u16 little-endian length of the JSON header, the JSON header, the binary payload
 * Tasks: BindDoor -> RespBindDoor, ReqCallRec -> RespCallRec, ReqNotice (to the centre) -> RespNotice.
 * Calls: "call" is answered with "answer", then the door streams a video header and frames (placeholder
 * bytes: nothing here renders video) until "over"; after "talk" it also streams a 440 Hz tone as IMA
 * ADPCM audio and takes the app's audio. callApp(door) places an incoming call to the apps.
 * A door or centre that data.json does not know does not answer, nor does any while offline is set.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DoorServer extends Thread {
    private static final int VIDEO_WIDTH = 352, VIDEO_HEIGHT = 288, AUDIO_SAMPLES = 512;
    private static final int[] STEPS = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66,
            73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
            449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
            2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630,
            9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
    private static final int[] INDEX = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    /** The address fields of a door and of a notice: district, building, unit, floor, room. */
    private static final String[] ADDRESS_KEYS = {"QH", "DH", "DYH", "CH", "FH"};

    private final JsonObject data;
    private final DatagramSocket socket;
    private final Map<String, SocketAddress> apps = new ConcurrentHashMap<>();
    /** The running calls, one per door and app, keyed "door/app". */
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> heard = new ConcurrentHashMap<>();
    /** While set, no door, centre or server answers, as when the network is down. */
    public volatile boolean offline;

    public DoorServer(JsonObject data, int port) throws IOException {
        this.data = data;
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        setName("DoorServer");
        setDaemon(true);
        start();
    }

    /** How often the doors have heard a command word, or "audio" packets of the app. */
    public int heard(String word) {
        AtomicInteger n = heard.get(word);
        return n == null ? 0 : n.get();
    }

    @Override
    public void run() {
        byte[] buf = new byte[65536];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                if (!offline) {
                    receive(packet);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void receive(DatagramPacket packet) throws IOException {
        byte[] b = packet.getData();
        int end = packet.getLength(), at = 1;
        char kind = (char) b[0];
        int idEnd = indexOf(b, at, end);
        String app = new String(b, at, idEnd - at, StandardCharsets.UTF_8);
        int targetEnd = indexOf(b, idEnd + 1, end);
        String target = new String(b, idEnd + 1, targetEnd - idEnd - 1, StandardCharsets.UTF_8);
        at = targetEnd + 1;
        apps.put(app, packet.getSocketAddress());
        if (kind == 'M') {
            Call call = calls.get(target + "/" + app);
            // the third little-endian short of the app's RTP header is its command, 0x21 for audio
            if (call != null && end - at >= 6 && ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getShort(at + 4) == 0x21) {
                count("audio");
            }
            return;
        }
        if (kind != 'T' && kind != 'C') {
            return;
        }
        JsonObject cmd = JsonParser.parseString(new String(b, at, end - at, StandardCharsets.UTF_8)).getAsJsonObject();
        String word = cmd.get("cmd").getAsString();
        JsonObject door = find(data.getAsJsonArray("doors"), "DevCode", target);
        JsonObject centre = find(data.getAsJsonArray("centres"), "CenterID", target);
        System.out.println("[p2p] " + app + " -> " + target + ": " + word);
        if (door == null && centre == null) {
            return;
        }
        count(word);
        JsonObject reply = new JsonObject();
        switch (word) {
            case "BindDoor":
                reply.addProperty("cmd", "RespBindDoor");
                reply.add("CenterID", door.get("CenterID"));
                // the app addresses its door by this P2P id later on
                reply.add("DevID", door.get("DevCode"));
                for (String key : ADDRESS_KEYS) {
                    reply.add(key, door.get(key));
                }
                send(app, reply, null);
                break;
            case "ReqCallRec":
                reply.addProperty("cmd", "RespCallRec");
                reply.add("Records", door.get("Records"));
                send(app, reply, null);
                break;
            case "ReqNotice":
                reply.addProperty("cmd", "RespNotice");
                reply.add("Records", notices(centre, cmd));
                send(app, reply, null);
                break;
            case "call":
                new Call(target, app).answer();
                break;
            case "talk":
                Call call = calls.get(target + "/" + app);
                if (call != null) {
                    call.talk = true;
                }
                break;
            case "over":
                Call over = calls.remove(target + "/" + app);
                if (over != null) {
                    over.running = false;
                }
                break;
            default:
                break;
        }
    }

    /** The door rings the apps that are registered with the server. */
    public void callApp(String doorCode) {
        System.out.println("[p2p] " + doorCode + " rings " + (apps.isEmpty() ? "no app: none has registered" : apps.keySet()));
        for (String app : apps.keySet()) {
            Call call = new Call(doorCode, app);
            JsonObject msg = call.size("call");
            msg.addProperty("id", doorCode);
            send(app, msg, null);
            call.start();
        }
    }

    /** A notice matches when each of its non-empty address fields equals the request's. */
    private static JsonArray notices(JsonObject centre, JsonObject req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : centre.getAsJsonArray("Notices")) {
            JsonObject notice = e.getAsJsonObject();
            boolean match = true;
            for (String key : ADDRESS_KEYS) {
                String want = notice.get(key).getAsString();
                match &= want.isEmpty() || req.has(key) && want.equals(req.get(key).getAsString());
            }
            if (match) {
                out.add(notice);
            }
        }
        return out;
    }

    static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void send(String app, JsonObject header, byte[] payload) {
        SocketAddress to = apps.get(app);
        byte[] head = header.toString().getBytes(StandardCharsets.UTF_8);
        int len = payload == null ? 0 : payload.length;
        ByteBuffer out = ByteBuffer.allocate(2 + head.length + len).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) head.length).put(head);
        if (payload != null) {
            out.put(payload);
        }
        try {
            socket.send(new DatagramPacket(out.array(), out.capacity(), to));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void count(String word) {
        heard.computeIfAbsent(word, k -> new AtomicInteger()).incrementAndGet();
    }

    private static int indexOf(byte[] b, int from, int end) {
        int i = from;
        while (i < end && b[i] != 0) {
            i++;
        }
        return i;
    }

    /** One call of a door with an app: video every 64 ms, and audio once talk has started. */
    private class Call extends Thread {
        final String door, app;
        volatile boolean running = true, talk;
        int seq, sample, value, index;

        Call(String door, String app) {
            this.door = door;
            this.app = app;
            setDaemon(true);
            Call old = calls.put(door + "/" + app, this);
            if (old != null) {
                old.running = false;
            }
        }

        JsonObject size(String word) {
            JsonObject msg = new JsonObject();
            msg.addProperty("cmd", word);
            msg.addProperty("videowidth", VIDEO_WIDTH);
            msg.addProperty("videoheight", VIDEO_HEIGHT);
            return msg;
        }

        void answer() {
            send(app, size("answer"), null);
            start();
        }

        @Override
        public void run() {
            JsonObject head = new JsonObject();
            head.addProperty("cmd", "rtphead");
            byte[] sps = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
            head.addProperty("len", sps.length);
            send(app, head, sps);
            // a call that nobody ends stops after three minutes, like the app's talk timer
            for (int tick = 0; running && !offline && tick < 3 * 60 * 1000 / 64; tick++) {
                byte[] frame = {0, 0, 0, 1, 0x65, (byte) seq, (byte) (seq >> 8)};
                JsonObject video = new JsonObject();
                video.addProperty("cmd", "rtpdata");
                video.addProperty("vlen", frame.length);
                video.addProperty("seq", seq++);
                send(app, video, frame);
                if (talk) {
                    JsonObject audio = new JsonObject();
                    audio.addProperty("cmd", "rtpdata");
                    audio.addProperty("codeidx", index);
                    audio.addProperty("codelastval", value);
                    byte[] codes = tone();
                    audio.addProperty("alen", codes.length);
                    audio.addProperty("seq", seq++);
                    send(app, audio, codes);
                }
                try {
                    sleep(64);
                } catch (InterruptedException e) {
                    return;
                }
            }
            calls.remove(door + "/" + app, this);
        }

        /** The next 64 ms of a 440 Hz tone at 8 kHz, IMA ADPCM coded, the low nibble first. */
        byte[] tone() {
            byte[] codes = new byte[AUDIO_SAMPLES / 2];
            for (int i = 0; i < AUDIO_SAMPLES; i++, sample++) {
                int pcm = (int) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
                int step = STEPS[index], diff = pcm - value, code = diff < 0 ? 8 : 0, delta = step >> 3;
                diff = Math.abs(diff);
                for (int bit = 4; bit > 0; bit >>= 1, step >>= 1) {
                    if (diff >= step) {
                        code |= bit;
                        diff -= step;
                        delta += step;
                    }
                }
                value = Math.max(-32768, Math.min(32767, value + ((code & 8) != 0 ? -delta : delta)));
                index = Math.max(0, Math.min(88, index + INDEX[code]));
                codes[i / 2] |= (byte) (i % 2 == 0 ? code : code << 4);
            }
            return codes;
        }
    }
}
