package tef.guard;

import java.util.concurrent.CompletableFuture;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

public final class ApiModelHelper {
   /**
    * Returns a fresh, uncompleted future that the caller must complete.
    */
   public static CompletableFuture newFuture() {
      return new CompletableFuture();
   }

   public static Object get(ClassValueCtorCache$cache$1 cache, Class type) {
      return cache.get(type);
   }
}
