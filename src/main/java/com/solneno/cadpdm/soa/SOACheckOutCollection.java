/*
 * Declares check-out options on top of an operation collection: revision configuration, reason
 * text, change ID and the locked revisions.
 */
package com.solneno.cadpdm.soa;

import com.solneno.cadpdm.LockableReferenceCollection;

public interface SOACheckOutCollection extends SOAOperationCollection
{
    SOARevConfiguration getSOARevConfiguration();

    void setSOARevConfiguration(SOARevConfiguration revConfiguration);

    String getReason();

    void setReason(String reason);

    String getChangeID();

    void setChangeID(String changeID);

    LockableReferenceCollection getLockedRevisions();
}
