/*
 * Declares the operations for renaming CAD elements held in an OperationCollection. These cover
 * creating CAD identifiers, exposing the identifier map in both directions, writing new names and
 * references into the collection, and checking that identities stay consistent. Several options
 * arrive through the void setters instead of as arguments to the rename methods.
 */
package com.solneno.cadpdm;

import com.solneno.gui.DetailMessageData;
import com.solneno.util.UserCancelException;

import java.util.Collection;
import java.util.Map;

public interface RenameHelper
{
    CADIdentifier newCADIdentifier(OperationElement element, String name);

    CADIdentifier newCADIdentifier(OperationElement element, String name, String itemNameListCacheMFKID);

    Map getCADIdentifierMap();

    /**
     * Reversed counterpart of getCADIdentifierMap; both return raw Maps, so callers must cast keys
     * and values themselves.
     */
    Map getCADIdentifierMapReversed();

    void setRegister(boolean register);

    void setRemoveConflict(boolean removeConflict);

    void setRenameAsCopy(boolean renameAsCopy);

    void updateName(OperationCollection opColl, OperationElement element, CADIdentifier newName, boolean isCheckedOut)
            throws CADPDMException;

    /**
     * Besides CADPDMException this can throw UserCancelException, so a cancellation reaches the
     * caller as an exception rather than as a return value.
     */
    void updateReferences(OperationCollection opColl, Collection newReferences) throws CADPDMException, UserCancelException;

    /**
     * The validateConsistentIdentity overloads all report a boolean; they differ by an optional
     * ConsistentIdentityValidator or Validator and by flags such as useLikeCheckedState and
     * considerOnlyCheckedInItems.
     */
    boolean validateConsistentIdentity(OperationCollection validationCollection);

    boolean validateConsistentIdentity(OperationCollection validationCollection,
            ConsistentIdentityValidator consistentIdentityValidator);

    boolean validateConsistentIdentity(OperationCollection validationCollection,
            ConsistentIdentityValidator consistentIdentityValidator, boolean useLikeCheckedState);

    boolean validateConsistentIdentity(OperationCollection validationCollection, boolean useLikeCheckedState,
            boolean considerOnlyCheckedInItems);

    boolean validateConsistentIdentityForAll(OperationCollection validationCollection);

    CADIdentifier getToBeRenamedCadIdentifier(OperationElement opElement);

    void setDoNotPromptForConsistentIdValidations(boolean doNotPrompt);

    Collection<DetailMessageData> getErrorMessages();

    void setUpdateMapForNewCADIdentifiers(boolean updateMap);

    void setShouldUpdateStampForRequiredModels(boolean shouldUpdate);

    boolean validateIdentity(OperationCollection opColl, Validator validator);

    boolean validateIdentity(OperationCollection opColl, Validator validator, boolean isCheckedInOnly);

    boolean validateConsistentIdentity(OperationCollection opColl,
            boolean validateAgainstOptionName,
            boolean compareAgainstCheckedName,
            Validator validator);
}
