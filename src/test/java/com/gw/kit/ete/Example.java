/*
 * Command-line driver for the template utility: args[0] is the template, args[1] an image, args[2]
 * an output directory and later arguments are key=value pairs. It writes one text-filled workbook,
 * then one workbook per "@img_" cell.
 */
package com.gw.kit.ete;

import com.gw.kit.ete.domain.VariableIndex;
import com.gw.kit.ete.util.ExcelTemplateUtil;

import java.util.HashMap;
import java.util.Map;

public class Example {

    public static void main(String[] args) throws Exception {
        Map<String, String> dataMap = new HashMap<String, String>();
        for (int i = 3; i < args.length; i++) {
            // The limit of 2 keeps any further '=' inside the value; an argument with no '='
            // leaves pair[1] out of range and throws.
            String[] pair = args[i].split("=", 2);
            dataMap.put(pair[0], pair[1]);
        }
        ExcelTemplateUtil.replaceText(args[0], dataMap, args[2] + "/text.xlsx");

        for (VariableIndex v : ExcelTemplateUtil.getVariableIndex(args[0], "@img_")) {
            System.out.println(v.getName() + " row " + v.getRow() + " col " + v.getCol());
            // Each image goes into the original template, not text.xlsx, so each output holds one
            // image and no replaced text.
            ExcelTemplateUtil.insertImage(args[0], v.getRow(), v.getCol(), args[1], args[2] + "/" + v.getName() + ".xlsx");
        }
    }
}
