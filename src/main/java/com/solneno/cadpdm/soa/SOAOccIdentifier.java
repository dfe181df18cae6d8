package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.PDMOccIdentifier;

/**
 * PDM occurrence identifier based on the BOM line occurrence uid (bl_occurrence_uid).
 */
public class SOAOccIdentifier implements PDMOccIdentifier
{
    private String _blOccurrenceUID = null;

    /**
     * Construct with the BOM line occurrence uid.
     *
     * @param blOccurrenceUID   BOM line occurrence uid, may be null
     */
    public SOAOccIdentifier(String blOccurrenceUID)
    {
        _blOccurrenceUID = blOccurrenceUID;
    }

    /**
     * Get the BOM line occurrence uid.
     *
     * @return BOM line occurrence uid
     */
    public String getBlOccurrenceUID()
    {
        return _blOccurrenceUID;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // getClass() rather than instanceof, so an instance of a subclass is never equal to an
        // instance of this class.
        if (obj == null || getClass() != obj.getClass())
            return false;
        String other = ((SOAOccIdentifier) obj).getBlOccurrenceUID();
        // Two identifiers with null uids are equal.
        return _blOccurrenceUID == null ? other == null : _blOccurrenceUID.equals(other);
    }

    @Override
    public int hashCode()
    {
        // Null gives 0, which keeps this consistent with equals.
        return _blOccurrenceUID == null ? 0 : _blOccurrenceUID.hashCode();
    }

    @Override
    public String toString()
    {
        // A null uid prints as "null".
        return String.valueOf(_blOccurrenceUID);
    }
}
