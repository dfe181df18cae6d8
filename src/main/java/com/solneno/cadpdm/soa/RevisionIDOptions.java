package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.OperationElement;
import com.solneno.util.ObjectUtil;

import java.util.ArrayList;

/**
 * An instance of the class provides information how the next revision id should be created.
 * 
 */
public class RevisionIDOptions {
	private String _nextRevID = null;
	private boolean _hasNamingRule = false;
	/**
	 * Format 0 means a detail is not configured; every branch below tests getFormat() against 0.
	 */
	private char[] _excludeLetters = new char[]{};
	private RevisionIDDetail _initialRevIDDetail = null;
	private RevisionIDDetail _secondaryRevIDDetail = null;
	private RevisionIDDetail _supplementaryRevIDDetail = null;

	/**
	 * This separator is placed between the ID and the description in toString. It is the same
	 * comma the detail constructor splits on.
	 */
	private String _separator = ",";

	/**
	 * Create a default instance when no naming rule is defined.
	 */
	public RevisionIDOptions() {
		this(null);
	}

	/**
	 * Creates an instance when no naming rule is defined.
	 * 
	 * @param newRevID
	 *            The initial revision.
	 */
	public RevisionIDOptions(String newRevID) {
		_nextRevID = newRevID;
		_hasNamingRule = false;
	}

	/**
	 * Creates an instance with a naming rule is defined.
	 * 
	 * @param initialRevID
	 *            The initial revision.
	 * @param initialFormat
	 *            The naming format of the initial revision.
	 * @param secondaryRevID
	 *            The secondary revision.
	 * @param secondaryFormat
	 *            The naming format of the secondary revision.
	 * @param supplementRevID
	 *            The supplementary revision.
	 * @param supplementFormat
	 *            The naming format of the supplementary revision.
	 */
	public RevisionIDOptions(String initialRevID, int initialFormat, String secondaryRevID, int secondaryFormat,
			String supplementRevID, int supplementFormat) {
		_initialRevIDDetail = new RevisionIDDetail(initialRevID, initialFormat);
		_secondaryRevIDDetail = new RevisionIDDetail(secondaryRevID, secondaryFormat);
		_supplementaryRevIDDetail = new RevisionIDDetail(supplementRevID, supplementFormat);
		_hasNamingRule = true;
	}

	/**
	 * Return a list of next revision ID objects.
	 * 
	 * @param elem
	 *            The <code>OperationElement</code> used by client to determine the format of REVID of latest revision
	 *            of item.
	 * @return An array of RevisionIDDetail objects.
	 */
	public RevisionIDDetail[] getNextRevisionIDs(OperationElement elem) {
		// Returns null, not an empty array, when no naming rule is set.
		RevisionIDDetail result[] = null;
		if (_hasNamingRule) {
			int latestRevFormat = SOAItemHelper.getRevisionIDFormat(elem);
			ArrayList nextIDList = new ArrayList();
			// Default list: the initial ID, then the secondary if configured. Otherwise the
			// supplementary is added, but only when the latest revision's format is non-zero.
			nextIDList.add(_initialRevIDDetail);
			if (_secondaryRevIDDetail.getFormat() != 0) {
				nextIDList.add(_secondaryRevIDDetail);
			} else if (_supplementaryRevIDDetail.getFormat() != 0
					&& latestRevFormat != 0) {
				nextIDList.add(_supplementaryRevIDDetail);
			}

			// If the latest revision already uses the secondary ID's type, the list is rebuilt as
			// secondary plus the supplementary if configured, and the initial ID is dropped.
			if (_secondaryRevIDDetail.getFormat() != 0
					&& SOAItemHelper.getRevisionTypeFromRevID(_secondaryRevIDDetail.getRevisionID()) == latestRevFormat) {
				nextIDList = new ArrayList();
				nextIDList.add(_secondaryRevIDDetail);
				if (_supplementaryRevIDDetail.getFormat() != 0) {
					nextIDList.add(_supplementaryRevIDDetail);
				}
			} else if (_supplementaryRevIDDetail.getFormat() != 0
					&& SOAItemHelper.getRevisionTypeFromRevID(_supplementaryRevIDDetail.getRevisionID()) == latestRevFormat) {
				// If the latest revision uses the supplementary type, the list is rebuilt as
				// secondary (or initial when no secondary exists), followed by the supplementary.
				nextIDList = new ArrayList();
				if (_secondaryRevIDDetail.getFormat() != 0) {
					nextIDList.add(_secondaryRevIDDetail);
				} else {
					if (_initialRevIDDetail.getFormat() != 0) {
						nextIDList.add(_initialRevIDDetail);
					}
				}
				nextIDList.add(_supplementaryRevIDDetail);
			}
			result = new RevisionIDDetail[nextIDList.size()];
			result = (RevisionIDDetail[]) nextIDList.toArray(result);
		}
		return result;
	}

	/**
	 * Get the default revision id.
	 * 
	 * @param elem
	 *            The <code>OperationElement</code> used by client to determine the format of REVID of latest revision
	 *            of item.
	 * @return A revision id string.
	 */
	public String getDefaultRevisionID(OperationElement elem) {
		String result = null;

		if (_hasNamingRule) {
			int latestRevFormat = SOAItemHelper.getRevisionIDFormat(elem);
			// The initial ID is the fallback. The checks below follow the same precedence as
			// getNextRevisionIDs, so the default is the first entry offered there.
			result = _initialRevIDDetail.getRevisionID();

			if (_secondaryRevIDDetail.getFormat() != 0
					&& SOAItemHelper.getRevisionTypeFromRevID(_secondaryRevIDDetail.getRevisionID()) == latestRevFormat) {
				result = _secondaryRevIDDetail.getRevisionID();
			} else {
				if (_supplementaryRevIDDetail.getFormat() != 0
						&& SOAItemHelper.getRevisionTypeFromRevID(_supplementaryRevIDDetail.getRevisionID()) == latestRevFormat) {
					if (_secondaryRevIDDetail.getFormat() != 0) {
						result = _secondaryRevIDDetail.getRevisionID();
					} else if (_initialRevIDDetail.getFormat() != 0) {
						result = _initialRevIDDetail.getRevisionID();
					}
				}
			}
		} else {
			// Without a naming rule this is the ID given at construction, which may be null.
			result = _nextRevID;
		}
		return result;
	}

	/**
	 * A detail of revision ID has the revision id string and the corresponding naming format.
	 * 
	 */
	public class RevisionIDDetail {

		private String _revisionID;
		private String _revisionIDDesc;
		private String _revisionIDAndDesc;
		private int _format = 0;

		/**
		 * Create a null object.
		 */
		public RevisionIDDetail() {
			this(null, 0);
		}

		/**
		 * Create an object with a specified revision id string and its naming format.
		 * 
		 * @param revisionIDAndDesc
		 * @param format
		 */
		public RevisionIDDetail(String revisionIDAndDesc, int format) {
			// "A,First" gives ID "A" and description "First". Everything after the first comma is
			// description, so "A,x,y" gives "x,y". Null input leaves both null.
			_revisionIDAndDesc = revisionIDAndDesc;
			if (_revisionIDAndDesc != null) {
				if (_revisionIDAndDesc.contains(",")) {
					_revisionID = _revisionIDAndDesc.split(",")[0];
					int index = revisionIDAndDesc.indexOf(",", 0);
					if (index != -1) {
						_revisionIDDesc = revisionIDAndDesc.substring(index + 1, revisionIDAndDesc.length());
					}
				} else {
					_revisionID = revisionIDAndDesc;
				}
			}
			_format = format;
		}

		@Override
		public String toString() {
			// With an empty description only the ID is returned, so "A,First" round-trips but "A,"
			// comes back as "A".
			if (ObjectUtil.isEmpty(_revisionIDDesc)) {
				return _revisionID;
			} else {
				return _revisionID + _separator + _revisionIDDesc;
			}
		}

		/**
		 * Get the naming format.
		 * 
		 * @return The naming format code; 0 when no format is configured.
		 */
		public int getFormat() {
			return _format;
		}

		public String getRevisionID() {
			return _revisionID;
		}
	}
}
