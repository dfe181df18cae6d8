package com.solneno.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A bar of {@link RibbonBarButtonGroup}s from left to right, separated by lines, with a banner
 * icon at its right end.
 */
public class RibbonBar extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JPanel _groups = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

	private final JLabel _banner = new JLabel();

	public RibbonBar()
	{
		super(new BorderLayout());
		_groups.setOpaque(false);
		add(_groups, BorderLayout.CENTER);
		add(_banner, BorderLayout.EAST);
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
	}

	public void setBannerIcon(Icon icon)
	{
		_banner.setIcon(icon);
	}

	/**
	 * Adds a group to the right of the groups added before.
	 */
	public void addGroup(RibbonBarButtonGroup group)
	{
		if (_groups.getComponentCount() > 0)
		{
			group.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 1, 0, 0, Color.LIGHT_GRAY), group.getBorder()));
		}
		_groups.add(group);
	}
}
