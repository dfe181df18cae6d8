/*
 * Supplies a Date-typed column showing the dataset's last modification date as its displayable
 * property string, and installs a cell renderer on the table column. Each value request finds the
 * element's existing dataset, makes sure its last_mod_date property is loaded, then reads that
 * property through SOAModelManagerHelper.
 */
package com.solneno.cadpdm.soa.gui;

import com.teamcenter.soa.client.model.strong.Dataset;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.DefaultOperationCollectionColumnModel;
import com.solneno.cadpdm.soa.SOADatasetHelper;
import com.solneno.cadpdm.soa.SOAModelManagerHelper;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class DatasetModDateColumnModel extends DefaultOperationCollectionColumnModel
{
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.DatasetModDateColumnModel.lblTitle";

	private static final String PROPERTY_NAME = "last_mod_date";

	/**
	 * Holds whichever dataset the latest non-blank getValueByElement call found, or null. Each
	 * such call overwrites it, so it refers to the last row evaluated.
	 */
	private Dataset _datasetForRenderer = null;

	public DatasetModDateColumnModel()
	{
		super(ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE), null, Date.class, false);
	}

	@Override
	protected Object getValueByElement(OperationElement elem)
	{
		Object result = null;
		if(!this.shouldValueBeEmpty(elem))
		{
			try
			{
				this._datasetForRenderer = SOADatasetHelper.getExistingDataset(elem);
				if(this._datasetForRenderer != null)
				{
					// The property must be loaded before it is read. Any failure, including a
					// missing property, is logged at debug and leaves the cell null.
					SOAModelManagerHelper.assertPropertyLoaded(this._datasetForRenderer, PROPERTY_NAME);
					result = SOAModelManagerHelper.reflectGetProperty(this._datasetForRenderer, PROPERTY_NAME)
							.getDisplayableValue();
				}
			}
			catch(Exception e)
			{
				LogHolder.log(Log.DEBUG, e);
			}
		}
		return result;
	}

	@Override
	public TableColumn newTableColumn(int modelIndex)
	{
		TableColumn result = super.newTableColumn(modelIndex);
		// No renderer is installed when the parent returns no column.
		if(result != null)
		{
			TableCellRenderer r = new DefaultTableCellRenderer()
			{
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value,
																																												boolean isSelected,
																																												boolean hasFocus,
																																												int row, int column)
				{
					// The component returned is the standard DefaultTableCellRenderer output for
					// the value, unchanged.
					Component cmp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					String str = "";
					return cmp;
				}
			};
			result.setCellRenderer(r);
		}
		return result;
	}
}
