/*
 * Mutable value holder pairing a type name with an icon file's name and path; the icon fields stay
 * null under the one-argument constructor.
 */
package com.solneno.cadpdm.soa;

class TypeIconInfo {
	
	private String _type = null;
	private String _iconFileName = null;
	private String _iconFilePath = null;
	
	/**
	 * Private, so outside code cannot build an instance without a type.
	 */
	private TypeIconInfo() {
		
	}
	
	public TypeIconInfo( String type ) {
		_type = type;
	}

	public TypeIconInfo( String type, String path, String fileName ) {
		_type = type;
		_iconFileName = fileName;
		_iconFilePath = path;
	}
	
	public String getType() {
		return _type;
	}
	
	public void setType( String type ) {
		_type = type;
	}
	
	public String getIconFileName() {
		return _iconFileName;
	}
	
	public void setIconFileName( String iconFileName ) {
		_iconFileName = iconFileName;
	}

	public String getIconFilePath() {
		return _iconFilePath;
	}
	
	public void setIconFilePath( String iconFilePath ) {
		_iconFilePath = iconFilePath;
	}

}
