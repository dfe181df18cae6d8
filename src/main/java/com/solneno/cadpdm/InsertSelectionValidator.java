package com.solneno.cadpdm;

/**
 * This class validates the objects that should be included when doing checkout to be inserted
 * in CAD. Checks for only one master can be inserted into CAD session.
 */
public class InsertSelectionValidator extends CheckOutSelectionValidator
{
	private String _msgMultipleInsertModels = null;

	protected static final String MSG_CHECKOUT_NO_DISPLAY = "com.solneno.cadpdm.InsertSelectionValidator.msgMultipleModelsInsert";

	public InsertSelectionValidator(CheckOutCollection c)
	{
		super(c);
	}

	public String getMultipleInsertModelsMessage()
	{
		if (_msgMultipleInsertModels == null)
		{
			_msgMultipleInsertModels = ServiceManagerHolder.get().getResourceBundle().getString(MSG_CHECKOUT_NO_DISPLAY);
		}
		return _msgMultipleInsertModels;
	}
	
	public void setMultipleInsertModelsMessage(String msg)
	{
		_msgMultipleInsertModels = msg;
	}
	
	/**
	 * The super checks run first and end validation early. Each step can raise its own message.
	 */
	public boolean validate()
	{
		boolean result = true;

		// Do super version first
		if (!super.validate())
			return false;

		// Now do our version
		if (!validateMultipleModelsSelectedForInsert())
		{
			result = false;
		}
		
		return result;
	}	
	
	protected boolean validateMultipleModelsSelectedForInsert()
	{
		boolean result = true;
		
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getOperationType();
		AlertHandler ah = sm.getAlertHandler();
		
		// Raises an alert when more than one displayed model is selected, since insertion takes
		// one master only.
		if (getDisplayCount() > 1)
		{
			ah.alert(AlertHandler.ERROR,getMultipleInsertModelsMessage());
			result = false;
		}
		
		return result;
	}
	
}
