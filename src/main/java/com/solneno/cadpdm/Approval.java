/*
 * Fixes exactly three approval levels, always, prompt and never, and creates them once in the
 * static block through an EnumeratedTypeFactory. After all three constants are assigned, the
 * constructor refuses to make more, so identity comparison in isAlways, isPrompt and isNever is
 * enough.
 */
package com.solneno.cadpdm;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

public class Approval extends EnumeratedType {

	public static final int ALWAYS_INT = 0;
	public static final int PROMPT_INT = 1;
	public static final int NEVER_INT = 2;

	public static final Approval ALWAYS;
	public static final Approval PROMPT;
	public static final Approval NEVER;

	static {
		EnumeratedTypeFactory f = new EnumeratedTypeFactory("com.solneno.cadpdm.Approval");
		ALWAYS = (Approval) f.getMember("always", ALWAYS_INT);
		PROMPT = (Approval) f.getMember("prompt", PROMPT_INT);
		NEVER = (Approval) f.getMember("never", NEVER_INT);
	}

	public Approval(String name, int value) throws ProgrammerException {
		super(name, value);
		// The check passes only while at least one constant is still null, which is only during
		// the static block; any later construction throws.
		if (ALWAYS != null && PROMPT != null && NEVER != null) {
			throw new ProgrammerException("Illegal to create more Approval instances");
		}
	}

	@Override
	public int compareTo(Object o) throws ClassCastException {
		// The ints are 0 to 2, so the subtraction cannot overflow; for example, NEVER compared
		// with ALWAYS gives 2 - 0 = 2, and any argument that is not an Approval throws
		// ClassCastException.
		return getInt() - ((Approval) o).getInt();
	}

	public final boolean isAlways() {
		return this == ALWAYS;
	}

	public final boolean isPrompt() {
		return this == PROMPT;
	}

	public final boolean isNever() {
		return this == NEVER;
	}

}
