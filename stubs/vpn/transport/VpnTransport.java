// Stand-in for the VPN tunnel transport, which can't be had: a TCP connection to the VPN server
// named "host:port" that sends lines through the tunnel, reads the server's answer to each, and
// counts the bytes that pass each way.
package vpn.transport;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class VpnTransport {
    public final Socket socket = new Socket();
    public volatile long bytesRx;
    public volatile long bytesTx;
    private BufferedReader in;
    private OutputStream out;

    public void connect(String server, int timeoutMs) throws IOException {
        int colon = server.lastIndexOf(':');
        socket.connect(new InetSocketAddress(server.substring(0, colon),
                Integer.parseInt(server.substring(colon + 1))), timeoutMs);
        socket.setSoTimeout(timeoutMs);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = socket.getOutputStream();
    }

    /** Sends one line and returns the server's answer. */
    public String exchange(String line) throws IOException {
        byte[] sent = (line + "\n").getBytes(StandardCharsets.UTF_8);
        out.write(sent);
        out.flush();
        bytesTx += sent.length;
        String reply = in.readLine();
        if (reply == null) {
            throw new EOFException("server closed the tunnel");
        }
        bytesRx += (reply + "\n").getBytes(StandardCharsets.UTF_8).length;
        return reply;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already gone
        }
    }
}
