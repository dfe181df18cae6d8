// Stand-in for the CAD system's Java API (not the real one): a sequence of Window.
package com.ptc.pfc.pfcWindow;

import com.ptc.cipjava.Seq;

public class Windows extends Seq<Window> {

	public static Windows create() {
		return new Windows();
	}
}
