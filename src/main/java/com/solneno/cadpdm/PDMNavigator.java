package com.solneno.cadpdm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;

/**
 * Navigation state shared by the whole process. Every collection is static, created lazily and
 * unsynchronized.
 */
public class PDMNavigator 
{
	private static Collection _history = null;
	private static Stack    _backward = null;
	private static Stack    _forward  = null;
	private static Stack    _path     = null;
	/**
	 * The first parent recorded for a child name wins. Folders with the same name under different
	 * parents share one entry.
	 */
	private static HashMap  _parentMap = null; // <childFolderName, parentName>
	
	//Resource names:
	private static final String LABEL_SEARCH = 
		"com.solneno.cadpdm.gui.NavigationPanel.lblSearchResults";
	
	private static final String LABEL_WHERE_REF = 
		"com.solneno.cadpdm.gui.NavigationPanel.lblWhereRefResults";	

	/**
	 * Adds a folder to the history of folders traversed through the 
	 * hierarchy.  
	 * 
	 * @param folderName name of the folder being traversed
	 */
	public static void addToHistory(String folderName)
	{
		if (_history == null)
		{
			_history = new ArrayList();
		}
		if (_backward == null)
		{
			_backward = new Stack();
		}
		// don't want to store these 'labels' which are somewhat dynamic
		if (!folderName.equalsIgnoreCase(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_SEARCH))
			&& !folderName.equalsIgnoreCase(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_WHERE_REF)))
		{
			// The search and where-referenced labels never enter history. A revisited folder is
			// moved to the end, so the most recent visit is last and no name repeats.
			if(_history.contains(folderName))
				_history.remove(folderName);
			_history.add(folderName); 
		}
		// A name equal to the top of the backward stack, ignoring case, is not pushed twice. The
		// labels are still pushed here and get dropped later by goBackward.
		if (!_backward.isEmpty() &&	((String)_backward.get(_backward.size() - 1)).equalsIgnoreCase(folderName))
		{
			// prevent double enteries (when traversting down)
		}
		else
		{
			_backward.push(folderName);
		}
	}
	
	/**
	 * Adds a folder to the path of folders traversed through the hierarchy.
	 * 
	 * @param folder name of the folder being traversed
	 */
	public static void addToPath(String folder)
	{
		if (_path == null)
		{
			_path = new Stack();
		}
		String topElement = null;
		if(!_path.isEmpty())
		{
			topElement = (String) _path.get(_path.size() - 1);
		}
		// The first folder on the path, or one under an empty-named folder, gets no parent entry.
		if (topElement == null || topElement.equalsIgnoreCase(""))
		{
			// first is always empty
		}
		else
		{
			// add this new folder as a child of the top entry
			addParentToMap(topElement, folder);
		}
		_path.push(folder);
	}
	
	/**
	 * Removes the current folder from the path of folders traversed 
	 * through the hierarchy.  Does not edit the forward or backward stack.
	 */
	public static void removeFromPath()
	{
		if (_path == null || _path.isEmpty())
		{
			return;
		}
		_path.pop();
	}
	
	/**
	 * Returns true if there are more folders in the stack.
	 */
	public static boolean hasMore()
	{
		// True when something sits above the current folder.
		return (_path.size() > 1);
	}

	/**
	 * Returns a string representation of the current path.
	 * @return formatted string
	 */
	public static String getPath()
	{
		if (_path == null || _path.isEmpty())
		{
			return "";
		}
		String pathString = new String();
		for(int i = 0; i < _path.size(); ++i)
		{
			pathString += _path.elementAt(i);
			if(i != _path.size() - 1)
			{
				// Joined with backslashes, so a path of "", "A", "B" gives "\A\B".
				pathString += "\\";
			}
		}
		return pathString;
	}
	
	/**
	 * Simple add map method.   			
	 * @param parent is the expanded node or parent 
	 * @param child is the child node 
	 */
	public static void addParentToMap(String parent, String child)
	{
		if (_parentMap == null)
		{
			_parentMap = new HashMap();
		}
		// "Home" is never stored as a child, so walking up the parents stops at it.
		if (child.equalsIgnoreCase("Home"))
		{
			return;
		}
		if (!_parentMap.containsKey(child))
		{
			_parentMap.put(child, parent);
		}
	}
	
	/**
	 * Returns the folder name string of the current path location.
	 * @return folder name string
	 */
	public static String getcurrentFolder()
	{
		if (_path == null || _path.isEmpty())
		{
			return "";
		}
		return (String) _path.get(_path.size() - 1);
	}
	
	/**
	 * Returns the collection of all visited folders.
	 * @return collection object
	 */
	public static Collection getHistory()
	{
		return _history; 
	}
	
	/**
	 * Called by selections made on the tree.  The map is used to rebuild the 
	 * path from the ancestors of the selected folder.
	 *  
	 * @param folderName name of the selected folder
	 */
	public static void setPathOnSelection(String folderName)
	{
		ArrayList pathElements = new ArrayList();
		if (_parentMap == null)
		{
			_parentMap = new HashMap();
		}
		// empty previous path
		while (_path.size() > 0)
		{
			// The old path is cleared completely before the ancestors are rebuilt.
			removeFromPath();
		}
		// starting with the selection, need loop up looking for parents
		// until we find one that is null (top) or already seen
		while (true)
		{
			if (folderName == null)
			{
				break;
			}
			String elem = (String) _parentMap.get(folderName);
			// Stops at a name with no parent, or at an ancestor already collected, so a cycle in
			// the map cannot loop forever. With B->A and A->"", selecting B collects A and then
			// "".
			if (elem != null && !pathElements.contains(elem))
			{				
				pathElements.add(elem);
				folderName = elem;
			}
			else
			{
				break;
			}
		}
		// Pushes root first. The selected folder itself is not added, so selecting B gives the
		// path "\A".
		for (int i = pathElements.size() - 1; i >= 0; --i)
		{
			addToPath((String) pathElements.get(i));
		}
	}

	/**
	 * Cycles through the forward hierarchy as if the user hit the go forward button.
	 * 
	 * @return the string representing the folder to go forward to or empty string
	 */
	public static String goForward()
	{
		String result = "";
		if (_forward == null || _forward.isEmpty())
		{
			// nothing to do here
			return result;
		}
		else
		{
			// pop the top item and push it on the backward stack
			if (_backward == null)
			{
				_backward = new Stack();
			}
			// The folder moved to the backward stack is the one returned.
			result = (String) _forward.pop();
			_backward.push(result);
			return result;
		}
	}
	
	/**
	 * Cycles through the backward hierarchy as if the user hit the go 
	 * backward button.
	 * 
	 * @return the string representing the folder to go backward to or empty string
	 */
	public static String goBackward()
	{
		String result = "";
		if (_backward == null || _backward.isEmpty())
		{
			// nothing to do here
			return result;
		}
		else
		{
			// pop the top item and push it on the forward stack
			if (_forward == null)
			{
				_forward = new Stack();
			}
			// Pops the current folder and returns the new top, which is the previous folder, or ""
			// if none is left. The labels are not pushed onto the forward stack.
			result = (String) _backward.pop();
			if (result.equalsIgnoreCase(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_SEARCH))
				|| result.equalsIgnoreCase(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_WHERE_REF)))
			{
				// don't want to store these 'labels' which are somewhat dynamic
			}
			else
			{
				_forward.push(result);
			}
			return _backward.isEmpty() ? "" : (String) _backward.get(_backward.size() - 1);
		}
	}
		
	/**
	 * Cycles through the path hierarchy as if the user hit the go 
	 * upward button.
	 * 
	 * @return the string representing the folder to go upward to or empty string
	 */
	public static String goUpward()
	{
		if (_path != null && !_path.isEmpty())
		{
			// drop the current folder unless it is the only one left
			if (_path.size() > 1)
			{
				// The root is never removed, so at the root the same folder is returned again.
				removeFromPath();
			}
			return (String) _path.get(_path.size() - 1);
		}
		else
		{
			return "";
		}
	}	
}
