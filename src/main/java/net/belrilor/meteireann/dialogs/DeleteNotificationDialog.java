/*
 * Declares the public dialogs class DeleteNotificationDialog, which has no fields, methods or
 * constructors of its own.
 */
package net.belrilor.meteireann.dialogs;

public class DeleteNotificationDialog{
}
