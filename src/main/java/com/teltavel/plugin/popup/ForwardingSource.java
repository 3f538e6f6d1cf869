/*
 * Abstract Source that passes read, timeout and close straight to a wrapped delegate, so a
 * subclass overrides only the calls it wants to intercept.
 */
package com.teltavel.plugin.popup;

public abstract class ForwardingSource implements Source {
  public final Source delegate;

  public ForwardingSource(Source delegate) {
    if (delegate == null) {
      Intrinsics.throwParameterIsNullNPE("delegate");
      throw null;
    }
    this.delegate = delegate;
  }

  @Override
  public long read(Buffer sink, long byteCount) {
    if (sink == null) {
      Intrinsics.throwParameterIsNullNPE("sink");
      throw null;
    }
    return delegate.read(sink, byteCount);
  }

  @Override
  public Timeout timeout() {
    return delegate.timeout();
  }

  @Override
  public void close() {
    delegate.close();
  }

  @Override
  public String toString() {
    // Prints the concrete subclass name around the delegate's text; for example, a subclass named
    // Counting wrapping D yields Counting(D).
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(getClass().getSimpleName());
    stringBuilder.append("(");
    stringBuilder.append(delegate);
    stringBuilder.append(")");
    return stringBuilder.toString();
  }
}
