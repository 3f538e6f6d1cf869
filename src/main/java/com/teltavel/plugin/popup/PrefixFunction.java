/*
 * Adds a fixed prefix to each line it is given, and rejects a null line through
 * throwParameterIsNullNPE before concatenating.
 */
package com.teltavel.plugin.popup;

public final class PrefixFunction extends Lambda implements Function1<String, String> {
   public final String prefix;

   @Override
   public String invoke(String line) {
      if (line == null) {
         Intrinsics.throwParameterIsNullNPE("line");
         throw null;
      }
      return prefix + line;
   }

   public PrefixFunction(String prefix) {
      super(1);
      this.prefix = prefix;
   }
}
