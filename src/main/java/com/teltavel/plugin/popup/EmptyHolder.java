/*
 * Provides one shared instance of a class that has no fields or behavior.
 */
package com.teltavel.plugin.popup;

public final class EmptyHolder {
   public static final EmptyHolder INSTANCE = new EmptyHolder();
}
