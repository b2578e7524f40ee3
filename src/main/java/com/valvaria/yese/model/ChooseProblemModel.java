/*
 * Holds two lists, one of CategoryListModel and one of QuestionListModel, with plain getters and
 * setters; both stay null until set.
 */
package com.valvaria.yese.model;

import java.io.Serializable;
import java.util.List;

import netlib.model.BaseModel;

public class ChooseProblemModel extends BaseModel implements Serializable {
    /**
     * Fixed stream id, so serialized instances stay readable while this value is unchanged.
     */
    private static final long serialVersionUID = -6279111721389213119L;
    //最近备选的多选框CategoryListModel
    private List<CategoryListModel> category_list;
    //问题空间的问题QuestionListModel
    private List<QuestionListModel> question_list;

    public List<CategoryListModel> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(List<CategoryListModel> category_list) {
        this.category_list = category_list;
    }

    public List<QuestionListModel> getQuestion_list() {
        return question_list;
    }

    public void setQuestion_list(List<QuestionListModel> question_list) {
        this.question_list = question_list;
    }
}
