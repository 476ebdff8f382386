/*
 * Annotation kept at run time that holds an array of strings readable through reflection.
 */
package br.com.mivivex.connecttef.adapters.server;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface WebRoute {
    String[] value();
}
