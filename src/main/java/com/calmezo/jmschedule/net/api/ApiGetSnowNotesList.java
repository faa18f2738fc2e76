package com.calmezo.jmschedule.net.api;

import com.calmezo.jmschedule.model.SnowNote;

/**
 * The changes of the user's snow, an ArrayList of SnowNote, newest first.
 */
public class ApiGetSnowNotesList extends ApiBase {

    public ApiGetSnowNotesList() {
        super("todoList/getSnowNotesList");
    }

    @Override
    public Object parse(Object data) {
        return toList(data, SnowNote.class);
    }
}
