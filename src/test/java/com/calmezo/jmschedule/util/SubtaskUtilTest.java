/*
 * Checks SubtaskUtil's text format, where each subtask is "- [x]" or "- [ ]" followed by its text
 * and subtasks are joined by "[end] -". The tests cover a round trip through splitting, dropping
 * of empty subtasks, text that has no markers, and completion across all subtasks.
 */
package com.calmezo.jmschedule.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calmezo.jmschedule.model.SubTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubtaskUtilTest {

    @Test
    public void packAndSplitRoundTrip() {
        String packed = SubtaskUtil.packageSubtasks(Arrays.asList(new SubTask(true, "a"), new SubTask(false, "b")));
        // One done and one open subtask, joined by the separator.
        assertEquals("- [x]a[end] -- [ ]b", packed);
        List<SubTask> list = SubtaskUtil.splitSubtaskList(packed);
        assertEquals("[[x]a, [ ]b]", list.toString());
        // A single subtask has no separator and still parses.
        assertEquals("[[ ]only]", SubtaskUtil.splitSubtaskList("- [ ]only").toString());
    }

    @Test
    public void emptyTextAndUnmarkedDataAreDropped() {
        assertEquals("", SubtaskUtil.packageSubtasks(null));
        // A subtask with empty text is left out of the packed string.
        assertEquals("- [ ]b", SubtaskUtil.packageSubtasks(Arrays.asList(new SubTask(true, ""), new SubTask(false, "b"))));
        // Text without the markers yields no subtasks, and setSubtasksComplete returns it
        // unchanged.
        assertTrue(SubtaskUtil.splitSubtaskList("plain text").isEmpty());
        assertEquals("plain text", SubtaskUtil.setSubtasksComplete("plain text", true));
    }

    @Test
    public void completionCoversEverySubtask() {
        String packed = "- [x]a[end] -- [ ]b";
        assertFalse(SubtaskUtil.isSubtasksComplete(packed));
        // Empty text counts as not complete rather than as complete with nothing to do.
        assertFalse(SubtaskUtil.isSubtasksComplete(""));
        String done = SubtaskUtil.setSubtasksComplete(packed, true);
        // Marking complete checks every open box and leaves the texts as they were.
        assertEquals("- [x]a[end] -- [x]b", done);
        assertTrue(SubtaskUtil.isSubtasksComplete(done));
    }
}
