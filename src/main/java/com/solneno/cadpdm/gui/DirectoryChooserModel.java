package com.solneno.cadpdm.gui;

import java.io.File;

/**
 * This class provides an interface for using a directory chooser.
 * It is intended to be used by any models that need to have directory
 * choosing abilities.  Implementers have to provide the
 * methods to determine when to show the directory chooser
 * to obtain a non-default directory.
 */
public interface DirectoryChooserModel {
    // This has to be called by a View when the directory chooser closes.
    void onDirectoryChooserClosed(int button, File specifiedDirectory);

    /**
     * Tells the view whether the chooser may be offered.
     */
    boolean isDirectoryChooserEnabled();

    /// The Model has to know the default directory
    File getDefaultDirectory();

    /// The responsibility of the Model to initialize the directory chooser to be used.
    void initDirectoryChooser();

    /** Return the view associated with this model. */
    DirectoryChooserView getDirectoryChooserView();
    
    /**
     * Pairs with getDirectoryChooserView so the model can reach its view.
     */
    void setDirectoryChooserView(DirectoryChooserView view);
}
