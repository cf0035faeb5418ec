/*
 * Serves one HTTP client on a free loopback port from a background thread. It reads the request
 * headers and answers with an ICY stream. The 16-byte metadata interval is sent only if the client
 * asked for metadata. After the headers it sends 16 zero bytes of audio and one padded metadata
 * block. close() shuts the listening socket, which ends a pending accept.
 */
package com.quavirio.app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** A stream on the loopback address that sends one ICY metadata block after 16 bytes of audio. */
public class IcyServer implements AutoCloseable {
    private final ServerSocket server;
    public final String link;

    public IcyServer(String metadata) throws Exception {
        // Port 0 takes any free port; only the first connection that arrives is ever served.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        link = "http://127.0.0.1:" + server.getLocalPort() + "/stream";
        byte[] text = metadata.getBytes(StandardCharsets.UTF_8);
        // Rounds up to whole 16-byte units as ICY requires, e.g. 20 bytes of text give a 32-byte
        // block, zero-padded.
        byte[] block = new byte[(text.length + 15) / 16 * 16];
        System.arraycopy(text, 0, block, 0, text.length);
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                boolean asked = false;
                for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                    asked |= line.equalsIgnoreCase("Icy-MetaData: 1");
                }
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.0 200 OK\r\n" + (asked ? "icy-metaint: 16\r\n" : "") + "\r\n").getBytes());
                out.write(new byte[16]);
                // The length byte counts 16-byte units, so a 32-byte block is announced as 2.
                out.write(block.length / 16);
                out.write(block);
                out.flush();
            } catch (Exception ignored) {
                // closed
            }
        });
        // A daemon thread cannot keep the test JVM alive if no client ever connects.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws Exception {
        server.close();
    }
}
