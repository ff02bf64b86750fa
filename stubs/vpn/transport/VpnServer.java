// Stand-in for the VPN server, which can't be had: listens on this machine's loopback address
// and relays each line a client sends back through that client's tunnel (a loopback tunnel).
// Tests and the launcher start it; the app reaches it by the host name that stubs/hosts maps here.
package vpn.transport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VpnServer implements AutoCloseable {
    private final ServerSocket server = new ServerSocket();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    public VpnServer(int port) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        daemon(new Runnable() {
            @Override public void run() {
                accept();
            }
        });
    }

    public int port() {
        return server.getLocalPort();
    }

    private void accept() {
        try {
            while (true) {
                final Socket client = server.accept();
                clients.add(client);
                daemon(new Runnable() {
                    @Override public void run() {
                        relay(client);
                    }
                });
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private void relay(Socket client) {
        try (client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            // Each line goes back unchanged to the same client, while a real VPN server forwards
            // tunnel traffic onward instead of returning it.
            for (String line; (line = in.readLine()) != null; ) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException gone) {
            // the client left
        }
        clients.remove(client);
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "vpn-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops listening and ends every open tunnel. */
    @Override
    public void close() throws IOException {
        server.close();
        for (Socket client : clients) {
            client.close();
        }
    }
}
