package com.solneno.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * A flat button of a {@link RibbonBar}: an icon above its text, framed while the mouse is over
 * it. A click tells the action listeners, unless the button is disabled.
 */
public class RibbonBarButton extends JLabel
{
	private static final long serialVersionUID = 1L;

	private static final Border NORMAL_BORDER = BorderFactory.createEmptyBorder(3, 6, 3, 6);

	private static final Border ROLLOVER_BORDER = BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(2, 5, 2, 5));

	public RibbonBarButton()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setBorder(NORMAL_BORDER);
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				if (isEnabled())
				{
					setBorder(ROLLOVER_BORDER);
				}
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				setBorder(NORMAL_BORDER);
			}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (isEnabled() && e.getButton() == MouseEvent.BUTTON1)
				{
					fireActionPerformed();
				}
			}
		});
	}

	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	public ActionListener[] getActionListeners()
	{
		return listenerList.getListeners(ActionListener.class);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (!enabled)
		{
			setBorder(NORMAL_BORDER);
		}
	}

	/**
	 * Tells the action listeners, in the order they were added, that the button was pressed.
	 */
	protected void fireActionPerformed()
	{
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText());
		ActionListener[] listeners = getActionListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			listeners[i].actionPerformed(e);
		}
	}
}
