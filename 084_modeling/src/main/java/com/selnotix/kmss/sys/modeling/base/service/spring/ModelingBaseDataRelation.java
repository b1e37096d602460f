/*
 * Relation-control adapter that hands both SysFormRelation calls to an injected
 * ModelingBaseDataTreeInfo. Any exception is logged and turned into a null result instead of being
 * thrown.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingBaseDataRelation implements SysFormRelation {
    private static Logger logger = LoggerFactory.getLogger(ModelingBaseDataRelation.class);

    /**
     * Must be injected through the setter before either method runs; otherwise the call fails, is
     * logged, and null is returned.
     */
    ModelingBaseDataTreeInfo modelingBaseDataTreeInfo;

    public void setModelingBaseDataTreeInfo(ModelingBaseDataTreeInfo modelingBaseDataTreeInfo) {
        this.modelingBaseDataTreeInfo = modelingBaseDataTreeInfo;
    }


    public RelationParamsTemplate execute(String key, RelationParamsTemplate params) {
        try {
            return modelingBaseDataTreeInfo.execute(key, params);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 初始化参数结构
     */
    @Override
    public RelationParamsTemplate getParamsTemplate(String key) {
        try {
            // The key is split at its first underscore: "form_abc_1" gives source "form" and
            // funcId "abc_1". A key without an underscore makes the second substring throw, so
            // null is returned.
            String funcId = key.substring(key.indexOf("_") + 1);
            String source = key.substring(0, key.indexOf("_"));
            return modelingBaseDataTreeInfo.getParamsTemplate(funcId, source, key);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }
}
