/*
 * Links this terminal using a scanned code and a document. onResult finds the device's eth0 or
 * wlan0 interface, reads its MAC and IPv4 address through resolveAddress, and builds a terminal
 * model with the network name, terminal name, signed-in user's uid and the document. That model
 * and the QR code are serialized with Gson and sent through the auth manager's API client with the
 * token from its preferences; a failed send is logged and rethrown as MessageException.
 */
package app.payment.flow;

import br.com.mivivex.core.domain.model.DomainModelTerminal;
import br.com.mivivex.core.domain.model.DomainModelVinculacao;

import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import app.activation.AuthManager;
import app.error.MessageException;
import app.sync.OperationSyncManager;
import contract.AuthGateway;
import contract.ErrorListener;
import contract.OperationObserver;
import checkout.FileLogger;
import api2.ApiClient;
import pos.callback.CommandCallback;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public final class TerminalLinker implements CommandCallback {
    public final ErrorListener errorHandler;
    public final AuthGateway authGateway;
    public final String networkName;
    public final String terminalName;
    public final OperationObserver syncManager;

    public TerminalLinker(AuthManager authGateway, FileLogger errorHandler, String terminalName, OperationSyncManager syncManager) {
        this.authGateway = authGateway;
        this.errorHandler = errorHandler;
        this.terminalName = terminalName;
        this.networkName = "GETNET";
        this.syncManager = syncManager;
    }

    /**
     * A failed address lookup does not stop the link: socket errors and a missing interface are
     * logged, and an address with no IP or MAC is sent instead.
     */
    @Override
    public final void onResult(String currentIp, String documento, String qrCode) throws MessageException {
        DeviceAddress deviceAddress = null;

        String mac;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface intf : Collections.list(interfaces)) {
                // Only the first interface in enumeration order named eth0 or wlan0 is used; the
                // loop breaks after it whether or not a MAC was read.
                if (intf.getName().equals("eth0") || intf.getName().equals("wlan0")) {
                    byte[] addr = intf.getHardwareAddress();
                    if (addr == null) {
                        deviceAddress = resolveAddress(intf, null);
                        break;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aDataLink : addr)
                        buf.append(String.format("%02X:", aDataLink));
                    if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                    mac = buf.toString();
                    deviceAddress = resolveAddress(intf, mac);
                    break;
                }
            }
        } catch (SocketException e) {
            errorHandler.logException(e);
        }
        // No eth0/wlan0 address could be resolved: log it and continue with an empty address
        if (deviceAddress == null) {
            errorHandler.logException(new Exception("Não foi possível obter o endereço MAC do dispositivo"));
            deviceAddress = new DeviceAddress(null, null);
        }

        // Cast to the concrete manager to read its signed-in user; with no user the uid is an
        // empty string.
        FirebaseUser user = ((OperationSyncManager) syncManager).currentUser;
        DomainModelTerminal model = new DomainModelTerminal(networkName, this.terminalName, deviceAddress.ip, deviceAddress.mac,
            user != null ? user.getUid() : "",
            documento);

        DomainModelVinculacao vinculacao = new DomainModelVinculacao(model, qrCode);
        String json = new Gson().toJson(vinculacao);
        AuthManager authManager = (AuthManager) authGateway;
        // Sends the link request with the stored session token
        try {
            ApiClient licenseApi = authManager.api;
            String token = authManager.prefs.getString("token", null);
            licenseApi.connect(json, token);
            return;
        } catch (Exception e) {
            authManager.reporter.logException(e);
            // Only the failure's message reaches the caller, while the full exception goes to the
            // auth manager's reporter.
            throw new MessageException(e.getMessage());
        }
    }

    /**
     * Enumerates the interfaces again, finds the one with the same name and returns its first
     * 4-byte (IPv4) address paired with the given MAC. If none is found the result has neither IP
     * nor MAC, so the caller's MAC is not kept.
     */
    public static DeviceAddress resolveAddress(NetworkInterface intf, String mac) throws SocketException {
        for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!iface.getName().equals(intf.getName())) continue;
            for (InterfaceAddress addr : iface.getInterfaceAddresses()) {
                if (addr.getAddress().getAddress().length == 4)
                    return new DeviceAddress(addr.getAddress().getHostAddress(), mac);
            }
        }
        return new DeviceAddress(null, null);
    }
}
