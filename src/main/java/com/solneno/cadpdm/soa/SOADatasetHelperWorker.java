/*
 * Finds the file attached to a dataset under a given named reference by pairing the dataset's
 * ref_names and ref_list properties by index. Each property reader first asserts that the property
 * is loaded, turns a NotLoadedException into a PDMException, and replaces a null value with an
 * empty array, so callers can compare lengths without null checks. getActualName supplies the
 * dataset name for the error raised when the two arrays differ in length.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.Dataset;
import com.teamcenter.soa.client.model.strong.ImanFile;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.PDMException;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.Log;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

public class SOADatasetHelperWorker {

	private static final String EXCEPTION_NAMED_REFERENCES_NOT_AVAILABLE = "com.solneno.cadpdm.soa.SOADatasetHelper.ExceptionNamedReferencesNotAvailable";

	public static final ModelObject[] EMPTY_MODEL_OBJECT_ARRAY = new ModelObject[0];

	/**
	 * Returns the ImanFile at the last index whose paired name equals namedRef, or null when there
	 * is no such file; namedRef must not be null because equals is called on it.
	 */
	public static ImanFile getImanFile(Dataset ds, String namedRef)
			throws CADPDMException {

		ImanFile result = null;

		String[] refNames = getRefNames(ds);
		ModelObject[] refObjs = getRefList(ds);

		// Names and objects are matched by position, so the pairing only holds when the lengths
		// agree; for example 3 names with 2 objects throws before any lookup.
		if (refNames.length != refObjs.length) {
			String msg = StringUtil.replace(ServiceManagerHolder.get()
					.getResourceBundle(),
					EXCEPTION_NAMED_REFERENCES_NOT_AVAILABLE,
					new String[] { getActualName(ds) });
			throw new CADPDMException(msg);
		}

		if (!ObjectUtil.isEmpty(refNames)) {
			int n = refNames.length;

			for (int i = 0; i < n; i++) {
				if (namedRef.equals(refNames[i])) {
					if (refObjs[i] instanceof ImanFile) {
						// A later match is logged but still replaces the earlier one, so the
						// highest matching index wins.
						if (result != null) {
							LogHolder.log(Log.WARNING, "More than 1 ",
									namedRef, " named reference in dataset ", ds);
						}

						result = (ImanFile) refObjs[i];
					} else {
						// A matching name whose object is not an ImanFile is only logged and does
						// not clear an earlier result.
						LogHolder.log(
								Log.WARNING,
								"Object attached to dataset ",
								ds,
								" with named reference ",
								refNames[i],
								" is not a file");
					}
				}
			}
		}

		return result;
	}

	public static String[] getRefNames(Dataset dataset) throws CADPDMException {

		String[] result = null;
		try {
			SOAModelManagerHelper.assertPropertyLoaded(dataset, "ref_names");
			result = dataset.get_ref_names();
		} catch (NotLoadedException e) {
			throw new PDMException("ref_names not loaded", e);
		}

		if (result == null) {
			result = StringUtil.EMPTY_STRING_ARRAY;
		}

		return result;
	}

	public static ModelObject[] getRefList(Dataset dataset)
			throws CADPDMException {

		ModelObject[] result = null;
		try {
			SOAModelManagerHelper.assertPropertyLoaded(dataset, "ref_list");
			result = dataset.get_ref_list();
		} catch (NotLoadedException e) {
			throw new PDMException("ref_list not loaded", e);
		}

		if (result == null) {
			result = EMPTY_MODEL_OBJECT_ARRAY;
		}

		return result;
	}

	public static String getActualName(Dataset dataset) throws CADPDMException {
		try {
			SOAModelManagerHelper.assertPropertyLoaded(dataset, "object_name");
			return dataset.get_object_name();

		} catch (NotLoadedException e) {
			throw new PDMException("object_name not loaded", e);
		}
	}

}
