package com.calmezo.jmschedule.net.api;

import com.alibaba.fastjson.JSON;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.model.CategoryList;

import java.util.List;

/**
 * The user's categories (task lists), a List of CategoryList. The list is also stored as a JSON
 * array under the setting "category_list", where ViewUtil.getCategoryList and the category dialogs
 * read it, so callers need no listener.
 */
public class ApiGetCategoryList extends ApiBase {

    public ApiGetCategoryList() {
        super("todoList/getCategoryList");
    }

    @Override
    public Object parse(Object data) {
        List<CategoryList> list = toList(data, CategoryList.class);
        SharedPre.instance().setString("category_list", JSON.toJSONString(list));
        return list;
    }
}
