package com.solneno.cadpdm;

/**
 * This interface defines the creation of objects for collection data from CAD.
 * The main reason for the use of a factory instead of the CADOperationHandler
 * directly is to allow the implementation of CAD operations to create new CAD
 * implementation dependent data collectors.
 *
 */
public interface FromCADCollectorFactory {

	/**
	 * Method for creating objects that collects data from CAD. Created objects
	 * are used during iteration on objects. At the beginning of each iteration
	 * round an instance of this class will be passed to the doIt method in the
	 * OperationCollection class. The doIt method will then follow up the
	 * iterate method which by calling the next(OperationHandler h) method in
	 * the Iterator class.
	 * @param c The container of objects to iterate
	 * @return An interruptible operation object to use
	 * @throws CADPDMException if an exception occurs
	 */
	public InterruptibleOperation createFromCADCollector(CheckInCollection c) throws CADPDMException;
	
}
