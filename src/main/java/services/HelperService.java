/*
 * Each instance owns one plain Object, created once and never replaced.
 */
package services;

public final class HelperService {
    public final Object store = new Object();
}
