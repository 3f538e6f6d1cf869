/*
 * Declares an empty, non-final class with no fields or methods.
 */
package com.teltavel.plugin.popup;

public class BaseHolder {

}
