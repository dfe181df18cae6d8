package com.solneno.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * Check box icon whose check mark is drawn in red, to mark a choice that cannot be carried out.
 * The check mark is drawn when the button it is painted for is selected.
 */
public class ColoredCheckIcon implements Icon
{
	private static final int SIZE = 13;

	private final Color _checkColor = Color.RED;

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Color old = g.getColor();
		// A null component is painted as enabled.
		boolean enabled = c == null || c.isEnabled();
		g.setColor(enabled ? Color.WHITE : Color.LIGHT_GRAY);
		// drawRect covers width + 1 pixels, so the border spans exactly SIZE pixels.
		g.fillRect(x, y, SIZE - 1, SIZE - 1);
		g.setColor(Color.GRAY);
		g.drawRect(x, y, SIZE - 1, SIZE - 1);
		if (c instanceof AbstractButton && ((AbstractButton) c).isSelected())
		{
			g.setColor(_checkColor);
			// a check mark two pixels thick
			for (int i = 0; i < 2; i++)
			{
				// The stroke runs from (3,5) down to (5,7) and up to (9,3). The second pass draws
				// it one pixel lower.
				g.drawLine(x + 3, y + 5 + i, x + 5, y + 7 + i);
				g.drawLine(x + 5, y + 7 + i, x + 9, y + 3 + i);
			}
		}
		// Restores the caller's color.
		g.setColor(old);
	}

	public int getIconWidth()
	{
		return SIZE;
	}

	public int getIconHeight()
	{
		return SIZE;
	}
}
