package scanner;

/**
 * One scanned code and how many times it was read, stored as JSON in the "scanners" preferences.
 */
public final class ScannedItem {
    public String code;
    public int count;
}
