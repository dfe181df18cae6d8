package com.solneno.cadpdm.gui;

import javax.swing.table.TableColumn;

/**
 * This class provides the column model for the right (value) column in the
 * details table in the operation collection dialog.
 * It contains the model custom property value
 * in the right column of the details table.
 *
 * @see DetailsTableAttributeColumnModel
 */
public class DetailsTableValueColumnModel
	extends DefaultOperationCollectionColumnModel
{

	public DetailsTableValueColumnModel() {

		// A single-space title gives the header no visible text.
		super(static_title, null, String.class, false);
	}


	@Override
	public TableColumn newTableColumn( final int modelIndex ) {

		final TableColumn result = super.newTableColumn(modelIndex);

		final int w = 150;
		// Max and preferred width are both 150, so the column cannot grow past its starting width.
		result.setMaxWidth(w);
		result.setPreferredWidth(w);

		return result;
	}


	static private final String	static_title	= " ";			//NON-NLS
}
