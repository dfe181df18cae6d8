package com.solneno.gui;
public class TableHeaderRenderer {
}
