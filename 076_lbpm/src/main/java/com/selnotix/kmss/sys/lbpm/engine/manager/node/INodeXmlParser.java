package com.selnotix.kmss.sys.lbpm.engine.manager.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * 定义节点XML解析接口
 *
 */
public interface INodeXmlParser<T extends NodeDefinition> {

    /**
     * 解析节点DOM转化为节点定义
     *
     * @param nodeElement
     *            节点元素
     * @return 节点定义
     */
    public T parseDOMToNodeDef(Node nodeElement);

    /**
     * 接口内容同上
     *
     * @param nodeElement
     *            节点元素
     * @param orgElementMap
     *
     * @return
     */
    public T parseDOMToNodeDef(Node nodeElement, Map<String, List<SysOrgElement>> orgElementMap);

}
