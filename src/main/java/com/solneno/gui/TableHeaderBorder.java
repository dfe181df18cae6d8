package com.solneno.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Flat border of a table header cell: a separator line at its right and a line at its bottom.
 */
public class TableHeaderBorder extends AbstractBorder
{
	private static final long serialVersionUID = 1L;

	private static final Color LINE_COLOR = new Color(150, 150, 150);

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Color old = g.getColor();
		g.setColor(LINE_COLOR);
		g.drawLine(x + width - 1, y + 2, x + width - 1, y + height - 3);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.setColor(old);
	}

	@Override
	public Insets getBorderInsets(Component c)
	{
		return new Insets(2, 4, 3, 5);
	}
}
