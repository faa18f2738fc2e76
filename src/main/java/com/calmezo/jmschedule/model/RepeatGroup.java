package com.calmezo.jmschedule.model;

/**
 * A series of repeat tasks: repeatId is the tasks' shared standbyStr1, content the text of one of
 * them.
 */
public class RepeatGroup {

    private String repeatId;
    private String content;

    public String getRepeatId() {
        return repeatId;
    }

    public void setRepeatId(String repeatId) {
        this.repeatId = repeatId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
