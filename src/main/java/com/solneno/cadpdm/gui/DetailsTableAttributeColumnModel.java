package com.solneno.cadpdm.gui;

import javax.swing.table.TableColumn;

/**
 * This class provides the column model for the left (attribute) column in the
 * details table in the operation collection dialog.
 * It contains the model custom property name
 * in the left column of the details table.
 *
 * @see DetailsTableValueColumnModel
 */
public class DetailsTableAttributeColumnModel
	extends DefaultOperationCollectionColumnModel
{

	public DetailsTableAttributeColumnModel() {

		// A single-space title gives the header no visible text.
		super(static_title, null, String.class, false);
	}


	@Override
	public TableColumn newTableColumn( final int modelIndex ) {

		final TableColumn result = super.newTableColumn(modelIndex);

		final int w = 100;
		// Max and preferred width are both 100, so the column cannot grow past its starting width.
		result.setMaxWidth(w);
		result.setPreferredWidth(w);

		return result;
	}


	static private final String	static_title	= " ";			//NON-NLS
}
