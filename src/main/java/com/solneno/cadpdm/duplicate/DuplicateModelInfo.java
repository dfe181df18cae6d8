package com.solneno.cadpdm.duplicate;

import com.solneno.cadpdm.PermanentIdentifier;

/**
  * This class holds information of duplicate models.
  * @see DuplicateCmdLineUtility
  */
public class DuplicateModelInfo
{
	private String _oldItemID = null;
	private String _oldItemRevID = null;
	private String _oldModelName = null;
	private String _modelType = null;
	private PermanentIdentifier _identifier = null;
	
	/**
	  * Retrieves the old item ID of the dataset.
	  * @return The old item ID of the dataset.
	  */
	public String getOldItemID()
	{
		return _oldItemID;
	}
	/**
	  * Sets the old item ID of the dataset.
	  * @param oldItemID The old item ID of the dataset.
	  */
	public void setOldItemID(String oldItemID)
	{
		_oldItemID = oldItemID;
	}
	/**
	  * Retrieves the old item revision ID of the dataset.
	  * @return The old item revision ID of the dataset.
	  */
	public String getOldItemRevID()
	{
		return _oldItemRevID;
	}
	/**
	  * Sets the old item revision ID of the dataset.
	  * @param oldItemRevID The old item revision ID of the dataset.
	  */
	public void setOldItemRevID(String oldItemRevID)
	{
		_oldItemRevID = oldItemRevID;
	}
	/**
	  * Retrieves the parmanent identifier of the dataset.
	  * @return The parmanent identifier of the dataset.
	  */
	public PermanentIdentifier getIdentifier()
	{
		// Null until setIdentifier is called; callers comparing identifiers must allow for that.
		return _identifier;
	}
	/**
	  * Sets the parmanent identifier of the dataset.
	  * @param id The parmanent identifier of the dataset.
	  */
	public void setIdentifier(PermanentIdentifier id)
	{
		_identifier = id;
	}
	/**
	  * Retrieves the old model name of the dataset.
	  * @return The old model name of the dataset.
	  */
	public String getOldModelName()
	{
		return _oldModelName;
	}

	/**
	  * Sets the old model name of the dataset.
	  * @param modelName The old model name of the dataset.
	  */
	public void setOldModelName(String modelName)
	{
		_oldModelName = modelName;
	}
	/**
	  * Retrieves the model type of the dataset.
	  * @return The model type of the dataset.
	  */
	public String getModelType()
	{
		return _modelType;
	}

	/**
	  * Sets the model type of the dataset.
	  * @param modelType The model type of the dataset.
	  */
	public void setModelType(String modelType)
	{
		_modelType = modelType;
	}
}
