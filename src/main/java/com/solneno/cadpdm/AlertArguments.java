package com.solneno.cadpdm;

import com.solneno.gui.DetailMessageData;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;

/**
 * Alert argument class used for showing alerts to the end user
 */
public class AlertArguments
{
    /**
     * Stays -1 until set through the constructor or setLevel.
     */
    private int _level = -1;
    private String _message = null;
    private String[] _buttons = null;
    private ArrayList<DetailMessageData> _details = null;
    /**
     * Only the setter is named setCloseOnDetails, plural, while the getter is getCloseOnDetail.
     */
    private boolean _closeOnDetail = false;
    private boolean _closeProgressMeter = true;
    private String _defaultSelectedButton = null;
    private String _warning = null;
    private String _checkBoxText = null;
    /**
     * Created in the constructor, so setButtonIcon never finds it null; keys are button indexes.
     */
    private HashMap<Integer,Icon> _buttonIconMap = null;
    
    /**
     * Constructor that sets up all the required information for creating an Alert
     *
     * @param level     the level of the alert
     * @param message   the message to be displayed
     * @param buttons   the list of buttons
     */
    public AlertArguments( int level, String message, String[] buttons )
    {
        _level = level;
        _message = message;
        _buttons = buttons;
        _buttonIconMap = new HashMap<Integer,Icon>();
    }
    
    /**
     * @return the level for the alert argument
     */
    public int getLevel()
    {
        return _level;
    }
    
    public void setLevel( int level )
    {
        _level = level;
    }
    
    /**
     * @return the message for the alert argument
     */
    public String getMessage()
    {
        return _message;
    }
    
    public void setMessage( String message )
    {
        _message = message;
    }
    
    /**
     * @return the list of buttons for the alert argument
     */
    public String[] getButtons()
    {
        return _buttons;
    }
    
    public void setButtons( String[] buttons )
    {
        _buttons = buttons;
    }

    /**
     * @return the list of details for the alert argument
     */
    public ArrayList<DetailMessageData> getDetails()
    {
        return _details;
    }
    
    /**
     * sets the details message to the alert argument
     * @param details  the string containing details message
     */
    public void setDetails(String details)
    {
    	ArrayList<DetailMessageData> detailMessageDataList = null;
    	// Empty or null text clears the details to null rather than storing an empty entry.
    	if(!ObjectUtil.isEmpty(details))
    	{
    		DetailMessageData detailMessageData = new DetailMessageData(details, (String[])null);
    		detailMessageDataList = new ArrayList<DetailMessageData>();
    		detailMessageDataList.add(detailMessageData);
    	}
    	_details = detailMessageDataList;
    }
    
    public void setDetails( DetailMessageData details )
    {
    	ArrayList<DetailMessageData> detailMessageDataList = null;
    	if(details != null)
    	{
    		detailMessageDataList = new ArrayList<DetailMessageData>();
    		detailMessageDataList.add(details);
    	}
    	_details = detailMessageDataList;
    }
    
    public void setDetails( ArrayList<DetailMessageData> details )
    {
        // Stores the caller's list as is, so later changes to that list show up here.
        _details = details;
    }
    
    public void setDetails( MessagePrinter details )
    {
    	ArrayList<DetailMessageData> detailMessageDataList = null;
    	if(details != null)
    	{
    		detailMessageDataList = new ArrayList<DetailMessageData>();
    		// The printer's messages are copied into a new list.
    		detailMessageDataList.addAll(details.getDetailMessages());
    	}
    	_details = detailMessageDataList;
    }

    public boolean getCloseOnDetail()
    {
    	return _closeOnDetail;
    }
    
    public void setCloseOnDetails( boolean closeOnDetail )
    {
    	_closeOnDetail = closeOnDetail;
    }
    
    public boolean getCloseProgressMeter()
    {
    	return _closeProgressMeter;
    }
    
    public void setCloseProgressMeter( boolean closeProgressMeter )
    {
    	_closeProgressMeter = closeProgressMeter;
    }
    
    public String getDefaultSelectedButton()
    {
        return _defaultSelectedButton;
    }
    
    public void setDefaultSelectedButton( String defaultSelectedButton )
    {
        _defaultSelectedButton = defaultSelectedButton;
    }
    
    public String getWarning()
    {
    	return _warning;
    }
    
    public void setWarning( String warning )
    {
    	_warning = warning;
    }
    
    public String getCheckBoxText()
    {
    	return _checkBoxText;
    }
    
    public void setCheckBoxText( String checkBoxText )
    {
    	_checkBoxText = checkBoxText;
    }
    
    public HashMap<Integer,Icon> getButtonIconMap()
    {
        return _buttonIconMap;
    }
    
    public void setButtonIcon( int buttonIndex, Icon buttonIcon )
    {
        _buttonIconMap.put( buttonIndex, buttonIcon );
    }
}
