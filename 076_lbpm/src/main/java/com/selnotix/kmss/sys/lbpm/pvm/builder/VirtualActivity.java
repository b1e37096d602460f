package com.selnotix.kmss.sys.lbpm.pvm.builder;

/**
 * 虚拟节点
 */
public interface VirtualActivity extends Activity {

    /**
     * The task behind this node; its activity type is also the node's type.
     */
    public Task getTask();
}
