/*
 * Gives the replace-key model its dialog widgets: three mode buttons, four text fields, the chosen
 * search key and a task runner.
 */
package com.solneno.cadpdm.soa.gui;

public interface SOAReplaceKeyView
{
    public boolean isAddPrefixButtonSelected();
    public boolean isAddSuffixButtonSelected();
    public boolean isFindButtonSelected();
    
    public String getPrefixText();
    public void setPrefixText(String prefix);
    
    public String getSuffixText();
    public void setSuffixText(String suffix);

    public String getFindText();
    public void setFindText(String findText);
    
    public String getReplaceWithText();
    public void setReplaceWithText(String replaceWithText);
    
    public Object getSelectedKeyComboBoxItem();
    
    /**
     * doReplace passes the key edit as backgroundTask and the step that fires the event and shows
     * the message as completionTask.
     */
    public void invokeOnSeparateThread(final Runnable backgroundTask, final Runnable completionTask);
}
