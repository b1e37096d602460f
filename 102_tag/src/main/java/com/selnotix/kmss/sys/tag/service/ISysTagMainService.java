package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

/**
 * Tag 服务类
 */
@SuppressWarnings("rawtypes")
public interface ISysTagMainService extends IBaseCoreInnerService {

    /**
     * 获取Tag数据
     *
     * @param params 请求参数
     * @return 数据
     */
    public Page search(Map params) throws Exception;

    /**
     * 根据Tag_Id获取对应的关系表list
     *
     * @param params 请求参数(Tag_id)
     * @return 数据
     */
    public List relaTagList(Map params) throws Exception;

    /**
     * 自定义Tag界面 同时需要根据Modelname动态获取不同模块级别和机制的Tag
     * 跳转至SysTageform页面
     *
     * @param request
     * @throws Exception
     */
    public void initTagForm(HttpServletRequest request) throws Exception;
    
    /**
     * 自定义Tag界面 重写updata方法
     *
     * @param request
     * @throws Exception
     */
    public void updateTag(HttpServletRequest request) throws Exception;
    /**
     * 自定义Tag界面 重写save方法
     *
     * @param request
     * @throws Exception
     */
    public void saveTag(HttpServletRequest request) throws Exception;
    
    /**
     * 根据Tag名称获取Tag
     *
     * @param fdName
     * @return
     * @throws Exception
     */
    public List<SysTagMainRelation> findTagMainIdByName(String fdName)
            throws Exception;

    /**
     * 加载所有有标签的应用模块
     *
     * @param requestContext
     * @return
     */
    JSONArray listEvalModels(RequestContext requestContext) throws Exception;
    
    /**
     * 检查角色操作权限
     *
     * @param roleName 角色别名（角色要能够在应用目录系统维护标签）
     * @param userId 操作人员
     * @return boolean
     * @throws Exception
     */
    public boolean checkRoleManage(String roleName, String userId)
            throws Exception;

    /**
     * 主文档发布时不走：添加标签、更新标签、更新标签使用情况
     * @param mainModel 发布文档对象
     * @throws Exception
     */
    public boolean publicDocWithoutSysFlow(IBaseModel mainModel) throws Exception;
}
