/*
 * Workflow business form on top of LbpmProcessForm, adding node additional info that is read
 * lazily from the internal form and cached. The getter never returns null. reset() drops the cache
 * so the next read fetches the value again. Draft identity id goes to setFdIdentityId, and draft
 * identity name is accepted but ignored.
 */
package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 业务表单工作流强制性定义方法，为了适应详细设计的调用。典型场景：初始化时判断文档类型，获取流程模板<br>
 * 如新建模块表单为ModuleForm模块流程对象为CategoryForm<br>
 * 流程通用数据，改接口可兼容不同model的业务字段特别是单据号问题<br>
 * 使用此对象时，务必通过接口调用业务对象，如为ModuleForm时候<br>
 * 务必在使用前执行<br>
 * if(getSysWfBusinessForm()!=null){<br>
 *  其他业务属性的set值，单据号，流程提交附加信息等<br>
 * [与文档表单属性一致，此类一般场景下不再设置]
 * [如无重名属性，表单属性赋值到流程对象，此步一般场景下也不再赋值]
 * }
 *
 */
@SuppressWarnings("unchecked")
public class SysWfBusinessForm extends LbpmProcessForm {

	/**
	 * 流程节点附加信息。某些节点需要自动添加附加信息时使用
	 */
	protected Map<String, String> fdNodeAdditionalInfo = null;

	/**
	 * 流程节点附加信息。某些节点需要自动添加附加信息时使用
	 *
	 * @return 需要增加的分支的附加信息
	 */
	public Map<String, String> getFdNodeAdditionalInfo() {
		// The value is copied from the internal form's "fdNodeAdditionalInfo" property only while
		// nothing is cached and getInternalForm() returns non-null.
		if (fdNodeAdditionalInfo == null && getInternalForm() != null) {
			try {
				fdNodeAdditionalInfo = (Map) PropertyUtils
						.getSimpleProperty(getInternalForm(),
								"fdNodeAdditionalInfo");
			} catch (Exception e) {
				// The empty map is cached before rethrowing, so later calls return it without
				// retrying the lookup. It is immutable, so callers cannot add entries to it.
				fdNodeAdditionalInfo = Collections.emptyMap();
				throw new RuntimeException(e);
			}
		}

		if (fdNodeAdditionalInfo == null) {
			return Collections.emptyMap();
		}
		return fdNodeAdditionalInfo;
	}

	public void setDraftIdentityID(String userId) {
		setFdIdentityId(userId);
	}

	public void setDraftIdentityName(String userName) {
	}

	@Override
	public void reset() {
		// The cache is cleared before the parent reset so the next getter call reads the internal
		// form again.
		fdNodeAdditionalInfo = null;

		super.reset();
	}

}
