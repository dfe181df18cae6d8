/*
 * Supplies a column that shows the dataset or dataset version each element refers to, wrapped in
 * DatasetAdapter. When the operation is browse, check-out or sync, the user can pick another
 * version from a combo box editor. getValueByElement records the last element it read in
 * _elementForEditor, and DatasetVersionSelector builds its list from that field, so the list
 * reflects whichever element was read last. Storing a choice writes the version to the element's
 * SOA info, then locks revisions for check-out elements, updates synchronization stamps and
 * updates the operand. In IPro mode, IPro instances get no value and no editor.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.Config;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMOperationHandler;
import com.solneno.cadpdm.Registry;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOACheckOutCollection;
import com.solneno.cadpdm.soa.SOAConfig;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAInfo;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.cadpdm.soa.ipro.IProHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class DatasetVersionColumnModel
	extends DefaultOperationCollectionColumnModel
{

	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.DatasetVersionColumnModel.lblTitle";

	/**
	 * Non-adapter item placed in the editor list between the chosen version's versions and the
	 * existing dataset's versions; setValueByElement ignores it by identity.
	 */
	private static final Object SEPARATOR = "--------------------------------";
	private static final String VERSION_SEPARATOR = ";";

	/**
	 * Read once in the constructor from Config.getIProCompatibility and used by both value reading
	 * and editability.
	 */
	private boolean _isIProMode = false;

	public DatasetVersionColumnModel()
	{
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, DatasetAdapter.class, true);


		Config cfg = ServiceManagerHolder.get().getConfig();
		_isIProMode = cfg.getIProCompatibility();
	}

	/**
	 * Builds a label for ds: its name alone when ds is the very object of the existing dataset,
	 * otherwise name and revision joined by the separator, for example "bracket;3". When
	 * existingDs is null it is looked up from ds, and if none is found the result is null.
	 */
	private Object getDatasetVersionDisplay(Dataset ds, Dataset existingDs)
	{
		String dataset = null;
		String result = null;

		if(ds==null)
			return dataset;

		if(existingDs==null)
		{
			try
			{
				existingDs = SOADatasetHelper.getDataset0(ds);
			}
			catch(Exception e)
			{
				LogHolder.debug("Could not find any dataset versions, ", e);
				LogHolder.log(Log.DEBUG, e);
			}
		}

		if(existingDs!=null)
		{
			int revision = 0;
			try
			{
				revision = ds.get_revision_number();
				dataset = ds.get_object_name();
			}
			catch(Exception e)
			{
				result = "_unknown";
			}

			if(ds!=existingDs)
			{
				result = dataset + VERSION_SEPARATOR + revision;
			}
			else
				result = dataset;
		}

		return result;
	}

	public void setOperation(int code)
	{
		super.setOperation(code);

		// Editing is turned on only for browse, check-out and sync; every other code turns it off,
		// so this must run before newTableColumn decides whether to attach the selector.
		switch (code)
		{
			case OP_BROWSE:
			case OP_CHECK_OUT:
			case OP_SYNC:
				setEditable(true);
				break;
			default:
				setEditable(false);
				break;
		}
	}

	public TableColumn newTableColumn(int modelIndex)
	{
		TableColumn result = super.newTableColumn(modelIndex);

		// The combo box editor is attached only when the column is editable for the current
		// operation.
		if(result!=null && getEditable())
		{
			result.setCellEditor(new DatasetVersionSelector());
		}

		return result;
	}

	protected boolean isCellEditableByElement(OperationElement elem)
	{
		// A cell is editable only when the element has an existing dataset and, in IPro mode, is
		// not an IPro instance; a CADPDMException makes it read-only.
		boolean result = false;

		try
		{
			result = SOADatasetHelper.getExistingDataset(elem)!=null;

			if(result && _isIProMode)
			{
				result = !IProHelper.isInstance(elem);
			}
		}
		catch(CADPDMException e)
		{
			result = false;
		}

		return result;
	}

	// Cached for later use in DatasetVersionSelector.
	private OperationElement _elementForEditor = null;

	protected Object getValueByElement(OperationElement elem)
	{
		Object result = null;

		if(!shouldValueBeEmpty(elem))
		{
			SOAInfo info = (SOAInfo)elem.getPDMInfo();
			// The version already chosen on the SOA info wins; the helper is asked only when none
			// is stored, and a CADPDMException leaves ds as it was, so a null ds gives a null
			// cell.
			Dataset ds = info.getIMANComponentDatasetVersion();

			try
			{
				if(ds==null)
				{
					ds = SOADatasetHelper.getDatasetOrVersion(elem, true);
				}


				if(_isIProMode && IProHelper.isInstance(elem))
				{
					ds = null;
				}
			}
			catch(CADPDMException e)
			{
			}

			// Recorded even when ds is null, because the editor reads this field rather than its
			// row argument.
			_elementForEditor = elem;

			if(ds!=null)
			{
				result = new DatasetAdapter(ds);
			}
		}

		return result;
	}

	protected void setValueByElement(Object aValue, OperationElement elem)
	{
		// Choosing the separator line changes nothing.
		if(aValue==SEPARATOR) return;

		if(aValue!=null)
		{
			Dataset val = ((DatasetAdapter)aValue).dataset;

			// A selection equal to the existing dataset is recorded as null.
			try
			{
				Dataset existingDs = SOADatasetHelper.getExistingDataset(elem);

				if(val==existingDs)
					val = null;

				SOAInfo info = (SOAInfo)elem.getPDMInfo();

				// The info is written only when the selection differs from what is already stored.
				if(val!=info.getIMANComponentDatasetVersion())
					info.setIMANComponentDatasetVersion(val);

				// For check-out elements the change marks relations obsolete and, inside an SOA
				// check-out collection, locks the element in the collection's locked revisions.
				if(elem instanceof CheckOutElement)
				{
					((CheckOutElement)elem).setObsoleteRelations(true);
					OperationCollection c = elem.getOperationCollection();
					if(c instanceof SOACheckOutCollection)
					{
						((SOACheckOutCollection)c).getLockedRevisions().lock(elem);
					}
				}

				// Update synchronization stamps.
				ServiceManager sm = ServiceManagerHolder.get();
				Registry r = sm.getRegistry();
				final Registry.PurgeMemo memo = r.newPurgeMemo();
				sm.getSynchronizationHandler().updateStamps(elem, memo);


				// Update operand.
				boolean exportIfCheckOut = ((SOAConfig)ServiceManagerHolder.get().getConfig()).getIManExportIfCheckOut();
				PDMOperationHandler pdmOH = sm.getPDMOperationHandler();

				// Master elements pass true as the last argument and others false; both pass the
				// configured export-if-check-out flag.
				if(elem.isMaster())
					pdmOH.updateOperand(elem, exportIfCheckOut, true);
				else
					pdmOH.updateOperand(elem, exportIfCheckOut, false);
			}
			catch(Exception e)
			{
				// A failure at any step is logged at debug level and the remaining steps are
				// skipped.
				LogHolder.debug("Error querying ", elem, " for dataset, ", e);
				LogHolder.log(Log.DEBUG, e);
			}
		}
	}

	/**
	 * Wraps a Dataset for the combo box: equality and hashing use the dataset's object identity,
	 * and the shown text is its object_string property, or "_unknown" when that property is not
	 * loaded.
	 */
	private class DatasetAdapter
	{
		private DatasetAdapter(Dataset ds)
		{
			dataset = ds;
		}

		public String toString()
		{
			String result = null;

			try
			{
				SOAModelManagerHelper.assertPropertyLoaded(dataset, "object_string");
				result = dataset.get_object_string();
			}
			catch(NotLoadedException e)
			{
				result = "_unknown";
			}

			return result;
		}

		public boolean equals(Object o)
		{
			return o instanceof DatasetAdapter && ((DatasetAdapter)o).dataset==dataset;
		}

		public int hashCode()
		{
			return System.identityHashCode(dataset);
		}

		private Dataset dataset = null;
	}

	/**
	 * Combo box editor whose item list is rebuilt from _elementForEditor each time editing starts.
	 */
	private class DatasetVersionSelector
		extends DefaultCellEditor
	{
		private DatasetVersionSelector()
		{
			super(new JComboBox(new Dataset[0]));
		}

		public Component 	getTableCellEditorComponent(JTable table,
														Object value,
														boolean isSelected,
														int row,
														int column)
		{
			JComboBox cb = (JComboBox)this.getComponent();
			// Cleared on every edit so items from an earlier row do not remain.
			cb.removeAllItems();

			if(_elementForEditor!=null)
			{
				try
				{
					Dataset existingDs = SOADatasetHelper.getExistingDataset(_elementForEditor);

					if(existingDs!=null)
					{
						SOAInfo info = (SOAInfo)_elementForEditor.getPDMInfo();
						Dataset ds = info.getIMANComponentDatasetVersion();

						boolean foundDS0 = false;						
						// With a chosen version, all versions of its dataset are listed first;
						// when the existing dataset is not among them a separator follows, then
						// the existing dataset's versions. Example: chosen versions A1, A2 without
						// existing E give A1, A2, separator, E's versions. Without a chosen
						// version only E's versions appear.
						if(ds!=null)
						{
							Dataset[] v = SOADatasetHelper.loadAllDatasetVersions(new Dataset[]{ds})[0];

							for (int i = 0; i < v.length; i++)
							{
								cb.addItem(new DatasetAdapter(v[i]));

								if(v[i]==existingDs)
									foundDS0 = true;
							}
							
							if(!foundDS0)
							{
								cb.addItem(SEPARATOR);
							}
						}

						if(!foundDS0)
						{
							Dataset[] v = SOADatasetHelper.loadAllDatasetVersions(new Dataset[]{existingDs})[0];

							for (int i = 0; i < v.length; i++)
							{
								cb.addItem(new DatasetAdapter(v[i]));
							}
						}
					}
				}
				catch(Exception e)
				{
					LogHolder.debug("Error querying ", _elementForEditor, " dataset for versions, ", e);
					LogHolder.log(Log.DEBUG, e);
				}
			}

			// The base editor then selects value in the rebuilt list, which JComboBox matches
			// through DatasetAdapter.equals.
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}
}
