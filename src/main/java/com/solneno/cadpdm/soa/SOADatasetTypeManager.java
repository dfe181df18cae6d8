/*
 * Caches dataset type information fetched from the DataManagementService, keyed by type name, so
 * that named-reference questions can be answered without further service calls. A type must first
 * pass through cacheTypeInfo; asking isTextNamedRef about an uncached type makes getTypeInfo throw
 * a PDMException. The map is created on the first fetch, and later calls request only names not
 * yet cached.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.services.strong.core.DataManagementService;
import com.teamcenter.services.strong.core._2007_06.DataManagement;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMException;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SOADatasetTypeManager {

	Map _typeCache = null;

	public void cacheTypeInfo(Collection typeNames) throws CADPDMException {

		Collection toCache = null;

		// With an empty cache every given name is requested, duplicates included; otherwise only
		// the missing ones, e.g. cached {A} and given {A, B} requests just B, and given {A}
		// requests nothing.
		if (!ObjectUtil.isEmpty(_typeCache)) {
			List notCached = null;
			Iterator iter = typeNames.iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();

				if (!_typeCache.containsKey(name)) {
					if (notCached == null) {
						notCached = new ArrayList();
					}

					notCached.add(name);
				}
			}

			if (!ObjectUtil.isEmpty(notCached)) {
				toCache = notCached;
			}
		} else {
			toCache = typeNames;
		}

		if (!ObjectUtil.isEmpty(toCache)) {
			String[] names = new String[toCache.size()];
			toCache.toArray(names);

			cacheTypeInfo(names);
		}
	}

	private void cacheTypeInfo(String[] typeNames) throws CADPDMException {

		if (_typeCache == null) {
			_typeCache = new HashMap();
		}

		SOAServiceManager ssm = SOAServiceManagerHolder.get();
		DataManagementService dmService = ssm.getDataManagementService();

		DataManagement.DatasetTypeInfoResponse resp = dmService.getDatasetTypeInfo(typeNames);

		SOAExceptionHelper.handleServiceError(resp.serviceData);

		// Each returned info is stored under the type name at the same index, so the response is
		// taken to follow the request order.
		int n = resp.infos.length;

		for (int i = 0; i < n; i++) {
			_typeCache.put(typeNames[i], resp.infos[i]);
		}
	}

	/**
	 * True only when the type has a reference of this name with file format "TEXT"; the first
	 * reference with a matching name decides, and no matching name gives false.
	 */
	public boolean isTextNamedRef(String typeName, String refName)
			throws CADPDMException {

		boolean result = false;

		DataManagement.ReferenceInfo[] refInfos = getRefInfos(typeName);
		int n = refInfos.length;

		for (int i = 0; i < n; i++) {
			if (refName.equals(refInfos[i].referenceName)) {
				result = "TEXT".equals(refInfos[i].fileFormat);
				break;
			}
		}

		return result;
	}

	private DataManagement.DatasetTypeInfo getTypeInfo(String typeName) throws CADPDMException {
		DataManagement.DatasetTypeInfo info = null;
		if (!ObjectUtil.isEmpty(_typeCache)) {
			info = (DataManagement.DatasetTypeInfo) _typeCache.get(typeName);
		}

		if (info == null) {
			throw new PDMException(
					"Dataset type information not cached for type: " + typeName);
		}

		return info;
	}

	private DataManagement.ReferenceInfo[] getRefInfos(String typeName) throws CADPDMException {
		DataManagement.DatasetTypeInfo info = getTypeInfo(typeName);
		return info.refInfos;
	}
}
