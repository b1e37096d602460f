/*
 * Combines process, configuration, model and user data into one right name. When a process exists,
 * each current node where the user is a handler contributes its node right, and the highest level
 * wins. If no node applies, the normal right is used, raised from None to View for readers or past
 * handlers. View is raised to Edit when the model is editable outside draft.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

public class SysFormRightCalculator {
	private final ConfigInfo configInfo;
	private final ProcessInfo processInfo;
	private final ModelInfo modelInfo;
	private final UserInfo userInfo;

	public SysFormRightCalculator(ConfigInfo configInfo, ProcessInfo processInfo, ModelInfo modelInfo,
			UserInfo userInfo) {
		this.configInfo = configInfo;
		this.processInfo = processInfo;
		this.modelInfo = modelInfo;
		this.userInfo = userInfo;
	}

	public String calculate() {
		RIGHT rtn = null;

		if (processInfo.hasProcess()) {
			for (String nodeId : processInfo.getNodeIds()) {
				RIGHT temp = null;
				// 计算处理人正常权限
				if (processInfo.isHandler(nodeId, userInfo)) {
					temp = configInfo.getNodeRight(nodeId, processInfo.isDraft());
					// 草稿阶段只读
					if (processInfo.isDraft() && !modelInfo.isEdit() && RIGHT.Edit.equals(temp)
							&& "10".equals(String.valueOf(modelInfo.getStatus()))) {
						temp = RIGHT.View;
					}
				}

				// The first node always assigns, even a null; after that, only a strictly higher
				// non-null level replaces it.
				if (rtn == null || (temp != null && rtn.getLeval() < temp.getLeval())) {
					rtn = temp;
				}
			}

			// 计算读者权限
			if (rtn == null) {
				rtn = configInfo.getNormalRight();
				if (RIGHT.None.equals(rtn) && (configInfo.isReader(userInfo) || isExtReader())) {
					rtn = RIGHT.View;
				}

				if (RIGHT.View.equals(rtn) && modelInfo.isEdit() && !processInfo.isDraft()) {
					rtn = RIGHT.Edit;
				}
			}
		} else {
			rtn = configInfo.getNormalRight();
			if (RIGHT.None.equals(rtn) && configInfo.isReader(userInfo)) {
				rtn = RIGHT.View;
			}

			if (RIGHT.View.equals(rtn) && modelInfo.isEdit() && !processInfo.isDraft()) {
				rtn = RIGHT.Edit;
			}
		}

		return rtn.toString();
	}

	private boolean isExtReader() {
		for (String nodeId : processInfo.getHandlerHistoryNodeIds()) {
			// The draft flag passed to getNodeRight is true only for the node id "N2".
			RIGHT right = configInfo.getNodeRight(nodeId, "N2".equals(nodeId));
			if (!RIGHT.None.equals(right) && processInfo.isHistoryHandlers(nodeId, userInfo)) {
				return true;
			}
		}

		return false;
	}
}
