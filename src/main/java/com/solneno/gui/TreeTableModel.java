package com.solneno.gui;
public interface TreeTableModel extends javax.swing.tree.TreeModel {
}
