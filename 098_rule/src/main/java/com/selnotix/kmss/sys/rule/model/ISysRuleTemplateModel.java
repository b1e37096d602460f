/*
 * Contract for a model that carries a list of SysRuleTemplate objects, read and replaced through
 * the paired accessors on top of IBaseModel.
 */
package com.selnotix.kmss.sys.rule.model;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.List;

public interface ISysRuleTemplateModel extends IBaseModel {
    List<SysRuleTemplate> getSysRuleTemplates();

    void setSysRuleTemplates(List<SysRuleTemplate> sysRuleTemplates);
}
