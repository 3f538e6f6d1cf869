/*
 * Looks up Throwable.addSuppressed(Throwable) by reflection once, in a nested holder whose static
 * initializer runs on first access; addSuppressedMethod stays null if no such public method
 * exists.
 */
package com.teltavel.plugin.popup;

import java.lang.reflect.Method;

public class SuppressedHelper {

  /**
   * Throwable#addSuppressed(Throwable)方法缓存Holder
   */
  public static final class SuppressedMethodHolder {
    public static final Method addSuppressedMethod;

    static {
      Method addSuppressed = null;
      Class<Throwable> throwableClass = Throwable.class;
      for (Method it : throwableClass.getMethods()) {
        if (Intrinsics.areEqual(it.getName(), "addSuppressed")) {
          Class<?>[] parameterTypes = it.getParameterTypes();
          // A wrong parameter count yields null here, so only the overload with exactly one
          // Throwable parameter is taken.
          if (Intrinsics.areEqual(parameterTypes.length == 1 ? parameterTypes[0] : null, Throwable.class)) {
            addSuppressed = it;
            break;
          }
        }
      }
      addSuppressedMethod = addSuppressed;
    }
  }

}
