// Stand-in for the CAD system's Java API (not the real one): factories of the dialog options.
package com.ptc.pfc.pfcUI;

import com.ptc.cipjava.jxthrowable;

public class pfcUI {

	public static MessageDialogOptions MessageDialogOptions_Create() throws jxthrowable {
		return new MessageDialogOptions();
	}

	public static FileOpenOptions FileOpenOptions_Create(String filter) throws jxthrowable {
		FileOpenOptions o = new FileOpenOptions();
		o.set("Filter", filter);
		return o;
	}
}
