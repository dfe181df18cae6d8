/*
 * Reads the host, port and task count from the first three arguments and the staging directory
 * from the last argument. It rebases staging paths onto that directory and hands the arguments in
 * between to the inherited executeAuxClient. The process exits with the status that call returns.
 * processArgs also stores the upper-cased model name and type in the static _model, so it must run
 * before _model is printed.
 */
package com.solneno.ipemsoaaux;

import com.solneno.cadpdm.AuxClient;
import com.solneno.util.ObjectUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class IpemAuxClient extends AuxClient
{
	
	private static String _model = "";
    
	private static String[] processArgs(String[] args) 
	{
		String[] aux_client_args = null;
		Collection<String> auxArgList = new ArrayList<String>();
		String stagingDir = args[args.length-1];
		String model_name = "";
		String model_type = "";

		for (int i = 0; i < args.length; i++) {
			if ((args[i].startsWith("-export_dir") ||
					args[i].startsWith("-stg_dir") ||
					args[i].endsWith("import.txt")) &&
					!ObjectUtil.isEmpty(stagingDir)) {
				// Only arguments that contain a "\DC\" or "/DC/" segment are rebased; any other
				// export, staging or import argument passes through unchanged.
				int index = args[i].indexOf("\\DC\\");
				if(index == -1){
					index = args[i].indexOf("/DC/");
				}
				if(index != -1){
					// Replaces the text between the first '=' and the DC segment, for example
					// "-export_dir=C:\work\DC\a" with staging "D:\stg" becomes
					// "-export_dir=D:\stg\DC\a"; an import.txt argument without '=' has its whole
					// prefix replaced.
					args[i] = args[i].replace(args[i].substring(args[i].indexOf("=")+1,index), stagingDir);
				}
			}
			if (args[i].startsWith("-model_name")) {
				String[] aux_components = args[i].split("=");
				// An option with nothing after '=' yields a one-element array, so this index
				// throws ArrayIndexOutOfBoundsException.
				model_name = aux_components[1];
			}
			if (args[i].startsWith("-model_type")) {
				String[] aux_components = args[i].split("=");
				model_type = aux_components[1];
			}
			// Skips host, port, task count and the trailing staging directory, forwarding only the
			// middle arguments.
			if (i > 2 && i < args.length - 1) {
				auxArgList.add(args[i]);
			}
		}
		// A missing option leaves its part empty, so with neither option present _model is just
		// ".".
		_model = model_name.toUpperCase() + "." + model_type.toUpperCase();
		aux_client_args = auxArgList.toArray(new String[]{});
		return aux_client_args;
	}
	
    public static void main(String[] args) throws IOException
    {
    	
        String host = args [0];
        int port = new Integer(args [1]).intValue();
        int maxTasks = new Integer(args [2]).intValue();
        int status = 1;
        
        
        String[] auxArgs = processArgs(args);
		System.out.println("Translating model: " + _model);
        status = executeAuxClient(host, port, maxTasks, auxArgs);
        System.exit(status);
    }
}
