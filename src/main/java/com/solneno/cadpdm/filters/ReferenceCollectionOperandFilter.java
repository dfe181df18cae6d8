package com.solneno.cadpdm.filters;

import com.solneno.cadpdm.CADPDMException;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CheckOutElement;
import com.solneno.cadpdm.OperationElement;
import com.solneno.cadpdm.OperationElementSimpleFilter;
import com.solneno.cadpdm.ReferenceOperationCollection;

/**
* This class implements the OperationElementSimpleFilter interface so it can
* defer to an underlying filter if no reference element could be found for
* the element to be processed.  Otherwise it copies the operand state (and,
* for checkout elements, the reserved and display state) from the reference
* element found in a reference OperationCollection.
**/

public class ReferenceCollectionOperandFilter
implements OperationElementSimpleFilter
{
   // attributes
   private OperationElementSimpleFilter _delegate = null;
   private ReferenceOperationCollection _rc = null;

   /**
    * Name and id calls go straight to the delegate, so a null delegate fails on any call.
    */
   public ReferenceCollectionOperandFilter(OperationElementSimpleFilter delegate,
                                     ReferenceOperationCollection rc)
   {
       _delegate = delegate;
       _rc = rc;
   }

   public String getName()
   {
      return _delegate.getName();
   }


   public void setName(String name)
   {
      _delegate.setName(name);
   }


   public String getId()
   {
      return _delegate.getId();
   }


   public void setId(String name)
   {
      _delegate.setId(name);
   }


   /*
   * Copies the state of the matching element in the reference collection
   * to the given CAD element.  If no reference element is found, defers to
   * the delegate for evaluation.
   * @param parent The parent of the CAD element found in the relation
   *    passed to this method.
   * @param rel The relation being evaluated.
   * @param elem The CAD element representing the child for the relation
   *    passed to this method.
   *
   */
   public void evaluate(OperationElement parent, CADRelation rel, OperationElement elem)
      throws CADPDMException
   {
      // With no reference collection, every element goes to the delegate.
      OperationElement ref = null;
      if (_rc != null)
      {
        ref = _rc.getReferenceElement(parent, elem);
      }
      if (ref == null) // cannot find the element, so defer to delegate
      {
        _delegate.evaluate(parent, rel, elem);
      }
      else
      {
        // Only the operand flag is copied for plain elements; reserved and display are copied only
        // when both are checkout elements.
        elem.setOperand(ref.isOperand());
        if (elem instanceof CheckOutElement && ref instanceof CheckOutElement )
        {
          CheckOutElement coElem = (CheckOutElement) elem;
          CheckOutElement coRef = (CheckOutElement) ref;
          coElem.setReserved(coRef.isReserved());
          coElem.setDisplay(coRef.isDisplay());
          // elements of PDM type ProGph are never displayed
          if(coElem.getPDMInfo().getPDMType().toString().equalsIgnoreCase("ProGph"))
          coElem.setDisplay(false);
       }
     }
   }
 }
