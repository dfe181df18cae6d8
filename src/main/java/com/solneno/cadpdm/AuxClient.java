/*
 * Client side of a socket exchange. It connects to the first server port that accepts within a
 * cycling range, sends the argument array as one serialized object, and reads back an int status.
 * processInput reads an input file line by line and then deletes the file.
 */
package com.solneno.cadpdm;

import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;

public class AuxClient {

	// Cycles through the port range until a server accepts the connection
	private static Socket getAvailableSocket(String serverName, int portNum, int concurrentTasks)
	{

		Socket socket = null;

		int initPort = portNum;
		// Counts the attempts made in the current pass; after concurrentTasks failures the port
		// wraps back to the start. For example, portNum 5000 with 3 tasks tries 5000, 5001 and
		// 5002, then 5000 again, with no retry limit.
		int tempCount = 1;

		while(socket == null){
			try{
				socket = new Socket( serverName, portNum);
			}catch(Exception e){
				portNum ++;
				if (tempCount == concurrentTasks)
				{
					//reset port num back to first port
					tempCount = 0 ;
					portNum = initPort;
				}
				tempCount++;
			}
		}
		return socket;
	}

	protected static Collection<String> processInput(String inputFile) throws IOException {
		BufferedReader inFile = null;
		String inputString = null;
		File processModel = new File(inputFile);
		Collection<String> result = new ArrayList<>();
		
		if(processModel.exists())
		{
			try{

				FileSanitizer fs = new FileSanitizerImpl();
			    FileReader fileReader = fs.newFileReader(inputFile);
			    // A null reader leaves the result empty, but the finally block still deletes the
			    // file.
			    if (fileReader != null)
			    {
			    	inFile = new BufferedReader(fileReader);
					while ( (inputString = inFile.readLine()) != null ){
						result.add(inputString);
					}
			    }
			}catch (IOException ex){
				System.out.println("Error reading input file: " + inputFile);
				throw ex;
			}finally{
				try {
					if (inFile != null)
						inFile.close();
				} catch (IOException e) {
					System.out.println("Error closing File Reader ");
					throw e;
				}
				// Runs whenever the file existed, so it is deleted even if reading or closing
				// failed.
				processModel.delete();
			}
		}
		else
		{
			System.out.println("Cannot find input file: " + inputFile);
			throw new IOException();
		}

		return result;
	}

	protected static int executeAuxClient(String host, int portNum, int numOfConcurrentTasks, String[] aux_args) throws IOException {

		Socket socket = null;

		ObjectOutputStream outToServer = null;
		ObjectInputStream inFromServer = null;

		int status = 1;

		try{

			socket =  getAvailableSocket(host, portNum, numOfConcurrentTasks);

			// The output stream is created and flushed before the ObjectInputStream is opened,
			// because that constructor blocks until it reads the peer's stream header.
			outToServer = new ObjectOutputStream(socket.getOutputStream());
	    	outToServer.flush();
			outToServer.writeObject(aux_args);

			inFromServer = new ObjectInputStream(socket.getInputStream());
			status = inFromServer.readInt();
		}finally{
			  if (outToServer != null)
				  outToServer.close();
			  if (inFromServer != null)
				  inFromServer.close();
			  if (socket != null)
				  socket.close();
		}


		return status;
	}
}
