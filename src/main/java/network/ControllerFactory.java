/*
 * Static factory that wraps a SignedStamp and a Controller into a new ServerController on each
 * call.
 */
package network;

import br.com.mivivex.connecttef.adapters.domain.Controller;

import checkout.SignedStamp;

import controller.ServerController;

public abstract class ControllerFactory {

    public static ServerController createController(final SignedStamp stamp, final Controller controller) {
        return new ServerController(stamp, controller);
    }
}
