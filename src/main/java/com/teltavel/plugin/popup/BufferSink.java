/*
 * Declares a sink that writes through an exposed Buffer and is also a WritableByteChannel; each
 * write method returns the sink itself, so calls can be chained on one receiver.
 */
package com.teltavel.plugin.popup;

import java.nio.channels.WritableByteChannel;

public interface BufferSink extends Sink, WritableByteChannel {
    Buffer buffer();

    BufferSink emit();

    @Override
    void flush();

    BufferSink write(ByteString byteString);

    BufferSink writeDecimalLong(long value);

    BufferSink writeHexadecimalUnsignedLong(long value);

    BufferSink writeInt(int value);

    BufferSink writeUtf8(String string);

    BufferSink writeByte(int value);

    BufferSink write(byte[] source);

    BufferSink write(byte[] source, int offset, int byteCount);

    BufferSink writeShort(int value);
}
