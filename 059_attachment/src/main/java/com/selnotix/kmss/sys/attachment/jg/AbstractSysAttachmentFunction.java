/*
 * Gives subclasses lookup and save helpers for SysAttMain records through an injected
 * ISysAttMainCoreInnerService, which must be set before either helper runs. getSysAttMain tries
 * the primary key first, then falls back to the first record matching a model id plus an optional
 * model name and key. It attaches the stored input stream to whatever it finds. updateSysAttMain
 * clears that stream again before saving.
 */
package com.selnotix.kmss.sys.attachment.jg;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSysAttachmentFunction {

	protected static final Logger logger = LoggerFactory.getLogger(AbstractSysAttachmentFunction.class);

	private ISysAttMainCoreInnerService sysAttMainService = null;

	public ISysAttMainCoreInnerService getSysAttMainService() {
		return sysAttMainService;
	}

	public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	protected void updateSysAttMain(SysAttMain sysAttMain) throws Exception {
		if (sysAttMain != null) {
			// Clears the stream that getSysAttMain attached before handing the record to update.
			sysAttMain.setInputStream(null);
			sysAttMainService.update(sysAttMain);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("附件为空导致更新失败");
			}
		}
	}

	protected SysAttMain getSysAttMain(String fdId, String modelId,String modelName, String key) throws Exception{
		return this.getSysAttMain(fdId, modelId, modelName, key, false);
	}

	protected SysAttMain getSysAttMain(String fdId, String modelId,String modelName, String key, boolean lock) throws Exception{
		SysAttMain att = null;
		if (StringUtil.isNotNull(fdId)) {
			att = (SysAttMain) this.getSysAttMainService().findByPrimaryKey(fdId,
					null, true);
			if (logger.isDebugEnabled() && att != null) {
				logger.debug("根据fdId查找得到文档：fdId:" + fdId);
			}
		}
		// Falls back when fdId is empty or matches no record; without a modelId there is nothing
		// to query, so null is returned.
		if (att == null) {
			if (StringUtil.isNull(modelId)) {
				return null;
			}
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "sysAttMain.fdModelId = :fdModelId";
			hqlInfo.setParameter("fdModelId", modelId);
			// Each filter is added only when its value is non-empty; for example, a modelId and
			// key with no model name query on fdModelId and fdKey only.
			if(StringUtil.isNotNull(modelName)) {
				whereBlock += " AND sysAttMain.fdModelName = :fdModelName";
				hqlInfo.setParameter("fdModelName", modelName);
			}
			if(StringUtil.isNotNull(key)) {
				whereBlock += " AND sysAttMain.fdKey = :fdKey";
				hqlInfo.setParameter("fdKey", key);
			}
			hqlInfo.setWhereBlock(whereBlock);
			Object obj = this.getSysAttMainService().findFirstOne(hqlInfo);
			if (obj != null) {
				att = (SysAttMain) obj;
				if (logger.isDebugEnabled() && att != null) {
					logger.debug("根据fdModelId、fdModelName、fdKey查找得到文档：fdModelId:"
							+ modelId + "; fdModelName:" + modelName+ "; fdKey" + key);
				}
			}
		}
		
		// The stream is loaded by the found record's own fdId, whichever lookup path found it.
		if(att != null){
			att.setInputStream(this.getSysAttMainService().getInputStream(att.getFdId()));
		}
		return att;
	}

}
