/*
 * Builds a one-sheet .xls with jxl in two steps: initExcel writes a new workbook holding only a
 * header row, and writeObjListToExcel reopens that file, copies it into a writable workbook on the
 * same path and appends records after the last used row. The second call needs the file the first
 * one made, and it ends by showing a toast with the file name.
 */
package com.calmezo.jmschedule.util;

import android.content.Context;

import com.calmezo.jmschedule.R;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes the data export as an .xls (jxl): initExcel makes the file with its header row,
 * writeObjListToExcel then adds one row per record below it.
 */
public class ExcelUtils {

    private static final String SHEET_NAME = "todoList";

    public static void initExcel(Context context, File file, String[] header) throws Exception {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        try {
            WritableSheet sheet = workbook.createSheet(SHEET_NAME, 0);
            // Header cells go in row 0, one per column, in bold 10-point Arial; record rows get
            // the default format.
            WritableCellFormat headerFormat = new WritableCellFormat(
                    new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
            for (int col = 0; col < header.length; col++) {
                sheet.addCell(new Label(col, 0, header[col], headerFormat));
            }
            workbook.write();
        } finally {
            workbook.close();
        }
        LogHelper.i(ExcelUtils.class, "initExcel " + file);
    }

    public static void writeObjListToExcel(List<? extends List<String>> objList, String fileName, Context context) throws Exception {
        File file = new File(fileName);
        // jxl does not edit a file in place: it is read into book, then a writable copy is created
        // over the same path; a missing file throws here, before the try.
        Workbook book = Workbook.getWorkbook(file);
        WritableWorkbook workbook = Workbook.createWorkbook(file, book);
        try {
            WritableSheet sheet = workbook.getSheet(0);
            // 表头之后逐行写入
            int row = sheet.getRows();
            // getRows counts the rows in use, so right after initExcel writing starts at row 1,
            // and each later call continues below the earlier records.
            for (List<String> record : objList) {
                for (int col = 0; col < record.size(); col++) {
                    sheet.addCell(new Label(col, row, record.get(col)));
                }
                row++;
            }
            workbook.write();
        } finally {
            workbook.close();
            book.close();
        }
        LogHelper.i(ExcelUtils.class, "writeObjListToExcel " + objList.size() + " rows to " + fileName);
        ToastHelper.show(context, context.getString(R.string.export_success, fileName));
    }
}
