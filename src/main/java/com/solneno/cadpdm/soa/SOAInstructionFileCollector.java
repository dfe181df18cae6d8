package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.InterruptibleOperation;
import com.solneno.cadpdm.InterruptibleOperationHelper;
import com.solneno.cadpdm.OperationCollection;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.PDMType;
import com.solneno.cadpdm.ServiceManager;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeMapHelper;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringMatch;
import com.solneno.util.UserCancelException;
import com.solneno.util.UserPauseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * General-purpose instruction file data collector. Collects data from all
 * instructions found in a collection of instruction file models. Uses separate collectors to collect data
 * from with-wildcard and without-wildcard instructions.
 */
public class SOAInstructionFileCollector implements InterruptibleOperation, InterruptibleOperationHelper.SearchOperation {

  /**
   * Resource key for the progress message.
   */
  private static final String MSG_PROGRESS =
	"com.solneno.cadpdm.soa.SOAInstructionFileCollector.msgProgress";
	
  /**
   * Resource key. {0} = model_type attribute, {1} = specified type value.
   */
  private static final String MSG_BAD_MODEL_TYPE =
	"com.solneno.cadpdm.soa.SOAInstructionFileCollector.msgBadType";

  /**
   * The collection into which gathered data is placed.
   */
  private OperationCollection _collection = null;

  /**
   * Collected elements will be children of this element.
   */
  private OperationElement _parent = null;
	
  /**
   * Collection of Map objects, each representing an instruction.
   */
  private Collection _maps = null;
	
  /**
   * Iterator used to keep track of work done.
   */
  private Iterator _mapIter = null;

  /**
   * Delegate data collector for simple (i.e. no wildcard) instructions.
   */
  private InterruptibleOperation _delegateSimple = null;
	
  /**
   * Delegate data collector for wildcard instructions.
   */
  private InterruptibleOperation _delegateWildcard = null;
	
  /**
   * Maximum number of data items to collect.
   */
  private int _limit = -1;
	
  /**
   * If true, collect the item as an assembly component.
   */
  private boolean _assemblyComponent = false;
	
  /**
   * Constructor.
   * @param maps A collection of Map objects, each containing item_id and
   * model_name attributes from an instruction element.
   * @param c
   * @param parent
   */
  public SOAInstructionFileCollector(Collection maps, OperationCollection c, OperationElement parent) {
	this(maps, c, parent, false);
  }
	
  /**
   * Constructor.
   * @param maps A collection of Map objects, each representing an instruction.
   * @param c The collected data is placed into this collection.
   * @param parent The collected element become child elements of this element.
   * @param isAssemblyComponent If true, collect the item as an assembly
   * component.
   */
  public SOAInstructionFileCollector(Collection maps, OperationCollection c, OperationElement parent, boolean isAssemblyComponent) {
	_maps = maps;
	_mapIter = maps.iterator();
	_collection = c;
	_parent = parent;
	_assemblyComponent = isAssemblyComponent;
  }
	
  /**
   * Return true if there are more data items to be collected.
   * @return
   */
  public boolean hasMore() {
	// If the simple search is incomplete, return true. 
	if(_delegateSimple != null && _delegateSimple.hasMore()) {
	  return true;
	}
	// If the wildcard search is incomplete, return true.
	else if(_delegateWildcard != null && _delegateWildcard.hasMore()) {
	  return true;
	}
	// If there are instructions that have not been processed, return true.
	else {
	  // Reached only when neither delegate has work left, so the collector is finished once the
	  // instruction iterator is also exhausted.
	  return _mapIter.hasNext();
	}
  }
	
  /**
   * Perform a unit of work towards collecting data from unprocessed
   * instructions.
   * @return
   */
  public boolean execute() throws CADPDMException, UserCancelException, UserPauseException {
	boolean result = false;
	// The limit counts only items added to the collection during this call, measured against this
	// starting size.
	int originalSize = _collection.getSize();
	// If a simple search is active, delegate to it and do no further work.
	if(_delegateSimple != null) {
	  // Delegate to the simple search.
	  if(_delegateSimple.hasMore()) {
		result = _delegateSimple.execute();
	  }
	  // If the simple search is still not finished, do no further work.
	  if(_delegateSimple.hasMore()) {
		// Each call does at most one unit of delegate work and returns, so the pending simple
		// batch always finishes before any wildcard search that followed it.
		return result;
	  }
	  // Otherwise, set the simple search object to null and continue.
	  else {
		_delegateSimple = null;
		if(isLimitExceeded(originalSize)) {
		  return result;
		}
	  }
	}
	// If a wildcard search is active, delegate to it and do no further work.
	if(_delegateWildcard != null) {
	  // Delegate to the wildcard search.
	  if(_delegateWildcard.hasMore()) {
		result = _delegateWildcard.execute();
	  }
	  // If the wildcard search is still not finished, do no further work.
	  if(_delegateWildcard.hasMore()) {
		return result;
	  }
	  // Otherwise, set the wildcard search object to null and continue.
	  else {
		_delegateWildcard = null;
		if(isLimitExceeded(originalSize)) {
		  return result;
		}
	  }
	}
	// Set up the wildcard characters used in search instructions.
	String anyString = SOASimpleSearchCollector.getAnyStringWildcard();
	String anyChar = SOASimpleSearchCollector.getAnyCharWildcard();
	LogHolder.debug("Instruction file search uses ", anyString, " for string wildcard, ", anyChar, " for character wildcard");
	// The wildcard characters are set globally on StringMatch before any instruction is tested, so
	// hasWildCard below uses the same characters as the search collector.
	StringMatch.setWildCard(anyString, anyChar);

	// Collect the unprocessed instructions into filtered collections, those
	// with and those without wildcards.
	List pending = new ArrayList(_maps.size());
	while(_mapIter.hasNext() && !isLimitExceeded(originalSize)) {
	  Map map = (Map)_mapIter.next();

	  // Read the instruction attributes.
	  String itemID = (String)map.get("item_id");
	  String revID = (String)map.get("item_revision_id");
	  String name = (String)map.get("model_name");
	  String typeStr = (String)map.get("model_type");
		
	  // No wildcards, add to the simple collection.
	  if(!StringMatch.hasWildCard((String)map.get("item_id")) && (revID != null || name != null || typeStr != null)) {
		pending.add(map);
	  }
	  // Wildcards or only the item id specified, perform a search.
	  else {
		PDMType type = null;
		if(!ObjectUtil.isEmpty(typeStr)) {
		  type = TypeMapHelper.findPDMTypeIgnoreCase(typeStr);
		  if(type == null) {
			// An unknown model_type stops collection with an error instead of searching without a
			// type filter.
			throw new PDMException(MSG_BAD_MODEL_TYPE, new String[] {"model_type", typeStr});
		  }
		}
		_delegateWildcard = new SOASimpleSearchCollector(itemID, revID, type, name, _collection, _parent);
		_delegateWildcard.setLimit(getLimit());
		// If there are simple instructions, add those search results first.
		if(pending.size() > 0) {
		  _delegateSimple = new SOASimpleItemCollector(pending, _collection, _parent, _assemblyComponent);
		  _delegateSimple.setLimit(getLimit());
		  if(_delegateSimple.execute()) {
			result = true;
		  }
		}
		// If there are simple search results, return from this call without
		// doing anything more.
		if(_delegateSimple != null && _delegateSimple.hasMore()) {
		  return result;
		}
		else {
		  // The pending list has been handed to the simple collector, so it is cleared to keep the
		  // same instructions from being collected twice.
		  pending.clear();
		}
		// Add the wildcard search results. Return if the entire wildcard search
		// did not finish.
		if(_delegateWildcard.execute()) {
		  result = true;
		}
		if(_delegateWildcard != null && _delegateWildcard.hasMore()) {
		  return result;
		}
	  }
	}
	// If there are search results pending, add them to the output.
	if(pending.size() > 0) {
	  // Any simple instructions left after the loop are collected in one batch.
	  _delegateSimple = new SOASimpleItemCollector(pending, _collection, _parent, _assemblyComponent);
	  _delegateSimple.setLimit(getLimit());
	  if(_delegateSimple.execute()) {
		result = true;
	  }
	}
	
	return result;
  }
	
  /**
   * Collect data from all instruction elements, with a progress bar. Wraps
   * <code>execute</code>.
   * @return true if one or more data items
   * were collected.
   */
  public boolean executeWithMonitor() throws CADPDMException, UserCancelException, UserPauseException {
	ServiceManager sm = ServiceManagerHolder.get();
	String msg = sm.getResourceBundle().getString(MSG_PROGRESS); 
	// A total of -1 starts the monitor with no known number of steps.
	sm.getOperationMonitor().start(msg, -1);
		
	return execute();
  }

  /**
   * Get the limit on the number of items to collect.
   */
  public int getLimit() {
	return _limit;
  }

  /**
   * Set a maximum limit on the number of items to collect. Use -1 for no
   * limit.
   */
  public void setLimit(int limit) {
	_limit = limit;
	LogHolder.debug("SOAInstructionFileCollector limit set to ", LogHolder.wrap(limit));
  }

  /**
   * Return true if the collector has met or surpassed the limit set on
   * data items collected.
   * @return
   */
  private boolean isLimitExceeded(int originalSize) {
	int n = getLimit();
	// A negative limit means no limit. For example, with a limit of 10, a starting size of 5 and a
	// current size of 15, 15 - 5 >= 10, so the limit is reached.
	return n >= 0 && _collection.getSize() - originalSize >= n;
  }

}
