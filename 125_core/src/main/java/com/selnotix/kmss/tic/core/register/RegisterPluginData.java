/*
 * Holds one module's registration as plain get/set properties; nothing is checked when a value is
 * set, so any field may be null. compareTo orders by the int order alone. Sorting a list of these
 * therefore puts lower order values first, and two entries with equal order compare as 0 whatever
 * their names or models.
 */
package com.selnotix.kmss.tic.core.register;

/**
 * One registered module (main model, template model and type, name key, order). Instances sort
 * ascending by order.
 */
public class RegisterPluginData implements Comparable<RegisterPluginData> {

    private String mainModelName;

    private String templateModelName;

    private String templateType;

    private String name;

    private int order;

    public String getMainModelName() {
        return mainModelName;
    }

    public void setMainModelName(String mainModelName) {
        this.mainModelName = mainModelName;
    }

    public String getTemplateModelName() {
        return templateModelName;
    }

    public void setTemplateModelName(String templateModelName) {
        this.templateModelName = templateModelName;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int compareTo(RegisterPluginData o) {
        // Integer.compare is used instead of a subtraction, which could overflow. For example, an
        // order of Integer.MIN_VALUE against 1 still gives a negative result here.
        return Integer.compare(order, o.order);
    }
}
