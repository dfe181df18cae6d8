// Stand-in for the CAD system's Java API (not the real one): a command the program created, with its action and
// the listeners added to it.
package com.ptc.pfc.pfcCommand;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcBase.ActionListener;

import java.util.ArrayList;
import java.util.List;

public class UICommand {

	private final String name;
	private final UICommandActionListener action;
	private final List<ActionListener> listeners = new ArrayList<ActionListener>();
	private String label;
	private String icon;

	public UICommand(String name, UICommandActionListener action) {
		this.name = name;
		this.action = action;
	}

	public void AddActionListener(ActionListener listener) throws jxthrowable {
		listeners.add(listener);
	}

	/**
	 * The stub keeps only the label; the real session looks these strings up in the message file.
	 */
	public void Designate(String messageFile, String label, String help, String description) throws jxthrowable {
		this.label = label;
	}

	public void SetIcon(String icon) throws jxthrowable {
		this.icon = icon;
	}

	/**
	 * Stand-in only: runs the command as the user pressing its button: only if every access listener makes it
	 * available, between the bracket listeners. Errors are printed, the session goes on.
	 */
	public void run() {
		try {
			for (ActionListener l : listeners) {
				if (l instanceof DefaultUICommandAccessListener
						&& ((DefaultUICommandAccessListener) l).OnCommandAccess(true) != CommandAccess.ACCESS_AVAILABLE) {
					System.out.println("Command " + name + " is not available");
					return;
				}
			}
			for (ActionListener l : listeners) {
				if (l instanceof DefaultUICommandBracketListener) {
					((DefaultUICommandBracketListener) l).OnBeforeCommand();
				}
			}
			action.OnCommand();
			for (ActionListener l : listeners) {
				if (l instanceof DefaultUICommandBracketListener) {
					((DefaultUICommandBracketListener) l).OnAfterCommand();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String toString() {
		return name + (label == null ? "" : " (" + label + ")") + (icon == null ? "" : " [" + icon + "]");
	}
}
