package com.teltavel.plugin.popup;

public class PropertyAccessor extends PropertyReference {
   public final BaseMarker method;
   public final String name;
   public final String signature;

   public PropertyAccessor(BaseMarker method, String name, String signature) {
      this.method = method;
      this.name = name;
      this.signature = signature;
   }

   /**
    * Passes receiver as the only element of the argument array to the result of getGetter().
    */
   @Override
   public Object get(Object receiver) {
      return this.getGetter().call(new Object[]{receiver});
   }
}
