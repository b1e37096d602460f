/*
 * Database-backed variant of BeanIndexRes that overrides load, so the parent's wrapping of the
 * beans entry is not applied.
 */
package com.selnotix.kmss.third.ftsearch.resource.support.db;

import com.selnotix.kmss.third.ftsearch.bean.IndexResBean;
import com.selnotix.kmss.third.ftsearch.resource.support.BeanIndexRes;

import java.util.List;
import java.util.Map;

public class DbIndexRes extends BeanIndexRes{

    @Override
    public List<IndexResBean> load(Map<String, Object> args) {
        
        return null;
    }

}
