/*
 * Configures a string-edit dialog for renaming item IDs: it limits what can be typed into its
 * fields, fills every label from the shared resource bundle, and installs a preview printer. The
 * second constructor does all of the setup; the first only passes a title through, so a dialog
 * built that way keeps the superclass defaults. The preview printer reads the owner dialog's table
 * through SelectionIterator and gives each element its own generator context before asking the
 * editor for a preview. It then reports the old and new ID for each element, either as printed
 * lines or as a single detail-message entry.
 */
package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.gui.OperationCollectionDialog;
import com.solneno.cadpdm.gui.SelectionIterator;
import com.solneno.cadpdm.soa.ItemIDGenerator;
import com.solneno.cadpdm.soa.SOAItemHelper;
import com.solneno.gui.DetailMessageData;
import com.solneno.gui.StringDocument;
import com.solneno.gui.stredit.StrEditDialog;
import com.solneno.gui.stredit.StrEditPanel;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.MessagePrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;
import com.solneno.util.stredit.StrEdit;

import java.awt.FontMetrics;
import java.awt.Window;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Modal dialog extending StrEditDialog.  This dialog does not add any new
 * capabilities beyond StrEditDialog, so much of the logic is left there.  However,
 * this dialog restricts all the fields to reject the characters invalid
 * in TeamCenter ItemIDs, it changes the dialog title and allows a preview of
 * what that dialog's edits would do to an OperationCollection.
 */
public class SOAItemIDDialog extends StrEditDialog {
	
	/**
	 * Each constant is a resource bundle key, not display text; the constructor resolves them
	 * through the service manager's bundle, so a missing key makes getString throw while the
	 * dialog is being built.
	 */
	private static final String ICON_MINIMIZED = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.iconMin";
	private static final String LABEL_TITLE = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblTitle";
	private static final String LABEL_GENERATE = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblGen";
	private static final String LABEL_ADD_PREFIX = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAddPrefix";
	private static final String LABEL_ADD_SUFFIX = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAddSuffix";
	private static final String LABEL_REPLACE = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblReplace";
	private static final String LABEL_NEW = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblNew";
	private static final String LABEL_ADVANCED = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAdvanced";
	private static final String LABEL_ADVANCED_TITLE = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAdvTitle";
	private static final String LABEL_ADVANCED_PATTERN_TABLE = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAdvPatTbl";
	private static final String LABEL_ADVANCED_PATTERN_FACTORIES = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAdvPatFactories";
	
	private static final String LABEL_ADVANCED_REPLACEMENT_TABLE = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAdvRepTbl";
	private static final String LABEL_ADVANCED_REPLACEMENT_FACTORIES = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAdvRepFactories";

	private static final String LABEL_ADVANCED_ADD = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAdvAdd";
	private static final String LABEL_ADVANCED_REMOVE = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAdvRem";
	private static final String LABEL_ADVANCED_TEMPLATES = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblAdvTemplates";
	private static final String LABEL_OK = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblOK";
	private static final String LABEL_CANCEL = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblCancel";
	private static final String LABEL_PREVIEW = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblPreview";
	private static final String LABEL_PREVIEW_TITLE = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblPreviewTitle";
	private static final String LABEL_PREVIEW_CLOSE = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.lblPreviewClose";
	/**
	 * Unlike the others, this key sits outside this class's prefix, so the Save As label shares
	 * its text with the alert handler's details dialog.
	 */
	private static final String LABEL_PREVIEW_SAVE_AS = "com.solneno.cadpdm.AbstractAlertHandler.lblDetailsSaveAs";

	private static final String MSG_PREVIEW_MATCH = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.msgPreviewMatch";
	private static final String MSG_PREVIEW_NO_MATCH = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.msgPreviewNoMatch";
	private static final String MSG_PREVIEW_NOTHING = "com.solneno.cadpdm.soa.gui.SOAItemIDDialog.msgPreviewNothing";

	/**
	 * Only calls the superclass: no field restrictions, labels, icon, factories or preview printer
	 * are set up on this path.
	 */
	public SOAItemIDDialog(OperationCollectionDialog owner, String title) {
		super(owner, title, true, true);
	}

	public SOAItemIDDialog(OperationCollectionDialog owner) {
		super(
			owner, 
			ServiceManagerHolder.get().getResourceBundle().getString(LABEL_TITLE),
			true, true
		);

		// One array of rejected characters is shared by all three field documents, so every
		// editable text field applies the same limits.
		char[] invalidChars = SOAItemIDHelper.getInValidTCChars();
		
		// limit the length of each field and reject characters invalid in TeamCenter item ids
		getPrefixFld().setDocument(
			new StringDocument(
				SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH,
				invalidChars, 
				null
			)
		);
		// Each field gets its own StringDocument instance; giving Swing text components the same
		// Document would make them show the same text.
		getSuffixFld().setDocument(
			new StringDocument(
				SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH,
				invalidChars, 
				null
			)
		);
		getNewStringFld().setDocument(
			new StringDocument(
				SOAItemIDHelper.MAX_TEAMCENTER_WORKSPACE_OBJECT_NAME_LENGTH,
				invalidChars, 
				null
			)
		);
		
		ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
		setIconImageFromResource(rb.getString(ICON_MINIMIZED));
		setGenerateLabel(rb.getString(LABEL_GENERATE));
		setAddPrefixLabel(rb.getString(LABEL_ADD_PREFIX));
		setAddSuffixLabel(rb.getString(LABEL_ADD_SUFFIX));
		setReplaceLabel(rb.getString(LABEL_REPLACE));
		setNewStringLabel(rb.getString(LABEL_NEW));
		setAdvancedLabel(rb.getString(LABEL_ADVANCED));
		setAdvancedEditTitle(rb.getString(LABEL_ADVANCED_TITLE));
		setOKLabel(rb.getString(LABEL_OK));
		setCancelLabel(rb.getString(LABEL_CANCEL));
		setPreviewLabel(rb.getString(LABEL_PREVIEW));
		setPreviewTitle(rb.getString(LABEL_PREVIEW_TITLE));
		setPreviewCloseLabel(rb.getString(LABEL_PREVIEW_CLOSE));
		setPreviewSaveAsLabel(rb.getString(LABEL_PREVIEW_SAVE_AS));

		// The advanced panel gets its own labels here, separate from the main dialog's labels set
		// just above.
		StrEditPanel ep = getAdvancedEditPanel();
		ep.setPatternTableLabel(rb.getString(LABEL_ADVANCED_PATTERN_TABLE));
		ep.setPatternFactoriesLabel(rb.getString(LABEL_ADVANCED_PATTERN_FACTORIES));
		ep.setReplacementTableLabel(rb.getString(LABEL_ADVANCED_REPLACEMENT_TABLE));
		ep.setReplacementFactoriesLabel(rb.getString(LABEL_ADVANCED_REPLACEMENT_FACTORIES));
		ep.setAddButtonLabel(rb.getString(LABEL_ADVANCED_ADD));
		ep.setRemoveButtonLabel(rb.getString(LABEL_ADVANCED_REMOVE));
		
		// The pattern factories are the standard set with names resolved from the same bundle.
		ep.setPatternFactories(StrEditPanel.getStandardPatternFactories(rb));

		// Adds the item ID generator to the list of replacement methods.
		ep.setReplacementFactories(
			StrEditPanel.getStandardReplacementFactories(rb, LABEL_GENERATE)
		);
		ep.setTemplateLabel(rb.getString(LABEL_ADVANCED_TEMPLATES));

        // Both entry points below run the whole preview again on every call, so the output always
        // matches the current selection and the current editor settings.
        setPreviewMessagePrinter(
            new MessagePrinter(){
                public void printMessage(PrintStream ps) {
                    try {
                        // When the owner is not an OperationCollectionDialog, nothing is printed,
                        // not even the "nothing" message.
                        Window w = getOwner();
                        if (!(w instanceof OperationCollectionDialog))
                            return;
                            
                        OperationCollectionDialog ocd = (OperationCollectionDialog)w;
                        Iterator iter = new SelectionIterator(ocd.getTable());
                        // A new ItemIDGenerator is installed on the editor for each preview, and
                        // the editor keeps it after the preview ends.
                        StrEdit se = getEditor();
                        ItemIDGenerator gen = new ItemIDGenerator();
                        se.setGenerator(gen);
                        
                        String formatMatch = rb.getString(MSG_PREVIEW_MATCH);
                        String formatNoMatch = rb.getString(MSG_PREVIEW_NO_MATCH);
                        String[] args = new String[2];
                        boolean foundMatch = false;
                        while (iter.hasNext()){
                            OperationElement elem = (OperationElement)iter.next();
                            // The generator has to be pointed at the element before preview is
                            // called, so that any generated replacement is computed for that
                            // element.
                            gen.setOperationElement(elem);
                            String oldID = SOAItemHelper.getExistingItemID(elem);
                            // A null or empty preview result means the edit did not apply to this
                            // ID, and that element gets the no-match line, which fills only
                            // args[0].
                            String newID = se.preview(oldID);
                            if (ObjectUtil.isEmpty(newID))
                            {
                                args[0] = oldID;
                                ps.println(StringUtil.replace(formatNoMatch, args));
                            }
                            else
                            {
                                foundMatch = true;
                                args[0] = oldID;
                                args[1] = newID;
                                ps.println(StringUtil.replace(formatMatch, args));
                            }
                        }
                        // The closing line appears when no element matched, including when the
                        // selection is empty; for example, two selected elements that both fail
                        // give two no-match lines followed by this message.
                        if (!foundMatch)
                            ps.println(rb.getString(MSG_PREVIEW_NOTHING));
                    }
                    catch (Exception e) {
                        // Any exception stops the preview and is only logged at debug level, so
                        // the lines already written to the stream stay there.
                        LogHolder.log(Log.DEBUG, e);
                    }
                }
                
                // The width and font metrics are ignored, so the text is not wrapped.
                public void printMessageWordWrap(PrintStream ps, int width, FontMetrics fm) {
                    printMessage(ps);
                }
                
                // Runs the same loop as printMessage but collects the text, ending each line with
                // a newline and adding a blank line before the "nothing" message.
                public ArrayList getDetailMessages() {
                    
                    ArrayList result = new ArrayList();
                    try {
                        Window w = getOwner();
                        if (!(w instanceof OperationCollectionDialog))
                            return result;
                            
                        OperationCollectionDialog ocd = (OperationCollectionDialog)w;
                        Iterator iter = new SelectionIterator(ocd.getTable());
                        StrEdit se = getEditor();
                        ItemIDGenerator gen = new ItemIDGenerator();
                        se.setGenerator(gen);
                        
                        String formatMatch = rb.getString(MSG_PREVIEW_MATCH);
                        String formatNoMatch = rb.getString(MSG_PREVIEW_NO_MATCH);
                        String[] args = new String[2];
                        boolean foundMatch = false;
                        StringBuffer detailBuffer = new StringBuffer();
                        while (iter.hasNext()){
                            OperationElement elem = (OperationElement)iter.next();
                            gen.setOperationElement(elem);
                            String oldID = SOAItemHelper.getExistingItemID(elem);
                            String newID = se.preview(oldID);
                            if (ObjectUtil.isEmpty(newID))
                            {
                                args[0] = oldID;
                                detailBuffer.append(StringUtil.replace(formatNoMatch, args));
                            }
                            else
                            {
                                foundMatch = true;
                                args[0] = oldID;
                                args[1] = newID;
                                detailBuffer.append(StringUtil.replace(formatMatch, args));
                            }
                            detailBuffer.append("\n");
                        }
                        
                        if (!foundMatch){
                            detailBuffer.append("\n");
                            detailBuffer.append(rb.getString(MSG_PREVIEW_NOTHING));
                        }
                        // All of the preview text goes into one DetailMessageData; the result is
                        // an empty list if the owner is not an OperationCollectionDialog or if an
                        // exception is thrown before this point.
                        DetailMessageData data = new DetailMessageData(detailBuffer.toString(), null);
                        result.add(data);
                    
                    }
                    catch (Exception e) {
                        LogHolder.log(Log.DEBUG, e);
                    }
                    return result;
                }
            }
         );
    }
}
