package com.calmezo.jmschedule.net.api;

import com.calmezo.jmschedule.model.CategoryList;

/**
 * Adds a category (task list); answers the new CategoryList. ApiGetCategoryList then refreshes the
 * stored list.
 */
public class ApiAddCategory extends ApiBase {

    public ApiAddCategory(String categoryName) {
        super("todoList/addCategory");
        put("categoryName", categoryName);
    }

    @Override
    public Object parse(Object data) {
        return toObject(data, CategoryList.class);
    }
}
