package com.teltavel.plugin.popup;

import java.net.Proxy;

public final class SwitchMapHolder {
   /**
    * Maps enum ordinals to switch case numbers. Unlisted constants stay 0 and take the default
    * branch.
    */
   public static final int[] $SwitchMap$java$net$Proxy$Type = new int[Proxy.Type.values().length];
   public static final int[] $SwitchMap$com$mod$plugin$popup$ErrorCode;

   static {
      $SwitchMap$java$net$Proxy$Type[Proxy.Type.DIRECT.ordinal()] = 1;
      $SwitchMap$java$net$Proxy$Type[Proxy.Type.HTTP.ordinal()] = 2;
      // The ErrorCode slots below use fixed indices, so reordering ErrorCode constants changes the
      // mapping.
      $SwitchMap$com$mod$plugin$popup$ErrorCode = new int[ErrorCode.values().length];
      // index of ErrorCode.REFUSED_STREAM
      $SwitchMap$com$mod$plugin$popup$ErrorCode[4] = 1;
      // index of ErrorCode.CANCEL
      $SwitchMap$com$mod$plugin$popup$ErrorCode[5] = 2;
   }
}
