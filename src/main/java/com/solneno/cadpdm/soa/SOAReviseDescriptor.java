/*
 * Supplies the revise-specific settings for a descriptor by overriding base-class methods: the
 * REVISE descriptor type, its own property-to-secondary-descriptor map, a checkout property name,
 * and a true deep-copy flag.
 */
package com.solneno.cadpdm.soa;

import com.solneno.util.Descriptor;

import java.util.Collection;
import java.util.HashMap;

/**
 * <p>Defines properties used for revise operations.</p>
 */
public class SOAReviseDescriptor extends SOAAbstractDescriptor {

        // hashmap for handling "revise properties"
  private HashMap<String,Collection<SecondaryDescriptor>> _revisePropDescMap =
      new HashMap<String,Collection<SecondaryDescriptor>>();

    /**
     * @return revise typed descriptor
     */
    public Descriptor getDescriptorType() {
        return Descriptor.REVISE;
    }

  /**
   * Returns the field itself rather than a copy, so changes callers make go into this instance's
   * map.
   */
  protected HashMap<String, Collection<SecondaryDescriptor>> getDescriptorMap() {
    return _revisePropDescMap;
  }

  @Override
  protected String getfnd0CheckoutPropertyName() {
    return "fnd0CheckoutOnRevise";
  }

  @Override
  public boolean needsOperationInputTypesFromDeepCopy() {
    return true;
  }
}
