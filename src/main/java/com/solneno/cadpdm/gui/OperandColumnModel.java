package com.solneno.cadpdm.gui;

import com.solneno.cadpdm.OperationElement;
import com.solneno.gui.CheckBoxRenderer;
import com.solneno.util.LogHolder;

import java.lang.reflect.Method;

import javax.swing.Icon;

/**
 * An extension of EditCheckColumnModel for the Operand checkbox column.
 */
public class OperandColumnModel extends EditCheckColumnModel
{
   private static final Class[] EMPTY_PARMS = new Class[0];
   private static final Object[] EMPTY_ARGS = new Object[0];

   /**
    * Constructs an <code>OperandColumnModel</code> with column name and icon
    * as given.
    *
    * @param name     this column's name
    * @param icon     this column's icon
    */
   public OperandColumnModel(String name, Icon icon)
   {
      this(name, icon, Boolean.class);
   }
   
   /**
    * Constructs an <code>OperandColumnModel</code> with column name, icon,
    * and header renderer class.
    *
    * @param name      this column's name
    * @param icon      this column's icon
    * @param c         the class to use for the rendering of the column header
    */
   public OperandColumnModel(String name, Icon icon, Class c)
   {
      super(name, icon, c, false);
      setEditableProtected(true);
   }

   /**
    * Attempt to retrieve a primitive boolean value from <I>aValue</I>.
    * @param aValue the object which may contain a primitive boolean value.
    * @return the primitive boolean value represented
    *
    */
   protected boolean getSimpleBoolean(Object aValue)
   {
      // Defaults to false for null, for objects without a booleanValue method, and when the call
      // fails.
      boolean result = false;
      if (aValue != null)
      {
         try
         {
            Class c = aValue.getClass();
            // Reflection accepts any object with a no-argument booleanValue method; the result
            // must be a Boolean or the cast throws and false is returned.
            Method m = c.getMethod("booleanValue", EMPTY_PARMS);
            Boolean b = (Boolean)m.invoke(aValue, EMPTY_ARGS);
            if (b != null)
            {
               result = b.booleanValue();
            }
         }
         catch (Exception ex)
         {
            LogHolder.debug("Could not obtain a boolean value from ", aValue);
            LogHolder.log(ex);
         }
      }
      return result;
   }

   /**
    * @see EditCheckColumnModel#getValueByElement
    */
   protected Object getValueByElement(OperationElement elem)
   {
      return elem.isOperand() ? Boolean.TRUE : Boolean.FALSE;
   }

   /**
    * @see EditCheckColumnModel#setValueByElement
    */
   protected void setValueByElement(Object aValue, OperationElement elem)
   {
      // Disabled checkbox values are ignored so the element's operand flag stays as it was.
      if (!(aValue instanceof CheckBoxRenderer.DisabledBoolean))
         elem.setOperand(getSimpleBoolean(aValue));
   }

   /**
    * @see EditCheckColumnModel#getValueByElementReadOnly
    */
   protected Object getValueByElementReadOnly(OperationElement elem)
   {
      return getValueByElement(elem);
   }

}
