/*
 * Method interceptor that stands in for a node definition and swaps in a fully parsed node when it
 * is first needed. Setters, Object methods and shortcut-property methods go to the current node
 * without loading. Any other call first asks the loader to re-parse the node with the per-node org
 * elements, then forwards to the new node. The swap happens at most once per proxy.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.support.def.MethodUtils;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessShortcutDescriptor;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;

/**
 * 节点定义代理，按需装载
 *
 */
public class NodeDefinitionProxy implements MethodInterceptor {
    protected SeparateProcessDefinitionLoader loader;

    protected NodeDefinition node;

    /**
     * Node-keyed org elements handed to the loader when the node is re-parsed.
     */
    protected Map<String, List<SysOrgElement>> nodeOrgElements;

    private ProcessShortcutDescriptor getShortctDescriptor() {
        return ProcessShortcutDescriptor.getInstance();
    }

    /**
     * True until the first load; after that it stays false, so isNeedLoad short-circuits.
     */
    protected boolean lazy = true;

    public NodeDefinitionProxy(SeparateProcessDefinitionLoader loader,
                               NodeDefinition node,
                               Map<String, List<SysOrgElement>> nodeOrgElements) {
        this.loader = loader;
        this.node = node;
        this.nodeOrgElements = nodeOrgElements;
    }

    protected void loadNodeDefinition() {
        // The new node takes the old node's process definition first, and only then is the old
        // node's link cleared. Reversing these steps would hand the new node null.
        NodeDefinition newNode = loader.reParaseDetailNode(node, nodeOrgElements);
        if(newNode instanceof AbstractNode){
            AbstractNode absNode = (AbstractNode) newNode;
            absNode.setProcessDefinition(node.getProcessDefinition());
        }
        if(node instanceof AbstractNode){
            AbstractNode absNode = (AbstractNode) node;
            absNode.setProcessDefinition(null);
        }
        node = newNode;

        lazy = false;
    }

    protected boolean isNeedLoad(java.lang.reflect.Method method) {
        if (!lazy) { // 已经装载则无需要进一步判断
            return false;
        }
        // Loading is deferred for calls that set values, come from Object, or read shortcut
        // properties; any other method forces the full parse.
        if (!MethodUtils.isSetter(method) // setter
                && !MethodUtils.isObjectMethod(method)// object
                && !getShortctDescriptor().isShortcutPropertyMethod(method)// 捷径方法
        ) {
            return true;
        }
        return false;
    }

    @Override
    public Object intercept(Object target, Method method, Object[] args,
                            MethodProxy methodProxy) throws Throwable {
        if (isNeedLoad(method)) {
            loadNodeDefinition();
        }
        // The call is invoked on the held node object rather than through methodProxy, so it
        // reaches the real or re-parsed node and the target argument is unused.
        return method.invoke(node, args);
    }

}
