package com.solneno.cadpdm.soa;
import com.teamcenter.services.strong.cad.StructureManagementService;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsOutput;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.CreateBOMWindowsResponse;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.RevisionRuleConfigInfo;
import com.teamcenter.services.strong.cad._2007_01.StructureManagement.RevisionRuleEntryProps;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.BOMWindow;
import com.teamcenter.soa.client.model.strong.Item;
import com.teamcenter.soa.client.model.strong.ItemRevision;
import com.teamcenter.soa.client.model.strong.PSBOMView;
import com.teamcenter.soa.client.model.strong.RevisionRule;
import com.solneno.util.LogHolder;
import java.util.Map;

public class SOABOMHelper 
{
	/**
	 * Builds a single BOM window for an item, configured by the given revision rule and view.
	 * Returns null when the service gives no response.
	 */
	private static BOMWindow createBOMWindow(Item it, RevisionRule rule, PSBOMView view) 
	{
	    // The PERF start and end log lines bracket the service call for timing; an exception
	    // thrown in between skips the end line.
	    LogHolder.log(2, "PERF: SOA Call starts - createBOMWindow");
	    
		BOMWindow        bmWindow = null;
		SOAServiceManager ssm     = SOAServiceManagerHolder.get();

		StructureManagementService sms = ssm.getStructureManagementService();

		CreateBOMWindowsInfo[]       windows     = new CreateBOMWindowsInfo[1];
		windows[0]                               = new CreateBOMWindowsInfo();
		windows[0].item                          = it;
		windows[0].bomView                       = view;

		RevisionRuleConfigInfo configInfo = new RevisionRuleConfigInfo();
		configInfo.revRule                = rule;
		configInfo.props                  = new RevisionRuleEntryProps();
		// The rule is applied without today's date and without a unit number, which is marked by
		// -1.
		configInfo.props.today            = false;
		configInfo.props.unitNo           = -1;

		windows[0].revRuleConfigInfo      = configInfo;
		CreateBOMWindowsResponse windowsResp = sms.createBOMWindows(windows);
		if (windowsResp != null) {
			CreateBOMWindowsOutput windowsOutput[] = windowsResp.output;
			// Only the first output entry is read; if the service returns an empty or null output
			// array this line throws instead of returning null.
			bmWindow = windowsOutput[0].bomWindow;

			ServiceData sd = windowsResp.serviceData;
			// Service errors are logged at debug level and swallowed, so a partial failure still
			// returns whatever window was produced, possibly null.
			try {
			    SOAExceptionHelper.handleServiceError(sd);
			} catch (SOAException e ) {
			    LogHolder.debug(e.getMessage());
			}
		}//endif valid windowResp

	    LogHolder.log(2, "PERF: SOA Call ends - createBOMWindow");
	    
		return bmWindow;
	}

  /**
   * Builds a window for a specific revision with no revision rule set, so the service decides the
   * configuration.
   */
  private static BOMWindow createBOMWindow(ItemRevision ir, PSBOMView view ) 
  {
    LogHolder.log(2, "PERF: SOA Call starts - createBOMWindow");
    
    BOMWindow        bmWindow = null;
    SOAServiceManager ssm     = SOAServiceManagerHolder.get();
    StructureManagementService sms = ssm.getStructureManagementService();

    CreateBOMWindowsInfo[]       windows     = new CreateBOMWindowsInfo[1];
    windows[0]                               = new CreateBOMWindowsInfo();
    windows[0].itemRev                       = ir;
    windows[0].bomView                       = view;

    CreateBOMWindowsResponse windowsResp = sms.createBOMWindows(windows);
    if (windowsResp != null) {
      CreateBOMWindowsOutput windowsOutput[] = windowsResp.output;
      bmWindow = windowsOutput[0].bomWindow;

      ServiceData sd = windowsResp.serviceData;
      try {
          SOAExceptionHelper.handleServiceError(sd);
      } catch (SOAException e ) {
          LogHolder.debug(e.getMessage());
      }
    }//endif valid windowResp

    LogHolder.log(2, "PERF: SOA Call ends - createBOMWindow");
    
    return bmWindow;
  }

  /**
   * 
   * @param it   - list of items
   * @param rule - list of  associated rules
   * @return     - a list of BOMWindows; one of each item/rule
   */
	private static BOMWindow[] createBOMWindows(Item[] it, RevisionRule[] rule, Map itemBomView) 
	{
	    LogHolder.log(2, "PERF: SOA Call starts - createBOMWindows");
	    
		SOAServiceManager ssm     = SOAServiceManagerHolder.get();
		StructureManagementService sms = ssm.getStructureManagementService();

		int itSize   = 0;
		int ruleSize = 0;

		if (it != null && rule != null) {
			itSize   = it.length;
			ruleSize = rule.length;
		}

		// Mismatched item and rule counts return null rather than an empty array; a null item or
		// rule array yields an empty request instead.
		if (itSize != ruleSize) {
			return null;
		}

		CreateBOMWindowsInfo[]       windows     = new CreateBOMWindowsInfo[itSize];
		RevisionRuleConfigInfo       configInfo[]= new RevisionRuleConfigInfo[itSize];

		for (int inx=0; inx<itSize; inx++) {
			windows[inx]                         = new CreateBOMWindowsInfo();
			windows[inx].item                    = it[inx];
			
			// Items without an entry in the map get no bomView, leaving the choice of view to the
			// service. The map must not be null even when every item lacks a view.
			PSBOMView view = (PSBOMView)itemBomView.get(it[inx]);
			if(view!=null) { windows[inx].bomView = view; }

			configInfo[inx]                      = new RevisionRuleConfigInfo();
			configInfo[inx].revRule              = rule[inx];
			configInfo[inx].props                = new RevisionRuleEntryProps();
			configInfo[inx].props.today          = false;
			configInfo[inx].props.unitNo         = -1;

			windows[inx].revRuleConfigInfo       = configInfo[inx];
		}
		CreateBOMWindowsResponse windowsResp = sms.createBOMWindows(windows);
		// Slots stay null when the response or its output is missing, so callers must check each
		// element.
		BOMWindow[] bmWindow = new BOMWindow[itSize];
		if (windowsResp != null) {
			CreateBOMWindowsOutput windowsOutput[] = windowsResp.output;
			if (windowsOutput != null) {
				// Outputs are copied by position, so window i is assumed to match input i; if the
				// service returns more entries than were sent this overflows the array.
				for (int inx=0; inx<windowsOutput.length; inx++) {
					bmWindow[inx] = windowsOutput[inx].bomWindow;
				}
			}

			ServiceData sd = windowsResp.serviceData;
			try {
			    SOAExceptionHelper.handleServiceError(sd);
			} catch (SOAException e ) {
			    LogHolder.debug(e.getMessage());
			}
		}//endif valid windowResp

	    LogHolder.log(2, "PERF: SOA Call ends - createBOMWindows");
	    
		return bmWindow;
	}

  /**
   * Same as the item version, but keyed by revision; the map lookups use the revision objects as
   * keys.
   */
  private static BOMWindow[] createBOMWindows(ItemRevision[] ir, RevisionRule[] rule, Map itemRevBomView) 
  {
    LogHolder.log(2, "PERF: SOA Call starts - createBOMWindows");
    
    SOAServiceManager ssm = SOAServiceManagerHolder.get();
    StructureManagementService sms = ssm.getStructureManagementService();
    int irSize   = 0;
    int ruleSize = 0;

    if (ir != null && rule != null) {
      irSize   = ir.length;
      ruleSize = rule.length;
    }

    if (irSize != ruleSize) {
      return null;
    }

    CreateBOMWindowsInfo[]       windows     = new CreateBOMWindowsInfo[irSize];
    RevisionRuleConfigInfo       configInfo[]= new RevisionRuleConfigInfo[irSize];

    for (int inx=0; inx<irSize; inx++) {
      windows[inx]                         = new CreateBOMWindowsInfo();
      windows[inx].itemRev                 = ir[inx];
      
      PSBOMView view = (PSBOMView)itemRevBomView.get(ir[inx]);
      if(view!=null) { windows[inx].bomView = view; }

      configInfo[inx]                      = new RevisionRuleConfigInfo();
      configInfo[inx].revRule              = rule[inx];
      configInfo[inx].props                = new RevisionRuleEntryProps();
      configInfo[inx].props.today          = false;
      configInfo[inx].props.unitNo         = -1;

      windows[inx].revRuleConfigInfo       = configInfo[inx];
    }
    CreateBOMWindowsResponse windowsResp = sms.createBOMWindows(windows);
    BOMWindow[] bmWindow = new BOMWindow[irSize];
    if (windowsResp != null) {
      CreateBOMWindowsOutput windowsOutput[] = windowsResp.output;
      if (windowsOutput != null) {
        for (int inx=0; inx<windowsOutput.length; inx++) {
          bmWindow[inx] = windowsOutput[inx].bomWindow;
        }
      }

      ServiceData sd = windowsResp.serviceData;
      try {
          SOAExceptionHelper.handleServiceError(sd);
      } catch (SOAException e ) {
          LogHolder.debug(e.getMessage());
      }
    }//endif valid windowResp

    LogHolder.log(2, "PERF: SOA Call ends - createBOMWindows");
    
    return bmWindow;
  }

	/**
   * 
   * @param ir             - list of item revisions
   * @param itemRevBomView - map of item revisions to their associated views
   * @return               - a list of BOMWindows; one for each ir
   */
  private static BOMWindow[] createBOMWindows(ItemRevision[] ir, Map itemRevBomView) 
  {
    LogHolder.log(2, "PERF: SOA Call starts - createBOMWindows");

    SOAServiceManager ssm     = SOAServiceManagerHolder.get();
    StructureManagementService sms = ssm.getStructureManagementService();
    // Revisions are refreshed before the windows are built. A null array fails here, before any
    // size check.
    ssm.getSOARefreshManager().refresh(ir);
    
    int irSize   = ir.length;

    CreateBOMWindowsInfo[] windows = new CreateBOMWindowsInfo[irSize];
    
    for (int inx=0; inx<irSize; inx++) {
      windows[inx]                         = new CreateBOMWindowsInfo();
      windows[inx].itemRev                 = ir[inx];
      // Both a missing key and a key mapped to null leave the bomView unset.
      if(itemRevBomView.containsKey(ir[inx])){
	      PSBOMView view                       = (PSBOMView)itemRevBomView.get(ir[inx]);
        if(view!=null) { windows[inx].bomView = view; }
      }
    }
    CreateBOMWindowsResponse windowsResp = sms.createBOMWindows(windows);
    BOMWindow[] bmWindow = new BOMWindow[irSize];
    if (windowsResp != null) {
      CreateBOMWindowsOutput windowsOutput[] = windowsResp.output;
      if (windowsOutput != null) {
        for (int inx=0; inx<windowsOutput.length; inx++) {
          bmWindow[inx] = windowsOutput[inx].bomWindow;
        }
      }

      ServiceData sd = windowsResp.serviceData;
      try {
          SOAExceptionHelper.handleServiceError(sd);
      } catch (SOAException e ) {
          LogHolder.debug(e.getMessage());
      }
    }//endif valid windowResp

    LogHolder.log(2, "PERF: SOA Call ends - createBOMWindows");
    
    return bmWindow;
  }

  
}
