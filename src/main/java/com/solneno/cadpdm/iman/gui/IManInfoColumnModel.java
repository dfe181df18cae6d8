package com.solneno.cadpdm.iman.gui;

import com.solneno.cadpdm.gui.PDMIdentifierColumnModel;

/**
 * Column model for IMan info; all behaviour comes from PDMIdentifierColumnModel.
 */
public class IManInfoColumnModel extends PDMIdentifierColumnModel {}
