/*
 * Index resource composed of two other IndexRes instances, a bean resource and a file resource.
 * Each is injected through its setter and read back through its getter.
 */
package com.selnotix.kmss.third.ftsearch.resource.support;

import com.selnotix.kmss.third.ftsearch.bean.IndexResBean;
import com.selnotix.kmss.third.ftsearch.resource.IndexRes;

import java.util.List;
import java.util.Map;

public class ComboundIndexRes  extends IndexRes{
    
    private IndexRes beanRes;
    
    private IndexRes fileRes;

    @Override
    public List<IndexResBean> load(Map<String, Object> args) {
        return null;
    }

    public IndexRes getBeanRes() {
        return beanRes;
    }

    public void setBeanRes(IndexRes beanRes) {
        this.beanRes = beanRes;
    }

    public IndexRes getFileRes() {
        return fileRes;
    }

    public void setFileRes(IndexRes fileRes) {
        this.fileRes = fileRes;
    }
    
    

}
