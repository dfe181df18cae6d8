package com.solneno.util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * A class to parse command lines.
 * The general format for a command line is (see EBNF below):
 * <pre>
 * <code>
 *
 * COMMAND
 *     : OPTIONS FILES
 *     ;
 *
 * OPTIONS
 *     : OPTIONS OPTION [VALUE]
 *     | -
 *     ;
 *
 * FILES
 *     : FILES FILE
 *     | -
 *     ;
 *
 * VALUE
 *     : "=" OPTION_VALUE
 *     | -
 *     ;
 *
 * </code>
 * </pre>
 *
 * Normally, all options must be given before any file names.
 * If this is not the case, an IllegalArgumentException is thrown.
 * However, you can call the parse method with noMixing false to allow options
 * after file names.
 *
 * Option values are linked to the option using an equals character,
 * such as "-p=xxx". An option defined with a value name requires a value,
 * an option defined without one must not have a value.
 * <p>
 * Here is some code ...
 * <pre>
 * <code>
 *
   ...

   public static void main(String[] args) {
        ArgumentParser parser = new ArgumentParser();
        parser.define("h", ArgumentParser.BRACKETED);
        parser.define("p", ArgumentParser.VALUE_NAME, ArgumentParser.BRACKETED);
        try {
            parser.parse(args);
        }
        catch (IllegalArgumentException ex) {
            ...
        }
        ...
        Iterator iter = parser.getOptionIterator();
        while(iter.hasNext()) {
            ArgumentParser.OptionValue ov = (ArgumentParser.OptionValue)iter.next();
                 ...
        }
        iter = parser.getFileIterator();
        while(iter.hasNext()) {
                String fileName = (String)iter.next();
                 ...
        }
        ...
 * </code>
 * </pre>
 *
 */
public class ArgumentParser
{
    /**
     * Argument prefix.  Typically "-".
     */
    public static final String PREFIX = "-";

    /**
     * Value separator.  Typically "=".  Empty means option value separator not required.
     */
    public static final String VALUE_SEPARATOR = "=";

    /**
     * Option definition format specifier
     */
    public static final int NO_BRACKET                 = 0;   // ALWAYS REQUIRED
    /**
     * These values select a case in usage(); any other value falls back to the unbracketed form.
     */
    public static final int BRACKETED                  = 1;   // OPT
    public static final int OPEN_BRACKET               = 2;   // OPT_OPEN
    public static final int CLOSE_BRACKET              = 3;   // OPT_CLOSE
    public static final int NESTED_CLOSE_BRACKET       = 4;   // NEST_CLOSE
    public static final int BRACKETED_LINE_BREAK       = 5;   // BOPT
    public static final int NO_BRACKET_LINE_BREAK      = 6;   // BREQOPT
    public static final int CLOSE_BRACKET_LINE_BREAK   = 7;   // BCLOSE_LN_BR
    public static final int OPEN_BRACKET_MERGED        = 8;   // OR


    /**
     * Default value display name and the text shown in place of hidden values.
     */
    public static final String VALUE_NAME        = "value";
    public static final String VALUE_HIDDEN_NAME = "*****";

    private Map   _definitions  = new HashMap();
    private List  _usage        = new ArrayList();
    private List  _options      = new ArrayList();
    private List  _files        = new ArrayList();

    public ArgumentParser()
    {
       // Default constructor
    }

    /**
     * Instantiate a new parser with options and optional values.
     *
     * @param options  option names with optional values:
     * <pre>
     * <code>
     *     x     -> -x option
     *     x:    -> -x=val option
     * </code>
     * </pre>
     * @param displayOption the display format for all the options specified
     *     in the options string.  If you want to have different specifiers for different
     *     parameters, you'll have to declare them individually.
     */
    public ArgumentParser(String options, int displayOption)
    {
        // Each character defines a one-letter option, and a ':' redefines the option just before
        // it with a value. For example "hp:" defines -h and -p=value. A leading ':' passes a null
        // option name.
        String optionName = null;
        int n = options.length();
        for (int i = 0; i < n; ++i)
        {
            char c = options.charAt(i);
            if (c == ':')
            {
                define(optionName, VALUE_NAME, displayOption);
            }
            else
            {
                optionName = String.valueOf(c);
                define(optionName, displayOption);
            }
        }
    }

    /**
     * Define legal option, no value required
     * <p>
     * Same as <code>define(option, null, null, null, displayOption)</code>
     * @param option      option name
     * @param displayOption the display format for the specified option
     */
    public void define(String option, int displayOption)
    {
        define(option, null, null, null, displayOption);
    }

    /**
     * Define legal option, value required
     * <p>
     * Same as <code>define(option, value, null, null, displayOption)</code>
     * @param option      option name
     * @param value       value display name
     * @param displayOption the display format for the specified option
     */
    public void define(String option, String value, int displayOption)
    {
        define(option, value, null, null, displayOption);
    }

    /**
     * Define legal option, value required, value type required
     * <p>
     * Same as <code>define(option, value, valueType, null, displayOption)</code>
     * @param option      option name
     * @param value       value display name
     * @param valueType   value type - a class reference for a type that takes a
     * String as its only constructor parameter.
     * @param displayOption the display format for the specified option
     */
    public void define(String option, String value, Class valueType, int displayOption)
    {
        define(option, value, valueType, null, displayOption);
    }

    /**
     * Define legal option, value required, value type required
     *
     * @param option      option name
     * @param valueName   value display name
     * @param valueType   value type - a class reference for a type that takes a
     * String as its only constructor parameter.
     * @param valueValidator validator - a class reference for a type that takes a
     * String as its only constructor parameter and whose constructor either
     * succeeds (if the value is valid) or throws an exception (if the value
     * is invalid)
     * @param displayOption the display format for the specified option
     */
    public void define(String option, String valueName, Class valueType, Class valueValidator, int displayOption)
    {
        // An empty value name is treated as null, so the option takes no value.
        if (ObjectUtil.isEmpty(valueName))
        {
            valueName = null;
        }

        OptionValueDef def = new OptionValueDef(option, valueName, valueType, valueValidator, displayOption);
        // Redefining an option replaces its definition in place, so its position in the usage
        // message stays where it was first defined.
        Object oldDef = _definitions.put(option, def);

        if ( oldDef == null )
        {
            _usage.add(def);
        }
        else
        {
            // This lookup works because OptionValueDef.equals compares only option names.
            int i = _usage.indexOf(oldDef);
            _usage.set(i, def);
        }
    }

    /**
     * Disable the display of an option name from the <i>usage</i> message.
     */
    public void hideOption(String option)
    {
        OptionValueDef def = (OptionValueDef)_definitions.get(option);
        if (def != null)
        {
            def.hideOption = true;
        }
    }

    /**
     * Disable the display of an option name from the <i>echo</i> message.
     */
    public void hideOptionInEcho(String option)
    {
        OptionValueDef def = (OptionValueDef)_definitions.get(option);

        if (def != null)
        {
            def.hideOptionInEcho = true;
        }
    }

    /**
     * Disable the display of the value associated with an option.
     *    The value will be represented as VALUE_HIDDEN_NAME in the <i>echo</i>
     *    message.
     */
    public void hideValue(String option)
    {
        OptionValueDef def = (OptionValueDef)_definitions.get(option);
        if (def != null)
        {
            def.hideValue = true;
        }
    }

    /**
     * Parse the command line, with no mixing of options and files.
     */
    public void parse(String[] args) throws IllegalArgumentException
    {
        parse(args, true);
    }

    /**
     * Parse a command line.
     */
    public void parse(String[] args, boolean noMixing) throws IllegalArgumentException
    {
        int next = 0;
        boolean noMoreOptions = false;
        // Options and file names are kept in command-line order. Repeated options are all kept.
        while (next < args.length)
        {
            String arg = args[next++];
            boolean isOption = arg.startsWith(PREFIX);

            // Only disallow Options if no options are allowed
            if (noMoreOptions && isOption)
            {
                // This is reached only in noMixing mode after the first file name.
                throw new IllegalArgumentException("Option " + arg + " must precede file names");
            }

            // Check for more options but only if we support them in the first place
            if ( !noMoreOptions && isOption)
            {
                // remove the prefix
                arg = arg.substring(PREFIX.length());

                // Read to the end of the argument to determine the option name and optional value
                String optionName = arg;
                String value = null;

                // only check for an option value if one is specified
                if ( ObjectUtil.isEmpty(VALUE_SEPARATOR) == false )
                {
                    // Only the first '=' splits name from value, so "-p=a=b" gives name "p" and
                    // value "a=b". "-p=" gives a null value, the same as "-p".
                    int i = arg.indexOf(VALUE_SEPARATOR);
                    if (i != -1)
                    {
                        optionName = arg.substring(0, i);
                        i += VALUE_SEPARATOR.length();

                        // If all arg starts with is the option name, then also has no value
                        if (i >= arg.length())
                        {
                            value = null;
                        }
                        else
                        {
                            // otherwise value is string that follows the value separator
                            value = arg.substring(i);
                        }
                    }
                }

                OptionValueDef def = (OptionValueDef)_definitions.get(optionName);
                if (def == null)
                {
                    throw new IllegalArgumentException("Unrecognized option " + optionName);
                }

                // Option value required
                if ( def.value != null )
                {
                    // Need a value
                    if ( value == null )
                    {
                        // Only "-p" may be given without a value
                        if ( value != null || optionName.compareTo("p") != 0 )
                        {
                            throw new IllegalArgumentException("No value for " + optionName);
                        }
                        // "-p" without a value gets an empty value
                        value = "";
                    }
                }
                else
                {
                    if (value != null)
                    {
                        throw new IllegalArgumentException("Option " + optionName + " does not take a value");
                    }
                }

                Object valueObject = value;

                // Any exception from the validator or type constructor is rethrown as
                // IllegalArgumentException with its message. Options already parsed stay recorded.
                if (def.typeCtor != null || def.validatorCtor != null)
                {
                    String[] ctorArgs = {value};
                    try
                    {
                        if (def.validatorCtor != null)
                        {
                            // The validator is built only for its side effect; its constructor
                            // throwing means the value is rejected.
                            def.validatorCtor.newInstance((Object[]) ctorArgs);
                        }

                        if (def.typeCtor != null)
                        {
                            valueObject = def.typeCtor.newInstance((Object[]) ctorArgs);
                        }
                    }
                    catch (Exception e)
                    {
                        throw new IllegalArgumentException(e.getMessage());
                    }
                }
                _options.add(
                   new OptionValueImpl(def, value, valueObject));

            }
            else
            {
                // Not an option
                _files.add(arg);

                // When not mixing, no options may follow the first file name
                if (noMixing)
                {
                    noMoreOptions = true;
                }
            }
        }
    }

    public Iterator getOptionIterator()
    {
        return _options.iterator();
    }

    public Iterator getFileIterator()
    {
        return _files.iterator();
    }

    /**
     * Echo command line in a more reasonable format.
     */
    public String echo()
    {
        // Each item starts with a space, so a non-empty result has a leading space.
        StringBuffer buf = new StringBuffer();

        Iterator iter = getOptionIterator();

        while(iter.hasNext())
        {
            OptionValue ov = (OptionValue)iter.next();
            if (!ov.isOptionEchoHidden())
            {
                buf.append(" ").append(PREFIX).append(ov.getOption());
                String v = ov.getValue();
                if (v != null)
                {
                    if (ov.isValueHidden())
                    {
                        v = VALUE_HIDDEN_NAME;
                    }
                    buf.append(VALUE_SEPARATOR).append(v);
                }
            }
        }

        iter = getFileIterator();
        while(iter.hasNext())
        {
            buf.append(" ").append(iter.next());
        }

        return buf.toString();
    }

    /**
     * Return usage message
     */
    public String usage()
    {
        StringBuffer buf = new StringBuffer();

        Iterator iter = _usage.iterator();
        while(iter.hasNext())
        {
            OptionValueDef def = (OptionValueDef)iter.next();
            if (!def.hideOption)
            {
                switch (def.displayOption)
                {
                    case NO_BRACKET:
                        buf.append(" ")
                            .append(PREFIX).append(def.option);
                        if (def.value != null)
                        {
                            buf.append(VALUE_SEPARATOR).append(def.value);
                        }
                    break;
                    // This form opens a bracket and ends with " | " without closing it. A later
                    // definition is expected to close the group.
                    case OPEN_BRACKET_MERGED:
                        buf.append(" [")
                        .append(PREFIX).append(def.option);
                        if (def.value != null)
                        {
                            buf.append(VALUE_SEPARATOR).append(def.value).append(" | ");
                        }
                        else
                        {
                            buf.append(" | ");
                        }
                    break;
                    case NO_BRACKET_LINE_BREAK:
                        buf.append(" ")
                            .append(PREFIX).append(def.option);
                        if (def.value != null)
                        {
                            buf.append(VALUE_SEPARATOR).append(def.value).append("\n");
                        }
                        else
                        {
                            buf.append("\n");
                        }
                    break;
                    case BRACKETED:
                        buf.append(" [")
                            .append(PREFIX).append(def.option);
                        if (def.value != null)
                        {
                            buf.append(VALUE_SEPARATOR).append(def.value)
                                .append("]");
                        }
                        else
                        {
                            buf.append("]");
                        }
                    break;
                    case OPEN_BRACKET:
                        buf.append(" [")
                            .append(PREFIX).append(def.option);
                        if (def.value != null)
                        {
                            buf.append(VALUE_SEPARATOR).append(def.value);
                        }
                    break;
                    case CLOSE_BRACKET:
                        buf.append(" ")
                            .append(PREFIX).append(def.option);
                        if (def.value != null)
                        {
                            buf.append(VALUE_SEPARATOR).append(def.value)
                                .append("]");
                        }
                        else
                        {
                            buf.append("]");
                        }
                    break;
                    case NESTED_CLOSE_BRACKET:
                        buf.append(" [")
                            .append(PREFIX).append(def.option);
                        if (def.value != null)
                        {
                            // The bracketed closing form appends a newline only when a value is
                            // present.
                            buf.append(VALUE_SEPARATOR).append(def.value)
                               .append("]]\n");
                        }
                        else
                        {
                            buf.append("]]");
                        }
                    break;
                    case BRACKETED_LINE_BREAK:
                        buf.append(" [")
                            .append(PREFIX).append(def.option);
                        if (def.value != null)
                        {
                            buf.append(VALUE_SEPARATOR).append(def.value)
                               .append("]\n");
                        }
                        else
                        {
                            buf.append("]\n");
                        }
                    break;
                    case CLOSE_BRACKET_LINE_BREAK:
                        buf.append(" ")
                        .append(PREFIX).append(def.option);
                        if (def.value != null)
                        {
                            buf.append(VALUE_SEPARATOR).append(def.value)
                            .append("]\n");
                        }
                        else
                        {
                            buf.append("]\n");
                        }
                    break;
                    default:
                        buf.append(" ")
                            .append(PREFIX).append(def.option);
                        if (def.value != null)
                        {
                            buf.append(VALUE_SEPARATOR).append(def.value);
                        }
                    break;

                }
            }
        }

        return buf.toString();
    }

    /**
     * toString returns the usage message
     */
    public String toString()
    {
        return usage();
    }

    /**
     * An OptionValue is available from the OptionIterator to provide access
     * to individual options and their values
     */
    public interface OptionValue
    {
        /**
         * Return the option
         */
        String getOption();

        /**
         * Return the value string
         */
        String getValue();

        /**
         * Return the object constructed from the value string.
         *    Object is constructed by the parser using reflection.
         */
        Object getValueObject();

        /**
         * Returns true if the option is to be treated as hidden (not
         * to be displayed in usage message).
         */
        boolean isOptionHidden();

        /**
         * Returns true if the option should be treated as hidden by echo.
         */
        boolean isOptionEchoHidden();

        /**
         * Returns true if the value is to be treated as hidden.
         */
        boolean isValueHidden();
    }

    /**
     * Private implementation of OptionValue
     */
    private static class OptionValueImpl implements OptionValue {
        private OptionValueDef _def;
        private String _value;
        private Object _valueObject;

        OptionValueImpl(OptionValueDef def, String value, Object valueObject) {
            _def = def;
            _value = value;
            _valueObject = valueObject;
        }
        public boolean equals(Object obj) {
            boolean result = false;
            if (this == obj ) {
                result = true;
            }
            else if (obj == null || getClass() != obj.getClass() ) {
                // Return initial result
            }
            else {
                OptionValueImpl ov = (OptionValueImpl)obj;
                // Equality uses the definition (option name) and the constructed value object, not
                // the raw value string.
                if ((_def == ov._def || (_def != null && _def.equals(ov._def)))
                      && (_valueObject == ov._valueObject || (_valueObject != null && _valueObject.equals(ov._valueObject)))
                   ){
                    result = true;
                }
            }
            return result;
        }
        public String getOption() {
            return _def.option;
        }
        public String getValue() {
            return _value;
        }
        public Object getValueObject() {
            return _valueObject;
        }
        public boolean isOptionHidden() {
            return _def.hideOption;
        }
        public boolean isOptionEchoHidden() {
            return _def.hideOptionInEcho;
        }
        public boolean isValueHidden() {
            return _def.hideValue;
        }
    }

    /**
     * Private definition of option value
     */
    private static class OptionValueDef {

        public String option = null;
        public String value = null;
        public int displayOption = NO_BRACKET;
        public Constructor typeCtor = null;
        public Constructor validatorCtor = null;
        public boolean hideOption = false;
        public boolean hideOptionInEcho = false;
        public boolean hideValue = false;

        OptionValueDef(String option, String value, Class valueType, Class valueValidator, int displayOption) {
            this.option = option;
            this.value = value;
            this.displayOption = displayOption;

            if (valueType != null) {
                try {
                    // The type needs a public constructor that takes one String. Its absence fails
                    // at definition time, not during parsing.
                    typeCtor = valueType.getConstructor(new Class[] {String.class});
                }
                catch (NoSuchMethodException e) {
                    throw new ProgrammerException("Value type constructor not found", e);
                }
            }
            if (valueValidator != null) {
                try {
                    validatorCtor = valueValidator.getConstructor(new Class[] {String.class});
                }
                catch (NoSuchMethodException e) {
                    throw new ProgrammerException("Value validator constructor not found", e);
                }
            }
        }
        /**
         * Hash and equality depend only on the option name, which is how definitions are matched
         * in _usage.
         */
        public int hashCode() {
            return option.hashCode();
        }
        public boolean equals(Object obj) {
            boolean result = false;
            if (this == obj ) {
                result = true;
            }
            else if (obj == null || getClass() != obj.getClass() ) {
                // Return initial result
            }
            else {
                OptionValueDef def = (OptionValueDef)obj;
                if ((option == def.option || (option != null && option.equals(def.option)))
                   ){
                    result = true;
                }
            }
            return result;
        }
    }


    public int getNumberOfFiles()
    {
        return _files.size();
    }
}
