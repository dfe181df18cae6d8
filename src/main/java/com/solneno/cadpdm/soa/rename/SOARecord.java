/*
 * Writes and reads the identifier lines of a rename instruction record. writeIManIdentifier emits
 * five lines: item ID, revision, type string, dataset name and multi-field key text.
 * readIManIdentifier consumes them in the same order to rebuild an IManIdentifier. The key is
 * turned into text and back with MultiFieldKeyIDTextBuilder; on reading, its line is parsed as
 * properties and only ITEM-rooted attributes are kept. masterToBeUpdated works on the _parents map
 * and _updatedMasters collection inherited from Record. Errors while reading or writing the key
 * are logged at debug level and give null instead of propagating.
 */
package com.solneno.cadpdm.soa.rename;

import com.solneno.cadpdm.AttributeInfo;
import com.solneno.cadpdm.AttributeValue;
import com.solneno.cadpdm.AttributeValueCollection;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InstructionFileReader;
import com.solneno.cadpdm.PDMIdentifier;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.iman.IManIdentifier;
import com.solneno.cadpdm.rename.Record;
import com.solneno.cadpdm.soa.MultiFieldKeyID;
import com.solneno.cadpdm.soa.MultiFieldKeyIDTextBuilder;
import com.solneno.cadpdm.soa.SOAAttributeName;
import com.solneno.cadpdm.soa.SOADependencyMediator;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.NameValueReaderException;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReportedException;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SOARecord extends Record {
	
	public SOARecord(){
		super();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solneno.cadpdm.rename.Record#masterToBeUpdated(com.solneno.cadpdm.PDMIdentifier)
	 * Records the master of the given parent as updated. Returns true if that master
	 * is already a parent or has already been recorded.
	 */
	@Override
	public boolean masterToBeUpdated(PDMIdentifier parentID) throws CADPDMException{
		boolean result = false;
		// Any exception from the mediator lookup is swallowed and leaves result false, so the
		// master counts as not yet updated.
		try{
			SOADependencyMediator soaMedi = (SOADependencyMediator)ServiceManagerHolder.get().getMediator(SOADependencyMediator.class);
			PDMIdentifier[] parentMasters = soaMedi.getMasterPDMIdentifiers(new PDMIdentifier[]{parentID});
			// Only the first returned master is used; an empty array leaves result false and
			// records nothing.
			if(parentMasters.length > 0){
				PDMIdentifier parentMaster = parentMasters[0];
				Set parentKeys = _parents.keySet();
				// Checking both collections makes a repeated call for the same master return true,
				// so this method adds each master to _updatedMasters at most once.
				if(parentKeys.contains(parentMaster) ||
				   _updatedMasters.contains(parentMaster)){
					result = true;
				}
				else{
					_updatedMasters.add(parentMasters[0]);
				}
			}
		}
		catch(Exception e){
			// In case of failure, preserve the original functionality
		}
		return result;
	}
	
	@Override
	protected void writeIManIdentifier(PDMIdentifier id) {
		// These five lines must match the five readLine calls in readIManIdentifier one for one;
		// adding or reordering a field breaks reading of previously written files.
		_out.println(((IManIdentifier) id).getItemID());
		_out.println(((IManIdentifier) id).getItemRevision());
		_out.println(((IManIdentifier) id).getPDMType().getString());
		_out.println(((IManIdentifier) id).getDatasetName());
		_out.println(writeMultiFieldKeyID((MultiFieldKeyID)((IManIdentifier) id).getMultiFieldKeyID()));
	}

	@Override
	protected PDMIdentifier readIManIdentifier(LineNumberReader lnr)
			throws IOException, ReportedException {
		// Java evaluates arguments left to right, so the readLine calls consume the lines in the
		// written order: item ID, revision, type, dataset name, key.
		return new IManIdentifier(lnr.readLine(), lnr.readLine(), lnr
				.readLine(), lnr.readLine(), readMultiFieldKeyID(lnr.readLine()));
	}

	// Reads the MultiFieldKeyID from a line of the instruction file; returns null for an empty line
	protected MultiFieldKeyID readMultiFieldKeyID(String line) throws ReportedException{
		MultiFieldKeyID mfkID = null;
		try{
			// An empty key line yields null without invoking the builder.
			if(!ObjectUtil.isEmpty(line)){
				AttributeValueCollection values = readMultiFieldKeyIDProperties(line);
				MultiFieldKeyIDTextBuilder mfkIDTB = new MultiFieldKeyIDTextBuilder();
				// When no ITEM attributes were parsed, values is null and is passed to the builder
				// as such.
				mfkID = mfkIDTB.readMultiFieldKeyID(values, null);
			}
		}
		catch(CADPDMException e){
			LogHolder.log(Log.DEBUG,"Error reading MultiFieldKeyID information from instruction file", e);
		}
		return mfkID;
	}

	protected String writeMultiFieldKeyID(MultiFieldKeyID mfkID){
		MultiFieldKeyIDTextBuilder mfkIDTB = new MultiFieldKeyIDTextBuilder();
		String buf = null;
		try{
			buf = mfkIDTB.writeMultiFieldKeyID(mfkID,false);
		}
		catch(CADPDMException e){
			LogHolder.log(Log.DEBUG,"Error writing MultiFieldKeyID information to the instruction file", e);
		}
		return buf;
	}

	protected AttributeValueCollection readMultiFieldKeyIDProperties(String line)
	throws CADPDMException {
		
		AttributeValueCollection attrValueColl = null;
		// The single line is wrapped in a StringReader so that the stream-based instruction file
		// parser can read it as properties.
		InstructionFileReader r = new InstructionFileReader(new StringReader(line),null);
		try {
			Properties props = r.readProperties();
			if (props != null) {
				// Parse failures are only logged, so the method returns null, just as it does when
				// there are no properties.
				attrValueColl = getAttribueValueCollection(props);
			}
		} 
		catch (NameValueReaderException e) {
			LogHolder.log(Log.DEBUG, "Error reading MultiFieldKeyID properties from instruction file", e);
		} 
		catch (IOException e) {
			LogHolder.log(Log.DEBUG, "Error reading MultiFieldKeyID properties from instruction file", e);
		}
		return attrValueColl;
	}  

	private AttributeValueCollection getAttribueValueCollection(
			Properties props) throws CADPDMException {

		// The collection is created lazily, so it stays null when no key parses to a PDM name.
		AttributeValueCollection attrValueColl = null;
		if (props != null) {
			Iterator propIter = props.entrySet().iterator();
			while (propIter.hasNext()) {
				Map.Entry propEntry = (Map.Entry) (propIter.next());
				String key = (String) propEntry.getKey();
				String val = (String) propEntry.getValue();

				String pdmName = InstructionFileReader.parseKey(key);
				// Keys that parseKey rejects are skipped.
				if (pdmName != null) {
					if (attrValueColl == null) {
						attrValueColl = ServiceManagerHolder.get()
								.newAttributeValueCollection();
					}
					Object value = InstructionFileReader.parseValue(val);
					SOAAttributeName pdmObject = new SOAAttributeName(pdmName);
					Object cadObject = new Object();
					// Only attributes whose root component class is ITEM are added; the others are
					// parsed and then discarded.
					if (pdmObject.getRootComponentClass().equals(
							SOAAttributeName.ITEM.toString())) {
						AttributeInfo attrInfo = new AttributeInfo(cadObject,
								pdmObject);
						AttributeValue attrValue = new AttributeValue(attrInfo,
								value);
						attrValueColl.add(attrValue);
					}
				}
			}
		}
		return attrValueColl;
	}
}
