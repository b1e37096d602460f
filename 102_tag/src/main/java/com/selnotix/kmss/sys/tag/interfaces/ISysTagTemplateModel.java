/*
 * Model contract for records holding a raw, untyped list of tag templates through a getter and
 * setter.
 */
package com.selnotix.kmss.sys.tag.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.List;

public interface ISysTagTemplateModel extends IBaseModel {

    public List getSysTagTemplates();

    public void setSysTagTemplates(List tagTemplateList);

}
