/*
 * Builds a one-row toolbar for browsing PDM folders with back, forward, a history drop-down, a
 * folder combo box, refresh and up controls. Each navigation control gets a folder name from
 * PDMNavigator and passes it to changeFolderCollection. That method resolves the folder and pushes
 * a new folder collection onto the shared OperationCollectionStack, then points the model at it.
 * When the panel sits inside an OperationCollectionDialog, it also records history and path, runs
 * the collection and calls setMenu. The combo box and its updating flag are static, so setMenu
 * works on the combo of the most recently built panel.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Folder;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.PDMNavigator;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.OperationCollectionStack;
import com.solneno.cadpdm.soa.SOAFolderCollection;
import com.solneno.cadpdm.soa.SOAFolderHelper;
import com.solneno.cadpdm.soa.SOAOperationHandler;
import com.solneno.cadpdm.soa.SOAServiceManagerHolder;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;

public class NavigationPanel extends JPanel
{
	private JPanel _btns = null;
	private static JComboBox menu = null;
	/**
	 * True only while setMenu() changes the combo, so the combo's listener ignores the selection
	 * events that setMenu causes.
	 */
	private static boolean _updatingMenu = false;
	/**
	 * Initial combo entries from createMenuList: the home folder name, its child folder names
	 * indented by three spaces, then the search-results label.
	 */
	private Collection _menuPanelList = null;
	/**
	 * Kept as a field because the combo listener and the forward handler enable it after they
	 * navigate.
	 */
	private JButton bckBtn = null;


	/**
	 * stack and ocm are captured by the listeners built in createPanel and receive the collection
	 * for each folder visited.
	 */
	public NavigationPanel(String back, String forward, OperationCollectionStack stack,OperationCollectionModel ocm)
	{
		super(new GridBagLayout());
		createPanel(back, forward, stack,ocm);
	}

	/**
	 * Overrides only the single-argument add; the add(component, gbc) calls in createPanel use the
	 * two-argument form and go straight onto this panel's GridBagLayout.
	 */
	public Component add(Component component)
	{
		_btns.add(component);
		return component;
	}

	/**
	 * Keys into the service manager's resource bundle: icon keys give resource paths loaded
	 * through GUIUtil, and label and tooltip keys give display text.
	 */
	private static final String ICON_UP = "com.solneno.cadpdm.gui.NavigationPanel.iconUp";
	private static final String ICON_FORWARD = "com.solneno.cadpdm.gui.NavigationPanel.iconFwd";
	private static final String ICON_BACK = "com.solneno.cadpdm.gui.NavigationPanel.iconBak";
	private static final String ICON_CARROT = "com.solneno.cadpdm.gui.NavigationPanel.iconCrt";
	private static final String ICON_REFRESH = "com.solneno.cadpdm.gui.NavigationPanel.iconRef";
	private static final String LABEL_SEARCH = "com.solneno.cadpdm.gui.NavigationPanel.lblSearchResults";
	private static final String LABEL_WHERE_REF = "com.solneno.cadpdm.gui.NavigationPanel.lblWhereRefResults";
	private static final String TOOLTIP_FORWARD = "com.solneno.cadpdm.gui.NavigationPanel.tooltipFwd";
	private static final String TOOLTIP_BACK = "com.solneno.cadpdm.gui.NavigationPanel.tooltipBck";
	private static final String TOOLTIP_UP = "com.solneno.cadpdm.gui.NavigationPanel.tooltipUp";
	private static final String TOOLTIP_REFRESH = "com.solneno.cadpdm.gui.NavigationPanel.tooltipRef";
	private static final String TOOLTIP_CARROT = "com.solneno.cadpdm.gui.NavigationPanel.tooltipCrt";

	/**
	 * Controls are added in code order but placed by gridx: back 0, forward 1, history 2, combo 3,
	 * refresh 4, up 5. Only the combo has weightx 1.0 and horizontal fill, so it takes all spare
	 * width. gbc is reused, so each block resets the fields it relies on.
	 */
	private void createPanel(String back, String forward, final OperationCollectionStack stack,final OperationCollectionModel ocm)
	{
		final int hGap = 0;
		final int vGap = 0;

		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(vGap, hGap, vGap, hGap);

		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();

		JPanel upPanel = new JPanel(new GridLayout(1, 0, hGap, vGap));
		final JButton up = new JButton();
		up.setMargin(new Insets(0, 0, 0, 0));
		up.setEnabled(true);
		up.setContentAreaFilled(false);
		ImageIcon upIcon = GUIUtil.newImageIconFromResource(rb.getString(ICON_UP));
		up.setIcon(upIcon);
		up.setToolTipText(rb.getString(TOOLTIP_UP));
		up.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// An empty string from goUpward means there is nothing to move to, so the view
				// stays as it is.
				String upFldr = PDMNavigator.goUpward();
				if(upFldr.equalsIgnoreCase(""))
					return;
				changeFolderCollection(upFldr,stack,ocm);
			}
		});
		upPanel.add(up);

		gbc.gridx = 5;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		add(upPanel,gbc);

		JPanel refreshPanel = new JPanel(new GridLayout(1, 0, hGap, vGap));
		final JButton refresh = new JButton();
		refresh.setMargin(new Insets(0, 0, 0, 0));
		refresh.setEnabled(true);
		refresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Refresh is handed to the enclosing OperationCollectionDialog found from this
				// panel; folder, path and menu are left unchanged.
				OperationCollectionDialog _parent = OperationCollectionDialog.getOperationCollectionDialog(NavigationPanel.this);
				_parent.doRefresh();
			}
		});
		ImageIcon icon = GUIUtil.newImageIconFromResource(rb.getString(ICON_REFRESH));
		refresh.setIcon(icon);
		refresh.setToolTipText(rb.getString(TOOLTIP_REFRESH));
		refreshPanel.add(refresh);
		gbc.gridx = 4;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		add(refreshPanel, gbc);



		// Must run before the combo is built, because it fills _menuPanelList, which supplies the
		// combo's first items.
		createMenuList();

		menu = new JComboBox(_menuPanelList.toArray());
		// Runs before the listener below is attached, so this first selection of the current path
		// cannot start navigation.
		setMenu();
		menu.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Reduces the chosen entry to a bare folder name, e.g. the indented child "
				// Drawings" becomes "Drawings", which is the name changeFolderCollection looks up.
				String folder = selectFromMenu();
				// selectFromMenu never returns null; selections made by setMenu are skipped.
				if(folder!=null && !_updatingMenu)
				{
					// The navigator's path is updated first; changeFolderCollection later compares
					// getcurrentFolder with the folder name to decide whether to call addToPath.
					PDMNavigator.setPathOnSelection(folder);
					changeFolderCollection(folder, stack,ocm);
					bckBtn.setEnabled(true);
				}
			}
		});

		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.ipadx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		add(menu,gbc);

		JPanel crtBtnPanel = new JPanel(new GridLayout(1, 0, 0, vGap));

		JMenuBar menuBar = new JMenuBar();
		menuBar.setMargin(new Insets(0, 0, 0, 0));
		// A JMenu inside a JMenuBar acts as a drop-down button that lists visited folders.
		final JMenu crtBtn = new JMenu();
		crtBtn.setEnabled(true);
		crtBtn.setContentAreaFilled(false);
		ImageIcon crtIcon = GUIUtil.newImageIconFromResource(rb.getString(ICON_CARROT));
		crtBtn.setIcon(crtIcon);
		crtBtn.setToolTipText(rb.getString(TOOLTIP_CARROT));
		crtBtn.addMouseListener(new MouseListener()
		{

			public void mouseClicked(MouseEvent e)
			{

			}
			public void mousePressed(MouseEvent e)
			{
			}
			public void mouseEntered(MouseEvent e)
			{
				// The menu is rebuilt on each mouse entry so it reflects the latest history;
				// removeAll drops the items from the previous build.
				crtBtn.removeAll();
				// The cast requires getHistory to return an ArrayList; any other List type throws
				// ClassCastException here.
				ArrayList history = (ArrayList) PDMNavigator.getHistory();
				Iterator iter = history.iterator();
				final JMenuItem menuItems[] = new JMenuItem[history.size()];
				// Items are stored from the last array slot down, which reverses history order:
				// history [A, B, C] appears as C, B, A.
				for (int i = history.size()-1;iter.hasNext()&&i>=0;i--)
				{
					Object next = iter.next();
					menuItems[i] = new JMenuItem((String) next, KeyEvent.VK_T);
					menuItems[i].addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent arg0)
						{
							// The clicked item's label is the folder name to open; unlike the
							// combo and arrow handlers, this path leaves the back and forward
							// buttons as they are.
							String itemName = (((JMenuItem)arg0.getSource()).getLabel());
							PDMNavigator.setPathOnSelection(itemName);
							changeFolderCollection(itemName,stack,ocm);
						}
					});
				}
				for(int j=0;j<menuItems.length;j++)
				{
					crtBtn.add(menuItems[j]);
				}
				crtBtn.repaint();

			}
			public void mouseReleased(MouseEvent e)
			{
			}
			public void mouseExited(MouseEvent e)
			{

			}

		});
		menuBar.add(crtBtn);
		crtBtnPanel.add(menuBar);

		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		add(crtBtnPanel,gbc);




		JPanel frdBtnPanel = new JPanel(new GridLayout(1, 0, hGap, vGap));
		final JButton frdBtn = new JButton();
		frdBtn.setMargin(new Insets(0, 0, 0, 0));
		// Starts disabled and is enabled only by the back handler.
		frdBtn.setEnabled(false);
		frdBtn.setContentAreaFilled(false);
		ImageIcon fwdIcon = GUIUtil.newImageIconFromResource(rb.getString(ICON_FORWARD));
		frdBtn.setIcon(fwdIcon);
		frdBtn.setToolTipText(rb.getString(TOOLTIP_FORWARD));
		frdBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Back is enabled before asking for the next folder, so it stays enabled even when
				// goForward returns an empty string and forward disables itself.
				bckBtn.setEnabled(true);
				String nextFldr = PDMNavigator.goForward();
				if(nextFldr.equalsIgnoreCase(""))
				{
					frdBtn.setEnabled(false);
					return;
				}
				PDMNavigator.setPathOnSelection(nextFldr);
				changeFolderCollection(nextFldr, stack,ocm);
			}
		});
		frdBtnPanel.add(frdBtn);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		add(frdBtnPanel, gbc);

		JPanel bckBtnPanel = new JPanel(new GridLayout(1, 0, hGap, vGap));
		bckBtn = new JButton();
		bckBtn.setMargin(new Insets(0, 0, 0, 0));
		// Starts disabled; a combo selection or a forward click enables it.
		bckBtn.setEnabled(false);
		bckBtn.setContentAreaFilled(false);
		bckBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Mirrors the forward handler: forward becomes available at once, and back
				// disables itself when goBackward returns an empty string.
				frdBtn.setEnabled(true);
				String nextFldr = PDMNavigator.goBackward();
				if(nextFldr.equalsIgnoreCase(""))
				{
					bckBtn.setEnabled(false);
					return;
				}
				PDMNavigator.setPathOnSelection(nextFldr);
				changeFolderCollection(nextFldr, stack,ocm);
			}
		});
		ImageIcon bckIcon = GUIUtil.newImageIconFromResource(rb.getString(ICON_BACK));
		bckBtn.setIcon(bckIcon);
		bckBtn.setToolTipText(rb.getString(TOOLTIP_BACK));
		bckBtnPanel.add(bckBtn);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		add(bckBtnPanel, gbc);

	}

	/**
	 * If a CADPDMException is thrown, the entries added so far are kept, the search label is not
	 * appended, and the error is only logged at debug level.
	 */
	private void createMenuList()
	{
		ServiceManager sm = ServiceManagerHolder.get();
		ResourceBundle rb = sm.getResourceBundle();

		_menuPanelList = new ArrayList();
		// Three spaces mark a child folder; selectFromMenu trims them off again.
		final String indent = "   ";
		try
		{
			Folder homeFldr = SOAFolderHelper.getHomeFolder();
			_menuPanelList.add(SOAFolderHelper.getFolderName(homeFldr));
			List childList = SOAFolderHelper.getChildFolders(homeFldr);
			Iterator iter = childList.iterator();
			while (iter.hasNext())
			{
				ModelObject childFldr = (ModelObject) iter.next();
				_menuPanelList.add(indent + SOAFolderHelper.getFolderName(childFldr));
			}
			_menuPanelList.add(rb.getString(LABEL_SEARCH));
		} catch (CADPDMException e)
		{
			LogHolder.debug(e);
		}
	}

	/**
	 * Any exception is caught and logged at debug level only, so a failed switch leaves the
	 * previous collection shown.
	 */
	private void changeFolderCollection(String folderName, OperationCollectionStack stack,OperationCollectionModel ocm)
	{
		try
		{
			OperationCollectionDialog _parent = OperationCollectionDialog.getOperationCollectionDialog(this);

			Folder selectedFldr = null;
			// The name Home, in any letter case, maps to the user's home folder. Any other name
			// goes through getExistingFolderForUser, and a null result ends the call with nothing
			// changed.
			if (folderName.equalsIgnoreCase("Home"))
				selectedFldr = SOAFolderHelper.getHomeFolder();
			else
				selectedFldr = SOAFolderHelper.getExistingFolderForUser(folderName);
			if(selectedFldr==null)
				return;
			final SOAFolderCollection fc = SOAServiceManagerHolder.get().newSOAFolderCollection();
			fc.setFolderObject(selectedFldr);
			SOAOperationHandler iman = (SOAOperationHandler) ServiceManagerHolder.get().getPDMOperationHandler();
			// The returned operation loads the folder's contents; it is stored on the collection
			// before the collection is pushed onto the stack.
			InterruptibleOperation op = iman.addFolderContents(fc);
			fc.setInterruptibleOperation(op);
			stack.addFolder(fc);
			OperationCollection c = stack.selectFolder(stack.getCurrentFolderIndex());
			// The flag makes the dialog branch below run doOshte once and then clear it; with no
			// enclosing dialog the flag stays true.
			c.setAutoExecute(true);
			if(ocm!=null)
				ocm.setOperationCollection(c);
			if(_parent!=null)
			{
				// History and path record the folder's name as read from the folder object, not
				// the string passed in.
				String folder = SOAFolderHelper.getFolderName(selectedFldr);
				PDMNavigator.addToHistory(folder);

				if(!PDMNavigator.getcurrentFolder().equalsIgnoreCase(folder))
					PDMNavigator.addToPath(folder);
				JTable t = _parent.getTable();
				if(t!=null)
					t.clearSelection();
				if(c.isAutoExecute())
				{
					_parent.doOshte();
					c.setAutoExecute(false);
				}
				// Static call that moves the navigator's new path to the top of the shared combo.
				NavigationPanel.setMenu();
			}

		} catch (Exception dummy)
		{
			LogHolder.debug("Error while switching collections: ", dummy);
			LogHolder.log(Log.DEBUG, dummy);
		}
	}

	/**
	 * Drops the search and where-referenced entries, then moves the current path to the top and
	 * selects it; removing before inserting keeps the entry from appearing twice. Changing the
	 * selection fires the combo's action listeners, which do not navigate while this runs.
	 */
	public static void setMenu()
	{
		String path = PDMNavigator.getPath();
		_updatingMenu = true;
		try
		{
			menu.removeItem(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_SEARCH));
			menu.removeItem(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_WHERE_REF));
			menu.removeItem(path);
			menu.insertItemAt(path,0);
			menu.setSelectedItem(path);
		} finally
		{
			_updatingMenu = false;
		}
	}

	/**
	 * Unlike setMenu(), this leaves _updatingMenu false, so the selection made here reaches the
	 * combo's listener like a user choice.
	 */
	public static void setMenu(String folderName)
	{
		menu.removeItem(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_SEARCH));
		menu.removeItem(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_WHERE_REF));
		menu.removeItem(folderName);
		menu.insertItemAt(folderName,0);
		menu.setSelectedItem(folderName);
		PDMNavigator.addToHistory(folderName);
	}

	/**
	 * Returns the text after the last backslash, or the whole item if there is none, without the
	 * menu's indent: "Home\Parts" gives "Parts". Returns an empty string, never null, when nothing is
	 * selected.
	 */
	public String selectFromMenu()
	{
		// The cast relies on every combo item being a String, as all items added in this class
		// are.
		String path = (String) menu.getSelectedItem();
		String folder = new String();
		if(path!=null)
		{
			for(int i=0;i<path.length();i++)
			{
				// lastIndexOf gives -1 when there is no backslash, so substring(0) keeps the whole
				// entry; trim then removes the child indent.
				int index = path.lastIndexOf("\\");
					folder = path.substring(index+1).trim();
			}
		}
		return folder;
	}
}
