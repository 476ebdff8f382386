/*
 * Declares an empty final class with no members.
 */
package app.payment.flow;

public final class BackportHelper {
}
