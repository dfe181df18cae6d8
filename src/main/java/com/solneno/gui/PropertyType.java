package com.solneno.gui;

/**
 * The value type of a PDM property, by the type code that DynamicLOVDataModel.getPropertyType()
 * returns (the same codes SOAAttributeHelper.getPropTypeString names).
 */
public enum PropertyType {
	UNTYPED("untyped"), CHAR("char"), DATE("date"), DOUBLE("double"), FLOAT("float"), INT("int"),
	LOGICAL("logical"), SHORT("short"), STRING("string"), TYPED_REFERENCE("typed reference"),
	UNTYPED_REFERENCE("untyped reference"), EXTERNAL_REFERENCE("external reference"), NOTE("note"),
	TYPED_RELATION("typed relation"), UNTYPED_RELATION("untyped relation");

	private final String _name;

	private PropertyType(String name) {
		_name = name;
	}

	/**
	 * Returns the type of the given code; an unknown code gives UNTYPED.
	 */
	public static PropertyType getPropertyType(int code) {
		PropertyType[] types = values();
		return code >= 0 && code < types.length ? types[code] : UNTYPED;
	}

	@Override
	public String toString() {
		return _name;
	}
}
