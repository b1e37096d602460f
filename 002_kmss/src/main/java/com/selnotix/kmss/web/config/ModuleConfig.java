package com.selnotix.kmss.web.config;

import java.util.Map;

import org.springframework.web.servlet.ModelAndView;

/**
 * 本接口定义了框架中模块和访问接口管理相关的参数定义，提供了开放的扩展。
 * 
 ***********************************************************************/

public interface ModuleConfig extends ForwardRegister {

	/**
	 * 视图解析关键字<code>failure</code>
	 */
	String GLOBAL_FORWARDKEY_FAILURE = "failure";

	/**
	 * 视图解析关键字<code>success</code>
	 */
	String GLOBAL_FORWARDKEY_SUCCESS = "success";

	/**
	 * 搜索条件关键字.
	 */
	String GLOBAL_FORWARDKEY_SEARCHCONDITION = "searchCondition";

	/**
	 * 搜索结果关键字.
	 */
	String GLOBAL_FORWARDKEY_SEARCHRESULT = "searchResult";

	/**
	 * 数据跳转搜索关键字.
	 */
	String GLOBAL_FORWARDKEY_RELATIONSEARCH = "relationSearch";

	/**
	 * 链接视图关键字.
	 */
	String GLOBAL_FORWARDKEY_BKLINKVIEW = "bklinkView";

	/**
	 * 模块配置在上下文容器中的KEY名称。
	 */
	String MODULE_CONFIG_KEY = ModuleConfig.class.getName() + ".KEY";

	/**
	 * 基于path查询映射路由配置实例对象
	 * 
	 * @param path 请求映射路径
	 * @return 映射路由配置实例对象
	 */
	IActionConfig findActionConfig(String path);

	/**
	 * 返回forwarding映射Map对象
	 * 
	 * @return 转向名称到转向配置的映射
	 */
	Map<String, ForwardConfig> findForwardConfigMap();

	/**
	 * 将一个准备跳转的<forward>节点构造为一个ModelAndView对象，该对象用于从Controller层返回， <br>
	 * 包含了视图和数据模型，并控制了如何进行视图的分支转向。
	 * 
	 * @param name 预跳转使用的映射名称
	 * @return ModelAndView 根据name构造的数据承载体
	 */
	ModelAndView transActionForwardToModelAndView(String name);

	/**
	 * 将一个准备跳转的<forward>节点构造为一个ModelAndView对象，该对象用于从Controller层返回，<br>
	 * 包含了视图和数据模型，并控制了如何进行视图的分支转向。
	 * 
	 * @param af ActionForward对象实例
	 * @return ModelAndView 根据name构造的数据承载体
	 */
	ModelAndView transActionForwardToModelAndView(ForwardConfig af);

}
