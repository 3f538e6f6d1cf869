package com.teltavel.plugin.popup;

/**
 * The connection an exchange runs on; it carries nothing here.
 */
public final class RealConnection {
}
