package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.LogHolder;
import com.solneno.util.ObjectUtil;
import com.solneno.util.ReplacementString;
import com.solneno.util.StringUtil;

import java.io.File;

import org.w3c.dom.Element;

/**
 * Builds model seeds from "template" XML elements and registers them with a
 * {@link SeedManager}. Seeds given by file path are handled here; seeds given
 * by PDM identifier are left to subclasses through
 * <code>findSeedByPDMIdentifier</code>.</p>
 */
public class SeedBuilder implements MapBuilder
{
    private static final CADType [] EMPTY_CADTYPE_ARRAY = new CADType[0] ;

    private ReplacementString _rs = null ;

    /**
     * Constructs a <code>SeedBuilder</code> without a replacement string, so
     * no placeholder substitutions are done on seed paths.</p>
     */
    public SeedBuilder()
    {
    }

    /**
     * Constructs a <code>SeedBuilder</code> object with a
     * {@link ReplacementString}, which is used for placeholder substitution
     * in seed file paths.</p>
     *
     * @param rs A replacement string for placeholder substitutions at run-time.
     */
    public SeedBuilder(ReplacementString rs)
    {
        _rs = rs ;
    }

    /**
     * Returns the XML "template" node name of a model seed XML element.</p>
     *
     * @return The XML "template" node name of a model seed XML element.
     */
    public String getNodeName()
    {
        return "template" ;
    }

    /**
     * A <code>null</code> object is returned since seeds are not
     * maps of anything. The seed manager maps CAD types to seeds.</p>
     *
     * @return <code>null</code>.
     */
    public Object newMapMember()
    {
        return null ;
    }

    /**
     * Walks a model seed XML element and builds a model seed. If the element
     * has a "path" attribute the seed is found by file path, otherwise by PDM
     * identifier.</p>
     *
     * @see #findSeedByFilePath
     * @see #findSeedByPDMIdentifier
     *
     * @param element A "template" XML element, with file path pointing to a
     *                model seed.
     *
     * @param map     A {@link SeedManager}, which stores model seeds.
     */
    public void walkNode( Element element, Object map ) throws CADPDMException
    {
        // Elements with any other node name are skipped silently, so a misspelled tag yields no
        // seed and no error.
        String nodeName = element.getNodeName() ;

        if ( !nodeName.equals( getNodeName() ) )
        {
            return ;
        }

        SeedManager seedMgr = (SeedManager) map ;

        String path = element.getAttribute( "path" ) ;

        // An empty "path" attribute counts as absent and sends the element to the PDM identifier
        // lookup instead.
        if ( ObjectUtil.isEmpty( path ) )
        {
            path = null ;
        }

        // Types are parsed before the branch so both lookups get the same array; with no
        // "cad_type" attribute it is empty, not null.
        CADType [] types = getTypes( element ) ;

        if ( path == null )
        {
            findSeedByPDMIdentifier( element, seedMgr, types ) ;
        }
        else
        {
            findSeedByFilePath( path, seedMgr, types ) ;
        }
    }

    /**
     * Not needed for this implementation. The seed map is passed by reference.</p>
     *
     * @param element   The current element to be mapped.
     * @param map       The <code>SeedManager</code> used for this mapping.
     * @param mapMember Ignored. Always <code>null</code> for this implementation.
     */
    public void addToMap( Element element, Object map, Object mapMember )
    {
    }

    /**
     * Returns the <code>ReplacementString</code> used for placeholder
     * substitution in seed file paths.</p>
     *
     * @return The <code>ReplacementString</code> look-up table, or <code>null</code>.
     */
    protected ReplacementString getReplacementString()
    {
        return _rs ;
    }

    /**
     * Substitutes placeholders in the seed file path, then registers the file
     * as the seed for the single given CAD type. A
     * <code>ConfigurationException</code> is thrown if not exactly one type is
     * given or the file is not found.</p>
     *
     * @param path    Seed file path.
     * @param seedMgr Seed manager for registration purposes.
     * @param types   The CAD type to associate this seed with.
     */
    protected void findSeedByFilePath( String path, SeedManager seedMgr, CADType [] types ) throws CADPDMException
    {
        LogHolder.entering( "SeedBuilder.findSeedByFilePath" ) ;
        LogHolder.debug( "Path to seed models before substitutions: ", path ) ;

        ReplacementString rs = getReplacementString() ;
        if ( rs != null )
        {
            // Substitution runs before the emptiness check, so a path that resolves to an empty
            // string is skipped without error.
            path = StringUtil.replace( path, rs ) ;
        }

        LogHolder.debug( "Looking for seed models in ", path ) ;

        // Returns quietly rather than throwing, which lets a template whose placeholders expand to
        // nothing be ignored.
        if ( ObjectUtil.isEmpty( path ) )
        {
            LogHolder.exiting( "SeedBuilder.findSeedByFilePath" ) ;
            return ;
        }
        // A file seed registers under exactly one CAD type; zero types or a list such as "a:b"
        // throws.
        if ( types.length != 1 )
        {
            throw new ConfigurationException( getNodeName() + " must specify exactly one type per file" ) ;
        }
        
        FileSanitizer fileSanitizer = new FileSanitizerImpl();
        // The sanitizer may return null, which is treated like a missing file.
        File f = fileSanitizer.newFileLogError( path );

        if ( f != null && f.exists() )
        {
            LogHolder.debug( "Found seed ", f, " for ", types[0], " models" ) ;
            Seed s = new Seed( f ) ;
            // A later template for the same type replaces this seed, because the manager stores
            // one seed per type.
            seedMgr.setSeed( types[0], s ) ;
            LogHolder.exiting( "SeedBuilder.findSeedByFilePath" ) ;
            return ;
        }

        // The message shows the path after substitution, not the raw attribute value.
        throw new ConfigurationException( getNodeName() + " file " + path + " not found" ) ;
    }

    /**
     * Implemented by the subclass, which is CAD and PDM specific. If the
     * specified PDM object is not found a configuration error is thrown, i.e.
     * a <code>ConfigurationException</code>.</p>
     *
     * @param element The configuration element (template) that contains the
     * object name for the seed.
     * @param seedMgr Seed manager for registration purposes.
     * @param types   The CAD type to associate this seed with.
     * @throws CADPDMException If the seed cannot be found.
     */
    protected void findSeedByPDMIdentifier( Element element, SeedManager seedMgr, CADType [] types ) throws CADPDMException
    {
        // does nothing by default
    }

    /**
     * Extracts and returns the matching CAD types from the XML element passed
     * into this method.</p>
     *
     * @param element XML element containing text to be parsed for CAD type matches.
     * @return An array of matching CAD types from the element passed into this
     *         method.
     **/
    protected CADType [] getTypes( Element element )
    {
        // The shared empty array is returned when the attribute is missing or empty, so callers
        // never see null.
        CADType [] result = EMPTY_CADTYPE_ARRAY ;

        // colon separated list of CAD type names
        String str = element.getAttribute( "cad_type" ) ;

        if ( !ObjectUtil.isEmpty( str ) )
        {
            // Each colon-separated name maps to one type in order; "a:b" gives a two-element
            // array.
            String [] strTypes = StringUtil.splitToArray( str, ":" ) ;
            if ( strTypes.length > 0 )
            {
                result = new CADType [strTypes.length] ;
                TypeFactory tf = TypeFactory.getFactory() ;

                for ( int i = 0 ; i < strTypes.length ; i++ )
                {
                    // The factory result is stored as is, so an unknown name can leave whatever
                    // the factory returns in the slot.
                    result[i] = tf.getCADType( strTypes[i] ) ;
                }
            }
        }

        return result ;
    }
}
