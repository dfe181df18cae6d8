package com.solneno.cadpdm.soa;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.strong.BOMLine;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADOccIdentifier;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.LogHolder;
import com.solneno.util.ProgrammerException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class SOABOMHelper
{

    public static String executeAlternateMethod(BOMLine bl, String methodName) throws CADPDMException
    {
        String result = "";
        Method alternateMethod = null;
        try
        {
            if (alternateMethod == null)
            {
                Class cls = BOMLine.class;

                try
                {
                    // With null parameter types, only a public no-argument BOMLine method matches.
                    // Its result must be a String, or the cast fails.
                    alternateMethod = cls.getMethod(methodName, (Class[]) null);
                }
                catch (NoSuchMethodException e)
                {
                    throw new ProgrammerException("No BOMLine." + methodName + " method");
                }
            }
            result = (String) alternateMethod.invoke(bl, (Object[]) null);
        }
        catch (IllegalAccessException e)
        {
            throw new ProgrammerException("Illegal" + methodName + " access", e);
        }
        catch (IllegalArgumentException e)
        {
            throw new ProgrammerException("Illegal" + methodName + " argument", e);
        }
        catch (InvocationTargetException e)
        {
            throw new PDMException("Error getting" + methodName + " of the bomline", e.getTargetException());
        }
        return result;
    }

    public static void dumpProps(ModelObject obj)
    {
        // Dumping runs only at suppression level 10 or higher. Each property then needs its own
        // load check and lookup.
        if (obj == null || LogHolder.getSuppressionLevel() < 10)
            return;

        LogHolder.log(2, "  START DUMPING PROPERTIES  ");
        String[] propNames = obj.getPropertyNames();
        for (int i = 0; propNames != null && i < propNames.length; i++)
        {
            try
            {
                SOAModelManagerHelper.assertPropertyLoaded(obj, propNames[i]);
                Property prop = SOAModelManagerHelper.reflectGetProperty(obj, propNames[i]);
                LogHolder.log(2, "   " + propNames[i] + " = " + prop.getDisplayableValue());
            }
            catch (NotLoadedException e)
            {
                LogHolder.log(2, "   " + propNames[i] + " = <Not Loaded>");
            }

        }
        LogHolder.log(2, "  END DUMPING PROPERTIES  ");
    }

    private static void setRecursiveoperand(OperationCollection c, OperationElement parentElem)
    {
        CADRelation[] bChildRels = parentElem.getRelations();
        // The parent and every child found in the collection are marked as operands, whether or
        // not they have relations.
        parentElem.setOperand(true);
        for (int iz = 0; iz < bChildRels.length; iz++)
        {
            CADIdentifier cadID = bChildRels[iz].getChild();
            OperationElement bElem = c.getAny(cadID);
            if (bElem != null)
            {
                bElem.setOperand(true);
                if (bElem.getRelations() != null && bElem.getRelations().length > 0)
                {
                    // Descending stops when a child is the collection's first root. This keeps
                    // recursion from re-entering the top of the structure. The remaining siblings
                    // are skipped too.
                    OperationElement rootElem = (OperationElement) c.getIteratorRootOnly().next();
                    if (rootElem != bElem)
                        setRecursiveoperand(c, bElem);
                    else
                        break;
                }
            }
        }

    }

    public static int createFlatAbsoluteBOMStructure(OperationElement parentElem, OperationCollection cOC, ArrayList flatBOMOperationElementsArr, ArrayList combinationFeatureIDArr, int numOfChildren, HashMap comboFeatIdParentRevsMap) throws CADPDMException
    {
        if (parentElem == null || !isBOMParent(parentElem))
            return numOfChildren;
        if (comboFeatIdParentRevsMap != null)
        {
            // Precondition: combinationFeatureIDArr holds an entry at numOfChildren-1. That entry
            // is the path of parentElem, which maps to its existing revision.
            comboFeatIdParentRevsMap.put(combinationFeatureIDArr.get(numOfChildren - 1), SOAItemHelper.getExistingItemRev(parentElem));
        }
        CADRelation[] cRels = parentElem.getRelations();
        CADIdentifier cadID = null;
        ServiceManager sm = ServiceManagerHolder.get();
        String view = null;
        SOABOMMediator m = (SOABOMMediator) sm.getMediator(SOABOMMediator.class);
        SOATypeMap map = SOAServiceManagerHolder.get().getSOATypeMap();
        CADType parentType = parentElem.getCADIdentifier().getCADType();
        view = map.getDefaultBOMViewType(parentType);

        // Captured before the loop. Each child's path extends its parent's entry, not a sibling's.
        // With parent entry "A" and children with feature IDs "x" and "y", the list grows by "A~x"
        // and "A~y".
        int parent = combinationFeatureIDArr.size() - 1;
        for (int inx = 0; inx < cRels.length; inx++)
        {
            if (!cRels[inx].isAssemblyComponent())
                continue;
            cadID = cRels[inx].getChild();
            OperationElement childElem = cOC.get(cadID);
            // Non-assembly relations, children absent from the collection, and children the
            // mediator refuses for this view get no row and are not descended.
            if (childElem == null || !m.canAddToBOM(view, parentElem, cRels[inx], childElem, true))
                continue;

            numOfChildren++;
            CADOccIdentifier featureID = cRels[inx].getCADOccIdentifier();
            // flatBOMOperationElementsArr and combinationFeatureIDArr grow in step, one row per
            // accepted child. The return value counts those rows across the whole recursion.
            flatBOMOperationElementsArr.add(childElem);
            String featureIDStr = "";
            if (featureID != null)
            {
                featureIDStr = featureID.toString();
            }
            else
            {
                // A missing occurrence ID is only logged. The child still gets a row, and an empty
                // segment is appended to its path.
                try
                {
                    throw new PDMException(cadID + "has no featureID. Please save assembly again");
                }
                catch (PDMException e)
                {
                    LogHolder.debug(e.getLocalizedMessage());
                }
            }
            String data = (String) combinationFeatureIDArr.get(parent);
            if (data != null)
            {
                data = data.concat("~").concat(featureIDStr);
                combinationFeatureIDArr.add(data);
            }
            else
            {
                combinationFeatureIDArr.add(featureIDStr);
            }
            // The recursion runs right after the child's entry is added. Inside it, size()-1
            // points at that child, so grandchildren chain onto the child's path. The result is
            // depth-first: a subtree's rows follow its root row.
            if (childElem.getRelations().length > 0)
                numOfChildren = createFlatAbsoluteBOMStructure(childElem, cOC, flatBOMOperationElementsArr, combinationFeatureIDArr, numOfChildren, comboFeatIdParentRevsMap);

        }

        return numOfChildren;
    }

}
