package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationCollection;
import com.solneno.util.PathStack;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 *
 * A stack of {@link com.solneno.cadpdm.OperationCollection OperationCollections}, maintained
 * in the form of a {@link com.solneno.util.PathStack PathStack} and drived through a 			<BR>
 * gui model required by the {@link OperationCollectionStackPanel OperationCollectionStackPanel}.
 *
 */

public class OperationCollectionStack {
	private PathStack _folders = null;
	private FolderListModel _folderListModel = null;

	public OperationCollectionStack() {
		_folders = new PathStack();
		_folderListModel = new FolderListModel();
	}

	/**
	 * Returns data model
	 * @return data model
	 */
	public ComboBoxModel getFolderListModel() {
		return _folderListModel;
	}

	/**
	 * Adds a folder to the stack if it was not listed, selects it otherwise.
	 *
	 * @param c the folder.
	 */
	public void addOrUpdateFolder(OperationCollection c) {
		// The lookup compares by identity, so an equal but distinct collection is appended as a
		// new entry rather than selected.
		int n = _folders.getSize();
		int i = 0;
		while (i < n && c != _folders.get(i)) i++;
		if (i < n) {
			_folderListModel.setSelectedItem(c);
			_folderListModel.fireFolderListChanged();
		}
		else
			addFolder(c);
	}

	/**
	 * Adds a folder to the stack and notifies the list model.
	 *
	 * @param c the folder.
	 */
	public void addFolder(OperationCollection c) {
		_folders.add(c);
		_folderListModel.fireFolderListChanged();
	}

	/**
	 * Returns the index of the currently displayed folder
	 *
	 * @return the index of the folder
	 */
	public int getCurrentFolderIndex() {
		return _folders.getIndex();
	}

	/**
	 * Displays and returns the folder at position i
	 *
	 * @param i the index of the folder
	 * @return the folder indexed by i
	 */
	public OperationCollection selectFolder(int i) {
		_folders.setIndex(i);
		return (OperationCollection) _folders.get();
	}

	/**
	 * Returns the folder list
	 * @return	folder list
	 */
	public PathStack getPathStack() {
		return _folders;
	}

	/**
	 * Replaces old folder with new one
	 * @param oldc the old folder
	 * @param newc the new folder
	 */
	public void replaceFolder(OperationCollection oldc, OperationCollection newc) {
		int n = _folders.getSize();
		int i = 0;
		while (i < n && oldc != _folders.get(i)) i++;
		// The replacement keeps the old folder's position; if the old folder is absent, the new
		// one is appended instead.
		if (i < n) {
			_folders.setObjectForIndex(i, newc);
			_folderListModel.setSelectedItem(newc);
			_folderListModel.fireFolderListChanged();
		}
		else
			addFolder(newc);
		}

/**
 *
 * Keeps the combo box model slaved to the list of folders
 *
 */

	private class FolderListModel extends AbstractListModel implements ComboBoxModel {
		public Object getElementAt(int index) {
			return _folders.get(index);
		}
		public int getSize() { return _folders.getSize(); }
		public void setSelectedItem(Object object) {
			int n = _folders.getSize(), i = 0;
			// Selection matches by case-insensitive toString, so the first folder whose name
			// matches wins even if a different object was passed; a null object throws here.
			while (i < n && !_folders.get(i).toString().equalsIgnoreCase(object.toString()))
				i++;
			// Skipping the current index keeps a reselect from firing a change event, which would
			// re-enter the combo box action listener.
			if (i < n && i != _folders.getIndex()) {
				_folders.setIndex(i);
				// The range -1,-1 is how Swing combo boxes are told that only the selection
				// changed.
				fireContentsChanged(this, -1, -1);
			}
		}
		public Object getSelectedItem() {
			return _folders.get();
		}
		public void fireFolderListChanged() {
			// On an empty stack this fires the range 0,-1.
			fireContentsChanged(this, 0, _folders.getSize() - 1);
		}
	}
}
