package com.selnotix.kmss.sys.modeling.main.service.operation;

import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;

import java.util.Map;

/**
 * Result of running an operation's business trigger: error code "0" for success, "1" with the
 * message on failure, the record it ran on, and the view to open afterwards when the operation
 * defines one.
 */
public class OperationReturn {

	private final SysModelingOperation operation;

	private ModelingAppModelMainBase currentModel;

	private String errorCode;

	private String errorMsg;

	private Map<String, Object> vars;

	public OperationReturn(SysModelingOperation operation) {
		this.operation = operation;
	}

	public SysModelingOperation getOperation() {
		return operation;
	}

	public ModelingAppModelMainBase getCurrentModel() {
		return currentModel;
	}

	public void setCurrentModel(ModelingAppModelMainBase currentModel) {
		this.currentModel = currentModel;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public Map<String, Object> getVars() {
		return vars;
	}

	public void setVars(Map<String, Object> vars) {
		this.vars = vars;
	}

	/**
	 * Whether the operation defines a view to open on the record after it ran.
	 */
	public boolean hasMoreView() {
		return operation != null && Boolean.TRUE.equals(operation.getFdViewDef())
				&& operation.getFdView() != null && currentModel != null
				&& currentModel.getFdId() != null;
	}

	/**
	 * The address of that view for the record; null when there is none.
	 */
	public String getCallbackUrl() {
		if (!hasMoreView()) {
			return null;
		}
		ModelingAppView view = operation.getFdView();
		String url = Boolean.TRUE.equals(view.getFdMobile())
				? "/sys/modeling/main/mobile/modelingAppMainMobileView.do?method=modelView"
				: "/sys/modeling/main/modelingAppView.do?method=modelView";
		return url + "&viewId=" + view.getFdId() + "&fdId=" + currentModel.getFdId();
	}
}
