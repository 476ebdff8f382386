/*
 * TCP listener whose lifecycle is guarded by the object lock. start binds the port and spawns the
 * accept loop, and close stops it and closes every listed session. The client list is
 * copy-on-write because sessions add and remove themselves through callbacks while close may be
 * iterating it.
 */
package socket;

import app.socket.ClientSession;
import checkout.SignedStamp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts socket clients on its own thread; each becomes a ClientSession, listed once its
 * handshake has passed and dropped when it disconnects.
 */
public final class SocketServer {
    public static final int PORT = 3006;

    public final int port;
    public final SignedStamp stamp;
    public final Object target;
    public final List<ClientSession> clients = new CopyOnWriteArrayList<>();
    public volatile boolean running;
    private ServerSocket serverSocket;

    public SocketServer(int port, SignedStamp stamp, Object target) {
        this.port = port;
        this.stamp = stamp;
        this.target = target;
    }

    public synchronized void start() {
        if (running) return;
        final ServerSocket server;
        try {
            server = new ServerSocket(port);
        } catch (IOException e) {
            // If the port cannot be bound, start returns quietly and running stays false, so a
            // later start may try again.
            return;
        }
        serverSocket = server;
        running = true;
        new Thread(() -> acceptClients(server)).start();
    }

    private void acceptClients(ServerSocket server) {
        try {
            while (true) {
                Socket socket = server.accept();
                ClientSession session = new ClientSession(socket, stamp, target, o -> clients.remove(o));
                session.start(r -> clients.add(session));
            }
        } catch (IOException e) {
            // A close on another thread ends accept with an exception. The check closes only while
            // this loop's socket is still the current one, so an older loop that dies cannot shut
            // down a newer server.
            closeIfCurrent(server);
        }
    }

    private synchronized void closeIfCurrent(ServerSocket server) {
        if (server == serverSocket) close();
    }

    public synchronized void close() {
        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (ClientSession session : clients) {
            session.close();
        }
        clients.clear();
    }
}
