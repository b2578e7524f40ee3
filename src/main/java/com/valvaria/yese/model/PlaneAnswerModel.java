/*
 * Holds one question with its type fields, a list of AnswerInfoModel, and two groups of choice
 * data, each a ChooseInfoModel list with a text string; the second group carries the _other
 * suffix. plane_type starts as "0" while every other field starts null. Its methods are plain
 * getters and setters. Field declarations are split before and after the accessors, which does not
 * change behavior.
 */
package com.valvaria.yese.model;

import java.io.Serializable;
import java.util.List;

import netlib.model.BaseModel;

public class PlaneAnswerModel extends BaseModel implements Serializable{
    private static final long serialVersionUID = 1425939952598270144L;
    private String question_id;//问题id
    private String question_type;//问题是否可拖动
    private String answer_type;//答题类型
    private List<AnswerInfoModel> answer_list;//图片列表
    private String question_content;//答案题目

    public String getQuestion_content() {
        return question_content;
    }

    public void setQuestion_content(String question_content) {
        this.question_content = question_content;
    }

    /**
     * Second choice group, kept apart from choose_list and choose_text declared at the end of the
     * class.
     */
    private List<ChooseInfoModel> choose_list_other;
    private String choose_text_other;
    /**
     * Only field with a default, so an instance never set from data reports "0" rather than null.
     */
    private String plane_type = "0";//多选框样式

    public List<ChooseInfoModel> getChoose_list_other() {
        return choose_list_other;
    }

    public void setChoose_list_other(List<ChooseInfoModel> choose_list_other) {
        this.choose_list_other = choose_list_other;
    }

    public String getChoose_text_other() {
        return choose_text_other;
    }

    public void setChoose_text_other(String choose_text_other) {
        this.choose_text_other = choose_text_other;
    }

    public String getPlane_type() {
        return plane_type;
    }

    /**
     * Accepts any value, including null, which replaces the "0" default.
     */
    public void setPlane_type(String plane_type) {
        this.plane_type = plane_type;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public String getAnswer_type() {
        return answer_type;
    }

    public void setAnswer_type(String answer_type) {
        this.answer_type = answer_type;
    }

    public List<AnswerInfoModel> getAnswer_list() {
        return answer_list;
    }

    public void setAnswer_list(List<AnswerInfoModel> answer_list) {
        this.answer_list = answer_list;
    }

    public List<ChooseInfoModel> getChoose_list() {
        return choose_list;
    }

    public void setChoose_list(List<ChooseInfoModel> choose_list) {
        this.choose_list = choose_list;
    }

    public String getChoose_text() {
        return choose_text;
    }

    public void setChoose_text(String choose_text) {
        this.choose_text = choose_text;
    }

    /**
     * Declared after the accessors that use them; Java allows fields anywhere in the class body.
     */
    private List<ChooseInfoModel> choose_list;
    private String choose_text;
}
