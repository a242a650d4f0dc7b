/*
 * Builds, in memory, a docx4j SpreadsheetML drawing holding a single picture placed at one cell.
 * The caller gives the relationship ID of an image part plus a pixel size. That size is converted
 * to EMUs and wrapped with the non-visual, fill and shape properties a picture element needs.
 * Nothing is written to a package here, so the caller must add the drawing part and link the image
 * under that same ID.
 */
package com.gw.kit.ete.util;

import org.docx4j.dml.CTBlip;
import org.docx4j.dml.CTBlipFillProperties;
import org.docx4j.dml.CTNonVisualDrawingProps;
import org.docx4j.dml.CTNonVisualPictureProperties;
import org.docx4j.dml.CTPositiveSize2D;
import org.docx4j.dml.CTPresetGeometry2D;
import org.docx4j.dml.CTRelativeRect;
import org.docx4j.dml.CTShapeProperties;
import org.docx4j.dml.CTStretchInfoProperties;
import org.docx4j.dml.STShapeType;
import org.docx4j.dml.spreadsheetdrawing.CTAnchorClientData;
import org.docx4j.dml.spreadsheetdrawing.CTDrawing;
import org.docx4j.dml.spreadsheetdrawing.CTMarker;
import org.docx4j.dml.spreadsheetdrawing.CTOneCellAnchor;
import org.docx4j.dml.spreadsheetdrawing.CTPicture;
import org.docx4j.dml.spreadsheetdrawing.CTPictureNonVisual;

public class ExcelImageUtil {

    /**
     * 914400 EMUs per inch divided by 96 pixels per inch gives 9525 EMUs per screen pixel.
     */
    public static final long EMU_PER_PIXEL = 9525;

    /**
     * row and col are written straight into the marker, so they must already be zero-based.
     */
    public static CTDrawing buildDrawingPartContentUsingCode(String imageRelID, int row, int col, int width, int height) {
        CTMarker from = new CTMarker();
        from.setCol(col);
        from.setRow(row);

        CTPositiveSize2D ext = new CTPositiveSize2D();
        // The int width is multiplied by a long constant, so the product is a long and cannot
        // overflow int; 75 px gives 714375 EMUs and 45 px gives 428625.
        ext.setCx(width * EMU_PER_PIXEL);
        ext.setCy(height * EMU_PER_PIXEL);

        CTNonVisualDrawingProps cNvPr = new CTNonVisualDrawingProps();
        // The id and name are fixed, which suits a drawing that holds only this picture.
        cNvPr.setId(1);
        cNvPr.setName("Picture 1");
        CTPictureNonVisual nvPicPr = new CTPictureNonVisual();
        nvPicPr.setCNvPr(cNvPr);
        nvPicPr.setCNvPicPr(new CTNonVisualPictureProperties());

        CTBlip blip = new CTBlip();
        // The picture shows nothing unless this ID matches a relationship from the drawing part to
        // the image part, such as "rId1".
        blip.setEmbed(imageRelID);
        CTStretchInfoProperties stretch = new CTStretchInfoProperties();
        // An empty fill rectangle stretches the image over the whole extent given above.
        stretch.setFillRect(new CTRelativeRect());
        CTBlipFillProperties blipFill = new CTBlipFillProperties();
        blipFill.setBlip(blip);
        blipFill.setStretch(stretch);

        CTPresetGeometry2D prstGeom = new CTPresetGeometry2D();
        prstGeom.setPrst(STShapeType.RECT);
        CTShapeProperties spPr = new CTShapeProperties();
        spPr.setPrstGeom(prstGeom);

        CTPicture pic = new CTPicture();
        pic.setNvPicPr(nvPicPr);
        pic.setBlipFill(blipFill);
        pic.setSpPr(spPr);

        // A one-cell anchor takes its position from the start cell and its size from ext, so the
        // picture keeps its size when cells are resized.
        CTOneCellAnchor anchor = new CTOneCellAnchor();
        anchor.setFrom(from);
        anchor.setExt(ext);
        anchor.setPic(pic);
        // The anchor schema requires a clientData element even when it is empty.
        anchor.setClientData(new CTAnchorClientData());

        CTDrawing drawing = new CTDrawing();
        drawing.getEGAnchor().add(anchor);
        return drawing;
    }
}
