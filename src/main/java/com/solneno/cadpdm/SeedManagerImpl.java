package com.solneno.cadpdm;

import com.solneno.util.LogHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Default seed manager, which maps CAD types to default seeds and copies
 * seeds to local model files.
 */
public class SeedManagerImpl implements SeedManager
{
    /**
     * Keys are CAD types and values are seeds; it holds one seed per type, and the last set wins.
     */
    private Map _defaultSeeds = new HashMap() ;

    /**
     * One static seed is shared by every manager instance and returned unchanged by
     * getDefaultSeed.
     */
    private static final Seed _canonicalSeed = new Seed() ;

    /**
     * Gets the default seed for the installation.</p>
     *
     * @return The default seed for the installation.
     */
    public Seed getDefaultSeed()
    {
        return _canonicalSeed ;
    }

    /**
     * Does a default seed lookup for the given CAD type.</p>
     *
     * @param  t The CAD type.
     * @return The default seed associated with this CAD type or
     *         <code>null</code> if no default seed exists.
     */
    public Seed getSeed( CADType t )
    {
        return (Seed) _defaultSeeds.get( t ) ;
    }

    /**
     * Associates a seed with a CAD type.</p>
     *
     * @param t A  CAD type.
     * @param s A seed to be used as a default for the specified CAD type.
     */
    public void setSeed( CADType t, Seed s )
    {
        _defaultSeeds.put( t, s ) ;
    }

    /**
     * Determines if the seed in the operation element is valid and returns it
     * if the seed is valid, otherwise returns the default seed for the
     * element's CAD type.
     *
     * @param elem Operation element, which should contain a valid seed.
     * @return The seed to use for the operation element.
     */
    public Seed getSeed( OperationElement elem )
    {
        Seed s = elem.getSeed() ;
        // A seed with neither a file nor a PDM identifier counts as absent, so the per-type
        // default is used instead.
        if ( s == null || (s.getFile() == null && s.getPDMIdentifier() == null) )
        {
            // The result can still be null if no default was registered for the type.
            s = getSeed( elem.getCADIdentifier().getCADType() ) ;
        }
        return s ;
    }

    /**
     * Gets the seed in the operation element and copies it to the model
     * location determined by <code>getCADFile</code>. It returns
     * <code>true</code> only if the seed is found and is successfully copied
     * or the local file already exists, otherwise it returns
     * <code>false</code>. If a local model file already exists it is NOT
     * overwritten.</p>
     * @param elem Operation element, which should contain a valid seed and the
     * local model directory location.
     * @return <code>true</code> if the model file is in place, otherwise
     * <code>false</code>.
     */
    public boolean copySeed( OperationElement elem ) throws CADPDMException
    {
        boolean result = false ;

        Seed s = getSeed( elem ) ;
        if ( s != null )
        {
            CADFile cf = getCADFile( elem ) ;
            // An existing local file is never overwritten and counts as success, even though no
            // copy happens.
            if ( cf.exists() )
            {
                // keep the existing local file
                LogHolder.debug( "Local file ", cf, " already exists, seed ", s, " not copied" ) ;
                result = true ;
            }
            else
            {
                // copy the seed
                PDMIdentifier id = s.getPDMIdentifier() ;
                File f = s.getFile() ;

                ServiceManager sm = ServiceManagerHolder.get() ;

                // The PDM identifier takes precedence; the file is used only when there is no
                // identifier.
                if ( id != null )
                {
                    result = sm.getPDMOperationHandler().copySeed( id, cf ) ;
                }
                else if ( f != null )
                {
                    // With neither an identifier nor a file the result stays false.
                    result = sm.getCADOperationHandler().copySeed( f, cf ) ;
                }
            }
        }

        return result ;
    }

    /**
     * Gets the CADFile from the operation element and if CADFile is missing or
     * empty it generates a file name (using
     * {@link CADOperationHandler#newFileName}) and puts it in the
     * operation element.</p>
     *
     * @param elem Operation element, which should contain or requires the
     *             generation of a local model directory location.
     * @return A <code>CADFile</code> to be saved or checked out.
     */
    public CADFile getCADFile( OperationElement elem ) throws CADPDMException
    {
        CADFile cf = elem.getCADFile() ;

        ServiceManager sm = ServiceManagerHolder.get() ;
        // A CADFile without a file keeps its parent directory, and only the file name is
        // generated.
        if ( cf == null || !cf.hasFile() )
        {
            CADIdentifier id = elem.getCADIdentifier() ;
            String name = sm.getCADOperationHandler().newFileName( id ) ;

            if ( cf == null )
            {
                cf = sm.newCADFile( name ) ;
            }
            else
            {
                cf = sm.newCADFile( cf.getParent(), name ) ;
            }

            // The generated file is stored back on the element, so repeated calls return the same
            // location.
            elem.setCADFile( cf ) ;
        }

        return cf ;
    }

    /**
     * The live map is returned, so subclass changes alter the seeds seen by getSeed.
     */
    protected Map getDefaultSeedMap()
    {
        return _defaultSeeds ;
    }
}
