package com.solneno.gui;
public interface TreeTableTreeCellRenderer {
}
