/*
 * Checks the settings, code-table and data files the library reads: the type maps, the sequence
 * table, application properties and YAML, region codes and the line readers. Temporary files built
 * in each test cover the edge cases of the parsers.
 */
package com.privetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped settings and data files, read from the project root as the working folder.
 */
public class ConfigFilesTest {

    /**
     * TemporaryFolder makes a fresh folder before each test and deletes it afterwards, so files
     * written here never outlive the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, String content) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void dataTypeMapsAreReadFromTheCodeFiles() {
        assertEquals("String", ConfigUtils.DATA_TYPE_MAP.get("mysql").get("varchar"));
        assertEquals("Date", ConfigUtils.DATA_TYPE_MAP.get("mysql").get("datetime"));
        assertEquals("BigDecimal", ConfigUtils.DATA_TYPE_MAP.get("oracle").get("NUMBER"));
    }

    @Test
    public void tableSeqDataReadsTheSequenceResource() {
        assertEquals("SEQ_ORDERS", com.privetro.utils.tkmybatis.utils.ConfigUtils.tableSeqData().get("ORDERS"));
    }

    @Test
    public void propUtilsReadsApplicationYmlAndPropertiesFiles() throws Exception {
        assertEquals("jdbc:mysql://127.0.0.1:3306/backend", PropUtils.read("system.jdbc.url"));
        // An absent key gives null rather than an exception.
        assertNull(PropUtils.read("system.jdbc.missing"));
        assertEquals("backend", PropUtils.readYaml("application.yml", "system.jdbc.user"));
        assertEquals("none", PropUtils.readYaml("application.yml", "system.missing", "none"));
        // The default is used only when the key is missing; here the stored password wins.
        assertEquals("backend", PropUtils.readYaml("application.yml", "system.jdbc.password", "none"));

        File props = file("app.properties", "name = web\nport = 8080\n");
        assertEquals(8080, PropUtils.readProps(props.getPath()).getInt("port"));
        // A file that does not exist gives null.
        assertNull(PropUtils.readProps(new File(tmp.getRoot(), "missing.properties").getPath()));
    }

    @Test
    public void ymlPropIsFoundByDottedName() throws Exception {
        File yml = file("server.yml", "server:\n  name: web\n  port: 8080 # note\n");
        assertEquals("web", YmlUtils.readYmlProp("server.name", yml));
        // The value comes back as the number 8080, with the trailing # comment dropped.
        assertEquals(8080, YmlUtils.readYmlProp("server.port", yml));
        assertNull(YmlUtils.readYmlProp("server.port", new File(tmp.getRoot(), "missing.yml")));

        // a top-level key equal to the last part of the name
        File ports = file("ports.yml", "port: 1\nserver:\n  port: 8080\n");
        // With a top-level port also present, each name resolves to its own entry, and here the
        // values come back as strings.
        assertEquals("8080", YmlUtils.readYmlProp("server.port", ports));
        assertEquals("1", YmlUtils.readYmlProp("port", ports));
    }

    @Test
    public void regionsAreListedInCodeOrder() {
        // Keys keep the order of the code file rather than a hash order.
        assertEquals(Arrays.asList("110000", "440000"), Arrays.asList(RegionUtils.provData().keySet().toArray()));
        assertEquals("广东省", RegionUtils.provData().get("440000"));
        assertEquals(Arrays.asList("440100", "440300"), Arrays.asList(RegionUtils.cityData("440000").keySet().toArray()));
        assertEquals(Arrays.asList("440103", "440104"), Arrays.asList(RegionUtils.areaData("440100").keySet().toArray()));
    }

    @Test
    public void toolUtilsReadsFilesAndResources() throws Exception {
        File file = file("pairs.txt", "a=1\nb = 2\nc=3=4\nd\n");
        assertEquals(Arrays.asList("a=1", "b = 2", "c=3=4", "d"), ToolUtils.readFile2List(file.getPath()));
        assertTrue(ToolUtils.readFile2List(new File(tmp.getRoot(), "missing.txt").getPath()).isEmpty());
        // only lines that split into exactly two parts are kept
        assertEquals("{a=1, b=2}", ToolUtils.readFile2Map(file.getPath(), "=").toString());

        assertEquals(11, ToolUtils.readResource2List("/file/data/prov_city_area.yml").size());
        assertEquals("北京市", ToolUtils.readResource2Map("/file/data/prov_city_area.yml", "-").get("110000"));
        // With the default separator no line of this resource yields a pair, so the map is empty.
        assertTrue(ToolUtils.readResource2Map("/file/data/prov_city_area.yml").isEmpty());
        assertTrue(ToolUtils.readResource2List("/missing.yml").isEmpty());
        // The last line counts even without a closing newline.
        assertEquals(Arrays.asList("x", "y"), ToolUtils.readLines(new ByteArrayInputStream("x\ny".getBytes())));
    }
}
