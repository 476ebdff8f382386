/*
 * Immutable pair of a device's IP and MAC strings, set once.
 */
package app.payment.flow;

public final class DeviceAddress {
    public final String ip;
    public final String mac;

    public DeviceAddress(String ip, String mac) {
        this.ip = ip;
        this.mac = mac;
    }
}
