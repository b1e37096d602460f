/*
 * Creates and maintains certificate binding records for any model instance, identified by its id
 * and class name. Both bind methods first require all three arguments and an existing certificate,
 * and return null otherwise. autoBind keeps one record per model and certificate pair and reuses
 * it. updateBind keeps one record per model and overwrites its certificate id.
 */
package com.selnotix.kmss.elec.core.certification.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.elec.core.ElecPlugin;
import com.selnotix.kmss.elec.core.certification.ICertificationManagementService;
import com.selnotix.kmss.elec.core.certification.model.ElecCoreCertBind;
import com.selnotix.kmss.elec.core.certification.service.IElecCoreCertBindService;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElecCoreCertBindServiceImp extends BaseCoreInnerServiceImp implements IElecCoreCertBindService {

	private static final Logger logger = LoggerFactory.getLogger(ElecCoreCertBindServiceImp.class);

	@Override
	public void update(IBaseModel modelObj) throws Exception {

		super.update(modelObj);
	}

	@Override
	/**
	 *
	 * 1.校验指定证书是否存在
	 * 2.若已经绑定，则返回已有绑定记录的ID;若未绑定，则新增绑定记录
	 *
	 * return 返回绑定ID
	 */
	public String autoBind(String fdBindModelId, String fdBindModelName, String fdCertId) throws Exception{

		// The guard avoids building the message string when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug("autoBind[" + fdBindModelId + "," + fdBindModelName + "," + fdCertId + "]");
		}

		String bindId = null;
		// A null or empty argument skips all lookups and returns null.
		if (StringUtil.isNotNull(fdBindModelId) && StringUtil.isNotNull(fdBindModelName) && StringUtil.isNotNull(fdCertId)) {

			// 证书信息
			ICertificationManagementService certificationManagementService = ElecPlugin.getCertificationManagementService();
			IBaseModel findByPrimaryKey = certificationManagementService.findByPrimaryKey(fdCertId);

			// An unknown certificate id is logged and yields null, with no record written.
			if(findByPrimaryKey == null){
				logger.warn("证书[" + fdCertId + "]不存在，无法绑定.");
				return bindId;
			}


			// 按模块对象id和证书id查找是否已有绑定记录
			HQLInfo hqlInfo = new HQLInfo();
			// Matching on all three fields lets one model hold several bindings, one per
			// certificate.
			hqlInfo.setWhereBlock(" elecCoreCertBind.fdModelId=:fdModelId "
					+ " and elecCoreCertBind.fdModelName=:fdModelName and elecCoreCertBind.fdCertId=:fdCertId");
			hqlInfo.setParameter("fdModelId", fdBindModelId);
			hqlInfo.setParameter("fdModelName", fdBindModelName);
			hqlInfo.setParameter("fdCertId", fdCertId);
			ElecCoreCertBind bind = (ElecCoreCertBind) this.findFirstOne(hqlInfo);

			// 以模块对象Id新增
			if (bind == null) {

				// A new record is created only when no match exists; its id is the value add
				// returns.
				bind = new ElecCoreCertBind();
				bind.setFdCertId(fdCertId);
				bind.setFdModelId(fdBindModelId);
				bind.setFdModelName(fdBindModelName);
				bindId = this.add(bind);

			}else{
				// 已存在绑定，直接返回其ID
				bindId = bind.getFdId();
			}
		}

		return bindId;
	}

	@Override
	public String updateBind(String fdBindModelId, String fdBindModelName, String fdCertId) throws Exception{

		if (logger.isDebugEnabled()) {
			logger.debug("autoBind[" + fdBindModelId + "," + fdBindModelName + "," + fdCertId + "]");
		}

		String bindId = null;
		if (StringUtil.isNotNull(fdBindModelId) && StringUtil.isNotNull(fdBindModelName) && StringUtil.isNotNull(fdCertId)) {

			// 证书信息
			ICertificationManagementService certificationManagementService = ElecPlugin.getCertificationManagementService();
			IBaseModel findByPrimaryKey = certificationManagementService.findByPrimaryKey(fdCertId);

			if(findByPrimaryKey == null){
				logger.warn("证书[" + fdCertId + "]不存在，无法绑定.");
				return bindId;
			}

			// 按模块对象id查找是否已有绑定记录
			HQLInfo hqlInfo = new HQLInfo();
			// Only the model is matched here, so the first binding found for it is reused whatever
			// its certificate.
			hqlInfo.setWhereBlock(" elecCoreCertBind.fdModelId=:fdModelId "
					+ " and elecCoreCertBind.fdModelName=:fdModelName");
			hqlInfo.setParameter("fdModelId", fdBindModelId);
			hqlInfo.setParameter("fdModelName", fdBindModelName);
			ElecCoreCertBind bind = (ElecCoreCertBind) this.findFirstOne(hqlInfo);

			// 以模块对象Id新增
			if (bind == null) {

				bind = new ElecCoreCertBind();
				bind.setFdCertId(fdCertId);
				bind.setFdModelId(fdBindModelId);
				bind.setFdModelName(fdBindModelName);
				bindId = this.add(bind);

			}else{

				// Example: model A is bound to certificate C1, then updateBind is called with C2.
				// This leaves one record with the same id, now pointing to C2, whereas autoBind
				// would add a second record.
				bind.setFdCertId(fdCertId);
				this.update(bind);
				bindId = bind.getFdId();
			}
		}

		return bindId;
	}



}
