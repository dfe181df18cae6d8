package com.solneno.cadpdm;

/**
 * Interface to methods for retrieving, setting, and copying seeds for CAD
 * operations.</p>
 */
public interface SeedManager
{
    /**
     * Get the default seed for the installation.</p>
     *
     * @return The default seed for the installation.
     */
    public Seed getDefaultSeed() ;

    /**
     * Does a default seed lookup for the given CAD type.</p>
     *
     * @param  t The CAD type.
     * @return The default seed associated with this CAD type or
     *         <code>null</code> if no default seed exists.
     */
    public Seed getSeed( CADType t ) ;

    /**
     * Associates a seed with a CAD type.</p>
     *
     * @param t A  CAD type.
     * @param s A seed to be used as a default for the specified CAD type.
     */
    public void setSeed( CADType t, Seed s ) ;

    /**
     * Determines if the seed in the operation element is valid and returns it
     * if the seed is valid, otherwise returns the default seed for the
     * element's CAD type.
     *
     * @param elem Operation element, which should contain a valid seed.
     * @return The seed to use for the operation element.
     */
    public Seed getSeed( OperationElement elem ) ;

    /**
     * Gets the seed in the operation element and copies it to the model
     * location determined by <code>getCADFile</code>. It returns
     * <code>true</code> only if the seed is found and is successfully copied
     * or the local file already exists, otherwise it returns
     * <code>false</code>.</p>
     *
     * @param elem Operation element, which should contain a valid seed and the
     *             local model directory location.
     * @return <code>true</code> if the model file is in place, otherwise
     *         <code>false</code>.
     */
    public boolean copySeed( OperationElement elem ) throws CADPDMException ;

    /**
     * Gets the CADFile from the operation element's CAD file otherwise if it is
     * <code>null</code> then generate a name for it
     * (using {@link CADOperationHandler#newFileName}) and put it in the
     * operation element.</p>
     *
     * @param elem Operation element, which should contain or requires the
     *             generation of a local model directory location.
     * @return A <code>CADFile</code> to be saved or checked out.
     */
    public CADFile getCADFile( OperationElement elem ) throws CADPDMException ;
}
