package com.calmezo.jmschedule.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ExcelUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void xlsHoldsTheHeaderThenOneRowPerRecord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = folder.newFile("todoList.xls");
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        rows.add(new ArrayList<>(Arrays.asList("1", "t-1", "买菜", "- [x]葱[end] -- [ ]姜")));
        rows.add(new ArrayList<>(Arrays.asList("2", "t-2", "", "")));

        ExcelUtils.initExcel(context, file, new String[]{"id", "taskId", "task_content", "sub_task"});
        ExcelUtils.writeObjListToExcel(rows, file.toString(), context);

        Workbook book = Workbook.getWorkbook(file);
        Sheet sheet = book.getSheet(0);
        assertEquals(3, sheet.getRows());
        assertEquals("task_content", sheet.getCell(2, 0).getContents());
        assertEquals("买菜", sheet.getCell(2, 1).getContents());
        assertEquals("- [x]葱[end] -- [ ]姜", sheet.getCell(3, 1).getContents());
        assertEquals("t-2", sheet.getCell(1, 2).getContents());
        book.close();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(file.toString()));
    }
}
