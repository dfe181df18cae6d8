/*
 * Ties a replacement to one chosen pattern: validate rejects a missing reference, newComponent
 * turns the reference's index into a CopyReplacementComponent, and copyComponent restores the
 * reference from a stored StrEdit.
 */
package com.solneno.gui.stredit;

import com.solneno.util.stredit.CopyReplacementComponent;
import com.solneno.util.stredit.StrEdit;

import java.util.List;

public class CopyReplacementComponentUI extends AbstractReferenceUIComponent {
	/** Resource bundle key for message shown when nothing has been selected to match */
	private static final String MSG_NO_REFERENCE = 
		"com.solneno.gui.stredit.CopyReplacementComponentUI.msgNoRef"; //$NON-NLS-1$
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#validate()
	 */
	public boolean validate() {
		if (getReference() == null) {
			String fmt = "Please select what to match for the {0}";
			Object[] args = { getDisplayReferenceName() };
			error(format(MSG_NO_REFERENCE, fmt, args)); //$NON-NLS-1$
			return false;
		}
		return true;
	}
	/**
	 * @see com.solneno.gui.stredit.StrEditUIComponent#newComponent()
	 */
	public Object newComponent() {
		int i = 0;
		StrEditUIComponent pattern = getReference();
		if (pattern != null) i = pattern.getReferenceIndex();
		// The stored index is one less than the reference index, so index 3 becomes 2, and with no
		// reference i stays 0 and gives -1.
		return new CopyReplacementComponent(i - 1);
	}
	/* (non-Javadoc)
	 * @see com.solneno.gui.stredit.AbstractReferenceUIComponent#copyComponent(int, com.solneno.util.stredit.StrEdit, java.util.List, java.util.List)
	 */
	public void copyComponent(int i, StrEdit se, List patternUI, List replacementUI) {
		CopyReplacementComponent r = (CopyReplacementComponent) se.getReplacementList().get(i);
		int pIndex = r.getIndex();
		// A negative index, such as the -1 written when no reference existed, clears the
		// reference; otherwise pIndex selects the entry in patternUI directly.
		if (pIndex < 0)
			setReference(null);
		else
			setValue(patternUI.get(pIndex));
	}
}
