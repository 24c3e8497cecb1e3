package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** A stand-in server on one TCP port of this machine: each connection served on its own thread until it or the server closes. */
abstract class TcpStandIn implements Closeable {
    private final String name;
    private final ServerSocket server = new ServerSocket();
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

    TcpStandIn(String name, int port) throws IOException {
        this.name = name;
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(StandIns.HOST, port));
    }

    /** Starts taking connections; called at the end of the subclass's constructor, once its data is there. */
    void listen() {
        StandIns.daemon(name, this::accept);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.add(socket);
                StandIns.daemon(name + " connection", () -> {
                    try (socket) {
                        serve(socket);
                    } catch (IOException | RuntimeException e) {
                        // the app went away, or sent what is not a frame of this protocol
                    } finally {
                        connections.remove(socket);
                    }
                });
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Reads the connection's requests and answers them until it ends. */
    abstract void serve(Socket socket) throws IOException;

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket socket : connections) {
            socket.close();
        }
    }
}
