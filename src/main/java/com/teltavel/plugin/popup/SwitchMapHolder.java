/*
 * Maps the ordinals of Proxy.Type and ErrorCode to case numbers for switch statements. DIRECT and
 * HTTP map to 1 and 2, REFUSED_STREAM and CANCEL map to 1 and 2, and every other constant stays 0.
 */
package com.teltavel.plugin.popup;

import java.net.Proxy;

public final class SwitchMapHolder {
   public static final int[] $SwitchMap$java$net$Proxy$Type = new int[Proxy.Type.values().length];
   public static final int[] $SwitchMap$com$teltavel$plugin$popup$ErrorCode;

   static {
      $SwitchMap$java$net$Proxy$Type[Proxy.Type.DIRECT.ordinal()] = 1;
      $SwitchMap$java$net$Proxy$Type[Proxy.Type.HTTP.ordinal()] = 2;
      $SwitchMap$com$teltavel$plugin$popup$ErrorCode = new int[ErrorCode.values().length];
      $SwitchMap$com$teltavel$plugin$popup$ErrorCode[ErrorCode.REFUSED_STREAM.ordinal()] = 1;
      $SwitchMap$com$teltavel$plugin$popup$ErrorCode[ErrorCode.CANCEL.ordinal()] = 2;
   }
}
