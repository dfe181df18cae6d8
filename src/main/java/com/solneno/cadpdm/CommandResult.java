package com.solneno.cadpdm;

/**
 * Captures simple conditions that occur during a command
 * in order to customize the result presented to the user.
 */
public class CommandResult
{

}
