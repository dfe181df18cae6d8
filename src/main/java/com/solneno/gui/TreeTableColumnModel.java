package com.solneno.gui;
public interface TreeTableColumnModel {
}
