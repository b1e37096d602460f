package com.selnotix.kmss.sys.workflow.interfaces;

/**
 * 业务文档工作流强制性定义方法，为了适应详细设计的调用。典型场景：初始化时判断文档类型，获取流程模板<br>
 * 如新建模块表单为ModuleForm模块流程对象为CategoryForm<br>
 * 流程通用数据，改接口可兼容不同model的业务字段特别是单据号问题<br>
 * 使用些对象时，务必通过接口调用业务对象，如为LbpmModel时候<br>
 * 务必在使用前执行 <br>
 * if(getLbpmProcessForm()!=null){ <br>
 * 流程提交附加信息等<br>
 * [与文档表单属性一致，此类一般场景下不再设置] <br>
 * [如无重名属性，表单属性赋值到流程对象，此步一般场景下也不再赋值] <br>
 * }
 *
 */
@SuppressWarnings("unchecked")
public class SysWfBusinessModel extends SysWfBusinessForm {
}
