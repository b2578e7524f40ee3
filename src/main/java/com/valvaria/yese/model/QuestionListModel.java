/*
 * Holds one question's id and content as strings.
 */
package com.valvaria.yese.model;

import java.io.Serializable;

import netlib.model.BaseModel;

/*问题空间所有的问题*/
public class QuestionListModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 4206118204417348913L;

    private String question_id;

    private String question_content;

    /**
     * Reads the question_id field; callers must use this exact method spelling.
     */
    public String getQuesiton_id() {
        return question_id;
    }

    /**
     * Stores into question_id; the parameter is only spelled like the method.
     */
    public void setQuesiton_id(String quesiton_id) {
        this.question_id = quesiton_id;
    }

    public String getQuestion_content() {
        return question_content;
    }

    public void setQuestion_content(String question_content) {
        this.question_content = question_content;
    }
}
