package com.solneno.cadpdm;

import com.solneno.gui.DetailMessageData;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.TxdException;

public class CADPDMException extends TxdException {
	
	 /**
	  * The _detailedMsg field is not assigned by any constructor here.
	  */
	 private String _detailedMsg=null;
	 private DetailMessageData _detailMessageData=null;
	 

    /**
    * Construct an empty exception.
    */
    public CADPDMException() { }


    /**
    * Construct an exception with a message without requiring a Throwable.
    *
    * @param message the message.
    */
    public CADPDMException(String message) {
        // The Object[] cast selects the parameters overload; a bare String argument would fall
        // under CADPDMException(String, String) instead.
        this(message, (Object[]) null);
    }

    /**
    * Construct an exception with a message without requiring a Throwable.
    *
    * @param message the message.
    * @param parameters the parameters to substitute into the message.
    */
    public CADPDMException(String message, Object[] parameters) {
        // A null message stays null instead of being passed to the resource bundle lookup.
        super((message == null) ? null :
            StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), message, parameters));
    }

    /**
    * Construct an exception with a message
    *
    * @param message the message.
    * @param simpleMsg resource key of the prefix message.
    * @param parameters the parameters to substitute into the message.
    */
    public CADPDMException(String message, String simpleMsg, Object[] parameters) {
        // The prefix is added after parameter substitution. A null message gives a null result
        // from appendMessage, so no prefix appears.
        super(appendMessage((message == null ) ? null :
            StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), message, parameters),simpleMsg));
    }
    
    /**
     * Construct an exception with a message without requiring a Throwable.
     *
     * @param simplifiedMsg the message.
     * @param detailedMsg Detailed message.
     */
     public CADPDMException(String simplifiedMsg, String detailedMsg) {
         super(simplifiedMsg);
         // This always creates detail data, even for a null or empty detailedMsg, unlike the
         // three-string constructor.
         this._detailMessageData = new DetailMessageData(detailedMsg, null);
     }
     
    /**
     * Construct an exception with a message without requiring a Throwable.
     *
     * @param simplifiedMsg the message.
     * @param simpleMsg resource key of the prefix message.
     * @param detailedMsg Detailed message.
     */
     public CADPDMException(String simplifiedMsg, String simpleMsg, String detailedMsg) {
         super(appendMessage(simplifiedMsg, simpleMsg));
         // Empty detail text leaves _detailMessageData null, so getDetailMessageData returns null
         // here.
         if (!ObjectUtil.isEmpty(detailedMsg)) {
             this._detailMessageData = new DetailMessageData(detailedMsg, null);
         }
     }
     
     /**
 	 * Construct an exception with a message and detail message data.
 	 * 
 	 * @param simplifiedMsg
 	 *            simplified message.
 	 * @param detailMessageData
 	 *            detail message data.
 	 */
     public CADPDMException(final String simplifiedMsg,DetailMessageData detailMessageData){
    	 super(simplifiedMsg);
    	 this._detailMessageData = detailMessageData;
     }

    /**
    * Construct an exception with a message and throwable.
    *
    * @param message the message.
    * @param cause the originating cause.
    */
    public CADPDMException(String message, Throwable cause) {
        super((message == null) ? null :
            StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), message, null), cause);
    }

    /**
     * Construct an exception with a message and throwable.
     *
     * @param message the message.
     * @param simpleMsg resource key of the prefix message.
     * @param cause the originating cause.
     */
     public CADPDMException(String message, String simpleMsg, Throwable cause) {
         // A null message skips both lookup and prefixing; the cause is still kept.
         super((message == null) ? null :
             appendMessage(StringUtil.replace(ServiceManagerHolder.get().getResourceBundle(), message, null),simpleMsg), cause);
     }
     
     public DetailMessageData getDetailMessageData(){
    	 return this._detailMessageData;
     }
    /**
     * This method appends given message with the prefix message passed
     * @param message Base message
     * @param simpleMsg resource key of the prefix message
     * @return base message appended to the prefix message
     */
    private static String appendMessage(final String message,final String simpleMsg) {
    	// The prefix is used only when message is non-empty. An empty message yields null even if
    	// simpleMsg is given.
    	String msgVal = null;
    	if (!ObjectUtil.isEmpty(message)) {
    		// simpleMsg is a resource key, not text. For example, a key resolving to "Error: "
    		// with message "disk full" gives "Error: disk full".
    		String preMessage = ObjectUtil.isEmpty(simpleMsg) ? "" : ServiceManagerHolder.get()
    				.getResourceBundle().getString(simpleMsg);
    		msgVal= preMessage + message;
    		
    	}
    	return msgVal;
    }
}
