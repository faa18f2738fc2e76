package com.calmezo.jmschedule.model;

/**
 * One change of the user's snow balance, an item of getSnowNotesList.
 */
public class SnowNote {

    private String content;
    /**
     * Snow gained (positive) or spent (negative).
     */
    private int snowNum;
    private long createTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSnowNum() {
        return snowNum;
    }

    public void setSnowNum(int snowNum) {
        this.snowNum = snowNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
