/*
 * Logging sink that records exceptions and prefixed free-text lines.
 */
package contract;

public interface ErrorListener {
    void logException(Exception e);

    void writeLog(String prefix, String message);
}
