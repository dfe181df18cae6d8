package com.solneno.cadpdm.pe;

/**
 * Check-out options: whether to open and display, and which simplified representation to use.
 */
public interface PECheckOutCollection {

	public static final int SIMP_REP_MASTER = 0;
	public static final int SIMP_REP_GRAPHICS = 1;
	public static final int SIMP_REP_GEOMETRY = 2;
	public static final int SIMP_REP_SYMBOLIC = 3;
	public static final int SIMP_REP_DEFAULT_ENVELOPE = 4;
	public static final int SIMP_REP_LIGHT_GRAPHICS = 5;
	/**
	 * With SIMP_REP_BY_NAME, the representation is chosen by the name from getSimpRepName.
	 */
	public static final int SIMP_REP_BY_NAME = 6;

	/**
	 * @return True if all objects in this collection should be opened
	 */
	public abstract boolean isOpenAll();

	/**
	 * @param openAll True if all objects in this collection should be opened
	 */
	public abstract void setOpenAll(boolean openAll);

	/**
	 * @return True if models and derived models should be displayed by default in new windows
	 */
	public abstract boolean isDisplayInWindow();

	/**
	 * @param displayInWindow True if models and derived models should be displayed by default in new windows
	 */
	public abstract void setDisplayInWindow(boolean displayInWindow);
	
	public abstract int getSimpRepType();
	
	public abstract void setSimpRepType(int type);

	public String getSimpRepName();
		
	public void setSimpRepName(String name);

}
