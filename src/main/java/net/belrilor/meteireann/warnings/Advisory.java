/*
 * Declares Advisory, a public class with no fields or methods yet.
 */
package net.belrilor.meteireann.warnings;

public class Advisory
{
}
