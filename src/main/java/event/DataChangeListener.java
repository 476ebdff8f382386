/*
 * Runtime-readable string keys; with no @Target, most declarations can carry it.
 */
package event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DataChangeListener {
    String[] value();
}
