package controller;

import br.com.mivivex.connecttef.adapters.domain.Controller;

import checkout.SignedStamp;

import socket.SocketServer;

/**
 * Holds the socket server, whose sessions hand each line to the controller.
 */
public final class ServerController {
    public final SocketServer socketServer;

    public ServerController(SignedStamp stamp, Controller controller) {
        this.socketServer = new SocketServer(SocketServer.PORT, stamp, controller);
    }
}
