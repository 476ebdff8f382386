/*
 * Callback asked to bring the license up to date.
 */
package contract;

public interface LicenseListener {
    void syncLicense();
}
