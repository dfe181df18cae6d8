package com.solneno.ipemsoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FixProtkdatFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void appendsBlockWhenMissingAndLeavesItWhenPresent() throws Exception {
        File ipem = tmp.newFolder("ipem");
        File text = new File(ipem, "text");
        // The folder must exist; the block's text_dir is expected to be this folder's path.
        assertTrue(text.mkdir());
        File dat = tmp.newFile("protk.dat");
        Files.write(dat.toPath(), "name other\nend\n".getBytes(StandardCharsets.UTF_8));

        FixProtkdatFile.main(new String[] { ipem.getPath(), dat.getPath() });
        String once = read(dat);
        // Existing entries stay at the front and the block is appended after them.
        assertTrue(once.startsWith("name other\nend\n"));
        assertTrue(once.contains("java_app_class com.solneno.ipemsoa.MainSync"));
        assertTrue(once.contains("text_dir       " + text.getPath()));

        // A second run on a file that already has the right block must leave it unchanged byte for
        // byte.
        FixProtkdatFile.main(new String[] { ipem.getPath(), dat.getPath() });
        assertEquals(once, read(dat));
    }

    @Test
    public void rewritesBlockWithWrongTextDir() throws Exception {
        File ipem = tmp.newFolder("ipem");
        File text = new File(ipem, "text");
        assertTrue(text.mkdir());
        File dat = tmp.newFile("protk.dat");
        Files.write(dat.toPath(), ("name           ipem\njava_app_class com.solneno.ipemsoa.MainSync\n"
                + "text_dir       /old/text\nend\nname other\nend\n").getBytes(StandardCharsets.UTF_8));

        FixProtkdatFile.main(new String[] { ipem.getPath(), dat.getPath() });
        String fixed = read(dat);
        // The block with the stale text_dir is removed and a fresh one appended, so the other
        // entry now comes first.
        assertTrue(fixed.startsWith("name other\nend\nname           ipem\n"));
        assertTrue(fixed.contains("text_dir       " + text.getPath()));
        assertTrue(!fixed.contains("/old/text"));
    }
}
