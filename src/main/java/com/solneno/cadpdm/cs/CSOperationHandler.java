package com.solneno.cadpdm.cs;

import com.solneno.cadpdm.CADOperationHandler;

import java.io.File;

/**
 * Extensions to the Operation Handler interface for a CAD system that creates new models from
 * templates in a template directory.
 */
public interface CSOperationHandler extends CADOperationHandler {

    /**
     * Sets the directory the CAD system takes its templates from.
     */
    void setTemplateDir(File templateDir);
}
