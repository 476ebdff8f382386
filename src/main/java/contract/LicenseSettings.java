/*
 * Callback asked to bring advertisement data up to date.
 */
package contract;

public interface LicenseSettings {
    void syncAdvertisements();
}
