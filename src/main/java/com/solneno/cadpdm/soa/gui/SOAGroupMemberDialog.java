/*
 * Shows a modal dialog where the user of a SOAGroupMemberManager picks a group, a role and, when
 * the configuration enables projects, a project. display() is the entry point: it builds one
 * shared dialog and runs activate() on the event dispatch thread. activate() fills the combo boxes
 * from the manager and preselects the current values. Changing the group rebuilds the role list,
 * and validateModel() writes the choices back to the manager. The three inner models are read-only
 * array views whose selection is kept in a field.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOAGroupMemberManager;
import com.solneno.gui.AbstractDialog;
import com.solneno.gui.GUIUtil;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class SOAGroupMemberDialog extends AbstractDialog
{
	private static final long serialVersionUID = 1L;

	public static final int HGAP = 2;
	public static final int VGAP = 2;

	public static final String ICON_MINIMIZED = "com.solneno.cadpdm.soa.gui.SOAGroupMemberDialog.iconMin";
	public static final String LABEL_TITLE    = "com.solneno.cadpdm.soa.gui.SOAGroupMemberDialog.lblTitle";
	public static final String LABEL_GROUPS   = "com.solneno.cadpdm.soa.gui.SOAGroupMemberDialog.lblGroups";
	public static final String LABEL_ROLES    = "com.solneno.cadpdm.soa.gui.SOAGroupMemberDialog.lblRoles";
	public static final String LABEL_USER     = "com.solneno.cadpdm.soa.gui.SOAGroupMemberDialog.lblUser";
	public static final String LABEL_PROJECTS = "com.solneno.cadpdm.soa.gui.SOAGroupMemberDialog.lblProjects";
	public static final String LABEL_OK       = "com.solneno.cadpdm.soa.gui.SOAGroupMemberDialog.lblOK";
	public static final String LABEL_CANCEL   = "com.solneno.cadpdm.soa.gui.SOAGroupMemberDialog.lblCancel";
	public static final String MSG_ERROR      = "com.solneno.cadpdm.soa.gui.SOAGroupMemberDialog.msgError";

	/**
	 * Set by activate() and read later by the group listener and validateModel(), so activate()
	 * must run before either of them.
	 */
	private SOAGroupMemberManager _model      = null;
	private JLabel                _user       = null;
	private JComboBox             _groupMenu  = null;
	private JComboBox             _roleMenu   = null;
	private JComboBox             _projectMenu = null;

	/**
	 * Shared by every call to display(); createGroupMemberDialog() creates it lazily, and the
	 * off-EDT path of display() disposes it and sets it back to null.
	 */
	private static SOAGroupMemberDialog _dialog = null;

	public SOAGroupMemberDialog()
	{
		// Both the title and the other texts are looked up by key in the service manager's
		// resource bundle, so each key constant needs an entry there.
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), true);
		createDialog();
	}

	/**
	 * Returns the value of super.activate(). The user label and the current group, role and
	 * project come from the helper before the menus get their models.
	 */
	public boolean activate(SOAGroupMemberManager helper)
			throws InterruptedException, InvocationTargetException
	{
		_model = helper;
		_user.setText(helper.getUser().toString());
		String group = null;
		String role = null;
		SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
		String project = null;
		// If any current value fails to load, the failure is logged at debug level only. The menus
		// are still filled, but the values not yet read stay null and nothing is preselected for
		// them.
		try
		{
			group = helper.getCurrentGroup();
			role  = helper.getCurrentRole();
			if( icfg.getProjectEnabled() ) project = helper.getCurrentProject();
		}
		catch (Exception e)
		{
			LogHolder.debug("Cannot set selected group and role");
			LogHolder.log(Log.DEBUG, e);
		}
		_groupMenu.setModel(new GroupModel(helper));
		_roleMenu.setModel(new RoleModel(helper, group));
		if( icfg.getProjectEnabled() ) _projectMenu.setModel(new ProjectModel(helper, project));
		// The group is selected before the role because selecting a group can fire the group
		// listener. That listener replaces the role model and preselects its first role. If the
		// role were set first, it would be overwritten.
		_groupMenu.setSelectedItem(group);
		_roleMenu.setSelectedItem(role);
		if( icfg.getProjectEnabled() ) _projectMenu.setSelectedItem(project);
		return super.activate();
	}

	private void createDialog()
	{
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

		setSize(300, 200);
		setIconImageFromResource(rb.getString(ICON_MINIMIZED));

		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		// Puts a 2-pixel margin around every cell, since HGAP and VGAP are both 2.
		gbc.insets = new Insets(HGAP,VGAP,HGAP,VGAP);

		// Each label goes in column 0 at the current row, and its field goes in column 1 with
		// row++. The label and field share a row, then the counter moves on.
		int row = 0;

		JLabel userLabel = new JLabel(rb.getString(LABEL_USER));
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		// With weighty 1.0 on every cell, spare vertical space is shared equally among the rows.
		gbc.weighty = 1.0;
		cp.add(userLabel, gbc);
		_user = new JLabel();
		gbc.gridx = 1;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		cp.add(_user, gbc);

		JLabel groupLabel = new JLabel(rb.getString(LABEL_GROUPS));
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		cp.add(groupLabel, gbc);
		_groupMenu = new JComboBox();
		_groupMenu.setEditable(false);
		// Reload the roles whenever the selected group changes
		_groupMenu.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						_roleMenu.setModel(
								new RoleModel(_model, (String)_groupMenu.getSelectedItem( )));
					}
				});
		gbc.gridx = 1;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		cp.add(_groupMenu, gbc);

		JLabel roleLabel = new JLabel(rb.getString(LABEL_ROLES));
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		cp.add(roleLabel, gbc);
		_roleMenu = new JComboBox();
		_roleMenu.setEditable(false);
		gbc.gridx = 1;
		gbc.gridy = row++;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		cp.add(_roleMenu, gbc);

		// The project row exists only when projects are enabled; otherwise _projectMenu stays
		// null. Every later use checks getProjectEnabled() again first.
		SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
		if( icfg.getProjectEnabled() )
		{
			JLabel projectLabel = new JLabel(rb.getString(LABEL_PROJECTS));
			gbc.gridx = 0;
			gbc.gridy = row;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
			cp.add(projectLabel, gbc);
			_projectMenu = new JComboBox();
			_projectMenu.setEditable(false);
			gbc.gridx = 1;
			gbc.gridy = row++;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			cp.add(_projectMenu, gbc);
		}

		addStandardButtons(rb.getString(LABEL_OK), rb.getString(LABEL_CANCEL));
	}

	/**
	 * Returns true only when a group is selected and the manager accepts the choices. With no
	 * group nothing is written and the result is false. An exception from the manager is shown as
	 * an alert with MSG_ERROR and also gives false.
	 */
	@Override
	public boolean validateModel()
	{
		boolean result = false;
		String g = (String)_groupMenu.getSelectedItem();
		String r = (String)_roleMenu.getSelectedItem();
		String p = null;
		SOAConfig icfg = (SOAConfig)ServiceManagerHolder.get().getConfig();
		if( icfg.getProjectEnabled() ) p = (String)_projectMenu.getSelectedItem();
		try
		{
			if( g != null)
			{
				// The project is passed to the manager before the group and role, and only when
				// projects are enabled; p may be null.
				if( icfg.getProjectEnabled() ) _model.setProject(p);
				_model.setGroupAndRole(g, r);
				result = true;
			}
		}
		catch (Exception e)
		{
			ServiceManagerHolder.get().getAlertHandler().alert(e, MSG_ERROR);
		}
		return result;
	}

	/**
	 * Maps the fixed keys to their combo boxes and returns null for any other key.
	 * "COMBO_BOX_PROJECT" also gives null when projects are disabled, because that menu is never
	 * created.
	 */
	@Override
	public Object getDialogComponent(String key)
	{
		Object result = null;
		switch(key)
		{
			case "COMBO_BOX_GROUP":
				result = _groupMenu;
				break;
			case "COMBO_BOX_PROJECT":
				result = _projectMenu;
				break;
			case "COMBO_BOX_ROLE":
				result = _roleMenu;
				break;
		}
		return result;
	}

	/**
	 * Holds the group list fetched from the manager once, at construction. The selection is stored
	 * as given and is not checked against the list, and the model fires no change events. A null
	 * helper gives an empty list.
	 */
	private class GroupModel extends AbstractListModel implements ComboBoxModel
	{
		private static final long serialVersionUID = 1L;
		private String []         _groups = null;
		private String            _selectedGroup = null;

		GroupModel(SOAGroupMemberManager helper)
		{
			super();
			_selectedGroup = null;
			if( helper == null )
			{
				_groups = new String[0];
				return;
			}
			_groups = helper.getGroups();
		}

		@Override
		public int getSize()
		{
			return _groups.length;
		}

		@Override
		public Object getElementAt(int index)
		{
			return _groups[index];
		}

		@Override
		public void setSelectedItem(Object anItem)
		{
			_selectedGroup = (String)anItem;
		}

		@Override
		public Object getSelectedItem()
		{
			return _selectedGroup;
		}
	}

	private class RoleModel extends AbstractListModel implements ComboBoxModel
	{
		private static final long serialVersionUID = 1L;
		private String []         _roles = null;
		private String            _selectedRole = null;

		/**
		 * Lists the roles that the helper returns for the given group; a null helper gives an
		 * empty list.
		 */
		RoleModel(SOAGroupMemberManager helper, String group)
		{
			super();
			_selectedRole = null;
			if( helper == null )
			{
				_roles = new String[0];
				return;
			}
			_roles = helper.getRoles(group);
			// Takes the first role as the initial selection, or no selection when getRoles returns
			// an empty array, including when the group listener rebuilds this model.
			_selectedRole = _roles.length > 0 ? _roles[0] : null;
		}

		@Override
		public int getSize()
		{
			return _roles.length;
		}

		@Override
		public Object getElementAt(int index)
		{
			return _roles[index];
		}

		@Override
		public void setSelectedItem(Object anItem)
		{
			_selectedRole = (String)anItem;
		}

		@Override
		public Object getSelectedItem()
		{
			return _selectedRole;
		}
	}

	private class ProjectModel extends AbstractListModel implements ComboBoxModel
	{
		private static final long serialVersionUID = 1L;
		private String []         _projects = null;
		private String            _selectedProject = null;

		/**
		 * The list comes from getProjects() and the first entry is preselected. activate() then
		 * replaces that choice with the current project.
		 */
		ProjectModel(SOAGroupMemberManager helper, String group)
		{
			super();
			_selectedProject = null;
			if( helper == null )
			{
				_projects = new String[0];
				return;
			}
			_projects = helper.getProjects();
			_selectedProject = _projects[0];
		}

		@Override
		public int getSize()
		{
			return _projects.length;
		}

		@Override
		public Object getElementAt(int index)
		{
			return _projects[index];
		}

		@Override
		public void setSelectedItem(Object anItem)
		{
			_selectedProject = (String)anItem;
		}

		@Override
		public Object getSelectedItem()
		{
			return _selectedProject;
		}
	}

	/**
	 * Returns the dialog status after activation. On the event dispatch thread the dialog is
	 * activated directly and kept for reuse. From any other thread, the same method is re-run on
	 * the EDT and this thread waits for it.
	 */
	public static boolean display(final SOAGroupMemberManager helper)
			throws InterruptedException
		  , InvocationTargetException
	{
		boolean result = false;
		if (_dialog == null)
			createGroupMemberDialog();

		if (SwingUtilities.isEventDispatchThread()){
			_dialog.activate(helper);
			result = _dialog.getStatus();
		}
		else
		{
			// Show the dialog on the event dispatch thread and wait for it
			Runnable doDisplay = new Runnable()
			{
				@Override
				public void run()
				{
					// Passes the dialog title to the operation monitor before the dialog is shown.
					// Exceptions in the nested call are only logged, so the waiting thread reads
					// whatever status the dialog holds.
					sendMsgToOperationMonitior();
					try
					{
						SOAGroupMemberDialog.display(helper);
					}
					catch (Exception e)
					{
						LogHolder.log(e);
					}
				}
			};
			SwingUtilities.invokeAndWait(doDisplay);
			// Once invokeAndWait returns, the status is read and the dialog is disposed and
			// cleared. The next display() call therefore builds a new dialog and rereads the
			// project setting.
			result = _dialog.getStatus();
			_dialog.dispose();
			_dialog = null;
		}

		return result;
	}

	/**
	 * Synchronized, with the null check inside, so calls from several threads create at most one
	 * dialog.
	 */
	protected static synchronized void createGroupMemberDialog() {
		if (_dialog == null)
		{
			_dialog = new SOAGroupMemberDialog();
			GUIUtil.center(_dialog);
		}

	}

	private static void sendMsgToOperationMonitior()
	{
		// The monitor is updated only when the title is not empty and the service manager reports
		// isSwim().
		if (!ObjectUtil.isEmpty(_dialog.getTitle()))
		{
			ServiceManager sm = ServiceManagerHolder.get();
			if (sm.isSwim())
			{
				OperationMonitor om = sm.getOperationMonitor();
				om.update(_dialog.getTitle());
			}
		}
	}
}
