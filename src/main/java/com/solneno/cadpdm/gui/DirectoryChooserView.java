/*
 * Abstracts enabling a directory chooser and reading or setting its chosen directory.
 */
package com.solneno.cadpdm.gui;

import java.io.File;

public interface DirectoryChooserView {

	public void setEnabled( boolean isEnabled );

	public File getSelectedDirectory();
	
	public void setSelectedDirectory( File newSelectedDir );
	
}
