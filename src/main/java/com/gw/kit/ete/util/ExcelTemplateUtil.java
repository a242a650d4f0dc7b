/*
 * Fills in an xlsx template with docx4j and writes the result to a new file, reloading the
 * template on every call so calls do not share state. Text replacement edits the shared strings
 * part. Image insertion attaches a new drawing part to the worksheet part named sheet1.xml and
 * anchors the picture at a 1-based cell. Variable lookup scans the first worksheet for cells whose
 * shown text starts with a prefix and reports each one's name, row and column, which can then be
 * passed to the image methods.
 */
package com.gw.kit.ete.util;

import com.gw.kit.ete.domain.VariableIndex;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.docx4j.openpackaging.io3.Save;
import org.docx4j.openpackaging.packages.SpreadsheetMLPackage;
import org.docx4j.openpackaging.parts.DrawingML.Drawing;
import org.docx4j.openpackaging.parts.PartName;
import org.docx4j.openpackaging.parts.SpreadsheetML.JaxbSmlPart;
import org.docx4j.openpackaging.parts.SpreadsheetML.WorkbookPart;
import org.docx4j.openpackaging.parts.SpreadsheetML.WorksheetPart;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.relationships.Relationship;
import org.xlsx4j.jaxb.Context;
import org.xlsx4j.org.apache.poi.ss.usermodel.DataFormatter;
import org.xlsx4j.sml.CTDrawing;
import org.xlsx4j.sml.Cell;
import org.xlsx4j.sml.Row;
import org.xlsx4j.sml.SheetData;

public class ExcelTemplateUtil {

    /**
     * Size passed to ExcelImageUtil when the short insertImage overload is used.
     */
    public static final int DEFAULT_IMG_WIDTH = 75;
    public static final int DEFAULT_IMG_HEIGHT = 45;

    public static void replaceText(String templatePath, Map<String, String> dataMap, String targetFilePath) throws Exception {
        File file = new File(templatePath);
        SpreadsheetMLPackage excelMLPackage = SpreadsheetMLPackage.load(file);
        // Only text held in the shared strings part is searched, so the template must contain that
        // part; inline strings and numeric cells are left unchanged.
        JaxbSmlPart oSharedString = (JaxbSmlPart) excelMLPackage.getParts().get(new PartName("/xl/sharedStrings.xml"));
        oSharedString.variableReplace(dataMap);
        excelMLPackage.save(new File(targetFilePath));
    }

    public static void insertImage(String templatePath, Long row, Long col, String imagePath, String targetFilePath) throws Exception {
        insertImage(templatePath, row, col, imagePath, DEFAULT_IMG_WIDTH, DEFAULT_IMG_HEIGHT, targetFilePath);
    }

    public static void insertImage(String templatePath, Long row, Long col, String imagePath, int width, int height, String targetFilePath) throws Exception {
        SpreadsheetMLPackage excelMLPackage = SpreadsheetMLPackage.load(new File(templatePath));

        WorksheetPart worksheet = (WorksheetPart) excelMLPackage.getParts().get(new PartName("/xl/worksheets/sheet1.xml"));

        Drawing drawingPart = new Drawing();
        // Registering the part first creates the relationship whose id the sheet's drawing element
        // must carry, so it has to come before setId.
        Relationship drawingRel = worksheet.addTargetPart(drawingPart);

        CTDrawing drawing = Context.getsmlObjectFactory().createCTDrawing();
        // This sets the sheet's single drawing reference and replaces any drawing it pointed to
        // before.
        worksheet.getJaxbElement().setDrawing(drawing);
        drawing.setId(drawingRel.getId());

        BinaryPartAbstractImage imagePart = BinaryPartAbstractImage
                .createImagePart(excelMLPackage, drawingPart, FileUtils.readFileToByteArray(new File(imagePath)));

        // createImagePart has just linked the image from the drawing part, and the anchor must
        // reference that relationship id to show the picture.
        String imageRelID = imagePart.getSourceRelationships().get(0).getId();
        // row and col are 1-based; the drawing anchor is 0-based
        drawingPart.setJaxbElement(ExcelImageUtil.buildDrawingPartContentUsingCode(imageRelID,
                row.intValue() - 1, col.intValue() - 1, width, height));

        Save saver = new Save(excelMLPackage);
        saver.save(new FileOutputStream(new File(targetFilePath)));
        System.out.println("insert completed .. " + targetFilePath);
    }

    public static List<VariableIndex> getVariableIndex(final String templatePath, final String startPattern) throws Exception {
        File file = new File(templatePath);
        SpreadsheetMLPackage excelMLPackage = SpreadsheetMLPackage.load(file);

        WorkbookPart wbPart = excelMLPackage.getWorkbookPart();
        WorksheetPart wsPart = wbPart.getWorksheet(0);
        SheetData sheetData = wsPart.getContents().getSheetData();

        DataFormatter formatter = new DataFormatter();

        List<VariableIndex> variableIndexList = new ArrayList<VariableIndex>();

        // Only rows and cells actually written in the sheet XML are visited, in document order.
        for (Row r : sheetData.getRow()) {
            for (Cell c : r.getC()) {
                String text = formatter.formatCellValue(c);
                // Every occurrence of the prefix is removed, not only the leading one: with prefix
                // "#", the text "#a#b" yields the name "ab".
                if (StringUtils.isNoneBlank(text) && text.startsWith(startPattern)) {
                    // The row number from the sheet XML and the column from columnOf are both
                    // 1-based, matching what insertImage expects.
                    variableIndexList.add(new VariableIndex(StringUtils.replace(text, startPattern, ""), r.getR(), columnOf(c.getR())));
                }
            }
        }
        return variableIndexList;
    }

    // the 1-based column of a cell reference: "B3" gives 2, "AB5" gives 28
    private static Long columnOf(String cellRef) {
        long col = 0;
        // Scanning stops at the first non-letter and assumes uppercase letters: for "AB5", A gives
        // 1, then B gives 1*26+2.
        for (int i = 0; Character.isLetter(cellRef.charAt(i)); i++) {
            col = col * 26 + cellRef.charAt(i) - 'A' + 1;
        }
        return col;
    }
}
