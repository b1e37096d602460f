/*
 * Tree service contract with two lookups that return lists of SysPropertyTree, one keyed by id and
 * one by name.
 */
package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;

import java.util.List;

/**
 * 
 * 目录树
 *
 */
public interface ISysPropertyTreeService extends IBaseService {



    /**
          递归遍历获取树
     */
    public List<SysPropertyTree> getTree(String fdId) throws Exception;


    public List<SysPropertyTree> getTreeByName(String fdName )
            throws Exception;
}
