package host;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's nz daemon behind the two abstract local sockets: on "msg_trans_app_socket" the message
 * channel (register 100, heartbeat 101/102, message 103 acknowledged with 104 and answered back as a 103), on
 * "gt_sdk_socket" a config store that keeps its entries (add 133, delete 135, load file 137, clear 139, get 141,
 * version 143, list 145; each answered with type + 1 and {"code","service","msg"}, code 0 on success).
 */
public final class NzDaemon {

    public static final String VERSION = "1.0.0";

    /** The config store: key to value, in the order added. */
    public final Map<String, String> config = new LinkedHashMap<String, String>();
    /** Every frame received, as "type json". */
    public final List<String> received = new ArrayList<String>();

    private final List<ServerSocketChannel> servers = new ArrayList<ServerSocketChannel>();
    private final List<SocketChannel> clients = new ArrayList<SocketChannel>();
    private final Map<SocketChannel, String> registered = new ConcurrentHashMap<SocketChannel, String>();

    /** The file that stands for an abstract local socket name. */
    public static File socketFile(String name) {
        return new File(System.getProperty("java.io.tmpdir"), "nz-" + name + ".sock");
    }

    public synchronized void start() throws IOException {
        listen("msg_trans_app_socket");
        listen("gt_sdk_socket");
    }

    /** Closes the sockets and every connection, as when the daemon dies. */
    public synchronized void stop() throws IOException {
        for (ServerSocketChannel server : servers) {
            server.close();
        }
        for (SocketChannel client : clients) {
            client.close();
        }
        servers.clear();
        clients.clear();
    }

    /** Sends a message 103 to every connection of the message channel registered as the service. */
    public void push(String service, String msg) throws Exception {
        List<SocketChannel> targets;
        synchronized (this) {
            targets = new ArrayList<SocketChannel>(clients);
        }
        for (SocketChannel client : targets) {
            if (service.equals(registered.get(client))) {
                send(client, 103, frame(service, msg));
            }
        }
    }

    public synchronized int count(int type) {
        int n = 0;
        for (String frame : received) {
            if (frame.startsWith(type + " ")) {
                n++;
            }
        }
        return n;
    }

    private void listen(final String name) throws IOException {
        File file = socketFile(name);
        Files.deleteIfExists(file.toPath());
        final ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(file.toPath()));
        servers.add(server);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (server.isOpen()) {
                    try {
                        final SocketChannel client = server.accept();
                        synchronized (NzDaemon.this) {
                            if (!server.isOpen()) {
                                // the daemon stopped while this connection came in: it dies with it
                                client.close();
                                return;
                            }
                            clients.add(client);
                        }
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        });
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(SocketChannel client) {
        DataInputStream in = new DataInputStream(ShadowLocalSocket.input(client));
        try {
            while (true) {
                int type = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                String text = new String(data, StandardCharsets.UTF_8);
                synchronized (this) {
                    received.add(type + " " + text);
                }
                answer(client, type, new JSONObject(text));
            }
        } catch (Exception e) {
            registered.remove(client);
        }
    }

    private void answer(SocketChannel client, int type, JSONObject in) throws Exception {
        String service = in.optString("service");
        String msg = in.optString("msg");
        switch (type) {
            case 100:
            case 130:
                registered.put(client, service);
                return;
            case 101:
            case 131:
                send(client, type + 1, frame(service, msg));
                return;
            case 103:
                send(client, 104, frame(service, ""));
                send(client, 103, frame(service, msg));
                return;
            case 104:
                return;
            default:
                JSONObject res = configAnswer(type, msg);
                res.put("service", service);
                send(client, type + 1, res.toString());
        }
    }

    private JSONObject configAnswer(int type, String msg) throws Exception {
        JSONObject res = new JSONObject();
        int code = 0;
        String text = "";
        synchronized (config) {
            if (type == 133) {
                int added = parse(msg.split(";"));
                code = added > 0 ? 0 : 1;
                text = added > 0 ? "added " + added : "no key=value in " + msg;
            } else if (type == 135 || type == 141) {
                StringBuilder found = new StringBuilder();
                for (String key : msg.split("[;,]")) {
                    String value = type == 135 ? config.remove(key.trim()) : config.get(key.trim());
                    if (value == null) {
                        code = 1;
                        text = "no config " + key.trim();
                        break;
                    }
                    found.append(key.trim()).append('=').append(value).append(';');
                }
                if (code == 0) {
                    text = type == 135 ? "deleted " + found : found.toString();
                }
            } else if (type == 137) {
                File file = new File(msg);
                if (!file.isFile()) {
                    code = 1;
                    text = "no file " + msg;
                } else {
                    text = "loaded " + parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n"));
                }
            } else if (type == 139) {
                config.clear();
                text = "cleared";
            } else if (type == 143) {
                text = VERSION;
            } else if (type == 145) {
                StringBuilder all = new StringBuilder();
                for (Map.Entry<String, String> entry : config.entrySet()) {
                    all.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
                }
                text = all.toString();
            } else {
                code = 2;
                text = "unknown type " + type;
            }
        }
        return res.put("code", code).put("msg", text);
    }

    private int parse(String[] entries) {
        int n = 0;
        for (String entry : entries) {
            int eq = entry.indexOf('=');
            if (eq > 0) {
                String value = entry.substring(eq + 1).trim();
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                config.put(entry.substring(0, eq).trim(), value);
                n++;
            }
        }
        return n;
    }

    private static String frame(String service, String msg) throws Exception {
        return new JSONObject().put("service", service).put("msg", msg).put("ts", System.currentTimeMillis()).toString();
    }

    private static void send(SocketChannel client, int type, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(8 + data.length);
        buffer.putInt(type).putInt(data.length).put(data).flip();
        synchronized (client) {
            while (buffer.hasRemaining()) {
                client.write(buffer);
            }
        }
    }
}
