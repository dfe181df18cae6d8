/*
 * Adds nothing to ArrayList; it only provides a distinct subtype.
 */
package com.solneno.util;

import java.util.ArrayList;

public class BUArrayList extends ArrayList
{

}
