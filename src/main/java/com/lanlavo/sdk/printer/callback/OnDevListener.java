/*
 * Empty base class for the search, connection and status listener classes.
 */
package com.lanlavo.sdk.printer.callback;

public abstract class OnDevListener {
}
