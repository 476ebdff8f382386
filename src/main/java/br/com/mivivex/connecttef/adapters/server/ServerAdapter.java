/*
 * Links a socket server to a controller adapter, starting and stopping the two together.
 * enviarDados pushes a payload to every connected client session whose token matches a manager id.
 * When a matching session fails to receive, it is closed and reported to its disconnect listener.
 * conexaoAtiva reads the socket server's running flag, so a caller can check it and restart with
 * iniciarConexao.
 */
package br.com.mivivex.connecttef.adapters.server;

import app.socket.ClientSession;
import socket.SocketServer;

import java.util.ArrayList;

import controller.ServerController;

public class ServerAdapter{
    private final ServerController server;
    private final ControllerAdapter controllerAdapter;

    public ServerAdapter(ServerController server, ControllerAdapter controllerAdapter) {
        this.server = server;
        this.controllerAdapter = controllerAdapter;
    }

    public boolean conexaoAtiva(){
        return server.socketServer.running;
    }

    /**
     * The socket server is closed before the controller is stopped. A failure in stopServer is
     * printed and swallowed, so the socket server stays closed either way.
     */
    public void encerrarConexao(){
        server.socketServer.close();
        try {
            controllerAdapter.stopServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first argument is written to the matching sessions. Returns true when at least one
     * matching session confirms the send. A null uuidGerenciador matches no session and yields
     * false.
     */
    public boolean enviarDados(String key, String data, String uuidGerenciador) {
        boolean sucesso = false;
        // Failed sessions are gathered here and closed only after the loop, so closing and the
        // disconnect listener never run while clients is being iterated.
        ArrayList<ClientSession> clientesInativos = new ArrayList<>();

        SocketServer socketServer = this.server.socketServer;

        for (ClientSession session : socketServer.clients) {
            if (uuidGerenciador != null && uuidGerenciador.equals(session.clientToken)) {
                try {
                    boolean enviado = session.sendAndWait(key);
                    if (enviado) {
                        sucesso = true;
                    } else {
                        // A send that returns false is treated like a thrown failure: the session
                        // is queued for closing.
                        clientesInativos.add(session);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    clientesInativos.add(session);
                }
            }
        }

        for (ClientSession clienteInativo : clientesInativos) {
            try {
                clienteInativo.closeResources();
                // Each close runs in its own try, so one failing session does not stop the others
                // from being released.
                clienteInativo.disconnectListener.accept(clienteInativo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sucesso;
    }

    public void iniciarConexao(){
        server.socketServer.start();
        try {
            // Port 3005 is fixed here. A failing controller start is only printed, so the socket
            // server started just above keeps running.
            controllerAdapter.startServer(3005);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
