/*
 * Implements all four IExtendDataEvent callbacks by printing the model's runtime class to standard
 * output, with a label naming the event. The parser argument is never read and nothing is changed.
 */
package com.selnotix.kmss.sys.xform.base.dao.hibernate;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataEvent;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;

/**
 * 扩展数据事件测试，输出各事件触发的模型类
 */
public class TestEventDao implements IExtendDataEvent {

    /**
     * Each handler only writes to System.out and returns, so the model passed in is left as it is.
     * A null model would throw NullPointerException from getClass.
     */
    @Override
	public void onAdd(IExtendDataModel model, ISysMetadataParser dataParser)
            throws Exception {
        System.out.println("保存 [" + model.getClass() + "] onAdd");
    }

    @Override
	public void onDelete(IExtendDataModel model, ISysMetadataParser dataParser)
            throws Exception {
        System.out.println("删除 [" + model.getClass() + "] onDelete");
    }

    @Override
	public void onUpdate(IExtendDataModel model, ISysMetadataParser dataParser)
            throws Exception {
        System.out.println("更新 [" + model.getClass() + "] onUpdate");
    }

    /**
     * onInit also receives the request context but ignores it, just as it ignores the parser.
     */
    @Override
	public void onInit(RequestContext request, IExtendDataModel model,
            ISysMetadataParser dataParser) throws Exception {
        System.out.println("初始化 [" + model.getClass() + "] onInit");
    }

}
