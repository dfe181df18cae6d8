/*
 * Static helpers for automated GUI tests that read and drive an operation-collection tree table
 * and the property editors of dialogs. getColumnKey gives each visible column a string key, and
 * getColumnValueString turns a cell value into a comparable token for that key; cells it cannot
 * interpret become "AT_UNSUPPORTED". The property helpers find editor components in a dialog's
 * required or optional property maps, then set or verify their values. Every text comparison goes
 * through validateTextStringEquivalence, which ignores case and treats two empty values as equal.
 * The tree-path finders walk the model one level at a time from the root, expanding each matched
 * intermediate node, and return null as soon as a level has no match.
 */
package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMIdentifierAdapter;
import com.solneno.cadpdm.gui.CADRelationTreeCellRenderer;
import com.solneno.cadpdm.gui.CADTypeIconColumnModel;
import com.solneno.cadpdm.gui.DirectoryChooserDialog;
import com.solneno.cadpdm.gui.DisplayColumnModel;
import com.solneno.cadpdm.gui.FetchColumnModel;
import com.solneno.cadpdm.gui.IconHelper;
import com.solneno.cadpdm.gui.IsInCADIconColumnModel;
import com.solneno.cadpdm.gui.NewVersionInCADColumnModel;
import com.solneno.cadpdm.gui.NewVersionInPDMColumnModel;
import com.solneno.cadpdm.gui.OpenReserveColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionColumnModel;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.OperationCollectionModel;
import com.solneno.cadpdm.gui.ReserveColumnModel;
import com.solneno.cadpdm.gui.SaveActionColumnModel;
import com.solneno.cadpdm.gui.SaveColumnModel;
import com.solneno.cadpdm.gui.SimpleOpenColumnModel;
import com.solneno.cadpdm.gui.StampComparisonColumnModel;
import com.solneno.cadpdm.gui.UpdateColumnModel;
import com.solneno.cadpdm.gui.UserDefinedColumnModel;
import com.solneno.cadpdm.gui.WorkflowColumnModel;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.cadpdm.iman.gui.NewItemRevisionInPDMColumnModel;
import com.solneno.cadpdm.soa.gui.CADVersionColumnModelUpdate;
import com.solneno.cadpdm.soa.gui.DatasetNameColumnModel;
import com.solneno.cadpdm.soa.gui.DatasetTypeColumnModel;
import com.solneno.cadpdm.soa.gui.FlatColumnModel;
import com.solneno.cadpdm.soa.gui.FolderColumnWrapper;
import com.solneno.cadpdm.soa.gui.ItemIDColumnModel;
import com.solneno.cadpdm.soa.gui.ItemNameColumnModel;
import com.solneno.cadpdm.soa.gui.ItemRevisionColumnModel;
import com.solneno.cadpdm.soa.gui.ModelAccessColumnModel;
import com.solneno.cadpdm.soa.gui.NewObjectColumnModel;
import com.solneno.cadpdm.soa.gui.NewRevisionOrNewVersionInPDMColumnModel;
import com.solneno.cadpdm.soa.gui.NewRevisionOrNewVersionInPDMColumnModelCacheManager;
import com.solneno.cadpdm.soa.gui.OwningGroupColumnModel;
import com.solneno.cadpdm.soa.gui.OwningUserColumnModel;
import com.solneno.cadpdm.soa.gui.ReservedByColumnModel;
import com.solneno.cadpdm.soa.gui.TreeColumnModel;
import com.solneno.gui.AbstractList;
import com.solneno.gui.AbstractTextArea;
import com.solneno.gui.AbstractTextBox;
import com.solneno.gui.DialogComponentModel;
import com.solneno.gui.DynamicLOVComboBox;
import com.solneno.gui.JBooleanPanel;
import com.solneno.gui.JDateTimeButton;
import com.solneno.gui.JLabelRenderer;
import com.solneno.gui.JTreeTable;
import com.solneno.gui.LOVValue;
import com.solneno.util.ObjectUtil;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Holds only static methods plus one nested enum and keeps no state of its own, so each result
 * depends solely on the arguments and the Swing components passed in.
 */
public class AutomatedTesterHelper {

	/**
	 * Walks the columns in view order and keys each one by getColumnKey; columns without a key are
	 * left out. A later column with the same key replaces an earlier entry. The tree column is
	 * stored twice, under "OBJECT" and under "CAD_TYPE", so a CADTypeIconColumnModel column can
	 * overwrite that "CAD_TYPE" entry or be overwritten by it, whichever comes later. Example: a
	 * tree column at view 0 and model 2 gives both entries with view index 0 and model index 2.
	 */
	public static HashMap<String, ColumnInfo> getColumnMap (JTreeTable ocTable, OperationCollectionColumnModel[] columns) {
		HashMap<String, ColumnInfo> columnMap = new HashMap<>();

		for (int i = 0; i < ocTable.getColumnCount (); i++) {
			String key = null;
			// The columns array is in model order, while i is the view position, which changes
			// when columns are dragged; converting keeps the right model paired with the
			// TableColumn.
			int columnModelIndex = ocTable.convertColumnIndexToModel (i);
			OperationCollectionColumnModel columnModel = columns[columnModelIndex];
			TableColumn column = ocTable.getColumnModel ().getColumn (i);
			key = getColumnKey (columnModel);
			if (key != null) {
				ColumnInfo columnInfo = new ColumnInfo (key, column, columnModel, i, columnModelIndex);
				columnMap.put (key, columnInfo);

				// The tree column also draws the CAD type icon, so it answers "CAD_TYPE" lookups;
				// getColumnValueString then reads that icon from the tree cell renderer.
				if (columnModel instanceof TreeColumnModel) {
					ColumnInfo modelTypeColumnInfo = new ColumnInfo ("CAD_TYPE", column, columnModel, i, columnModelIndex);
					columnMap.put ("CAD_TYPE", modelTypeColumnInfo);
				}
			}
		}

		return columnMap;
	}

	/**
	 * Same walk as getColumnMap, but a list keeps duplicate keys and view order; a tree column
	 * yields two consecutive entries, "OBJECT" then "CAD_TYPE".
	 */
	public static List<ColumnInfo> getColumns (OperationCollectionDialog ocDialog) {

		List<ColumnInfo> result = new ArrayList<>();

		OperationCollectionModel ocModel = ocDialog.getOperationCollectionModel ();
		JTreeTable ocTable = ocDialog.getTable ();
		OperationCollectionColumnModel[] columns = ocModel.getColumns ();
		for (int i = 0; i < ocTable.getColumnCount (); i++) {
			String key = null;
			int columnModelIndex = ocTable.convertColumnIndexToModel (i);
			OperationCollectionColumnModel columnModel = columns[columnModelIndex];
			TableColumn column = ocTable.getColumnModel ().getColumn (i);
			key = getColumnKey (columnModel);
			if (key != null) {
				ColumnInfo columnInfo = new ColumnInfo (key, column, columnModel, i, columnModelIndex);
				result.add (columnInfo);

				if (columnModel instanceof TreeColumnModel) {
					ColumnInfo modelTypeColumnInfo = new ColumnInfo ("CAD_TYPE", column, columnModel, i, columnModelIndex);
					result.add (modelTypeColumnInfo);
				}
			}
		}

		return result;
	}

	/**
	 * Maps a column model to a fixed key by the first instanceof test that matches, so the order
	 * of tests decides the key for any class that matches more than one test.
	 * UserDefinedColumnModel uses its own column name, which can coincide with a fixed key.
	 * Unrecognised models return null, and both column walkers skip them.
	 */
	public static String getColumnKey (OperationCollectionColumnModel columnModel) {
		String key = null;

		// One level of folder wrapping is removed so that a wrapped column gets the same key as
		// its delegate.
		if (columnModel instanceof FolderColumnWrapper) {
			columnModel = (OperationCollectionColumnModel)((FolderColumnWrapper)columnModel).getDelegate ();
		}

		if (columnModel instanceof NewVersionInCADColumnModel) {
			key = "SAVE_HINT";
		} else if (columnModel instanceof NewVersionInPDMColumnModel) {
			key = "LATER_VER";
		} else if (columnModel instanceof NewItemRevisionInPDMColumnModel) {
			key = "LATER_REV";
		} else if (columnModel instanceof NewRevisionOrNewVersionInPDMColumnModel) {
			key = "LATER_REV_OR_VER";
		} else if (columnModel instanceof WorkflowColumnModel) {
			key = "WORKFLOW";
		} else if (columnModel instanceof ModelAccessColumnModel) {
			key = "STATUS";
		} else if (columnModel instanceof IsInCADIconColumnModel) {
			key = "IN_CAD_ICON";
		} else if (columnModel instanceof CADVersionColumnModelUpdate) {
			key = "CAD_VERSION";
		} else if (columnModel instanceof NewRevisionOrNewVersionInPDMColumnModelCacheManager) {
			key = "NEW_REVISION_OR_NEW_VERSION_IN_PDM";
		} else if (columnModel instanceof SaveColumnModel) {
			key = "SAVE";
		} else if (columnModel instanceof CADTypeIconColumnModel) {
			key = "CAD_TYPE";
		} else if (columnModel instanceof NewObjectColumnModel) {
			key = "NEW_OBJECT";
		} else if (columnModel instanceof FlatColumnModel) {
			key = "OBJECT";
		} else if (columnModel instanceof TreeColumnModel) {
			key = "OBJECT";
		} else if (columnModel instanceof ItemIDColumnModel) {
			key = "ITEM_ID";
		} else if (columnModel instanceof ItemRevisionColumnModel) {
			key = "ITEM_REV";
		} else if (columnModel instanceof ReservedByColumnModel) {
			key = "RESERVED_BY";
		} else if (columnModel instanceof FetchColumnModel) {
			key = "FETCH";
		} else if (columnModel instanceof DisplayColumnModel) {
			key = "DISPLAY";
		} else if ((columnModel instanceof ReserveColumnModel)
				|| (columnModel instanceof OpenReserveColumnModel)) {
			key = "RESERVE";
		} else if (columnModel instanceof SaveActionColumnModel) {
			key = "SAVE_ACTION";
		} else if (columnModel instanceof UserDefinedColumnModel) {
			key = columnModel.getColumnName ();
		} else if (columnModel instanceof SimpleOpenColumnModel) {
			key = "OPEN";
		} else if (columnModel instanceof DatasetTypeColumnModel) {
			key = "DATASET_TYPE";
		} else if (columnModel instanceof DatasetNameColumnModel) {
			key = "DATASET_NAME";
		} else if (columnModel instanceof ItemNameColumnModel) {
			key = "ITEM_NAME";
		}  else if (columnModel instanceof OwningUserColumnModel) {
			key = "OWNER";
		} else if (columnModel instanceof OwningGroupColumnModel) {
			key = "GROUP";
		} else if (columnModel instanceof UpdateColumnModel) {
			key = "UPDATE";
		}

		return key;
	}

	/**
	 * Dispatches on the column key. Icon columns ask the column's JLabelRenderer which icon the
	 * value would show. A null icon leaves the result null, meaning an empty cell, which differs
	 * from "AT_UNSUPPORTED", meaning an icon that is shown but not recognised. Boolean columns
	 * give "CHECKED" or "UNCHECKED"; "OBJECT" and unknown keys use toString. The one exception is
	 * CAD_TYPE, which never returns null.
	 */
	public static String getColumnValueString (JTreeTable ocTable, ColumnInfo columnInfo, OperationElement elem,
			CADIdentifier cadID, Object columnValue, int rowIndex, HashMap<CADType, String> cadTypeToStringMap,
			HashMap<String, String> iconToStringMap) {
		String result = null;
		Icon icon = null;

		switch (columnInfo.getColumnKey ()) {
		case "SAVE_HINT":
			// The casts assume this column's renderer is a JLabelRenderer, and that SAVE_HINT
			// values are Strings holding icon paths, which are compared against the model's path
			// getters.
			icon = ((JLabelRenderer)columnInfo.getTableColumn ().getCellRenderer ()).getIconFromValue (columnValue);
			if (icon != null) {
				NewVersionInCADColumnModel model = (NewVersionInCADColumnModel)columnInfo.getColumnModel ();
				if (columnValue != null) {
					// The first path that matches wins; both the older and the invalid path map to
					// "YIELD".
					if (((String)columnValue).equals (model.getFreshIconPath ())) {
						result = "NEW";
					} else if(((String)columnValue).equals (model.getNonModifiableIconPath ())) {
						result = "INVALID";
					} else if(((String)columnValue).equals (model.getNewerIconPath ())) {
						result = "HINT";
					} else if(((String)columnValue).equals (model.getOlderIconPath ()) ||
							((String)columnValue).equals (model.getInvalidIconPath ())) {
						result = "YIELD";
					} else if(((String)columnValue).equals (model.getUnknownIconPath ())) {
						result = "UNKNOWN";
					} else {
						result = "AT_UNSUPPORTED";
					}
				}
			}
			break;
		case "LATER_VER":
			icon = ((JLabelRenderer)columnInfo.getTableColumn ().getCellRenderer ()).getIconFromValue (columnValue);
			if (icon != null) {
				// Compares the rendered icon's description with the description of the standard
				// icon for the row's CAD type, so cadID must be non-null for this column.
				ImageIcon icon2 = (ImageIcon)IconHelper.getIcon (cadID.getCADType ());
				StampComparisonColumnModel model = (StampComparisonColumnModel)columnInfo.getColumnModel ();
				if (((ImageIcon)icon).getDescription ().equals (icon2.getDescription ())) {
					result = "LATER_VER";
				} else if (icon == model.getUnknownIcon (null)) {
					result = "UNKNOWN";
				} else {
					result = "AT_UNSUPPORTED";
				}
			}
			break;
		case "LATER_REV":
			icon = ((JLabelRenderer)columnInfo.getTableColumn ().getCellRenderer ()).getIconFromValue (columnValue);
			if (icon != null) {
				StampComparisonColumnModel model = (StampComparisonColumnModel)columnInfo.getColumnModel ();
				if (icon == model.getNewerIcon (null)) {
					result = "LATER_REV";
				} else if (icon == model.getOlderIcon (null)) {
					result = "YIELD";
				} else if (icon == model.getUnknownIcon (null)) {
					result = "UNKNOWN";
				} else {
					result = "AT_UNSUPPORTED";
				}
			}
			break;
		case "LATER_REV_OR_VER":
			icon = ((JLabelRenderer)columnInfo.getTableColumn ().getCellRenderer ()).getIconFromValue (columnValue);
			if (icon != null) {
				StampComparisonColumnModel model = (StampComparisonColumnModel)columnInfo.getColumnModel ();
				if (icon == model.getNewerRevisionIcon (null)) {
					result = "NEWER_REV";
				} else if (icon == model.getUpdateRevisionIcon (null)) {
					result = "UPDATED_REV";
				} else if (icon == model.getUpdateVersionIcon (null)) {
					result = "UPDATED_VER";
				} else if (icon == model.getUnknownIcon (null)) {
					result = "UNKNOWN";
				} else if  (icon == model.getInvalidIcon (null)) {
					result = "YIELD";
				} else {
					result = "AT_UNSUPPORTED";
				}
			}
			break;
		// These columns hold Boolean values; a null cell leaves the result null, and a non-Boolean
		// value would fail the cast.
		case "WORKFLOW":
		case "SAVE":
		case "FETCH":
		case "DISPLAY":
		case "RESERVE":
		case "UPDATE":
		case "OPEN":
			if (columnValue != null) {
				if ((Boolean)columnValue) {
					result = "CHECKED";
				} else if (!(Boolean)columnValue) {
					result = "UNCHECKED";
				}
			}
			break;

		case "STATUS":
			icon = ((JLabelRenderer)columnInfo.getTableColumn ().getCellRenderer ()).getIconFromValue (columnValue);
			if (icon != null) {
				ModelAccessColumnModel model = (ModelAccessColumnModel)columnInfo.getColumnModel ();
				// The cell value is checked against four fixed icon keys; any other value that
				// still renders an icon is reported as "AT_UNSUPPORTED".
				if (columnValue == "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.iconCheckout") {
					result = "CHECKED_OUT";
				} else if (columnValue == "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.iconCheckoutByOther") {
					result = "RESTRICTED";
				} else if (columnValue == "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.iconReleased") {
					result = "RELEASED";
				} else if (columnValue == "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.iconCheckin") {
					result = "IN_TC";
				} else {
					result = "AT_UNSUPPORTED";
				}
			}
			break;
		case "IN_CAD_ICON":
			columnInfo.getTableColumn ();
			icon = ((JLabelRenderer)columnInfo.getTableColumn ().getCellRenderer ()).getIconFromValue (columnValue);
			if (icon != null) {
				// The token is the key itself, so it only records that some icon is shown, not
				// which one.
				result = columnInfo.getColumnKey ();
			}
			break;
		case "NEW_REVISION_OR_NEW_VERSION_IN_PDM":
		case "CAD_VERSION":
			// Both keys are matched against the same four ModelAccessColumnModel icon keys as the
			// STATUS case.
			icon = ((JLabelRenderer)columnInfo.getTableColumn ().getCellRenderer ()).getIconFromValue (columnValue);
			if (icon != null) {
				Object model = columnInfo.getColumnModel ();
				if (columnValue == "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.iconCheckout") {
					result = "CHECKED_OUT";
				} else if (columnValue == "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.iconCheckoutByOther") {
					result = "RESTRICTED";
				} else if (columnValue == "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.iconReleased") {
					result = "RELEASED";
				} else if (columnValue == "com.solneno.cadpdm.soa.gui.ModelAccessColumnModel.iconCheckin") {
					result = "IN_TC";
				} else {
					result = "AT_UNSUPPORTED";
				}
			}
			break;
		case "CAD_TYPE":
			// When the model is shown in the tree view, the icon comes from the tree's
			// CADRelationTreeCellRenderer for this row and element; otherwise it comes from the
			// column renderer, as for the other icon columns.
			if (columnInfo.getColumnModel ().isVisibleInTreeView ()) {
				icon = ((CADRelationTreeCellRenderer)ocTable.getTree ().getCellRenderer ()).getIcon (cadID, elem, ocTable.getTree (), rowIndex);
			} else {
				icon = ((JLabelRenderer)columnInfo.getTableColumn ().getCellRenderer ()).getIconFromValue (columnValue);
			}
			// Unlike the other icon cases, a null icon is not left as null here, because
			// getIconString turns it into "AT_UNSUPPORTED".
			result = getIconString (icon, cadID, cadTypeToStringMap, iconToStringMap);

			break;
		case "OBJECT":
			if (columnValue != null) {
				result = columnValue.toString ();
			}
			break;
		default:
			if (columnValue != null) {
				result = columnValue.toString ();
			}
			break;
		}

		return result;
	}

	/**
	 * First checks whether the icon has the same description as the standard icon for the row's
	 * CAD type; if so, it scans cadTypeToStringMap with equals to find that type's token. If that
	 * step finds nothing, each key of iconToStringMap is resolved through IconHelper and compared
	 * by description; the first hit in HashMap iteration order wins, and that order is
	 * unspecified. Example: the type icon matches but the type is not in the first map, so the
	 * second scan runs. A null icon, or no hit, gives "AT_UNSUPPORTED".
	 */
	public static String getIconString (Icon icon, CADIdentifier cadID, HashMap<CADType, String> cadTypeToStringMap, HashMap<String, String> iconToStringMap) {
		String result = null;
		if (icon != null) {
			ImageIcon typeIcon = (ImageIcon)IconHelper.getIcon (cadID.getCADType ());
			if (((ImageIcon)icon).getDescription ().equals (typeIcon.getDescription ())) {
				Iterator<CADType> iter = cadTypeToStringMap.keySet ().iterator ();
				CADType type = null;
				while (iter.hasNext ()) {
					type = iter.next ();
					if (cadID.getCADType ().equals (type)) {
						result = cadTypeToStringMap.get (type);
						break;
					}
				}
			}
			if (result == null) {
				Iterator<String> iter = iconToStringMap.keySet ().iterator ();
				String iconKey = null;
				while (iter.hasNext ()) {
					iconKey = iter.next ();
					ImageIcon actualIcon = (ImageIcon)IconHelper.getIcon (iconKey);
					if (((ImageIcon)icon).getDescription ().equals (actualIcon.getDescription ())) {
						result = iconToStringMap.get (iconKey);
						break;
					}
				}
			}
		}
		if (result == null) {
			result = "AT_UNSUPPORTED";
		}
		return result;
	}

	/**
	 * Builds a regex in which only "*" is a wildcard; every other run of text is quoted with
	 * Pattern.quote, so characters such as "." stay literal. Example: "ab*c" splits into
	 * ["ab","c"] and gives "(?s)\Qab\E.*\Qc\E". An empty pattern gives "(?s)\Q\E", which matches
	 * only the empty string. A lone "*" is handled directly, because splitting it leaves no
	 * tokens.
	 */
	public static String convertWildcardsToRegex (String pattern) {
		String wildcard = "*";
		String regexWildcard = ".*";
		StringBuilder sb = new StringBuilder ();
		sb.append ("(?s)");  // Let '.' match line terminators too
		if (pattern.equals (wildcard)) {
			sb.append (regexWildcard);
		} else {
			// split drops trailing empty tokens, and a leading "*" only adds an empty first token,
			// so the wildcards at the edges are added explicitly here and after the loop.
			if (pattern.startsWith (wildcard)) {
				sb.append (regexWildcard);
			}
			String[] tokens = pattern.split (Pattern.quote (wildcard));
			for (int i = 0; i < tokens.length; i++) {
				String token = tokens[i];
				sb.append (Pattern.quote (token));
				if (i + 1 < tokens.length) {
					sb.append (regexWildcard);
				}
			}
			if (pattern.endsWith (wildcard)) {
				sb.append (regexWildcard);
			}
		}
		return sb.toString ();
	}

	/**
	 * Returns the localized message, a blank line, then the full printed stack trace; a null
	 * message appears as the text "null".
	 */
	public static String getErrorDetailsException (Exception e) {
		// Display the detailed Exception info in the error detail section
		StringWriter sw = new StringWriter ();
		e.printStackTrace (new PrintWriter (sw));
		String stackTrace = sw.toString ();
		return e.getLocalizedMessage () + "\n\n" + stackTrace;
	}

	/**
	 * Names the dialog by its runtime class, so the text points to the concrete dialog
	 * implementation.
	 */
	public static String getErrorDetailsMissingComponent (String key, DialogComponentModel dialog) {
		return "GUI component " + key + " could not be found in dialog " + dialog.getClass ().toString ();
	}

	/**
	 * The flag picks "after" or "before". The button labels follow the message, each in brackets
	 * with no separator, e.g. ["OK","Cancel"] gives "[OK][Cancel]"; alertBtns must not be null.
	 */
	public static String getErrorDetailsUnexpectedAlert (String alertMsg, String[] alertBtns, boolean appearedAfterInstruction) {
		StringBuilder result = new StringBuilder ();
		result.append ("An unexpected alert with the following message has appeared ");
		result.append (((appearedAfterInstruction) ? "after" : "before") + " this instruction was executed");
		result.append (":\n\n" + alertMsg + "\n");
		for (int i = 0; i < alertBtns.length; i++) {
			result.append("[" + alertBtns[i] + "]");
		}
		return result.toString ();
	}

	/**
	 * This and the next two overloads build the same sentence; they differ only in how the dialog
	 * is named, by runtime class or by the given key.
	 */
	public static String getErrorDetailsUnexpectedDialog (DialogComponentModel dialog, boolean appearedAfterInstruction) {
		return "An unexpected dialog of " + dialog.getClass ().toString () + " has appeared "
			+ ((appearedAfterInstruction) ? "after" : "before") + " this instruction was executed";
	}

	public static String getErrorDetailsUnexpectedDialog (DirectoryChooserDialog dialog, boolean appearedAfterInstruction) {
		return "An unexpected dialog of " + dialog.getClass ().toString () + " has appeared "
			+ ((appearedAfterInstruction) ? "after" : "before") + " this instruction was executed";
	}

	public static String getErrorDetailsUnexpectedDialog (String dialogKey, boolean appearedAfterInstruction) {
		return "An unexpected dialog " + dialogKey + " has appeared "
			+ ((appearedAfterInstruction) ? "after" : "before") + " this instruction was executed";
	}

	/**
	 * Outcome for one string from compareStringLists: present in both lists with the same count,
	 * only in the actual list, only in the expected list, or in both with different counts.
	 */
	public enum ListItemMatchResult {
		Match,
		NoMatchInExpectedList,
		NoMatchInActualList,
		OccurrenceMismatch
	}
	
	/**
	 * Looks up the "OPTIONAL_PROPERTY_MAP" component, which is expected to be a LinkedHashMap from
	 * tab name to a TreeMap. Within the tab, only entries with an ArrayList key, a JComponent[]
	 * value and a JLabel as the first component are considered. An exact, case-sensitive label
	 * match returns the second component, the editor. A missing map or tab, or any other shape,
	 * gives null without an error.
	 */
	public static Object getOptionalPropertyComponent (DialogComponentModel dialog, String tabName, String attrLabel) {
		Object result = null;
		Object component = dialog.getDialogComponent ("OPTIONAL_PROPERTY_MAP");
		if (component != null && component instanceof LinkedHashMap) {
			LinkedHashMap hashMap = (LinkedHashMap)component;
			if (hashMap.containsKey (tabName)) {
				// The tab's value is cast to TreeMap, so any other map type there throws
				// ClassCastException.
				TreeMap treeMap = (TreeMap)hashMap.get (tabName);
				Iterator iter = treeMap.keySet ().iterator ();
				while (iter.hasNext ()) {
					Object key = iter.next ();
					Object value = treeMap.get (key);
					if (key instanceof ArrayList && value instanceof JComponent[]) {
						ArrayList list = (ArrayList)key;
						JComponent[] comps = (JComponent[])value;
						if (comps[0] instanceof JLabel) {
							JLabel label = (JLabel)comps[0];
							if (label.getText ().equals (attrLabel)) {
								if (comps.length >= 2) {
									result = comps[1];
								}
								// The search stops at the first matching label even when it has no
								// editor, so later entries with the same label are never examined,
								// and the result stays null.
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Same label search as the optional lookup, but over a single TreeMap under
	 * "REQUIRED_PROPERTY_MAP", with no tab level.
	 */
	public static Object getRequiredPropertyComponent (DialogComponentModel dialog, String attrLabel) {
		Object result = null;
		Object component = dialog.getDialogComponent ("REQUIRED_PROPERTY_MAP");
		if (component != null && component instanceof TreeMap) {
			TreeMap treeMap = (TreeMap)component;
			Iterator iter = treeMap.keySet ().iterator ();
			while (iter.hasNext ()) {
				Object key = iter.next ();
				Object value = treeMap.get (key);
				if (key instanceof ArrayList && value instanceof JComponent[]) {
					ArrayList list = (ArrayList)key;
					JComponent[] comps = (JComponent[])value;
					if (comps[0] instanceof JLabel) {
						JLabel label = (JLabel)comps[0];
						if (label.getText ().equals (attrLabel)) {
							if (comps.length >= 2) {
								result = comps[1];
							}
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Writes the text, then reads it back and compares with validateTextStringEquivalence, so true
	 * means the component kept the value, ignoring case. DynamicLOVComboBox is tested before the
	 * generic JComboBox branch, so if it is also a JComboBox it still takes the setValue path.
	 * Unsupported components are left unchanged and give false.
	 */
	public static boolean setPropertyComponentStringValue (Component component, String expectedText) {
		boolean result = false;
		if (component instanceof AbstractTextArea) {
			AbstractTextArea textArea = (AbstractTextArea)component;
			textArea.setValue (expectedText);
			Object value = textArea.getValue ();
			String valueStr = ((value != null) ? value.toString () : "");
			if (validateTextStringEquivalence (expectedText, valueStr)) {
				result = true;
			}
		} else if (component instanceof AbstractTextBox) {
			AbstractTextBox textBox = (AbstractTextBox)component;
			textBox.setValue (expectedText);
			Object value = textBox.getValue ();
			String valueStr = ((value != null) ? value.toString () : "");
			if (validateTextStringEquivalence (expectedText, valueStr)) {
				result = true;
			}
		} else if (component instanceof JBooleanPanel) {
			JBooleanPanel booleanPanel = (JBooleanPanel)component;
			// Only "true" or "false", in any case, are accepted; any other text leaves the panel
			// unchanged and returns false. There is no read-back here.
			if (expectedText.equalsIgnoreCase ("True")) {
				booleanPanel.setValue (true);
				result = true;
			} else if (expectedText.equalsIgnoreCase ("False")) {
				booleanPanel.setValue (false);
				result = true;
			}
		} else if (component instanceof JDateTimeButton) {
			JDateTimeButton dateTimeButton = (JDateTimeButton)component;
			dateTimeButton.setValue (expectedText);
			Object value = dateTimeButton.getValue ();
			String valueStr = ((value != null) ? value.toString () : "");
			if (validateTextStringEquivalence (expectedText, valueStr)) {
				result = true;
			}
		} else if (component instanceof DynamicLOVComboBox) {
			DynamicLOVComboBox lovComboBox = (DynamicLOVComboBox)component;
			// The old value is captured before the write so that the property-change event carries
			// the before and after strings; the event fires only when the read-back matches.
			Object oldValue = lovComboBox.getValue ();
			String oldValueStr = ((oldValue != null) ? oldValue.toString () : "");
			lovComboBox.setValue (expectedText);
			Object value = lovComboBox.getValue ();
			String valueStr = ((value != null) ? value.toString () : "");
			if (validateTextStringEquivalence (expectedText, valueStr)) {
				lovComboBox.firePropertyChanged (oldValueStr, valueStr);
				result = true;
			}
		} else if (component instanceof JComboBox) {
			JComboBox comboBox = (JComboBox)component;
			// Selects the first item whose text matches ignoring case: LOVValue items by
			// getDisplayValue(false), others by toString. With no match the selection is unchanged
			// and the result is false.
			for (int i = 0; i < comboBox.getItemCount (); i++) {
				Object item = comboBox.getItemAt (i);
				String option = null;
				if (item instanceof LOVValue) {
					LOVValue value = (LOVValue)item;
					option = value.getDisplayValue (false);
				} else {
					option = comboBox.getItemAt (i).toString ();
				}
				if (option.equalsIgnoreCase (expectedText)) {
					comboBox.setSelectedIndex (i);
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Sets the list and fires a change with the old and new values. The result is true for any
	 * AbstractList, with no read-back comparison; any other component gives false.
	 */
	public static boolean setPropertyComponentStringValueList (Component component, List<String> expectedTextList) {
		boolean result = false;
		if (component instanceof AbstractList) {
			AbstractList list = (AbstractList)component;
			Object oldValue = list.getValue ();
			list.setValue (expectedTextList);
			Object newValue = list.getValue ();
			list.firePropertyChange (oldValue, newValue);
			result = true;
		}
		return result;
	}

	/**
	 * Read-only counterpart of the setter. On a mismatch it appends an "Expected Value" / "Actual
	 * Value" block to errorDetails, and for an unsupported component it appends a note. Here
	 * JComboBox is tested before AbstractTextBox. Example: expected "" against a JBooleanPanel
	 * with a null value gives "" on both sides, so the check passes.
	 */
	public static boolean verifyPropertyComponentStringValue (Component component, String expectedText, StringBuilder errorDetails) {
		boolean result = false;
		if (component instanceof AbstractTextArea) {
			AbstractTextArea textArea = (AbstractTextArea)component;
			String actualText = (String)textArea.getValue ();
			if (validateTextStringEquivalence (expectedText, actualText)) {
				result = true;
			} else {
				errorDetails.append ("Text area does not match the expected text:\n");
				errorDetails.append ("\tExpected Value:  " + expectedText + "\n");
				errorDetails.append ("\tActual Value:    " + actualText + "\n");
			}
		} else if (component instanceof JBooleanPanel) {
			JBooleanPanel booleanPanel = (JBooleanPanel)component;
			// A null value becomes "", so an unset panel matches only an empty expected text.
			Boolean booleanValue = (Boolean)booleanPanel.getValue ();
			String booleanString = "";
			if (booleanValue != null && booleanValue.booleanValue () == true) {
				booleanString = "True";
			} else if (booleanValue != null && booleanValue.booleanValue () == false) {
				booleanString = "False";
			}
			if (validateTextStringEquivalence (expectedText, booleanString)) {
				result = true;
			} else {
				errorDetails.append ("Logical LOV does not have the expected value selected:\n");
				errorDetails.append ("\tExpected Value:  " + expectedText + "\n");
				errorDetails.append ("\tActual Value:    " + booleanString + "\n");
			}
		} else if (component instanceof JDateTimeButton) {
			JDateTimeButton dateTimeButton = (JDateTimeButton)component;
			String actualText = (String)dateTimeButton.getValue ();
			if (actualText == null) {
				actualText = "";
			}
			if (validateTextStringEquivalence (expectedText, actualText)) {
				result = true;
			} else {
				errorDetails.append ("Date Time LOV does not have the expected value selected:\n");
				errorDetails.append ("\tExpected Value:  " + expectedText + "\n");
				errorDetails.append ("\tActual Value:    " + actualText + "\n");
			}
		} else if (component instanceof DynamicLOVComboBox) {
			DynamicLOVComboBox lovComboBox = (DynamicLOVComboBox)component;
			String actualText = "";
			Object objectValue = lovComboBox.getValue (); 
			if (objectValue != null) {
				actualText = objectValue.toString ();
			}
			if (validateTextStringEquivalence (expectedText, actualText)) {
				result = true;
			} else {
				errorDetails.append ("Text LOV does not have the expected value selected:\n");
				errorDetails.append ("\tExpected Value:  " + expectedText + "\n");
				errorDetails.append ("\tActual Value:    " + actualText + "\n");
			}
		} else if (component instanceof JComboBox) {
			JComboBox comboBox = (JComboBox)component;
			Object item = comboBox.getSelectedItem ();
			String actualText = null;
			if (item instanceof LOVValue) {
				LOVValue value = (LOVValue)item;
				actualText = value.getDisplayValue (false);
			} else {
				// A non-LOV selection is cast to String; no selection gives null, which
				// validateTextStringEquivalence treats as equal to an empty expected text.
				actualText = (String)item;
			}
			if (validateTextStringEquivalence (expectedText, actualText)) {
				result = true;
			} else {
				errorDetails.append ("Combo Box does not have the expected value selected:\n");
				errorDetails.append ("\tExpected Value:  " + expectedText + "\n");
				errorDetails.append ("\tActual Value:    " + actualText + "\n");
			}
		} else if (component instanceof AbstractTextBox) {
			AbstractTextBox textBox = (AbstractTextBox)component;
			Object value = textBox.getValue ();
			String actualText = ((value != null) ? value.toString () : "");
			if (validateTextStringEquivalence (expectedText, actualText)) {
				result = true;
			} else {
				errorDetails.append ("Text box does not match the expected text:\n");
				errorDetails.append ("\tExpected Value:  " + expectedText + "\n");
				errorDetails.append ("\tActual Value:    " + actualText + "\n");
			}
		} else {
			errorDetails.append ("GUI component " + component.getClass ().toString () + " is not supported");
		}
		return result;
	}

	/**
	 * Builds the expected list from the first string of each instruction (or "" when it has none)
	 * and the actual list from the AbstractList value, then compares them with compareStringLists.
	 * Missing strings and count mismatches add a row with the instruction's line number to
	 * errorData. Strings found only in the property go only into errorDetails, because they have
	 * no instruction line. The three sections are appended in a fixed order.
	 */
	public static boolean verifyPropertyComponentStringListValues (Component component, List<ListElementInstruction> expectedListElems,
																   StringBuilder errorDetails, List<String[]> errorData) {

		boolean result = true;
		StringBuilder detailsNotExistInProperty = new StringBuilder ();
		StringBuilder detailsNotExistInList = new StringBuilder ();
		StringBuilder detailsIncorrectCount = new StringBuilder ();
		List<String> actual = new ArrayList<> ();
		List<String> expected = new ArrayList<> ();
		boolean isSupportedUIComponent = true;

		if (component instanceof AbstractList) {
			AbstractList list = (AbstractList)component;
			// Unchecked cast of the list's value; a null value is treated as an empty list.
			List<String> actualValues = (List<String>)list.getValue ();

			if (actualValues != null) {
				for (String actualValue : actualValues) {
					actual.add (actualValue);
				}
			}
		} else {
			isSupportedUIComponent = false;
		}

		if (!isSupportedUIComponent) {
			result = false;
			errorDetails.append ("GUI component " + component.getClass ().toString () + " is not supported");
		} else {
			for (int i=0; i < expectedListElems.size (); i++) {
				ListElementInstruction elemInstruction = expectedListElems.get (i);
				String expectedValue = "";
				if (!ObjectUtil.isEmpty(elemInstruction.getStringValues ())) {
					expectedValue = elemInstruction.getStringValues ().get (0);
				}
				expected.add (expectedValue);
			}
			Map<String, AutomatedTesterHelper.ListItemMatchResult> compareResults = 
					AutomatedTesterHelper.compareStringLists (expected, actual);

			// Prevents repeating a mismatched string in the summary while still adding one
			// errorData row per instruction. Example: expected [a, A, b] against actual [a, c]:
			// "a" and "A" both get OccurrenceMismatch (2 vs 1), but only "a" is listed; "b" is
			// missing and "c" is extra.
			HashSet<String> alreadyPrintedOccMismatch = new HashSet<> ();
			for (int i=0; i < expectedListElems.size (); i++) {
				ListElementInstruction elemInstruction = expectedListElems.get (i);
				String expectedValue = "";
				if (!ObjectUtil.isEmpty (elemInstruction.getStringValues ())) {
					expectedValue = elemInstruction.getStringValues ().get (0);
				}

				// Every expected string is a key in compareResults, so this lookup always
				// succeeds; duplicates with the same spelling share one outcome.
				if (compareResults.containsKey (expectedValue)) {
					AutomatedTesterHelper.ListItemMatchResult compareResult = compareResults.get (expectedValue);
					if (compareResult == AutomatedTesterHelper.ListItemMatchResult.NoMatchInActualList) {
						result = false;
						if (detailsNotExistInProperty.length () == 0) {
							detailsNotExistInProperty.append ("Strings in the list that do not exist in the property:\n");
						}
						detailsNotExistInProperty.append ("\t" + expectedValue + "\n");
						errorData.add (new String[] {Integer.toString (elemInstruction.getLineNumber ()),
								"String does not exist",
								"String does not exist in the property"});
					} else if (compareResult == AutomatedTesterHelper.ListItemMatchResult.OccurrenceMismatch) {
						result = false;
						if (detailsIncorrectCount.length () == 0) {
							detailsIncorrectCount.append ("Strings in the list that have a different number of occurrences in the property:\n");
						}
						if (!alreadyPrintedOccMismatch.contains (expectedValue.toLowerCase ())) {
							alreadyPrintedOccMismatch.add (expectedValue.toLowerCase ());
							detailsIncorrectCount.append ("\t" + expectedValue + "\n");
						}
						String elementDetails = "This string has a different number of occurrences in the property";
						errorData.add (new String[] {Integer.toString (elemInstruction.getLineNumber ()),
								"Incorrect occurrence count",
								elementDetails});
					}
				}
			}
			// Extra strings are keyed in lower case, so they are reported in lower case, and
			// HashMap iteration leaves their order unspecified.
			for (String value : compareResults.keySet()) {
				AutomatedTesterHelper.ListItemMatchResult compareResult = compareResults.get (value);
				if (compareResult == AutomatedTesterHelper.ListItemMatchResult.NoMatchInExpectedList) {
					result = false;
					if (detailsNotExistInList.length () == 0) {
						detailsNotExistInList.append ("Strings in the property that do not exist in the list:\n");
					}
					detailsNotExistInList.append ("\t" + value + "\n");
				}
			}
			AutomatedTesterHelper.appendErrorDetails (errorDetails, detailsNotExistInProperty);
			AutomatedTesterHelper.appendErrorDetails (errorDetails, detailsNotExistInList);
			AutomatedTesterHelper.appendErrorDetails (errorDetails, detailsIncorrectCount);
		}
		return result;
	}

	/**
	 * Each section already ends with a newline, so the extra "\n" leaves a blank line between
	 * sections; an empty section adds nothing.
	 */
	public static void appendErrorDetails (StringBuilder details, StringBuilder subDetails) {
		if (subDetails.length () != 0) {
			if (details.length () != 0) {
				details.append ("\n");
			}
			details.append (subDetails.toString ());
		}
	}

	/**
	 * Counts the strings of each list under their lower-case form. Expected strings are keyed in
	 * the result by the caller's spelling, and actual-only strings by their lower-case form.
	 * Example: expected ["X","y"], actual ["x","x","Z"] gives "X" → OccurrenceMismatch (1 vs 2),
	 * "y" → NoMatchInActualList and "z" → NoMatchInExpectedList. A null element would fail at
	 * toLowerCase.
	 */
	public static Map<String, AutomatedTesterHelper.ListItemMatchResult> compareStringLists (List<String> expectedStrings, List<String> actualStrings) {
		Map<String, AutomatedTesterHelper.ListItemMatchResult> result = new HashMap<>();
		
		HashMap<String, Integer> expected = new HashMap<> ();
		HashMap<String, Integer> actual = new HashMap<> ();
		
		for (String expectedString : expectedStrings) {
			String expectedStringLower = expectedString.toLowerCase ();
			expected.put (expectedStringLower.toLowerCase(), expected.containsKey (expectedStringLower) ? 
					expected.get (expectedStringLower) + 1 : 1);
		}

		for (String actualString : actualStrings) {
			String actualStringLower = actualString.toLowerCase ();
			actual.put (actualStringLower.toLowerCase(), actual.containsKey (actualStringLower) ? 
					actual.get (actualStringLower) + 1 : 1);
		}

		for (String expectedString : expectedStrings) {
			String expectedStringLower = expectedString.toLowerCase ();
 			if (!actual.containsKey (expectedStringLower)) {
				result.put(expectedString, AutomatedTesterHelper.ListItemMatchResult.NoMatchInActualList);
			} else {
				if (!actual.get (expectedStringLower).equals (expected.get (expectedStringLower))) {
					result.put(expectedString, AutomatedTesterHelper.ListItemMatchResult.OccurrenceMismatch);
				} else {
					result.put(expectedString, AutomatedTesterHelper.ListItemMatchResult.Match);
				}
			}
		}
 		
		// Strings found in both lists were already classified in the loop above; only those
		// missing from the expected counts are added here.
		for (String actualString : actualStrings) {
			String actualStringLower = actualString.toLowerCase ();
			if (!expected.containsKey (actualStringLower)) {
				result.put(actualStringLower, AutomatedTesterHelper.ListItemMatchResult.NoMatchInExpectedList);
			}
		}
 		
		return result;
	}

	/**
	 * True when both texts are empty according to ObjectUtil.isEmpty, or when the actual text is
	 * non-empty and equal to the expected text ignoring case. Example: ("Abc","aBC") is true,
	 * ("","x") is false, and a null expected text against a non-empty actual text is false.
	 */
	public static boolean validateTextStringEquivalence (String expectedText, String actualText) {
		boolean result = false;
		if ((ObjectUtil.isEmpty (actualText) && ObjectUtil.isEmpty (expectedText))
				|| (!ObjectUtil.isEmpty (actualText) && actualText.equalsIgnoreCase (expectedText))) {
			result = true;
		}
		return result;
	}

	/**
	 * Descends one level for each path element and takes the first child that matches. Folders
	 * match on getName1, and when that fails below the root level, on the text shown in the tree
	 * column. PDMIdentifierAdapter children match on the CAD name and, if given, the CAD_TYPE
	 * attribute. Other identifier types never match. NAME_SW switches to a prefix match, and all
	 * comparisons are in lower case. An empty path returns the root path. Nodes expanded on the
	 * way stay expanded even if the search fails.
	 */
	public static TreePath findCADRelationTreePath (JTreeTable table, TreeNodePath<TreeNode> treePath, int treeColumnIndex) {
		TreePath result = null;
		ArrayList cadRelList = new ArrayList ();
		JTree tree = table.getTree ();
		if (table != null && tree != null) {
			OperationCollectionModel model = (OperationCollectionModel)table.getTreeTableModel ();
			Object parent = model.getRoot ();
			cadRelList.add (parent);
			if (treePath.size () > 0) {
				 for (int i=0; i < treePath.size (); i++) {
					Object node = null;
					TreeNode childNodeInfo = treePath.getNode (i);
					int childCount = model.getChildCount (parent);
					for (int j=0; j < childCount; j++) {
						CADRelation cadRel = (CADRelation)model.getChild (parent, j);
						CADIdentifier cadID = cadRel.getChild ();
						boolean found = false;

						String nodeName = childNodeInfo.getAttribute ("NAME").toLowerCase ();
						if (cadID instanceof IManFolderIdentifier) {
							IManFolderIdentifier folderID = (IManFolderIdentifier)cadRel.getChild ();
							String folderIDName1 = folderID.getName1 ().toLowerCase ();
							if (childNodeInfo.hasAttribute ("NAME_SW")) {
								found = folderIDName1.startsWith (nodeName);
							} else {
								found = (folderIDName1.equals (nodeName));
							}
							if (!found) {
								// Children of the root never use the displayed-name fallback;
								// deeper parents were expanded at the previous level, so their
								// children have rows.
								if (parent != model.getRoot ()) {
									// Compare against the name displayed in the tree table, which may
									// differ from the folder's own name.  Find the row of the j-th child
									// of this particular parent first.
									TreePath parentPath = new TreePath (cadRelList.toArray ());
									// Finds the j-th child's row by stepping down from the
									// parent's row and skipping rows whose parent differs, which
									// are the visible descendants of earlier expanded siblings.
									// Example: parent at row 4, child 0 expanded with children at
									// rows 6 and 7; for j=1 the steps land on 5, then 6 and 7
									// (skipped), then 8.
									int row = tree.getRowForPath (parentPath);
									for (int k=0; k <= j; k++) {
										row++;
										TreePath childPath = tree.getPathForRow (row);
										while (!childPath.getParentPath ().equals (parentPath)) {
											row++;
											childPath = tree.getPathForRow (row);
										}
									}

									String folderName = (String)table.getValueAt (row, treeColumnIndex);
									if (folderName == null) {
										// A null display value cannot match, so this child is
										// skipped.
										continue;
									}
									folderName = folderName.trim ().toLowerCase ();
									if (childNodeInfo.hasAttribute ("NAME_SW")) {
										found = folderName.startsWith (nodeName);
									} else {
										found = folderName.equals (nodeName);
									}
								}
							}
						} else if (cadID instanceof PDMIdentifierAdapter) {

							String cadName = cadID.getCADName ().toLowerCase ();
							if (childNodeInfo.hasAttribute ("NAME_SW")) {
								found = cadName.startsWith (nodeName);
							} else {
								found = (cadName.equals (nodeName));
							}
							if (found) {
								// The attributes are scanned only to see whether CAD_TYPE is
								// present; its value must equal the child's CAD type string,
								// ignoring case.
								Iterator<String> attrIter = childNodeInfo.getAttributes ().iterator ();
								while (attrIter.hasNext ()) {
									String attr = attrIter.next ();
									if (attr.equals ("CAD_TYPE")) {
										String expectedCadType = childNodeInfo.getAttribute ("CAD_TYPE");
										String cadType = cadID.getCADType ().getString ();
										if (!expectedCadType.equalsIgnoreCase (cadType)) {
											found = false;
											break;
										}
									}
								}
							}
						}

						if (!found) {
							continue;
						}
						node = cadRel;
						cadRelList.add (node);
						break;
					}
					if (node == null) {
						// If we could not find a node in this level of the tree, we can stop the search
						result = null;
						break;
					}

					// The path runs from the root through every relation matched so far;
					// intermediate levels are expanded so the next level has rows, and only the
					// last level sets the result.
					TreePath nodePath = new TreePath (cadRelList.toArray ());
					if (i < treePath.size () - 1) {
						// Just expand it.
						if (!tree.isExpanded (nodePath)) {
							tree.expandPath (nodePath);
						}
					} else {
						result = nodePath;
					}
					parent = node;
				}
			} else {
				// The tree structure is simply the root
				result = new TreePath (cadRelList.toArray ());
			}
		}

		return result;
	}

	/**
	 * For query folders, the name is the trimmed text shown in the tree column, using the same row
	 * stepping as findCADRelationTreePath, so parentTreePath must be expanded; a null cell falls
	 * back to getName1. All other folders use getName1 directly.
	 */
	public static AutomatedTesterFolderIdentifier convertFolderIdentifier (IManFolderIdentifier folderID,
		JTreeTable table, TreePath parentTreePath, int childIndex, int treeColumnIndex) {
		String folderName = null;
		if (folderID.getCADType ().equals (IManFolderIdentifier.QUERY_TYPE)) {
			OperationCollectionModel model = (OperationCollectionModel)table.getTreeTableModel ();
			JTree tree = table.getTree ();

			int row = tree.getRowForPath (parentTreePath);
			for (int k=0; k <= childIndex; k++) {
				row++;
				TreePath childPath = tree.getPathForRow (row);
				while (!childPath.getParentPath ().equals (parentTreePath)) {
					row++;
					childPath = tree.getPathForRow (row);
				}
			}
			String searchFolderName = (String)table.getValueAt(row, treeColumnIndex);
			if (searchFolderName == null) {
				folderName = folderID.getName1 ();
			} else {
				folderName = searchFolderName.trim ();
			}
		} else {
			folderName = folderID.getName1 ();
		}
		return new AutomatedTesterFolderIdentifier (folderName, folderID.getCADType ());
	}

	/**
	 * Same level-by-level walk, but a child matches only when the path's identifier equals
	 * PDMIdentifierAdapter.unwrap of that child's identifier. An empty path returns a path holding
	 * just the root, and any unmatched level returns null.
	 */
	public static TreePath findCADIdentifierTreePath (JTreeTable table, TreeNodePath<CADIdentifier> treePath) {
		TreePath result = null;
		ArrayList cadRelList = new ArrayList ();
		JTree tree = table.getTree ();
		if (table != null && tree != null) {
			OperationCollectionModel model = (OperationCollectionModel)table.getTreeTableModel ();
			Object parent = model.getRoot ();
			cadRelList.add (parent);
			if (treePath.size () != 0) {
				 for (int i=0; i < treePath.size (); i++) {
					Object node = null;
					CADIdentifier childID = treePath.getNode (i);
					int childCount = model.getChildCount (parent);
					for (int j=0; j < childCount; j++) {
						CADRelation cadRel = (CADRelation)model.getChild (parent, j);
						CADIdentifier cadID = PDMIdentifierAdapter.unwrap(cadRel.getChild ());

						if (childID.equals (cadID)) {
							node = cadRel;
							cadRelList.add (node);
							break;
						}
					}
					if (node == null) {
						// If we could not find a node in this level of the tree, we can stop the search
						result = null;
						break;
					}

					TreePath nodePath = new TreePath (cadRelList.toArray ());
					if (i < treePath.size () - 1) {
						// Just expand it.
						if (!tree.isExpanded (nodePath)) {
							tree.expandPath (nodePath);
						}
					} else {
						result = nodePath;
					}
					parent = node;
				}
			} else {
				// The tree structure is simply the root
				result = new TreePath (parent);
			}
		}

		return result;
	}

	/**
	 * Walks any TreeModel and matches children by their lower-case toString against NAME, with a
	 * prefix match when NAME_SW is present. Unlike the two CAD walkers, an empty path returns
	 * null, because only the last matched level sets the result; a null tree also gives null.
	 */
	public static TreePath findStringTreePath (JTree tree, TreeNodePath<TreeNode> treePath) {
		TreePath result = null;
		ArrayList nodeList = new ArrayList ();
		if (tree != null) {
			TreeModel model = tree.getModel ();
			Object parent = model.getRoot ();
			nodeList.add (parent);
			for (int i=0; i < treePath.size (); i++) {
				Object node = null;
				TreeNode childNodeInfo = treePath.getNode (i);
				int childCount = model.getChildCount (parent);
				for (int j=0; j < childCount; j++) {
					Object nodeObject = model.getChild (parent, j);
					String nodeText = nodeObject.toString ().toLowerCase ();
					boolean found = false;
					String nodeName = childNodeInfo.getAttribute ("NAME").toLowerCase ();
					if (childNodeInfo.hasAttribute ("NAME_SW")) {
						found = nodeText.startsWith (nodeName);
					} else {
						found = (nodeText.equals (nodeName));
					}
					if (found) {
						node = nodeObject;
						nodeList.add (node);
						break;
					}
				}
				if (node == null) {
					// If we could not find a node in this level of the tree, we can stop the search
					result = null;
					break;
				}

				TreePath nodePath = new TreePath (nodeList.toArray ());
				if (i < treePath.size () - 1) {
					// Just expand it.
					if (!tree.isExpanded (nodePath)) {
						tree.expandPath (nodePath);
					}
				} else {
					result = nodePath;
				}
				parent = node;
			}
		}

		return result;
	}
}
