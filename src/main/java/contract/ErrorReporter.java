/*
 * Converts a byte array into a string form for sending.
 */
package contract;

public interface ErrorReporter {
    String encode(byte[] data);
}
