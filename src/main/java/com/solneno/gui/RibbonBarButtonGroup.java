package com.solneno.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A titled group of {@link RibbonBarButton}s in a {@link RibbonBar}: the buttons in a row and
 * the title below them.
 */
public class RibbonBarButtonGroup extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JPanel _buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

	public RibbonBarButtonGroup(String title)
	{
		super(new BorderLayout());
		setOpaque(false);
		_buttons.setOpaque(false);
		add(_buttons, BorderLayout.CENTER);
		JLabel titleLabel = new JLabel(title, SwingConstants.CENTER);
		titleLabel.setEnabled(false);
		add(titleLabel, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
	}

	public void addButton(RibbonBarButton button)
	{
		_buttons.add(button);
	}
}
