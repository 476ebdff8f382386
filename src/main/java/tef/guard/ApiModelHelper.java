/*
 * Static shortcuts for creating an incomplete raw CompletableFuture and for reading a ClassValue's
 * value for a class.
 */
package tef.guard;

import java.util.concurrent.CompletableFuture;

public final class ApiModelHelper {
   public static CompletableFuture newFuture() {
      return new CompletableFuture();
   }

   public static Object get(ClassValue<?> cache, Class type) {
      return cache.get(type);
   }
}
