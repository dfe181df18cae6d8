package com.solneno.cadpdm.pe.async.at;

import com.solneno.util.Comparators;
import com.solneno.util.ProgrammerException;

import java.util.ArrayList;

/**
 * Encapsulates the Creo notion of length units and conversions between them.
 * <P>
 * Units are either one of the predefined codes, or USER, in which case the
 * number of units per user reference unit is given explicitly.
 * </P><P>
 * Two static unit systems take part in the conversions:
 * <OL>
 * <LI> A reference unit system, in which results are returned.</LI>
 * <LI> A user reference unit system, to which USER units are related.</LI>
 * </OL>
 * </P>
 *
 */
public class PEATCADUnits implements Comparable {


    //   WARNING  WARNING  WARNING  WARNING  WARNING  WARNING
    //      codes are used as array indices
    //      codes must be in the range [0..numberOfUnits-1]

    /**
     * Invalid units.
     */
    public static final int INVALID = 0;
    /**
     * getCode() looks labels up case-insensitively, so each label must be unique regardless of
     * case.
     */
    private static final String LABEL_INVALID = "INVALID!";


    /**
     * A custom unit, that is not one of the predefined vocabulary.
     */
    public static final int USER = 1;
    private static final String LABEL_USER = "user";

    /**
     * Reference units.
     */
     public static final int ANGSTROMS = 2;
     private static final String LABEL_ANGSTROMS = "angstroms";
     /**
      * Reference units.
      */
     public static final int NANOMETERS = 3;
     private static final String LABEL_NANOMETERS = "nm";

     /**
      * Reference units.
      */
     public static final int MICROMETERS = 4;
     private static final String LABEL_MICROMETERS = "micron";

     /**
      * Reference units.
      */
     public static final int MILLIMETERS = 5;
     private static final String LABEL_MILLIMETERS = "mm";

     /**
      * Reference units.
      */
     public static final int CENTIMETERS = 6;
     private static final String LABEL_CENTIMETERS = "cm";

     /**
      * Reference units.
      */
     public static final int DECIMETERS = 7;
     private static final String LABEL_DECIMETERS = "decimeter";

     /**
      * Reference units.
      */
     public static final int METERS = 8;
     private static final String LABEL_METERS = "m";

     /**
      * Reference units.
      */
     public static final int DEKAMETERS = 9;
     private static final String LABEL_DEKAMETERS = "dekameters";

     /**
      * Reference units.
      */
     public static final int HECTOMETERS = 10;
     private static final String LABEL_HECTOMETERS = "hectometers";

     /**
      * Reference units.
      */
     public static final int KILOMETERS = 11;
     private static final String LABEL_KILOMETERS = "km";

     /**
      * Reference units.
      */
     public static final int MICROINCHES = 12;
     private static final String LABEL_MICROINCHES = "microinches";
     /**
      * Reference units.
      */
     public static final int MILS = 13;
     private static final String LABEL_MILS = "mil";
     /**
      * Reference units.
      */
     public static final int INCHES = 14;
     private static final String LABEL_INCHES = "in";
     /**
      * Reference units.
      */
     public static final int FEET = 15;
     private static final String LABEL_FEET = "ft";
     /**
      * Reference units.
      */
     public static final int YARDS = 16;
     private static final String LABEL_YARDS = "yards";

     /**
      * Reference units.
      */
     public static final int MILES = 17;
     private static final String LABEL_MILES = "mile";

    //   WARNING  WARNING  WARNING  WARNING  WARNING  WARNING
    //                     See above note
    //                     Code must match table

    /**
     * The code of these units, also the index into the conversion table.
     */
    private int _code = METERS;


    /**
     * The number of these units per user reference unit
     * in the user reference unit system see:
     *          getUserReferenceSystem(), setUserReferenceSystem()
     */
    private double _unitsPerUserReferenceUnit = 1.;

    /**
     * <P>Used with user units only, take reciprocal of _unitsPerUserReferenceUnit</P>
     */
    private boolean _invert = false;

    /**
     * <P>Used by hashCode to avoid rebuilding a long string</P>
     */
    private String _hashString = null;


    /**
     * A static list of conversion data, indexed by unit code.
     * Built on first use.
     */
    private static ArrayList _table = null;

    /**
     * The code for the reference system in which results are returned.
     */
    private static int _referenceUnitsCode = METERS;

    /**
     * The code for the user reference system, to which USER units are related.
     */
    private static int _userUnitsCode = METERS;

   // - private helper class - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


    /**
     * Conversion data for one unit code. The code is also the index
     * of the data within the conversion table. Properties are:<BR>
     * label = name of the unit to be used in display (getLabel).<BR>
     * unitsPerMeter = number of these units in one meter, e.g. 100 for centimeters.
     */
    private static class ConversionData{
        //-MEMBERS- - - - - - - - - - - - - - - - - - - - -

        public int code;

        /**
         * The number of these units in one meter, for example 100 for CENTIMETERS.
         */
        public double unitsPerMeter;

        public String label;

        //-Constructor- - - - - - - - - - - - - - - - - - -

        public ConversionData(   int code
                               , double unitsPerMeter
                               , String label
                               )
        {
            this.code = code;

            this.unitsPerMeter = unitsPerMeter;

            this.label = label;
        }

    } //endProprietaryDataType


    // -Constructors & equals override- - - - - - - - - - - - - - - - - - - - - - - - - -


    /**
     * Creates units with the default code METERS.
     *
     * @see        #PEATCADUnits( int code)
     */
      public PEATCADUnits() {
    }

    // - - - - - - - - - - - - - - - - - - - - - -


    /**
     * Creates units with the given code. Effectively the same as the
     * default constructor followed by setUnits(code).
     * @param code unit code
     * @see        #setUnits(int code)
     */
      public PEATCADUnits(int code) {
          setUnits(code);
    }

    // - - - - - - - - - - - - - - - - - - - - - -


    /**
     * Two PEATCADUnits are equal if they have the same code. USER units
     * must in addition have the same inversion flag and, within a tolerance,
     * the same number of units per user reference unit.
     *
     * @param      obj        the reference object with which to compare.
     * @return     true if this object is equal to the provided object; false otherwise.
     * @see        #hashCode()
     *
     */
     @Override
     public boolean equals(Object obj) {
        // Predefined units are equal when their codes match. USER units must also match on the
        // invert flag, and their values may differ by less than 1e-8 (an absolute tolerance).
        boolean result = false;

        if (this == obj) {

            result = true;

        } else if (obj != null && getClass() == obj.getClass()) {

            PEATCADUnits otherUnits = (PEATCADUnits)obj;

            if (_code == otherUnits._code) {

                if (_code != USER) {

                    result = true;

                } else if (_invert == otherUnits._invert) {


                    double diff = Math.abs(_unitsPerUserReferenceUnit -
                            otherUnits._unitsPerUserReferenceUnit);

                            // yikes! tolerance...
                            result = diff < 0.00000001;
                }
            }
        }
        return result;
    }

// - - - - - - - - - - - - - - - - - - - - - -


     /**
      * <P>This override returns a hash code for equality comparison.</P>
      * @return     a hash code value for this object.
      * @see        #equals(java.lang.Object)
      */
     @Override
     public int hashCode() {
         // The built string is cached; every mutator that changes the label, value or invert flag
         // sets _hashString back to null.
         if (_hashString == null) {
            _hashString = getLabel()
                    + Double.toString( getUnitsPerUserReferenceUnit() )
                    + isInvertUnitsPerUserReferenceUnit();
        }
        return _hashString.hashCode();
    } //endMethod


    // - METHODS for nonstatic members (accessors / mutators / utilities)- - - - - - - -


    /**
     * Sets the code for this object. If the given code is different from
     * the existing code, then the code is assigned and the number of units per
     * user reference unit is set to the number of such units per meter.
     * @param code one of the static final "int" values
     */
     public final void setUnits(int code){
        // Setting the same code again changes nothing, so a USER value set earlier survives
        // setUnits(USER). A new code resets the value to that code's units per meter, e.g.
        // CENTIMETERS gives 100 and USER gives 1.
        if (_code != code){
            _code = code;
            _unitsPerUserReferenceUnit = getConversionData(code).unitsPerMeter;
            _hashString = null;
        }
     }

    // - - - - - - - - - - - - - - - - - - - - - -

     /**
      * Set the units indicated by a label
      * @param label String for one of the static final "int" values
      * @throws Exception if there is no unit for the given label
      */
      public void setUnits(String label) throws Exception{
          setUnits(getCode(label));
      }


    // - - - - - - - - - - - - - - - - - - - - - -

    /**
     * Get the unit code. This is also the index into the conversion table.

     * @return this instance's code.
     * @see        #setUnits(int code)
     */
    public int getCode() {
        return _code;
    }


    // - - - - - - - - - - - - - - - - - - - - - -


    /**
     * Get the label for the unit.

     * @return The end user friendly name of this code.
     * @see        #getCode()
     */
    public String getLabel() {
        return getConversionData(_code).label;
    }



    // - - - - - - - - - - - - - - - - - - - - - -

    /**
     * The number of these units per user reference unit, as stored;
     * not inverted, see isInvert...
     * @return number of units per user reference unit.
     * @see #isInvertUnitsPerUserReferenceUnit
     */
    public double getUnitsPerUserReferenceUnit() {
        return _unitsPerUserReferenceUnit;
    }


    // - - - - - - - - - - - - - - - - - - - - - -

    /**
     * Sets the number of these units per user reference unit.
     *
     * @param unitsPerUserReferenceUnit the new number of units per user reference unit.
     * @see #setUnits(java.lang.String)
     */
    public void setUnitsPerUserReferenceUnit(double unitsPerUserReferenceUnit) {
        _unitsPerUserReferenceUnit = unitsPerUserReferenceUnit;
        _hashString = null;
    }


    // - - - - - - - - - - - - - - - - - - - - - -

    /**
     * @return true if _unitsPerUserReferenceUnit needs to be reciprocated to get
     *      user units per reference unit.
     */
    public boolean isInvertUnitsPerUserReferenceUnit(){
        // The invert flag is stored for any code but only counts for USER units.
        return _invert && (_code == USER);
    }

    /**
     * Set whether the reciprocal of _unitsPerUserReferenceUnit is to be used.
     * @param invert true if the reciprocal is needed for _unitsPerUserReferenceUnit
     */
    public void setInvertUnitsPerUserReferenceUnit(boolean invert) {
        _invert = invert;
        _hashString = null;
    }

    // - - - - - - - - - - - - - - - - - - - - - -

    /**
     * <P>The number of these units per unit of the reference system.
     * USER units are first converted through the user reference system.</P>
     *
     * @return the number of units per reference unit.
     * @see #getUnitsPerUserReferenceUnit
     * @see #getUserReferenceSystem()
     * @see #getReferenceSystem()
     */
    public double getUnitsPerReferenceUnit() {

            //_unitsPerUserReferenceUnit is units per user reference unit
        double result = getUnitsPerUserReferenceUnit();

            //if the units are user defined, then scale them
        if (getCode() == USER) {

                //scale the user reference unit into meters
            double userPerMeter =
                getConversionData(_userUnitsCode).unitsPerMeter;

            // With a user reference of MILLIMETERS (1000 per meter) and a stored value of 2, this
            // gives 1000 / 2 = 500 when inverted and 2 * 1000 = 2000 otherwise.
            if (isInvertUnitsPerUserReferenceUnit()) {
                result = userPerMeter / result;
            } else {
                result = result * userPerMeter;
            }
        }

        //scale from meters into the reference system
        double refPerMeter =
            getConversionData(_referenceUnitsCode).unitsPerMeter;
        // For a predefined unit the stored value is its units per meter, so MILLIMETERS (1000)
        // gives 1000 with a METERS reference and 1000 / 100 = 10 with a CENTIMETERS reference.
        result = result / refPerMeter;

        return result;
    }

    // - STATIC METHODS for class's static members

    /**
     * @return String representation of this object, as parsed by parse()
     */
    @Override
    public String toString() {
        return toParse(this);
    }

    // - - - - - - - - - - - - - - - - - - - - - -

    /**
     * @param obj object to compare to this object.
     * @return 0 if the units are equal; otherwise the case-insensitive comparison of the labels.
     */
    @Override
    public int compareTo(Object obj){

        // Two different USER units share the label "user", so they compare as 0 even though
        // equals() is false. An argument of another class causes a ClassCastException.
        int result = 0; // equal

        if (!(this.equals(obj))){
            String thisUnit = getLabel();
            String thatUnit = ((PEATCADUnits) obj).getLabel();
            result = Comparators.STRING_COMPARATOR_CASE_INSENSITIVE.compare(thisUnit, thatUnit);
        }
        return result;
    }

    // - - - - - - - - - - - - - - - - - - - - - -

    /**
     * @return The code of the user reference system, to which USER units are related.
     */
    public static int getUserReferenceSystem() {
        return _userUnitsCode;
    }

    // - - - - - - - - - - - - - - - - - - - - - -

   /**
    * Sets the static user reference system code, to which USER units are related.
    * The legal codes are all the specific units except USER.
    * @param code index into the static conversion list
    * @exception Exception if code is USER, out of bounds,
    * or if the indexed value is null.
    */
    public static void setUserReferenceSystem(int code) throws Exception {

        // The table is built on first use, and the bounds checks below depend on it.
        initTable(); // default table if table not initiated

        // USER cannot be a reference system, because USER units are defined in terms of that
        // system.
        if (code == USER){
            throw new Exception ("User reference system must not be USER");

        } if (    (code < 0)
               || (code >= _table.size())
               || (_table.get(code) == null)
               )
            {
            throw new Exception
            ("Illegal user reference system code " + code);
        }

        _userUnitsCode = code;

    } // endSetter

    // - - - - - - - - - - - - - - - - - - - - - -


    /**
    * Sets the static user reference system by label.
    * @param s label of one of the predefined units
    * @exception Exception if the label is unknown or the code is not legal.
    */
     public static void setUserReferenceSystem(String s) throws Exception {
         setUserReferenceSystem(getCode(s));
     }

    // - - - - - - - - - - - - - - - - - - - - - -

    /**
    * @return The code of the reference system in which results are returned.
    */
    public static int getReferenceSystem() {
        return _referenceUnitsCode;
    }

    // - - - - - - - - - - - - - - - - - - - - - -

    /**
    * Sets the reference system code, the system in which results are returned.
    * The legal codes are all the specific units except USER.
    * @param code index into the static conversion list
    * @exception Exception if code is USER, out of bounds,
    * or if the indexed value is null
    */
    public static void setReferenceSystem(int code) throws Exception {

        // The table is built on first use, and the bounds checks below depend on it.
        initTable(); // default table if table not initiated

        if (code == USER){
            throw new Exception ("Reference system must not be USER");

        } if (    (code < 0)
               || (code >= _table.size())
               || (_table.get(code) == null)
               )
            {
            throw new Exception
            ("Illegal reference system code " + code);
        }


        _referenceUnitsCode = code;

    } // endSetter

    // - - - - - - - - - - - - - - - - - - - - - -

   /**
    * Sets the reference system by label.
    * @param s label of one of the predefined units
    * @exception Exception if the label is unknown or the code is not legal
    */
    public static void setReferenceSystem(String s) throws Exception {
        setReferenceSystem(getCode(s));
    }

    // - - - - - - - - - - - - - - - - - - - - - -

    /**
     * @param label String for one of the static final "int" values
     * @return the code for the label
     * @exception Exception if code not in conversion array.
     *
     */
    public static int getCode(String label) throws Exception {

        initTable(); // default table if table not initiated

        int result = -1;

        // Linear scan where the first case-insensitive match wins. A null label matches nothing
        // and ends in the exception below.
        for (int code = 0; code < _table.size(); code++) {

            ConversionData data = (ConversionData) _table.get(code);

            if (data.label.equalsIgnoreCase(label)) {
                result = code;
                break;
            }
        }

        if (result < 0) {
            throw new Exception(label + " is not a predefined unit");
        }


        return result;
    }

    // - - - - - - - - - - - - - - - - - - - - - -


    /**
     * Get the label for a unit code.
     *
     * @param code unit code
     * @return The end user friendly name of this code.
     * @see        #getCode(String)
     */
    public static String getLabel(int code) {
        return getConversionData(code).label;
    }

    // - - - - - - - - - - - - - - - - - - - - - -

   /**
    * Parses units from a string. A number gives USER units with that
    * number of units per user reference unit; anything else is taken as the
    * label of a predefined unit.
    * @param s the string to parse.
    * @return A PEATCADUnits that conforms to the string argument.
    * @exception Exception if the string is neither a number nor the label
    * of a predefined unit.
     */
     public static PEATCADUnits parse(String s) throws Exception {
        return parse(s, new PEATCADUnits());
     }

    /**
     * This method is the same as the other parse(String s) with the addition
     * of allowing the caller to pass in the PEATCADUnits object to
     * be updated. This is to support the classes that extend PEATCADUnits.
     * @param s the string to parse.
     * @param units existing PEATCADUnits object
     * @return A PEATCADUnits that conforms to the string argument.
     * @exception Exception if the string is neither a number nor the label
     * of a predefined unit.
      */
      public static PEATCADUnits parse(String s, PEATCADUnits units)
      throws Exception {
         try {
             // Any text that Double.parseDouble accepts, including "NaN" and "Infinity", gives
             // USER units.
             double unitsPerUserReferenceUnit = Double.parseDouble(s);
             // The code must be set before the value, because changing the code overwrites the
             // value with the table entry.
             units.setUnits(USER);
            units.setUnitsPerUserReferenceUnit(unitsPerUserReferenceUnit);
         } catch (NumberFormatException e) {
            // Otherwise the text is taken as a label, matched regardless of case, so "MM" gives
            // MILLIMETERS.
            units.setUnits(s);
         }
         return units;
      }

      // - - - - - - - - - - - - - - - - - - - - - -


       /**
        * Builds the string that parse() turns back into the given units:
        * the number of units per user reference unit for USER units,
        * otherwise the label.
        * @param thisUnit the units to convert
        * @return the string form of the units.
         */
         public static String toParse(PEATCADUnits thisUnit) {
            String s = thisUnit.getLabel();

            if (thisUnit.getCode() == USER){
                // Only the number is written, e.g. 25.4 gives "25.4". The invert flag is lost, so
                // parse() of this string gives non-inverted units.
                Double d = new Double(thisUnit.getUnitsPerUserReferenceUnit());
                s = d.toString();
            }

            return s;
         }

    // - - - - - - - - - - - - - - - - - - - - - -

   /**
    * Gets the conversion data for a unit code.
    * @param code The unit code.
    * @return An object that stores the label and conversion rate.
    */
    private static ConversionData getConversionData(int code) {

        initTable(); // default table if table not initiated

        ConversionData result = null;

        // Negative codes, codes past the end of the table, and null gaps all end in the
        // ProgrammerException below.
        if (   (code >= 0)
            && (code < _table.size())
            )
            {
            result = (ConversionData)_table.get(code);
        }

        if (result == null) {
            throw new ProgrammerException
                ("No ConversionData for code " + code);
        }

        return result;

    } // endGetConversionData


    // - - - - - - - - - - - - - - - - - - - - - -

    private static void initTable(){
        // The table is built once; after that, every lookup reuses it.
        if (_table != null) return;

        // single value base is meters
        double inchesPerMeter = 39.37007874015748;
        _table = new ArrayList();

        //   WARNING  WARNING  WARNING  WARNING  WARNING  WARNING
        //      codes are used as array indices
        //             keep in sync with public static final ints

        initConversionData(INVALID, 1, LABEL_INVALID);

        initConversionData(USER, 1, LABEL_USER);

        initConversionData(ANGSTROMS, 1E10, LABEL_ANGSTROMS);
        initConversionData(NANOMETERS, 1E09, LABEL_NANOMETERS);
        initConversionData(MICROMETERS, 1E06, LABEL_MICROMETERS);
        initConversionData(MILLIMETERS, 1000.0, LABEL_MILLIMETERS);
        initConversionData(CENTIMETERS, 100.0, LABEL_CENTIMETERS);
        initConversionData(DECIMETERS, 10.0, LABEL_DECIMETERS);
        initConversionData(METERS, 1, LABEL_METERS);
        initConversionData(DEKAMETERS, 0.1, LABEL_DEKAMETERS);
        initConversionData(HECTOMETERS, 0.01, LABEL_HECTOMETERS);
        initConversionData(KILOMETERS, 0.001, LABEL_KILOMETERS);

        // The imperial rows derive from inches per meter: microinches are times 1e6, mils times
        // 1000, feet divided by 12, yards divided by 36, and miles divided by 63360.
        initConversionData(MICROINCHES, 3.9370078740157485E07, LABEL_MICROINCHES);
        initConversionData(MILS, 39370.07874015748, LABEL_MILS);
        initConversionData(INCHES, inchesPerMeter, LABEL_INCHES);
        initConversionData(FEET, 3.2808398950131235, LABEL_FEET);
        initConversionData(YARDS, 1.0936132983377078, LABEL_YARDS);
        initConversionData(MILES, 0.000621371192237334, LABEL_MILES);
        //
        //   WARNING  WARNING  WARNING  WARNING  WARNING  WARNING
        //      codes are used as array indices
        //             keep in sync with public static final ints

    }

    // - - - - - - - - - - - - - - - - - - - - - -

   /**
    * <P>Stores the conversion data for a code at the index given by the code,
    * first padding the table with nulls so that the index exists.</P>
    *
    * @param code array location within the table(list)
    * @param unitsPerMeter how many of these units (e.g. centimeters) per meter
    * @param label string name for the units.
    */
    private static void initConversionData(   int code
                                            , double unitsPerMeter
                                            , String label)
    {
       String labelUnits = label;
       // The table needs code + 1 slots for the index to exist, e.g. MILES (17) needs 18.
       int n = code+1;

       //expand the _table until the code will fit
       // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
       for (int i = _table.size(); i < n; i++) {

           // Slots not yet filled are null until their own entry is stored.
           _table.add(i, null);

       }// endFor

       // store the conversion data
       _table.set(code, new ConversionData(   code
                                                        , unitsPerMeter
                                                        , labelUnits));


    }// endInitConversionData

    // - - - - - - - - - - - - - - - - - - - - - -
    // =- - - - - - - - - - - - - - - - - - - - - -


} //endClass
