/*
 * Holds an immutable route made of an Address, a Proxy and the resolved socket address, all
 * required non-null, with value equality over all three.
 */
package com.teltavel.plugin.popup;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class ProxyRoute {

    public final Address address;

    public final InetSocketAddress socketAddress;

    public final Proxy proxy;

    /**
     * Arguments are checked in the order address, proxy, socketAddress, and the first null one
     * ends in a NullPointerException naming it.
     */
    public ProxyRoute(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        if (address == null) {
            Intrinsics.throwParameterIsNullNPE("address");
            throw null;
        } else if (proxy == null) {
            Intrinsics.throwParameterIsNullNPE("proxy");
            throw null;
        } else if (socketAddress != null) {
            this.address = address;
            this.proxy = proxy;
            this.socketAddress = socketAddress;
        } else {
            Intrinsics.throwParameterIsNullNPE("socketAddress");
            throw null;
        }
    }

    /**
     * A tunnel is needed only when the address has an SSL socket factory and the route goes
     * through an HTTP proxy; SOCKS and direct routes never need one.
     */
    public final boolean requiresTunnel() {
        return address.sslSocketFactory != null && proxy.type() == Proxy.Type.HTTP;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof ProxyRoute) && Intrinsics.areEqual(((ProxyRoute) other).address, address) && Intrinsics.areEqual(((ProxyRoute) other).proxy, proxy) && Intrinsics.areEqual(((ProxyRoute) other).socketAddress, socketAddress);
    }

    @Override
    public int hashCode() {
        // Uses the common 31-multiplier scheme seeded with 17 (527 = 17 * 31) over the same three
        // fields that equals compares.
        return 31 * (31 * (527 + address.hashCode()) + proxy.hashCode()) + socketAddress.hashCode();
    }

    @Override
    public String toString() {
        // Prints only the socket address, so routes that differ only in proxy or address look
        // alike.
        return StringBuilderHelper.newBuilder("Route{").append(socketAddress).append('}').toString();
    }
}
