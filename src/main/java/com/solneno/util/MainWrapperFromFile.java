/*
 * Builds an argument list from the words of the file named by the single argument and hands it to
 * MainWrapper.main. Words are read with FileUtil.readWord until it returns something
 * ObjectUtil.isEmpty treats as empty.
 */
package com.solneno.util;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

//Reads arguments, word by word, from a file and passes them to MainWrapper.

public class MainWrapperFromFile {

    public static void usage() {
        System.out.println("Usage: java com.solneno.util.MainWrapperFromFile path");
        System.exit(1);
    }

    public static void main( String[] args) {
        if (args.length < 1) usage();

        Reader r = null;
        List delegateArgs = new ArrayList();

        try {
            FileSanitizer fileSanitizer = new FileSanitizerImpl();
            r = fileSanitizer.newFileReader(args[0]);
            if (r != null) {
                String nextWord = FileUtil.readWord(r);
                while (!ObjectUtil.isEmpty(nextWord)) {
                    delegateArgs.add(nextWord);
                    nextWord = FileUtil.readWord(r);
                }
            }
        }
        catch (FileNotFoundException e) {
            System.out.println("Cannot open " + args[0]);
            e.printStackTrace();
        }
        catch (Throwable e2) {
            e2.printStackTrace();
        }
        finally {
            // Errors while closing are ignored so the hand-off below still runs.
            try {if (r != null) r.close();} catch (Throwable e3) {}
        }

        // This is reached even when the file could not be opened. The list is then empty, and
        // MainWrapper prints its usage and exits.
        int n = delegateArgs.size();
        MainWrapper.main((String[])delegateArgs.toArray(new String[n]));
    }
}
