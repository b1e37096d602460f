/*
 * Bean that json-lib fills from a question's fdQuestionDef JSON through JSONObject.toBean, so each
 * property name must match a JSON key. FormFilledStatistic reads subject as the table's first
 * header, options as table rows and items as table columns.
 */
package com.selnotix.kmss.km.pindagate.questiontype.formfilled;

import java.util.ArrayList;
import java.util.List;

public class FormFilledType {
    /**
     * Keeps "histogram" when the definition JSON omits this key.
     */
    private String statisticPic = "histogram";//统计图

    private String subject;// 主题

    private String tip;//题目提示

    /**
     * This flag and the two below stay false when the JSON omits them.
     */
    private boolean willAnswer = false;

    private boolean hlist = false;

    //添加选其他填写设置
    private boolean autoAddSelectReason = false;

    private String selectReasonText;
    /**
     * Each inner list describes one column. FormFilledStatistic uses only its first string as the
     * column title, and a null or empty list gives a blank title.
     */
    private List<List<String>> items = new ArrayList<List<String>>();

    /**
     * Each inner list describes one row. Its first string is the row label, which is blank when
     * the list is null or empty.
     */
    private List<List<String>> options = new ArrayList<List<String>>();

    public String getStatisticPic() {
        return this.statisticPic;
    }

    public void setStatisticPic(String statisticPic) {
        this.statisticPic = statisticPic;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public boolean isWillAnswer() {
        return this.willAnswer;
    }

    public void setWillAnswer(boolean willAnswer) {
        this.willAnswer = willAnswer;
    }

    public boolean isHlist() {
        return this.hlist;
    }

    public void setHlist(boolean hlist) {
        this.hlist = hlist;
    }

    public List<List<String>> getItems() {
        return this.items;
    }

    public void setItems(List<List<String>> items) {
        this.items = items;
    }

    public List<List<String>> getOptions() {
        return this.options;
    }

    public void setOptions(List<List<String>> options) {
        this.options = options;
    }

    public boolean isAutoAddSelectReason() {
        return autoAddSelectReason;
    }

    public void setAutoAddSelectReason(boolean autoAddSelectReason) {
        this.autoAddSelectReason = autoAddSelectReason;
    }

    public String getSelectReasonText() {
        return selectReasonText;
    }

    public void setSelectReasonText(String selectReasonText) {
        this.selectReasonText = selectReasonText;
    }
}
