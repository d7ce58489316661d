/*
 * Exercises the file store that keeps string values under data/<id>: write, membership query, full
 * read and clear, plus its main method run on the shipped data folder.
 */
package com.privetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class FileEngineTest {

    private static final int ID = 90001;

    /**
     * Clearing after each test removes data/90001, so no test sees another test's values.
     */
    @After
    public void clear() {
        FileEngine.clear(ID);
    }

    @Test
    public void writeThenQueryReadAndClear() {
        FileEngine.write(ID, Arrays.asList("ann", "bob", "cat"), 3);

        // Query returns only those asked values that were written, so dan is dropped.
        assertEquals(Arrays.asList("bob"), FileEngine.query(ID, new ArrayList<>(Arrays.asList("bob", "dan")), 3));
        assertEquals(new HashSet<>(Arrays.asList("ann", "bob", "cat")), new HashSet<>(FileEngine.read(ID)));

        FileEngine.clear(ID);
        assertFalse(new File("data/" + ID).exists());
        assertTrue(FileEngine.read(ID).isEmpty());
    }

    @Test
    public void largeTotalsSpreadOverBucketsThatQueryFindsAgain() {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            values.add("v" + i);
        }
        // A total of 25000 makes the store spread values over more than one file. After both
        // writes the folder holds three entries.
        FileEngine.write(ID, values, 25000);
        FileEngine.write(ID, Arrays.asList("v1"), 25000);

        assertEquals(3, new File("data/" + ID).listFiles().length);
        assertTrue(FileEngine.query(ID, new ArrayList<>(values), 25000).containsAll(values));
        // a repeated write appends, and a value comes back as often as it is asked for
        assertEquals(Arrays.asList("v1", "v1"), FileEngine.query(ID, new ArrayList<>(Arrays.asList("v1", "v1", "v1")), 25000));
        // The 50 values plus the repeated v1 give 51.
        assertEquals(51, FileEngine.read(ID).size());
    }

    @Test
    public void mainRunsOnTheShippedFolder() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            FileEngine.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // Carriage returns are removed so the check also passes where println ends lines with
        // \r\n.
        assertEquals("123\n执行完毕！\n", new String(out.toByteArray(), StandardCharsets.UTF_8).replace("\r", ""));
    }
}
