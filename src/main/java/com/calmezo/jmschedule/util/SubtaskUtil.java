/*
 * Turns a list of subtasks into a single string and back. Each item is "- [x]" (done) or "- [ ]"
 * (open), followed by its text, and "[end] -" separates items. packageSubtasks writes the string
 * and splitSubtaskList parses it. The completeness helpers parse first, then check every item or
 * set all items and write the string again. For example, done "a" plus open "b" becomes "-
 * [x]a[end] -- [ ]b".
 */
package com.calmezo.jmschedule.util;

import android.text.TextUtils;

import com.calmezo.jmschedule.model.SubTask;

import java.util.ArrayList;
import java.util.List;

public class SubtaskUtil {

    // 将子任务数据结构封装为字符串进行存储
    public static String packageSubtasks(List<SubTask> subTasks) {
        // A null or empty list is stored as the empty string, which parses back to an empty list.
        if (subTasks == null || subTasks.size() == 0) {
            LogHelper.i(SubtaskUtil.class, "subtask packageSubtasks before null or size0");
            return "";
        }

        LogHelper.i(SubtaskUtil.class, "subtask packageSubtasks before " + subTasks.toString());

        String subtaskData = "";

        for (int i = 0; i < subTasks.size(); i++) {
            String subTaskStr = "";
            // Items with empty text are dropped entirely and get no marker.
            if (TextUtils.isEmpty(subTasks.get(i).getSubtaskContent())) {
                continue;
            }

            if (subTasks.get(i).isComplete()) {
                subTaskStr = "- [x]" + subTasks.get(i).getSubtaskContent();
            } else {
                subTaskStr = "- [ ]" + subTasks.get(i).getSubtaskContent();
            }

            // 每条子任务后面加一个结束加分割符
            if (i != subTasks.size() - 1) {
                subTaskStr += "[end] -";
            }
            subtaskData += subTaskStr;
        }

        LogHelper.i(SubtaskUtil.class, "subtask packageSubtasks end " + subtaskData);

        return subtaskData;
    }

    // 将字符串转换为子任务数据结构
    public static List<SubTask> splitSubtaskList(String subtaskData) {
        LogHelper.i(SubtaskUtil.class, "subtask splitSubtaskList before " + subtaskData);

        List<SubTask> subTasks = new ArrayList<>();

        if (TextUtils.isEmpty(subtaskData)) {
            return subTasks;
        }

        // A string with neither marker anywhere yields an empty list.
        if (!subtaskData.contains("- [ ]") && !subtaskData.contains("- [x]")) {
            return subTasks;
        }

        // With no separator, the whole string is one item: the first five characters are the
        // marker and the rest is the text. Example: "- [ ]buy milk" gives an open "buy milk".
        if (!subtaskData.contains("[end] -")) {      // 说明只有一个子任务
            String subTaskTap = subtaskData.substring(0, 5);
            String subTaskContent = subtaskData.substring(5);
            SubTask subTask = new SubTask(subTaskTap.equals("- [x]"), subTaskContent);
            subTasks.add(subTask);
        } else {
            // The bracket is escaped because split takes a regex. String.split drops trailing
            // empty pieces, and any piece without a marker is skipped. Each kept piece must begin
            // with its five-character marker.
            String[] splitStr = subtaskData.split("\\[end] -");
            int size = splitStr.length;
            LogHelper.i(SubtaskUtil.class, "subtask splitStr length " + size);

            for (String str : splitStr) {
                if (str.contains("- [ ]") || str.contains("- [x]")) {
                    String subTaskTap = str.substring(0, 5);
                    String subTaskContent = str.substring(5);
                    SubTask subTask = new SubTask(subTaskTap.equals("- [x]"), subTaskContent);
                    subTasks.add(subTask);
                }
            }

            LogHelper.i(SubtaskUtil.class, "subtask splitSubtaskList end " + subTasks.toString());
        }

        return subTasks;
    }

    // 判断子任务是否全部完成
    public static boolean isSubtasksComplete(String subtaskData) {
        List<SubTask> subTasks = splitSubtaskList(subtaskData);
        return isSubtasksComplete(subTasks);
    }

    public static boolean isSubtasksComplete(List<SubTask> subTasks) {

        // An empty or missing list counts as not complete.
        if (subTasks == null || subTasks.size() == 0) {
            LogHelper.i(SubtaskUtil.class, "subtask isSubtasksComplete before null or size0");
            return false;
        }

        for (int i = 0; i < subTasks.size(); i++) {
            if (!subTasks.get(i).isComplete()) { // 有没完成的子任务
                return false;
            }
        }

        return true;
    }

    // 是否全部完成或全不完成子任务
    public static String setSubtasksComplete(String subtaskData, boolean state) {
        List<SubTask> subTasks = splitSubtaskList(subtaskData);

        // If nothing parses, the input is returned unchanged instead of being rewritten.
        if (subTasks == null || subTasks.size() == 0) {
            LogHelper.i(SubtaskUtil.class, "subtask setSubtasksComplete before null or size0");
            return subtaskData;
        }

        for (int i = 0; i < subTasks.size(); i++) {
            subTasks.get(i).setComplete(state);
        }

        // Packaging again also removes any items that had empty text.
        return packageSubtasks(subTasks);
    }

}
