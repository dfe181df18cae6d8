package com.solneno.cadpdm.soa.gui;

import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Class to hold a list of NamingPatternModel objects.
 *
 */
public class NamingPatternModels
{
    // List of NamingPatternModel objects.
    private ArrayList<NamingPatternModel> _namingPatternModels;

    static final String LABEL_VARIOUS =
            "com.solneno.gui.JProperty.lblVarious";
    /**
     * The bundle is fetched once, when the class loads, so the service manager must already be set
     * up before this class is first used.
     */
    static final ResourceBundle _rb = ServiceManagerHolder.get()
            .getResourceBundle();

    /**
     * Constructor.
     */
    public NamingPatternModels()
    {
        super();
        _namingPatternModels = new ArrayList<NamingPatternModel>();
    }

    /**
     * Constructor.
     * @param nrPatternModel NamingPatternModel to add to this collection.
     */
    public NamingPatternModels(NamingPatternModel nrPatternModel)
    {
        this();
        addNamingPatternModel(nrPatternModel);
    }

    /**
     * Sets the input NamingPatternModel into this class.
     * @param nrPatternModel NamingPatternModel to add to this collection.
     */
    public void addNamingPatternModel(NamingPatternModel nrPatternModel)
    {
        // Null models are dropped here, but the list overload and createCopy add entries without
        // this check, so every loop below still tests for null.
        if (nrPatternModel != null)
        {
            _namingPatternModels.add(nrPatternModel);
        }
    }

    /**
     * Adds all of the NamingPatternModels in the input list to this collection.
     * @param nrPatternModels An array of NamingPatternModels to add to this
     *        collection.
     */
    public void addNamingPatternModels(NamingPatternModel[] nrPatternModels)
    {
        for (int i = 0; i < nrPatternModels.length; i++)
        {
            addNamingPatternModel(nrPatternModels[i]);
        }
    }

    /**
     * Adds all of the NamingPatternModels in the input list to this collection.
     * @param nrPatternModelList A list of NamingPatternModels to add to this
     *        collection.
     */
    public void addNamingPatternModels(List<NamingPatternModel> nrPatternModelList)
    {
        // Entries, including nulls, are added as given and are not checked for duplicates.
        _namingPatternModels.addAll(nrPatternModelList);
    }

    /**
     * Returns the union of all numbering patterns in the models.
     * @return the union of all numbering patterns in the models.
     */
    public String[] getNamingPatterns()
    {
        ArrayList<String> patternsList = new ArrayList<String>();
        Iterator iterator = _namingPatternModels.iterator();
        while (iterator.hasNext())
        {
            NamingPatternModel nrPattern =
                    (NamingPatternModel) iterator.next();
            if (nrPattern != null)
            {
                String[] patterns =
                        nrPattern.getNamingPatterns();
                if (!ObjectUtil.isEmpty(patterns))
                {
                    for (int i = 0; i < patterns.length; i++)
                    {
                        // This drops duplicates and keeps the order in which patterns first
                        // appear; for models with {A, B} and {B, C} the result is {A, B, C}.
                        if (!patternsList.contains(patterns[i]))
                        {
                            patternsList.add(patterns[i]);
                        }
                    }
                }
            }
        }
        String[] result = new String[patternsList.size()];
        result = patternsList.toArray(result);
        return result;
    }

    /**
     * Returns the preferred pattern for this model.
     * @return the preferred pattern for this model.
     */
    public String getPreferredPattern()
    {
        String result = null;
        ArrayList<String> preferredPatternList = new ArrayList<String>();
        Iterator iterator = _namingPatternModels.iterator();
        while (iterator.hasNext())
        {
            NamingPatternModel nrPattern =
                    (NamingPatternModel) iterator.next();
            if (nrPattern != null)
            {
                String pattern = nrPattern.getPreferredPattern();
                preferredPatternList.add(pattern);
            }
        }
        // With no non-null models the result is null. With one, it is that model's value, even if
        // that is null. With several, it is the shared value if all agree, otherwise the localized
        // "various" label.
        if (preferredPatternList.size() > 1)
        {
            String[] preferredPatterns =
                    new String[preferredPatternList.size()];
            preferredPatterns = preferredPatternList.toArray(preferredPatterns);
            boolean allSame = StringUtil.hasAllValuesSame(preferredPatterns);
            if (allSame)
            {
                result = preferredPatterns[0];
            }
            else
            {
                result = _rb.getString(LABEL_VARIOUS);
            }
        }
        else if (preferredPatternList.size() == 1)
        {
            result = preferredPatternList.get(0);
        }
        return result;
    }

    /**
     * Sets the patter in each single object numbering model.
     * @param selectedPattern String pattern selected.
     */
    public void setSelectedPattern(String selectedPattern)
    {
        Iterator iterator = _namingPatternModels.iterator();
        while (iterator.hasNext())
        {
            NamingPatternModel nrPattern =
                    (NamingPatternModel) iterator.next();
            if (nrPattern != null)
            {
                ArrayList patternsList = nrPattern.getPatternsList();
                // Only models that offer the pattern are changed; the others keep their current
                // selection.
                if (patternsList.contains(selectedPattern))
                {
                    nrPattern.setSelectedPattern(selectedPattern);
                }
            }
        }
    }

    /**
     * Returns the selected pattern shared by the models, or the "various"
     * label if they differ.
     * @return the selected pattern of the models.
     */
    public String getSelectedPattern()
    {
        String result = null;
        ArrayList<String> selectedPatternList = new ArrayList<String>();
        Iterator iterator = _namingPatternModels.iterator();
        while (iterator.hasNext())
        {
            NamingPatternModel nrPattern =
                    (NamingPatternModel) iterator.next();
            if (nrPattern != null)
            {
                String pattern = nrPattern.getSelectedPattern();
                selectedPatternList.add(pattern);
            }
        }
        // This follows the same rules as getPreferredPattern: null for no models, the single value
        // for one, and the shared value or the "various" label for several.
        if (selectedPatternList.size() > 1)
        {
            String[] selectedPatterns =
                    new String[selectedPatternList.size()];
            selectedPatterns = selectedPatternList.toArray(selectedPatterns);
            boolean allSame = StringUtil.hasAllValuesSame(selectedPatterns);
            if (allSame)
            {
                result = selectedPatterns[0];
            }
            else
            {
                result = _rb.getString(LABEL_VARIOUS);
            }
        }
        else if (selectedPatternList.size() == 1)
        {
            result = selectedPatternList.get(0);
        }
        return result;
    }

    /**
     * Gets the next values for the naming pattern models after generating
     * them for the input pattern.
     * @param pattern Pattern used for generating sequential numbers.
     * @return an array of Strings to use for the numbering pattern.
     */
    public String[] getNextValues(String pattern)
    {
        // Result slots line up with list indexes, so a null model leaves a null at its index.
        String[] values = new String[getSize()];
        generateNextValues(pattern);
        for (int i = 0; i < getSize(); i++)
        {
            NamingPatternModel patternModel = _namingPatternModels.get(i);
            if (patternModel != null)
            {
                values[i] = patternModel.getNextValue();
            }
        }
        return values;
    }

    /**
     * Sets the next value on each pattern model whose patterns contain the
     * input pattern.
     * @param pattern String pattern to use for the next values.
     */
    public void generateNextValues(String pattern)
    {
        // These arrays run parallel to the model list and are indexed the same way; slots for
        // models without the pattern stay null or 0.
        String[] itemTypes = new String[getSize()];
        int[] opTypes = new int[getSize()];
        NamingPatternModel[] patternModels = new NamingPatternModel[getSize()];
        SOAAttributeName attribute = null;
        for (int i = 0; i < getSize(); i++)
        {
            NamingPatternModel patternModel = _namingPatternModels.get(i);
            if (patternModel != null)
            {
                ArrayList<String> patterns = patternModel.getPatternsList();
                if (patterns.contains(pattern))
                {
                    String type = patternModel.getItemType();
                    itemTypes[i] = type;
                    // A 1 marks a model that offers the pattern; models that do not offer it keep
                    // the default 0.
                    opTypes[i] = 1;
                    patternModels[i] = patternModel;
                    // Only the first matching model's attribute is kept, and it is used for every
                    // row.
                    if (attribute == null)
                    {
                        attribute = patternModel.getAttributeName();
                    }
                }
            }
        }
        SOAAttributeName[] attributes =
            {attribute};
        SOAAttributeName[][] pdmNames =
            new SOAAttributeName[itemTypes.length][];
        int[][] operationTypes = new int[itemTypes.length][];
        String[][] objectUIDs = new String[itemTypes.length][];
        for (int i = 0; i < pdmNames.length; i++)
        {
            // Every row points at the same attributes and opTypes arrays rather than its own copy.
            pdmNames[i] = attributes;
            operationTypes[i] = opTypes;
        }
        String[][] values = new String[getSize()][];
        for (int i = 0; i < getSize(); i++)
        {
            NamingPatternModel patternModel = patternModels[i];
            if (patternModel != null)
            {
                patternModel.setNextValue(values[i][0]);
            }
        }
    }

    /**
     * Empties out all naming pattern models if the attribute of the input
     * model is a PDM info field.
     * @param nrPatternModel the naming pattern model whose attribute is checked.
     */
    public void clear(NamingPatternModel nrPatternModel)
    {
        // The input must not be null. The list is emptied only when its attribute is a PDM info
        // field; otherwise nothing changes.
        SOAAttributeName attribute = nrPatternModel.getAttributeName();
        if (attribute != null)
        {
            if (attribute.isPDMInfoField())
            {
                _namingPatternModels.clear();
            }
        }
    }

    /**
     * Set the NextValue on an object number model to the new value.
     * @param value the new number field.
     */
    public void setNextValueForNamingPatternModel(String value)
    {
        Iterator iter = this.getIterator();
        while (iter.hasNext())
        {
            NamingPatternModel patternModel =
                    (NamingPatternModel) iter.next();
            // Every entry receives the same value, whatever pattern it has.
            patternModel.setNextValue(value);
        }
    }

    /**
     * Returns the iterator of naming pattern models.
     * @return the iterator of naming pattern models.
     */
    public Iterator getIterator()
    {
        return _namingPatternModels.iterator();
    }

    /**
     * Returns the size of the naming pattern models.
     * @return the size of the naming pattern models.
     */
    public int getSize()
    {
        return _namingPatternModels.size();
    }

    /**
     * Returns the naming pattern model specified by the input index.
     * @param index The index of the naming pattern model.
     * @return the naming pattern model.
     */
    public NamingPatternModel get(int index)
    {
        return _namingPatternModels.get(index);
    }

    /**
     * Get a copy of the NamingPatternModels (this object) so that changes to
     * the current instance will not affect the returned object.
     * @return new copy of this NamingPatternModels.
     */
    public NamingPatternModels createCopy()
    {
        NamingPatternModels result = new NamingPatternModels();
        // The list is new, but the models themselves are shared with this instance, so changing a
        // model shows in both.
        result.addNamingPatternModels(_namingPatternModels);
        return result;
    }

    /**
     * Returns the intersection of all numbering patterns in the models.
     * @return the intersection of all numbering patterns in the models.
     */
    public String[] getCommonNamingPatterns()
    {
        ArrayList<String> patternsList = new ArrayList<String>();
        if (!ObjectUtil.isEmpty(_namingPatternModels))
        {
            // The first model is the fallback reference when no model has any patterns.
            NamingPatternModel nrPattern1 =
                    _namingPatternModels.get(0);
            // After this loop the reference is the last non-null model with a non-empty pattern
            // array.
            Iterator nrPatternModelIter = _namingPatternModels.iterator();
            while (nrPatternModelIter.hasNext())
            {
                NamingPatternModel nrPattern2 =
                        (NamingPatternModel) nrPatternModelIter.next();
                if (nrPattern2 != null &&
                    !ObjectUtil.isEmpty(nrPattern2.getNamingPatterns()))
                {
                    nrPattern1 = nrPattern2;
                }
            }
            if (nrPattern1 != null)
            {
                // The intersection follows this reference model's pattern order.
                String[] patterns = nrPattern1.getNamingPatterns();
                if (!ObjectUtil.isEmpty(patterns))
                {
                    for (int i = 0; i < patterns.length; i++)
                    {
                        boolean addPattern = false;
                        Iterator iterator = _namingPatternModels.iterator();
                        while (iterator.hasNext())
                        {
                            NamingPatternModel nrPattern =
                                    (NamingPatternModel) iterator.next();
                            // Null entries are skipped so they do not exclude a pattern.
                            if (nrPattern == null)
                            {
                                continue;
                            }
                            else if (nrPattern.getPatternsList().contains(
                                    patterns[i]))
                            {
                                addPattern = true;
                            }
                            else
                            {
                                // One model lacking the pattern is enough to leave it out of the
                                // intersection.
                                addPattern = false;
                                break;
                            }
                        }
                        if (addPattern)
                        {
                            patternsList.add(patterns[i]);
                        }
                    }
                    // When models exist but share no pattern, the result is a single empty string
                    // rather than an empty array. An empty array is returned only when there are
                    // no models or the reference has no patterns.
                    if (patternsList.size() == 0)
                    {
                        patternsList.add("");
                    }
                }
            }
        }
        String[] result = new String[patternsList.size()];
        result = patternsList.toArray(result);
        return result;
    }
}
