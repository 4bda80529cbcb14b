/*
 * Declares a callback with a single method that receives one String value.
 */
package net.belrilor.meteireann.Interfaces;

public interface MetCallback {

    void metCallback(String string);

}
