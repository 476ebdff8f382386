package network;

import br.com.mivivex.connecttef.adapters.domain.Controller;

import checkout.SignedStamp;

import controller.TefController;

public abstract class ControllerFactory {

    public static TefController createController(final SignedStamp operationStore, final Controller logManager) {
        return new TefController(operationStore, logManager);
    }
}
