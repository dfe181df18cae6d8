package com.solneno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void moveKeepsTheSourceWhenTheCopyFails() throws Exception {
        File src = tmp.newFile("bracket.prt");
        Files.writeString(src.toPath(), "param.DESCRIPTION=Bracket\n");
        // the target name is taken by a folder, so the copy cannot write it
        File dst = tmp.newFolder("result", "bracket.prt");
        try {
            FileUtil.move(src, dst);
            fail("moved onto a folder");
        } catch (IOException e) {
            assertEquals("param.DESCRIPTION=Bracket\n", Files.readString(src.toPath()));
        }
    }

    @Test
    public void copyFolderTellsTheCallerWhenOneFileIsNotCopied() throws Exception {
        File src = tmp.newFolder("ws");
        Files.writeString(new File(src, "bracket.prt").toPath(), "param.DESCRIPTION=Bracket\n");
        // the target name of the file is taken by a folder, so that file cannot be written
        File dst = tmp.newFolder("copy", "bracket.prt").getParentFile();
        assertThrows(IOException.class, () -> FileUtil.copyFolder(src, dst));
    }
}
