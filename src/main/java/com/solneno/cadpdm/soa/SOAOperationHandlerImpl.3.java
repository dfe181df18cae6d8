package com.solneno.cadpdm.soa;
import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeInfoCollection;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADFile;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.CheckOutCollection;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.ConfigurationException;
import com.solneno.cadpdm.DOMHelper;
import com.solneno.cadpdm.DependencyAction;
import com.solneno.cadpdm.InstructionFileReader;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationMonitor;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.PropertyValue;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.StampMediator;
import com.solneno.cadpdm.SynchronizationHandler;
import com.solneno.util.LogHolder;
import com.solneno.util.NameValueReaderException;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ProgrammerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles the SOA specific operations.
 */
public class SOAOperationHandlerImpl implements SOAOperationHandler
{
	public PDMIdentifier getMasterPDMIdentifier( PDMIdentifier id ) throws CADPDMException
	{
		// Only the array form is supported for SOA; this single-id form always throws.
		throw new ProgrammerException( "Should only use set based getMasterPDMIdentifier() with SOA" );
	}

	public PDMIdentifier[] getMasterPDMIdentifiers( PDMIdentifier[] ids ) throws CADPDMException
	{
		LogHolder.entering( "SOAOperationHandlerImpl.getMasterPDMIdentifiers(PDMIdentifier[])" );
		SOADependencyMediator m = (SOADependencyMediator) ServiceManagerHolder.get().getMediator( SOADependencyMediator.class );
		PDMIdentifier[] result = m.getMasterPDMIdentifiers( ids );
		LogHolder.exiting( "SOAOperationHandlerImpl.getMasterPDMIdentifiers(PDMIdentifier[])" );
		return result;
	}

	public boolean getAttributes( OperationElement model, AttributeInfoCollection info, AttributeValueCollection values ) throws CADPDMException
	{
		if (info == null)
		{
			LogHolder.debug( "No mapping data, nothing to copy" );
			return false;
		} 
		boolean added = false;
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getPDMOperationHandler();
        
		// When TC attribute sync is on, values come from the model itself; otherwise they are read
		// from TcEng through the attribute mapping.
		boolean tcAttrSync =
        	sm.getConfig().isTCAttrubuteSyncEnabled();
        
		if ( tcAttrSync )
        {
        	AttributeValueCollection TCvalues = sm.newAttributeValueCollection();
			this.getModelAttributeValues(model, info, TCvalues);
			// The return value is true only if at least one value was copied into values.
			if (TCvalues.getSize() > 0)
			{
				Iterator iter = TCvalues.getIterator();
				while ( iter.hasNext() )
				{
					values.add((AttributeValue)iter.next());
				}
				added = true;
			}
        }
        else
        {
			added = getAtributeValFromTC(model,info,values);
		}
		return added;
	}
	
	private boolean getAtributeValFromTC(OperationElement model, AttributeInfoCollection info
											, AttributeValueCollection values) throws CADPDMException{
		boolean result = false; 
		Iterator iter = info.getIterator();
		Collection mos = new java.util.ArrayList();
		Collection props = new java.util.ArrayList();
		java.util.ArrayList attrs = new java.util.ArrayList();
		LogHolder.debug( "Getting attributes from TcEng for ", model );
		while ( iter.hasNext() )
		{
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			// A reserved-constraint attribute is only read when the model is reserved by the user
			// in the directory; otherwise it is skipped and adds no entry to values at all.
			if (attrInfo.isReservedConstraint()
				&& !SOADatasetHelper.isReservedByUserInDirectory(model) )
			{
				continue;
			}
			SOAAttributeName attrName = (SOAAttributeName) attrInfo.getPDMName();
			String propName = attrName.getPropertyName();
			// An attribute whose component resolves to null gets a value entry of null rather than
			// being dropped, so callers still see one entry for each mapped attribute.
			if (attrName.getComponent(model) != null) {
				mos.add( attrName.getComponent(model) );
				props.add(propName);
				attrs.add(attrInfo);
			}
			else
			{
				AttributeValue attrValue = new AttributeValue( attrInfo, null );
				values.add( attrValue );	
				result = true;
			}
		}
		PropertyValue[] objValue =  (PropertyValue[])SOAAttributeHelper.getAttributes(mos,props);
		
		// objValue is indexed in parallel with attrs, so the i-th result must belong to the i-th
		// queued attribute. Attributes whose component was null never reach mos or props and so
		// must stay out of attrs as well.
		for (int ii = 0; ii < objValue.length; ii++)
		{
			AttributeInfo attrInfo = (AttributeInfo) attrs.get(ii);
			SOAAttributeName attrName = (SOAAttributeName) attrInfo.getPDMName();
			
		  	// A null master value is replaced by the attribute's default, used as both values of
		  	// the PropertyValue.
		  	if (objValue[ii].getMasterValue() == null)
		  	{
		  		objValue[ii] = new PropertyValue( attrInfo.getDefaultValue(), attrInfo.getDefaultValue() );
				LogHolder.debug( "Null value, using default value for ", attrName, " in ", model );
		  	}

			LogHolder.debug( attrName, " value in ", model, " is ", objValue[ii] );
			AttributeValue attrValue = new AttributeValue( attrInfo, objValue[ii] );
			values.add( attrValue );
			result = true;
		}
		return result;		
	}

	public boolean getAttributes( OperationElement[] models, AttributeValueCollection[] values ) throws CADPDMException
	{
		boolean added = false;
		ServiceManager sm = ServiceManagerHolder.get();
		sm.getPDMOperationHandler();
        
		boolean tcAttrSync =
        	sm.getConfig().isTCAttrubuteSyncEnabled();
        
		// With sync off, nothing is read and the method returns false. values must have at least
		// models.length entries.
		if ( tcAttrSync )
        {
            AttributeValueCollection[] localValues = new AttributeValueCollection[models.length];
            for( int ii = 0; ii < models.length; ii++ )
            {
                localValues[ii] = sm.newAttributeValueCollection();
            }
			getModelAttributeValues(models,localValues);
			AttributeValueCollection tcValues = null;
            
			for ( int ii = 0; ii < localValues.length; ii++ )
            {
				tcValues = localValues[ii];
				// A model with no local values falls back to TcEng through the CAD-to-PDM
				// attribute map for its CAD type. added then reflects the result for the last
				// model that took this fallback path, not the result across all models.
				if (tcValues.getSize() > 0)
				{
					Iterator iter = tcValues.getIterator();
					while ( iter.hasNext() )
					{						
						values[ii].add((AttributeValue)iter.next());
					}
					added = true;
				} else {
                    CADType cadType = models[ii].getCADIdentifier().getCADType();
                
                    AttributeInfoCollection info = 
                            sm.getAttributeMap().pdmToCAD(cadType);
                
			
                    if ( !ObjectUtil.isEmpty(info) )
                        added = getAtributeValFromTC(models[ii], info, values[ii]);
                }
            }
        }
		return added;
	
	}

	public boolean setAttributes( OperationElement model, AttributeValueCollection values ) throws CADPDMException
	{
		LogHolder.debug( "*** NOT IMPLEMENTED SOAOperationHandlerImpl.setAttributes ***" );
		return false;
	}
	
	public void updateStamps( OperationCollection c, Collection elements ) throws CADPDMException
	{
		ServiceManager sm = ServiceManagerHolder.get();
		// Stamps are only updated when stamp debugging is turned on in the config; otherwise this
		// returns at once.
		if ( !sm.getConfig().getDebugStamps())
		{
			return;
		}

		StampMediator m = (StampMediator) sm.getMediator( StampMediator.class );
		Iterator iter = null;
		// A null elements argument means every element in c. Additional objects are loaded in bulk
		// before the per-element loop.
		if ( elements == null )
		{
			iter = c.getIterator();
			SOAItemHelper.loadAdditionalObjects(c.toArray());
		}
		else
		{
			iter = elements.iterator();
			SOAItemHelper.loadAdditionalObjects(elements);
		}
		while( iter.hasNext() )
		{
			OperationElement elem = (OperationElement) iter.next();
			// Only managed non-master elements get a stamp.
			if (sm.getCADOperationHandler().isManagedNonMaster( elem ) )
			{
				updateStampWorker( elem, m );
			}
		}
	}

	public void updateStamp( OperationElement elem ) throws CADPDMException
	{
		StampMediator m = (StampMediator) ServiceManagerHolder.get().getMediator( StampMediator.class );
		updateStampWorker( elem, m );
	}
	
	public boolean copySeed( PDMIdentifier seedID, CADFile newFile ) throws CADPDMException
	{
		LogHolder.debug( "*** NOT IMPLEMENTED SOAOperationHandlerImpl.copySeed ***" );
		return false;
	}
	
	
	public InterruptibleOperation addParents( Collection elements, OperationCollection c, SOAFolderElement folder ) 
        throws CADPDMException
	{
		return new SOAParentCollector( elements, c, null, false, false, folder );
	}
	
	public InterruptibleOperation addDependencies( SOAElementCollector ec, Collection elements )
	{
		return addDependencies( ec, elements, false );
	}
	
	public InterruptibleOperation addDependencies( SOAElementCollector ec, Collection elements, boolean forCacheManager )
	{
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		String msg = sm.getResourceBundle().getString( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
		om.update( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
		// A null elements argument means every element that still lacks relations, plus, for
		// check-out collections, every element whose relations are obsolete.
		if ( elements == null )
		{
			elements = new ArrayList();
			OperationCollection c = ec.getOperationCollection();
			Iterator iter = c.getIterator();
			if ( c instanceof CheckOutCollection )
			{
				while( iter.hasNext() )
				{
					CheckOutElement elem = (CheckOutElement) iter.next();
					if ( !elem.hasAllRelations() || elem.isObsoleteRelations() )
					{
						elements.add( elem );
					}
				}
			}
			else
			{
				while( iter.hasNext() )
				{
					OperationElement elem = (OperationElement) iter.next();
					if ( !elem.hasAllRelations() )
					{
						elements.add( elem );
					}
				}
			}
		}
		SOADependencyCollector depCollector = null;
		if (forCacheManager) {
			depCollector = new SOADependencyCollectorCacheManager( elements, ec, msg );
		}
		else {
			depCollector = new SOADependencyCollector( elements, ec, msg );
		}
		return depCollector;
	}

        /**
         * Every element of c is passed to the collector, whether or not its relations are already
         * complete.
         */
        public InterruptibleOperation addDrawings( OperationCollection c
                                                 , SynchronizationHandler.IncludeDrawingTypes drwTypes
                                                 , SynchronizationHandler.GetDrawingToInclude getDrawingToInclude
                                                 , int includeDrawingDependencyLevel)
        {
            SOAElementCollector ec = new SOAElementCollector(c);
            ServiceManager sm = ServiceManagerHolder.get();
            OperationMonitor om = sm.getOperationMonitor();
            ArrayList elements = new ArrayList();
            String msg = sm.getResourceBundle().getString( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
            om.update( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
            Iterator iter = c.getIterator();
			while (iter.hasNext()) 
			{
                OperationElement elem = (OperationElement) iter.next();
                elements.add(elem);
            }
            
            SOADependencyCollector collector =
                new SOADependencyCollector(elements, ec, msg);
            collector.setGetDrawingdataToInclude(getDrawingToInclude);
            collector.setAddDrawingDependencyLevel(includeDrawingDependencyLevel);
            collector.setDrawingTypesToAdd(drwTypes);
            return collector;
        }

	public InterruptibleOperation addMasterDependencies( SOAElementCollector ec, Collection elements )
	{
		ServiceManager sm = ServiceManagerHolder.get();
		OperationMonitor om = sm.getOperationMonitor();
		String msg = sm.getResourceBundle().getString( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
		om.update( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
		if ( elements == null )
		{
			elements = new ArrayList();
			OperationCollection c = ec.getOperationCollection();
			Iterator iter = c.getIterator();
			if ( c instanceof CheckOutCollection )
			{
				while( iter.hasNext() )
				{
					CheckOutElement elem = (CheckOutElement) iter.next();
					if ( !elem.hasAllRelations() || elem.isObsoleteRelations() )
					{
						elements.add( elem );
					}
				}
			}
			else
			{
				while( iter.hasNext() )
				{
					OperationElement elem = (OperationElement) iter.next();
					if ( !elem.hasAllRelations() )
					{
						elements.add( elem );
					}
				}
			}
		}
		// The outer collector exists only to create the inner MasterDependencyCollector, which is
		// the one returned.
		SOADependencyCollector dc = new SOADependencyCollector( elements, ec, msg );
		return dc.new MasterDependencyCollector( elements, ec, msg );
	}

	/**
	 * Selects the same elements that addDependencies picks from a null list, then delegates to it.
	 */
	public InterruptibleOperation addDependencies( SOAElementCollector ec )
	{
		OperationMonitor om = ServiceManagerHolder.get().getOperationMonitor();
		om.update( "com.solneno.cadpdm.soa.SOAOperationHandlerImpl.msgAddModelsProgress" );
		Collection parents = new ArrayList();
		OperationCollection c = ec.getOperationCollection();
		Iterator iter = c.getIterator();
		if ( c instanceof CheckOutCollection )
		{
			while( iter.hasNext() )
			{
				CheckOutElement elem = (CheckOutElement) iter.next();
				if ( !elem.hasAllRelations() || elem.isObsoleteRelations() )
				{
					parents.add( elem );
				}
			}
		}
		else
		{
			while( iter.hasNext() )
			{
				OperationElement elem = (OperationElement) iter.next();
				if ( !elem.hasAllRelations() )
				{
					parents.add( elem );
				}
			}
		}
		return addDependencies( ec, parents );
	}

	public InterruptibleOperation addFolderContents( SOAFolderCollection c ) throws CADPDMException
	{
		return new SOAFolderCollector( c );
	}

	public InterruptibleOperation addFolderContents( SOAFolderCollection c, SOAFolderElement folder ) throws CADPDMException
	{
		return new SOAFolderCollector( c, folder );
	}

        public InterruptibleOperation addInstructionFileContents( File f, OperationCollection c
                                                                , OperationElement folder)
            throws FileNotFoundException, CADPDMException
        {
            InterruptibleOperation result = null;
            
            Collection contents = null;
            // When a folder is given, only its empty name is filled with the file path. The
            // collection's name is set only when no folder is passed.
            if (folder != null) 
            {
                if ((folder instanceof SOAFolderElement) && 
                    ObjectUtil.isEmpty(((SOAFolderElement)folder).getFolderName()))
                {
                    ((SOAFolderElement)folder).setFolderName( f.getPath());
                }
            }
            else if ((c instanceof SOAFolderCollection) &&
                     ObjectUtil.isEmpty( ((SOAFolderCollection)c).getFolderName()))
            {
                ((SOAFolderCollection)c).setFolderName( f.getPath());
            }
		
            ArrayList<Element> topNodes = new ArrayList<>();
            String revisionRule;
            
            // 1: portal XML file, 2: active workspace export, otherwise a plain instruction file
            int typeOfInstructionFile = 
                SOAInstructionFileHelper.typeOfInstructionFile(f);
            
            switch (typeOfInstructionFile)
            {
            case 2:
                
                contents = new ArrayList();
                FromActiveWorkspaceReader awr = new FromActiveWorkspaceReader();
                awr.buildMapList(contents, false);
                revisionRule = awr.getRevisionRule();
                if (!ObjectUtil.isEmpty(revisionRule))
                {
                    // A revision rule can only be applied when c is an SOACheckOutCollection; any
                    // other collection type fails the cast here. With a rule, GRM relations are
                    // added on top; without one, only GRM is used.
                    SOACheckOutCollection ic = (SOACheckOutCollection) c;
                    SOARevConfiguration rc = ic.getSOARevConfiguration();
                    rc.setRevisionRuleName(revisionRule);
                    c.setDependencyAction(DependencyAction.ADD_GRM);   
                }
                else
                {
                    c.setDependencyAction(DependencyAction.GRM_ONLY);
                }
                break;
            
            case 1: 
                
                // Both a reader and a stream are opened on the file, and both are closed in the
                // finally block. Close failures are ignored so they cannot hide the outcome of the
                // parse.
                FileReader r = new FileReader( f );
                FileInputStream fis = new FileInputStream ( f );
                try
                {
                    ServiceManager sm = ServiceManagerHolder.get();
                    FromPortalReader fpr = 
                        (FromPortalReader) sm.getMediator( "com.solneno.cadpdm.soa.FromPortalReader.fromportalreader" );
                    // Get the entire txt dom doc for that fpr can get the attributes
                    DOMHelper dh = new DOMHelper();
                    // The whole file is first parsed as a DOM for the TXT attributes, then read
                    // again by path as portal XML. The top nodes are taken only after both passes.
                    Document txtDocument = dh.parse( fis, f.getPath() );
                    fpr.parseFromPortalTXT( txtDocument );
                    fpr.parseFromPortalxml( f );
                    fpr.getTopNodes(topNodes);
                    ArrayList inputMap = new ArrayList();
                    fpr.buildMapList( topNodes, inputMap, true );
                    revisionRule = fpr.getRevisionRule();
                    if (!ObjectUtil.isEmpty(revisionRule))
                    {
                        // The same rule applies to the portal file: having a revision rule needs
                        // an SOACheckOutCollection and switches to ADD_GRM, otherwise GRM_ONLY.
                        SOACheckOutCollection ic = (SOACheckOutCollection) c;
                        SOARevConfiguration rc = ic.getSOARevConfiguration();
                        rc.setRevisionRuleName(revisionRule);
                        c.setDependencyAction(DependencyAction.ADD_GRM);
                    }
                    else
                    {
                        c.setDependencyAction(DependencyAction.GRM_ONLY);
                    }
                }
                catch( IOException e )
                {
                    throw new ConfigurationException( e.getMessage(), e );
                }
                finally
                {
                    try
                    {
                        r.close();
                        fis.close();
                    }
                    catch(Exception e) {}
                }
                break;
            
            default: 
                r = new FileReader( f );
                try
                {
                    contents = new ArrayList();
                    InstructionFileReader ifr = 
                        new InstructionFileReader( r, f.getPath() );
                    Properties props = ifr.readProperties();
                    // readProperties returns null at the end of the file; each non-null block
                    // becomes one entry in contents, in file order.
                    while( props != null )
                    {
                        contents.add( props );
                        props = ifr.readProperties();
                    }
                }
                catch( NameValueReaderException e )
                {
                    throw new ConfigurationException( e.getMessage(), e );
                }
                catch( IOException e )
                {
                    throw new ConfigurationException( e.getMessage(), e );
                }
                finally
                {
                    try { r.close(); } catch( Exception e ) {}
                }
            }
            
            // Second dispatch on the same type code: 0 and 2 run over the Properties or map list
            // in contents, 1 runs over the DOM top nodes filled in the first switch. Any other
            // code falls through to a null result, even though the first switch read it as a plain
            // instruction file.
            switch (typeOfInstructionFile)
            {
            case 0: 
                result = new SOAInstructionFileCollector( contents, c, folder );
                break;
            
            case 1: 
                result = new SOADOMCollector( topNodes, c, folder, true );
                break;
            
            case 2: 
                result = new SOAInstructionFileCollector( contents, c, folder, true );
                break;
                
            default: 
                break;
            }
            return result;
        }

        /**
         * Only portal files (1) and active workspace exports (2) yield a collector here; any other
         * file type returns null.
         */
        public InterruptibleOperation addInstructionFileBOMContents( File f
                                                                   , OperationCollection c)
            throws FileNotFoundException, CADPDMException
        {
            InterruptibleOperation result = null;
            
            Collection contents = null;

            
            int typeOfInstructionFile = 
                SOAInstructionFileHelper.typeOfInstructionFile(f);
            
            switch (typeOfInstructionFile)
            {
            case 2: 
                result = new SOABOMActiveWorkspaceCollector( c );
                break;
            
            case 1: 
                ArrayList<Element> topNodes = new ArrayList<>();
                FileReader r = new FileReader( f );
                FileInputStream fis = new FileInputStream ( f );
                try
                {
                    ServiceManager sm = ServiceManagerHolder.get();
                    FromPortalReader fpr = 
                        (FromPortalReader) sm.getMediator( "com.solneno.cadpdm.soa.FromPortalReader.fromportalreader" );
                    // Get the entire txt dom doc for that fpr can get the attributes
                    DOMHelper dh = new DOMHelper();
                    Document txtDocument = dh.parse( fis, f.getPath() );
                    fpr.parseFromPortalTXT( txtDocument );
                    fpr.parseFromPortalxml( f );
                    fpr.getTopNodes(topNodes);
                    ArrayList inputMap = new ArrayList();
                    // Unlike addInstructionFileContents, the map list is built with false and no
                    // revision rule or dependency action is applied.
                    fpr.buildMapList( topNodes, inputMap, false );
                }
                catch( IOException e )
                {
                    throw new ConfigurationException( e.getMessage(), e );
                }
                finally
                {
                    try
                    {
                        r.close();
                        fis.close();
                    }
                    catch(Exception e) {}
                }
                // The collector is created after the finally block, so the file handles are
                // already closed by the time it runs.
                result = new SOADOMCollector( topNodes, c, null, false );
                break;
                
            default: 
                result = null;
            }
            return result;
        }
}
