/*
 * UI-thread task that copies the values gathered by QrCodeGeneratorThread into the settings
 * screen's text views.
 */
package app.configuracoes.handlers;

public final class ShowDeviceInfoTask implements Runnable {
    public final String serial;
    public final String cpfCnpj;
    public final String ipAddress;
    public final QrCodeGeneratorThread owner;

    public ShowDeviceInfoTask(QrCodeGeneratorThread owner, String serial, String cpfCnpj, String ipAddress) {
        this.owner = owner;
        this.serial = serial;
        this.cpfCnpj = cpfCnpj;
        this.ipAddress = ipAddress;
    }

    @Override
    public void run() {
        owner.activity.serialText.setText(serial);
        owner.activity.cpfCnpjText.setText(cpfCnpj);
        // The network label is fixed text and does not come from the gathered data.
        owner.activity.redeText.setText("GETNET");
        owner.activity.enderecoIpText.setText(ipAddress);
    }
}
