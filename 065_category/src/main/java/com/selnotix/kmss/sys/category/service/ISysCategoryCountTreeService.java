/*
 * Builds the node list for a category count tree from a typed request form together with the
 * servlet request, which the controller passes in as a parameter wrapper.
 */
package com.selnotix.kmss.sys.category.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.category.rest.vo.SysCategoryCountTreeRequest;
import com.selnotix.kmss.sys.category.rest.vo.SysCategoryCountTreeVO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ISysCategoryCountTreeService extends IBaseService {
    public List<SysCategoryCountTreeVO> listTree(SysCategoryCountTreeRequest form, HttpServletRequest request) throws Exception;

}
