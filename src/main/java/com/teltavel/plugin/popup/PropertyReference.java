package com.teltavel.plugin.popup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A reference to a property read through its getter. The getter is the receiver's public method
 * named by the subclass's public {@code signature} field, in the JVM form "getName()Ljava/lang/String;".
 */
public abstract class PropertyReference {

    public abstract Object get(Object receiver);

    /**
     * The property's getter; its call(args) calls the getter on args[0].
     */
    public Getter getGetter() {
        return new Getter() {
            @Override
            public Object call(Object[] args) {
                Object receiver = args[0];
                try {
                    // The field is looked up on the runtime subclass and must be public, or
                    // getField fails.
                    String signature = (String) PropertyReference.this.getClass().getField("signature").get(PropertyReference.this);
                    int end = signature.indexOf('(');
                    // "getName()Ljava/lang/String;" gives "getName"; a signature without '(' is
                    // used whole as the name.
                    String name = end < 0 ? signature : signature.substring(0, end);
                    // Only a public method taking no arguments, declared or inherited, is found.
                    Method getter = receiver.getClass().getMethod(name);
                    return getter.invoke(receiver);
                } catch (InvocationTargetException e) {
                    // The getter's own exception is rethrown unchanged rather than wrapped.
                    throw sneakyThrow(e.getCause());
                } catch (ReflectiveOperationException e) {
                    // A missing field, a missing getter or a denied access all end here.
                    throw new IllegalStateException("no getter for " + PropertyReference.this.getClass().getName(), e);
                }
            }
        };
    }

    /** Calls a getter with the receiver as its only argument. */
    public interface Getter {
        Object call(Object[] args);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
