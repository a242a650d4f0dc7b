/*
 * Tests the template utility against a fixture template and logo, writing every output into a
 * per-test temporary folder. Each test unpacks the resulting xlsx as a zip and inspects raw XML or
 * bytes of a single entry. The assertions pin the exact row and column conventions, EMU sizes and
 * part names the utility produces.
 */
package com.gw.kit.ete.util;

import com.gw.kit.ete.domain.VariableIndex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelTemplateUtilTest {

    private static final String TEMPLATE = "src/test/resources/template.xlsx";
    private static final String LOGO = "src/test/resources/logo.png";

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so outputs never
     * collide between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void replaceTextFillsPlaceholders() throws Exception {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("name", "Alice");
        dataMap.put("city", "Paris");
        String target = dir.getRoot() + "/text.xlsx";
        ExcelTemplateUtil.replaceText(TEMPLATE, dataMap, target);

        String strings = new String(read(target, "xl/sharedStrings.xml"), "UTF-8");
        // The angle brackets require each value to fill a whole text node, not merely appear
        // inside one.
        assertTrue(strings.contains(">Alice<") && strings.contains(">Paris<"));
        // No "${" left means every placeholder in the shared strings was replaced.
        assertFalse(strings.contains("${"));
    }

    @Test
    public void insertImageAnchorsPictureAtCell() throws Exception {
        String target = dir.getRoot() + "/logo.xlsx";
        ExcelTemplateUtil.insertImage(TEMPLATE, 3L, 2L, LOGO, target);

        assertTrue(new String(read(target, "xl/worksheets/_rels/sheet1.xml.rels"), "UTF-8").contains("../drawings/drawing1.xml"));
        String drawing = new String(read(target, "xl/drawings/drawing1.xml"), "UTF-8");
        // The image was inserted at row 3, column 2 but the markers hold 2 and 1, so insertImage
        // converts to zero-based positions.
        assertTrue(drawing.contains("<xdr:col>1</xdr:col>") && drawing.contains("<xdr:row>2</xdr:row>"));
        // 714375 and 428625 EMUs are 75 by 45 pixels at 9525 each, the logo's expected size.
        assertTrue(drawing.contains("cx=\"714375\" cy=\"428625\"") && drawing.contains("r:embed=\"rId1\""));
        // The image bytes must be copied unchanged into the media part.
        assertArrayEquals(FileUtils.readFileToByteArray(new File(LOGO)), read(target, "xl/media/drawing1_image_rId1.png"));
    }

    @Test
    public void getVariableIndexFindsPrefixedCells() throws Exception {
        String found = "";
        for (VariableIndex v : ExcelTemplateUtil.getVariableIndex(TEMPLATE, "@img_")) {
            found += v.getName() + " " + v.getRow() + " " + v.getCol() + ";";
        }
        // The order is fixed, and each pair is in the same row and column form that insertImage
        // accepts.
        assertEquals("logo 3 2;stamp 5 28;", found);
    }

    /**
     * If the entry is missing, getEntry returns null, so getInputStream throws and the test fails.
     */
    private static byte[] read(String file, String entry) throws Exception {
        try (ZipFile zip = new ZipFile(file)) {
            return IOUtils.toByteArray(zip.getInputStream(zip.getEntry(entry)));
        }
    }
}
