/*
 * Runs an executable in the installation's lib folder with the given path as a quoted argument and
 * returns the first line it prints. The result stays "Unknown" when either path gives no File, the
 * first line is missing or empty, or any step throws; exceptions are logged, not passed on.
 */
package com.solneno.util;

import com.teamcenter.utility.Sanitizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Utility class which fetch the product version
 */

public class GetProductVersion
{

	private GetProductVersion ()
	{
	}

	/**
	 * Method to get the product version
	 */
	public static String get (String installationPath, String path)
	{
		String result = "Unknown";
		BufferedReader input = null;

		try
		{
			FileSanitizer fileSanitizer = new FileSanitizerImpl();
			File file= fileSanitizer.newFileLogError(path);
			File installFile = fileSanitizer.newFileLogError(installationPath);
			if ( ( file != null ) && ( installFile != null ) )
			{
				// With installationPath C:\app and path a.txt this builds
				// C:\app\lib\txdgetproductversion.exe "a.txt".
				String run = new StringBuilder().append(installationPath)
						.append("\\lib\\")
						.append("txdgetproductversion.exe")
						.append(" ").append( "\"" ).append(path).append("\"").toString();
				new Sanitizer();
				// The built string goes through Sanitizer.sanitizeCommand before exec.
				Process p = Runtime.getRuntime().exec( Sanitizer.sanitizeCommand(run) );

				input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = null;

				// Only the first output line holds the version
				if ( ( (line = input.readLine()) != null ) && (line != null) && ( ! line.isEmpty() ) )
				{
					result = line;
				}
			}
		}
		catch (Exception e)
		{
			LogHolder.log(Log.ERROR, e);
		}
		finally
		{
			// A failure while closing is only logged, and the version already read is still
			// returned.
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (Exception e)
				{
					LogHolder.log(Log.ERROR, e);
				}
			}
		}
		return result;
	}

}
