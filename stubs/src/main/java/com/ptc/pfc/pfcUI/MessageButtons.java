// Stand-in for the CAD system's Java API (not the real one): a sequence of MessageButton.
package com.ptc.pfc.pfcUI;

import com.ptc.cipjava.Seq;

public class MessageButtons extends Seq<MessageButton> {

	public static MessageButtons create() {
		return new MessageButtons();
	}
}
