/*
 * Tests separate helpers of the plug-in's network and reflection code without starting the
 * plug-in. Certificates are made with the JDK's keytool in a temp directory, then loaded to check
 * which issuer the trust index picks. Routes are compared by value. Push and reset tasks run
 * directly against a pool whose observer and writer are one Recorder. The Recorder's log and the
 * pool's stream list show what each task did and in which order.
 */
package com.teltavel.plugin.popup;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.SSLSocketFactory;
import org.junit.Test;

public class PiecesTest {

    private static void keytool(File dir, String args) throws Exception {
        // Arguments are split on single spaces, so no argument may contain a space. Every call
        // shares ks.p12 in dir with the same store password.
        String command = System.getProperty("java.home") + "/bin/keytool -keystore ks.p12 -storepass secret " + args;
        Process process = new ProcessBuilder(command.split(" ")).directory(dir).redirectErrorStream(true).start();
        // On a non-zero exit, the failure message is keytool's combined output.
        assertEquals(new String(process.getInputStream().readAllBytes()), 0, process.waitFor());
    }

    @Test
    public void trustAnchorIndexNeedsTheIssuerNameAndItsSignature() throws Exception {
        File dir = Files.createTempDirectory("certs").toFile();
        // The fake CA has the real one's name but its own key; the leaf is signed by the real one.
        keytool(dir, "-genkeypair -alias ca -dname CN=CA -keyalg EC -ext bc:c");
        keytool(dir, "-genkeypair -alias fake -dname CN=CA -keyalg EC");
        keytool(dir, "-genkeypair -alias leaf -dname CN=leaf -keyalg EC");
        keytool(dir, "-certreq -alias leaf -file leaf.csr");
        // Signs the leaf's request with the ca key, giving a certificate whose issuer is CN=CA.
        keytool(dir, "-gencert -alias ca -infile leaf.csr -outfile leaf.cer");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dir, "ks.p12"))) {
            store.load(in, "secret".toCharArray());
        }
        X509Certificate ca = (X509Certificate) store.getCertificate("ca");
        X509Certificate fake = (X509Certificate) store.getCertificate("fake");
        X509Certificate leaf;
        try (FileInputStream in = new FileInputStream(new File(dir, "leaf.cer"))) {
            leaf = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        TrustAnchorIndex index = new TrustAnchorIndex(ca);
        assertSame(ca, index.findTrustedIssuer(leaf));
        // fake's issuer name is also CN=CA, but its signature does not verify with ca's key, so no
        // issuer is found.
        assertNull(index.findTrustedIssuer(fake));
        // With two anchors of the same name, the one whose key verifies the signature is returned.
        assertSame(ca, new TrustAnchorIndex(fake, ca).findTrustedIssuer(leaf));
        // The keystore's own leaf entry is self-signed as CN=leaf, and no anchor has that name.
        assertNull(index.findTrustedIssuer((X509Certificate) store.getCertificate("leaf")));
    }

    @Test
    public void proxyRouteTunnelsHttpsThroughAnHttpProxyOnly() {
        Address https = new Address((SSLSocketFactory) SSLSocketFactory.getDefault());
        Address http = new Address(null);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy", 8080));
        InetSocketAddress socket = InetSocketAddress.createUnresolved("example", 443);
        ProxyRoute route = new ProxyRoute(https, proxy, socket);
        // Only HTTPS (an address with an SSL socket factory) through an HTTP proxy needs a tunnel.
        // A direct route or plain HTTP does not.
        assertTrue(route.requiresTunnel());
        assertFalse(new ProxyRoute(https, Proxy.NO_PROXY, socket).requiresTunnel());
        assertFalse(new ProxyRoute(http, proxy, socket).requiresTunnel());
        // Equality is by value: a new unresolved address with the same host and port compares
        // equal.
        assertEquals(route, new ProxyRoute(https, proxy, InetSocketAddress.createUnresolved("example", 443)));
        assertEquals(route.hashCode(), new ProxyRoute(https, proxy, socket).hashCode());
        assertNotEquals(route, new ProxyRoute(http, proxy, socket));
        assertEquals("Route{" + socket + "}", route.toString());
    }

    // Logs each call under the running thread's name; a negative byteCount or stream id fails.
    private static final class Recorder implements ConnectionPool.PushObserver, ConnectionPool.StreamWriter {
        /**
         * Each entry ends with ';', so the whole call sequence can be checked as one string.
         */
        final StringBuilder log = new StringBuilder();
        /**
         * Returned by onData. The test shows that true makes the pool reset the stream with
         * CANCEL.
         */
        boolean cancel;

        @Override
        public boolean onData(int streamId, Buffer source, int byteCount, boolean last) throws IOException {
            log.append(Thread.currentThread().getName()).append(';');
            if (byteCount < 0) {
                throw new IOException();
            }
            return cancel;
        }

        @Override
        public void onReset(int streamId, ErrorCode errorCode) {
            log.append(Thread.currentThread().getName()).append(' ').append(errorCode).append(';');
            if (streamId < 0) {
                throw new IllegalStateException();
            }
        }

        @Override
        public void resetStream(int streamId, ErrorCode errorCode) {
            log.append("write ").append(streamId).append(errorCode).append(';');
        }
    }

    @Test
    public void pushTasksRunUnderTheirNameAndDropStreamIdsAsWritten() {
        Recorder recorder = new Recorder();
        ConnectionPool pool = new ConnectionPool(recorder, recorder);
        pool.streams.addAll(List.of(-2, 1, 3, 5, 7));
        String name = Thread.currentThread().getName();
        recorder.cancel = true;
        // cancel is true, so stream 3 is reset with CANCEL and leaves the list.
        new ConnectionCleanupTask("push 3", pool, 3, new Buffer(), 0, false).run();
        recorder.cancel = false;
        new ConnectionCleanupTask("push 5", pool, 5, new Buffer(), 0, false).run();
        // byteCount -1 makes onData throw. run() does not pass the IOException on, no reset is
        // written, and 7 stays listed.
        new ConnectionCleanupTask("push 7", pool, 7, new Buffer(), -1, true).run();
        // A reset tells the observer and then removes stream 1.
        new NamedTaskRunnable("reset 1", pool, 1, ErrorCode.CANCEL).run();
        // The observer's exception propagates out of run(), and -2 stays listed.
        assertThrows(IllegalStateException.class, new NamedTaskRunnable("reset -2", pool, -2, ErrorCode.REFUSED_STREAM)::run);
        assertEquals("push 3;write 3CANCEL;push 5;push 7;reset 1 CANCEL;reset -2 REFUSED_STREAM;", recorder.log.toString());
        assertEquals(List.of(-2, 5, 7), new ArrayList<>(pool.streams));
        // last is true and nothing cancels, so stream 7 ends and is dropped.
        new ConnectionCleanupTask("push 7", pool, 7, new Buffer(), 0, true).run();
        assertEquals(List.of(-2, 5), new ArrayList<>(pool.streams));
        // Each task renamed the thread only while it ran, so the caller's name is back.
        assertEquals(name, Thread.currentThread().getName());
        // Pins the ordinal-to-case table: REFUSED_STREAM maps to 1 and CANCEL to 2.
        assertEquals(1, SwitchMapHolder.$SwitchMap$com$teltavel$plugin$popup$ErrorCode[ErrorCode.REFUSED_STREAM.ordinal()]);
        assertEquals(2, SwitchMapHolder.$SwitchMap$com$teltavel$plugin$popup$ErrorCode[ErrorCode.CANCEL.ordinal()]);
    }

    @Test
    public void suppressedHelperFindsAddSuppressed() throws Exception {
        Throwable primary = new Exception();
        // The held Method is Throwable.addSuppressed, invoked reflectively on the primary
        // exception.
        SuppressedHelper.SuppressedMethodHolder.addSuppressedMethod.invoke(primary, new Exception("second"));
        assertEquals("second", primary.getSuppressed()[0].getMessage());
    }

    /**
     * Public and static so that reflection from another class can call getName.
     */
    public static final class Person {
        public String getName() {
            return "Ada";
        }
    }

    @Test
    public void propertyAccessorReadsThroughTheNamedGetter() {
        // The third argument is a JVM method descriptor: no parameters, returns String.
        PropertyAccessor name = new PropertyAccessor(null, "name", "getName()Ljava/lang/String;");
        assertEquals("Ada", name.get(new Person()));
    }
}
