/*
 * Declares UpdateDialog as a public class with no fields or methods.
 */
package com.solneno.ipemsoa.gui;

public class UpdateDialog
{
}
