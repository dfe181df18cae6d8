package com.solneno.ipemsoa;

import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.auxfile.AbstractAuxFileInfo;
import com.solneno.cadpdm.iman.auxfile.IManAuxFileInfoImpl;
import com.solneno.cadpdm.pe.auxfile.PEPreviewCommand;
import com.solneno.cadpdm.soa.SOAAuxFileInfo;

/**
 * Dataset settings are delegated to an IMAN implementation held by this object.
 */
public class AuxFileInfoImpl
	extends AbstractAuxFileInfo
	implements SOAAuxFileInfo
{
	// IMAN implementation the Dataset settings are delegated to
	private IManAuxFileInfoImpl _info = new IManAuxFileInfoImpl();

	/**
	 * Get the name of the Dataset.
	 */
	public String getDatasetName()
	{
		return _info.getDatasetName();
	}

	/**
	 * Set the name of the Dataset.
	 */
	public void setDatasetName(String name)
	{
		_info.setDatasetName(name);
	}

	public String getDatasetSuffix()
	{
		return _info.getDatasetSuffix();
	}

	public void setDatasetSuffix(String suffix)
	{
		_info.setDatasetSuffix(suffix);
	}

	/**
	 * Return true if we want to update the m/dsets if they exist.
	 */
	public boolean isSingleDataset()
	{
		return _info.isSingleDataset();
	}

	/**
	 * Set true if we want to update the m/dsets if they exist.
	 */
	public void setSingleDataset(boolean single)
	{
		_info.setSingleDataset(single);
	}

	/**
	 * Get the name of the Dataset type.
	 */
	public String getDatasetType()
	{
		return _info.getDatasetType();
	}

	/**
	 * Get the Dataset type.
	 */
	public PDMType getDatasetTypeObject()
	{
		return _info.getDatasetTypeObject();
	}

	/**
	 * Set the Dataset type object and name.
	 */
	public void setDatasetTypeObject(PDMType type)
	{
		_info.setDatasetTypeObject(type);
	}

	/**
	 * Get the name of the named reference.
	 */
	public String getNamedRef()
	{
		return _info.getNamedRef();
	}

	/**
	 * Set the name of the named reference.
	 */
	public void setNamedRef(String reference)
	{
		_info.setNamedRef(reference);
	}

	/**
	 * Get the relation type.
	 */
	public String getRelationType()
	{
		return _info.getRelationType();
	}

	/**
	 * Set the relation type.
	 * @see AbstractAuxFileInfo
	 */
	public void setRelationType(String type)
	{
		_info.setRelationType(type);
	}

	@Override
	public boolean isPreviewCommand() {
		// False when there is no factory; otherwise true only for a PE preview command.
		return ((getFactory() != null) && getFactory().getCommand() instanceof PEPreviewCommand);
	}
}
