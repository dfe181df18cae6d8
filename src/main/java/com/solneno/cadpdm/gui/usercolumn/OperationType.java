package com.solneno.cadpdm.gui.usercolumn;

import com.solneno.util.EnumeratedType;
import com.solneno.util.EnumeratedTypeFactory;
import com.solneno.util.ProgrammerException;

/**
 * Enumerated type class.  Stores different types of operations that
 * may be performed on elements.  These operation types may be used
 * in evaluation of user columns.
 */
public class OperationType extends EnumeratedType{

    /** static int values for types that defines default ordering of operations. */
    public static final int UNKNOWN_INT                 = 0;
    public static final int CANCEL_CHECKOUT_INT         = 1;
    public static final int CHECKIN_INT                 = 2;
    public static final int CHECKOUT_INT                = 3;
    public static final int UPDATE_INT                  = 4;

    /** all defined types are obtained from the factory, to ensure a singular instance of each valid type. */
    public static final OperationType UNKNOWN;
    public static final OperationType CANCEL_CHECKOUT;
    public static final OperationType CHECKIN;
    public static final OperationType CHECKOUT;
    public static final OperationType UPDATE;

    static {
        // The factory is named by this class's full name, so renaming or moving the class must
        // change this string too.
        EnumeratedTypeFactory f = new EnumeratedTypeFactory("com.solneno.cadpdm.gui.usercolumn.OperationType");
        // The int passed with each name fixes its place in compareTo ordering; keep the *_INT
        // constants distinct.
        UNKNOWN         = (OperationType)f.getMember("unknown"        ,UNKNOWN_INT        );
        CANCEL_CHECKOUT = (OperationType)f.getMember("cancelcheckout" ,CANCEL_CHECKOUT_INT);
        CHECKIN         = (OperationType)f.getMember("checkin"        ,CHECKIN_INT        );
        CHECKOUT        = (OperationType)f.getMember("checkout"       ,CHECKOUT_INT       );
        UPDATE          = (OperationType)f.getMember("update"         ,UPDATE_INT         );
    }

    //--CONSTRUCTORS----------------------------------------------------------------------------------------------------

    public OperationType(String name, int i) throws ProgrammerException {
        super(name, i);

        // Construction is allowed only while the static block is still filling the five constants;
        // once all are non-null, any further instance throws ProgrammerException.
        if (UNKNOWN!=null && CANCEL_CHECKOUT!=null && CHECKIN!=null && CHECKOUT!=null && UPDATE!=null){
            // ensure no more instances are constructed after initial construction. We have
            // limited list of possible types, so additional instances should not be created.
            throw new ProgrammerException("Illegal to create more OperationType instances, "+name+" not instantiated");
        }
    }

    //--PUBLIC----------------------------------------------------------------------------------------------------------

    @Override
    public int compareTo(Object o) throws ClassCastException {
        // Ordering follows the *_INT values, e.g. CHECKIN (2) against UPDATE (4) gives -2. Passing
        // a non-OperationType throws ClassCastException.
        OperationType that = (OperationType)o;
        return this.getInt() - that.getInt();
    }
}
