/*
 * Serves the imissive send and receive documents. It works out which exchange units a user may
 * deliver to, and it writes registration detail rows and the JSON or XML payloads (attachments,
 * audit notes, receipts) that go to outer exchange centres. It also turns the main body file into
 * renamed PDF or OFD copies. Collaborating services are fetched from Spring by bean name, most of
 * them lazily into fields on first use, so the class keeps no other state between calls. A typical
 * delivery runs addReg or addRegInner to record target units, then buildAttJson or bulidAttXml and
 * buildAuditNoteJson or buildAuditNoteXml to assemble the message, and addRegQu to queue it. Body
 * editing helpers push bookmark data to WPS services, poll for the result and write it back into
 * the attachment, while doSaveDraft snapshots versions into track records.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveMainDao;
import com.selnotix.kmss.km.imissive.dto.DataAttachment;
import com.selnotix.kmss.km.imissive.dto.DataAuditNote;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetContent;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetEnvelope;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetEnvelopeBody;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetMessage;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumber;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumberHistory;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegQu;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSpreadAuthLog;
import com.selnotix.kmss.km.imissive.service.IKmImissiveAttTrackService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveNumberHistoryService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveNumberService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegQuService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRestService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignKeyService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSpreadAuthLogService;
import com.selnotix.kmss.km.imissive.util.ImissiveConstants;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSubsideService;
import com.selnotix.kmss.sys.attachment.integrate.wps.interfaces.ISysAttachmentWpsCenterOfficeProvider;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.FileDowloadUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCenterUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.attachment.io.DecryptionInputStream;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.util.JgWebOffice;
import com.selnotix.kmss.sys.attachment.util.SysAttConfigUtil;
import com.selnotix.kmss.sys.attachment.util.SysAttViewerUtil;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationDirectService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.filestore.model.SysAttCatalog;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.scheduler.third.suwell.Suwell;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.WpsUtil;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.sys.filestore.util.SysFileStoreUtil;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmUtil;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.number.util.NumberContentElement;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.restservice.server.model.SysRestserviceServerMain;
import com.selnotix.kmss.sys.restservice.server.model.SysRestserviceServerPolicy;
import com.selnotix.kmss.sys.restservice.server.service.ISysRestserviceServerMainService;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.model.SysUnitGroup;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitGroupService;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.HtmlHandler;
import com.selnotix.kmss.util.HtmlToMht;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SignUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.Marshaller;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.hibernate.HibernateException;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends ExtendDataServiceImp, so getBaseDao(), getModelName() and the inherited CRUD come from
 * there. The DAO is cast to IKmImissiveMainDao only in updateAttsKey.
 */
public class KmImissiveMainServiceImp extends ExtendDataServiceImp implements
		IKmImissiveMainService {

	/**
	 * Resolved from Spring on every call rather than cached. calculatDate uses it to split a
	 * number rule's content into elements.
	 */
	public ISysNumberFlowService getSysNumberFlowService() {
		return (ISysNumberFlowService) SpringBeanUtil
				.getBean("sysNumberFlowService");
	}

	private static final Logger logger = LoggerFactory.getLogger(KmImissiveMainServiceImp.class);

	/**
	 * Cached attachment service, read through getSysAttMainService(), so the Spring lookup
	 * normally happens once per instance. A few methods fetch the same bean into a local variable
	 * instead.
	 */
	private ISysAttMainCoreInnerService sysAttMainService = null;

	private ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	/**
	 * Starts null and is filled by getKmImissiveNumberService() the first time addTempNumber needs
	 * it.
	 */
	private IKmImissiveNumberService kmImissiveNumberService;

	private IKmImissiveNumberService getKmImissiveNumberService() {
		if (kmImissiveNumberService == null) {
			kmImissiveNumberService = (IKmImissiveNumberService) SpringBeanUtil
					.getBean("kmImissiveNumberService");
		}
		return kmImissiveNumberService;
	}

	/**
	 * Protected so subclasses can read it. It stays null until getSysOrgElementService() is first
	 * called, which getPersonIdsUnderNowDept does.
	 */
	protected ISysOrgElementService sysOrgElementService;

	protected ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	/**
	 * Lazily resolves the file conversion queue used by addToPDFSourceAtt to schedule HTML-to-PDF
	 * jobs.
	 */
	public ISysFileConvertQueueService getConvertQueueService() {
		if (convertQueueService == null) {
			convertQueueService = (ISysFileConvertQueueService) SpringBeanUtil
					.getBean("sysFileConvertQueueService");
		}
		return convertQueueService;
	}

	/**
	 * Declared after its getter, which Java allows. It starts null so the getter resolves it on
	 * first use.
	 */
	protected ISysFileConvertQueueService convertQueueService;

	/**
	 * WPS center provider, used only by the smart-document methods updateContentByOfficialSmart
	 * and updateOfficialSmartRes.
	 */
	private ISysAttachmentWpsCenterOfficeProvider wpsCenterProvider;

	/**
	 * 取得该服务的WPS集成提供者
	 * 
	 * @return
	 */
	public ISysAttachmentWpsCenterOfficeProvider getWpsCenterProvider() {
		if (wpsCenterProvider == null) {
			wpsCenterProvider = (ISysAttachmentWpsCenterOfficeProvider) SpringBeanUtil
					.getBean("wpsCenterProvider");
		}
		return wpsCenterProvider;
	}

	/**
	 * Track service shared by both doSaveDraft overloads and updateRevokeContentChange. It is
	 * filled on first use.
	 */
	protected IKmImissiveAttTrackService kmImissiveAttTrackService = null;

	public IKmImissiveAttTrackService getKmImissiveAttTrackService() {
		if (kmImissiveAttTrackService == null) {
			kmImissiveAttTrackService = (IKmImissiveAttTrackService) SpringBeanUtil
					.getBean("kmImissiveAttTrackService");
		}
		return kmImissiveAttTrackService;
	}

	/**
	 * Package-private field filled by getSysOrgPersonService(), which getReceiver uses to find a
	 * person by mobile number.
	 */
	ISysOrgPersonService sysOrgPersonService = null;

	public ISysOrgPersonService getSysOrgPersonService() {
		if (sysOrgPersonService == null) {
			sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
					.getBean("sysOrgPersonService");
		}
		return sysOrgPersonService;
	}

	/**
	 * Knowledge subsidence service, used to ask whether a copied file should go through
	 * conversion.
	 */
	private IKmsMultidocSubsideService kmsMultidocSubsideService;

	protected IKmsMultidocSubsideService getKmsMultidocSubsideService() {
		if (kmsMultidocSubsideService == null) {
			kmsMultidocSubsideService = (IKmsMultidocSubsideService) SpringBeanUtil
					.getBean("kmsMultidocSubsideService");
		}
		return kmsMultidocSubsideService;
	}

	/**
	 * Turns a ';'-separated list of unit group ids into the exchange units the caller may deliver
	 * to. Holders of the admin role get every available unit belonging to the groups. Others get
	 * available units that are open to all (authDistributeFlag 1) or whose distribute (DeliverType
	 * "1") or report ("2") reader list holds one of their auth org ids. That set is limited to the
	 * groups' units when there are any.
	 */
	@Override
	public List<KmImissiveUnit> expandGroup2Units(String groupIds,
			String DeliverType, UserAuthInfo userAuthInfo) throws Exception {
		// The role, unit and group services are fetched from Spring on every call, not cached in
		// fields.
		ISysAuthRoleService roleService = (ISysAuthRoleService) SpringBeanUtil
				.getBean("sysAuthRoleService");
		IKmImissiveUnitService kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil
				.getBean("kmImissiveUnitService");
		String[] gids = groupIds.split(";");
		List<KmImissiveUnit> kmImissiveUnitList = new ArrayList<KmImissiveUnit>();
		ISysUnitGroupService sysUnitGroupService = (ISysUnitGroupService) SpringBeanUtil
				.getBean("sysUnitGroupService");
		List<String> unitIds = new ArrayList<String>();
		List<KmImissiveUnit> kmImissiveUnits = new ArrayList<KmImissiveUnit>();
		// Stays empty when no group holds any unit. The non-admin branch then adds no unit filter
		// at all and returns every unit its reader rules allow.
		String inBlock = "";
		for (int i = 0; i < gids.length; i++) {
			SysUnitGroup sysUnitGroup = (SysUnitGroup) sysUnitGroupService
					.findByPrimaryKey(gids[i]);
			// The units of every group are gathered before any query runs, so only one unit query
			// is issued in total.
			kmImissiveUnits = sysUnitGroup.getKmImissiveUnits();
			if (!kmImissiveUnits.isEmpty()) {
				for (KmImissiveUnit kmImissiveUnit : kmImissiveUnits) {
					unitIds.add(kmImissiveUnit.getFdId());
				}
			}
		}
		if (unitIds.size() > 0) {
			inBlock = HQLUtil.buildLogicIN(" kmImissiveUnit.fdId ", unitIds);
		}
		// Placeholder text. The admin branch replaces it only when there are unit ids, and the
		// other branch replaces it only for DeliverType "1" or "2".
		String hql = "1=2";
		List<String> aliases = roleService
				.getRoleAliasesByOrgIds(userAuthInfo.getAuthOrgIds(), null);
		// Role aliases are resolved from the user's auth org ids. Holding SYSROLE_ADMIN skips the
		// reader checks entirely.
		if (aliases.contains("SYSROLE_ADMIN")) {
			if (unitIds.size() > 0) {
				// Prepared IN clause with bound parameters. With no unit ids the admin branch runs
				// no query and returns the empty list created above.
				HQLWrapper unitIn = HQLUtil.buildPreparedLogicIN(
						"kmImissiveUnit.fdId", unitIds);
				hql = "select kmImissiveUnit from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
						+ " where kmImissiveUnit.fdIsAvailable=1 and " + unitIn.getHql();
				Query query1 = kmImissiveUnitService.getBaseDao()
						.getHibernateSession().createQuery(hql);
				HQLUtil.setParameters(query1, unitIn.getParameterList());
				kmImissiveUnitList = query1.list();
			}
		} else {
			// Bound to :orgIds further down; both reader queries reference that name.
			List orgIds = userAuthInfo.getAuthOrgIds();
			if ("1".equals(DeliverType)) {
				hql = "select kmImissiveUnit  from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
						+ " left join kmImissiveUnit.authReadersDistribute readers where 1=1 and ((readers.fdId in (:orgIds)) "
						+ " or kmImissiveUnit.authDistributeFlag=1) and kmImissiveUnit.fdIsAvailable=1";
			}
			if ("2".equals(DeliverType)) {
				hql = "select kmImissiveUnit from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
						+ " left join kmImissiveUnit.authReadersReport readers where 1=1 and ((readers.fdId in (:orgIds))"
						+ " or kmImissiveUnit.authDistributeFlag=1) and kmImissiveUnit.fdIsAvailable=1";
			}
			// inBlock comes from buildLogicIN rather than the prepared form used in the admin
			// branch, so no extra parameters are set for it here.
			if (StringUtil.isNotNull(inBlock)) {
				hql += " and " + inBlock;
			}
			Query query2 = kmImissiveUnitService.getBaseDao()
					.getHibernateSession().createQuery(hql);
			// The left join combined with OR lets units with authDistributeFlag=1 match even
			// without reader rows. A unit with several matching reader rows can come back more
			// than once, because the select is not distinct.
			query2.setParameterList("orgIds", orgIds);
			kmImissiveUnitList = query2.list();
		}
		return kmImissiveUnitList;
	}

	/**
	 * Finds an org element from a name and a mobile number. The first person with that number is
	 * taken, and the result counts only if an org element with the same id also has the given
	 * name. Returns null when either argument is empty, when no person has the number, or when the
	 * name does not match.
	 */
	@Override
	public SysOrgElement getReceiver(String name, String phone)
			throws Exception {
		if (StringUtil.isNotNull(name) && StringUtil.isNotNull(phone)) {
			if (logger.isDebugEnabled()) {
				logger.debug(name + "--" + phone);
			}
			// 按手机号查找人员
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysOrgPerson.fdMobileNo = :fdMobileNo ");
			hqlInfo.setParameter("fdMobileNo", phone);
			// findFirstOne picks a single match even if several people share the number; only that
			// one person is checked against the name.
			SysOrgPerson person = (SysOrgPerson) getSysOrgPersonService()
					.findFirstOne(hqlInfo);
			if (person != null) {
				// This local variable shadows the field of the same name and is fetched from
				// Spring again instead of through the cached getter.
				ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
						.getBean("sysOrgElementService");
				HQLInfo hql = new HQLInfo();
				hql.setWhereBlock(
						"sysOrgElement.fdName = :fdName and sysOrgElement.fdId = :fdId");
				hql.setParameter("fdName", name);
				hql.setParameter("fdId", person.getFdId());
				SysOrgElement elements = (SysOrgElement) sysOrgElementService
						.findFirstOne(hql);
				if (elements != null) {
					return elements;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("\u672a\u627e\u5230\u4eba\u5458");
					}
				}
			}
			// Reached both when no person is found and after a name mismatch, so both debug
			// messages can be logged for one call.
			if (logger.isDebugEnabled()) {
				logger.debug("\u672a\u627e\u5230\u8be5\u624b\u673a\u53f7\u4eba\u5458");
			}
		}
		return null;
	}

	/**
	 * Gathers the units of each ';'-separated category id into finalUnitList. It uses the same
	 * admin and DeliverType reader rules as expandGroup2Units, but filters by category instead of
	 * by group. When fdToUnitCate is not null, each category entity is also recorded there once.
	 */
	protected void addReg4Cate(String cateIds, List fdToUnitCate,
			List finalUnitList, String fdNotifyType, String DeliverType,
			UserAuthInfo userAuthInfo) throws Exception {
		IKmImissiveUnitCategoryService kmImissiveUnitCategoryService = (IKmImissiveUnitCategoryService) SpringBeanUtil
				.getBean("kmImissiveUnitCategoryService");
		ISysAuthRoleService roleService = (ISysAuthRoleService) SpringBeanUtil
				.getBean("sysAuthRoleService");
		IKmImissiveUnitService kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil
				.getBean("kmImissiveUnitService");
		String[] gids = cateIds.split(";");
		List<KmImissiveUnit> kmImissiveUnitList = new ArrayList<KmImissiveUnit>();
		for (int i = 0; i < gids.length; i++) {
			if (fdToUnitCate != null) {
				KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnitCategoryService
						.findByPrimaryKey(gids[i]);
				if (!fdToUnitCate.contains(kmImissiveUnitCategory)) {
					fdToUnitCate.add(kmImissiveUnitCategory);
				}
			}
			String hql = "1=2";
			// Role aliases are fetched again for every category id, although the result depends
			// only on userAuthInfo.
			List<String> aliases = roleService.getRoleAliasesByOrgIds(
					userAuthInfo.getAuthOrgIds(), null);
			if (aliases.contains("SYSROLE_ADMIN")) {
				hql = "select kmImissiveUnit  from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
						+ " where kmImissiveUnit.fdCategory.fdId=:parentId  "
						+ "and kmImissiveUnit.fdIsAvailable=1";
				Query query1 = kmImissiveUnitService.getBaseDao()
						.getHibernateSession().createQuery(hql);
				query1.setParameter("parentId", gids[i]);
				kmImissiveUnitList = query1.list();
			} else {
				List orgIds = userAuthInfo.getAuthOrgIds();
				if ("1".equals(DeliverType)) {
					hql = "select kmImissiveUnit  from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
							+ " left join kmImissiveUnit.authReadersDistribute readers where kmImissiveUnit.fdCategory.fdId=:parentId and ((readers.fdId in (:orgIds)) "
							+ " or kmImissiveUnit.authDistributeFlag=1) and kmImissiveUnit.fdIsAvailable=1";
				}
				if ("2".equals(DeliverType)) {
					hql = "select kmImissiveUnit from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit "
							+ " left join kmImissiveUnit.authReadersReport readers where kmImissiveUnit.fdCategory.fdId=:parentId and ((readers.fdId in (:orgIds))"
							+ " or kmImissiveUnit.authDistributeFlag=1) and kmImissiveUnit.fdIsAvailable=1";
				}
				Query query2 = kmImissiveUnitService.getBaseDao()
						.getHibernateSession().createQuery(hql);
				query2.setParameter("parentId", gids[i]);
				query2.setParameterList("orgIds", orgIds);
				kmImissiveUnitList = query2.list();
			}
			// Each category's result is merged into finalUnitList through ArrayUtil.concatTwoList.
			// kmImissiveUnitList is reassigned on the next pass, not accumulated.
			ArrayUtil.concatTwoList(kmImissiveUnitList, finalUnitList);
		}
	}

	// 填充流水号位数
	protected String getLenNum(int len, String flowNo) {
		int length = len - flowNo.length();
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			stringBuilder.append("0");
		}
		return stringBuilder.append(flowNo).toString();
	}

	/**
	 * Records the document's flow number as the last number used in a past year. It acts only when
	 * fdYearNo is set and differs from the current calendar year, so a document numbered this year
	 * leaves the history untouched. fdYearNo must parse as an int, or parseInt throws
	 * NumberFormatException.
	 */
	public void saveOrUpdateYearNo(IBaseModel modelObj,
			SysNumberMainFlow sysNumberMainFlow) throws Exception {
		KmImissiveMain kmImissiveSendMain = (KmImissiveMain) modelObj;
		String fdFlowNo = kmImissiveSendMain.getFdFlowNo();
		String fdYearNo = kmImissiveSendMain.getFdYearNo();
		Calendar cal = Calendar.getInstance();
		int nowYear = cal.get(Calendar.YEAR);
		if (StringUtil.isNotNull(fdYearNo)
				&& Integer.parseInt(fdYearNo) != nowYear) {
			// Fetched only when a past-year number actually needs recording.
			IKmImissiveNumberHistoryService kmImissiveNumberHistoryService = (IKmImissiveNumberHistoryService) SpringBeanUtil
					.getBean("kmImissiveNumberHistoryService");
			// History rows are keyed by number rule id, flow id and year. An existing row has its
			// flow number overwritten; otherwise a new row is added for that year.
			KmImissiveNumberHistory kmImissiveNumberHistory = kmImissiveNumberHistoryService
					.getNumberHistoryFromDb(sysNumberMainFlow
							.getFdNumberMain().getFdId(),
							sysNumberMainFlow.getFdId(), fdYearNo);
			if (kmImissiveNumberHistory != null) {
				kmImissiveNumberHistory.setFdFlowNo(fdFlowNo);
				kmImissiveNumberHistoryService.update(kmImissiveNumberHistory);
			} else {
				kmImissiveNumberHistory = new KmImissiveNumberHistory();
				kmImissiveNumberHistory.setFdFlowNo(fdFlowNo);
				kmImissiveNumberHistory
						.setFdNumberId(sysNumberMainFlow.getFdNumberMain()
								.getFdId());
				kmImissiveNumberHistory.setFdFlowId(sysNumberMainFlow.getFdId());
				kmImissiveNumberHistory.setFdYear(Integer.parseInt(fdYearNo));
				kmImissiveNumberHistoryService.add(kmImissiveNumberHistory);
			}

		}
	};

	/**
	 * Attaches the Word body to the registration record. Content type "1" marks a Word body, while
	 * the sibling methods set "0" for PDF and "2" for OFD. The source attachment is cloned,
	 * optionally refilled from WPS cloud, renamed, rebound to the registration and saved.
	 */
	protected void addDeliverWord(KmImissiveReg kmImissiveReg,
			KmImissiveMain kmImissiveMain, SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("1");
		SysAttMain sysAttMain = ImissiveUtil.clone(att);
		// With WPS cloud enabled and a download URL available, the clone's content is replaced by
		// the file downloaded from that URL. Its size is whatever available() reports on the
		// downloaded stream.
		if (SysAttWpsCloudUtil.isEnable()) {
			String wpsUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(att.getFdId());
			if (StringUtil.isNotNull(wpsUrl)) {
				InputStream in = null;
				in = FileDowloadUtil.getFileInputStream(wpsUrl);
				Integer fileLength = in.available();
				sysAttMain.setInputStream(in);
				sysAttMain.setFdSize(Double.valueOf(fileLength.toString()));
			}
		}
		String fileName = sysAttMain.getFdFileName();
		// Puts the document subject before the original extension, dot included: subject "Notice"
		// and file "draft.docx" give "Notice.docx". A file name without '.' makes lastIndexOf
		// return -1, and substring then throws.
		sysAttMain.setFdFileName(kmImissiveMain.getDocSubject()
				+ fileName.substring(fileName.lastIndexOf(".")));
		sysAttMain.setFdAttType("byte");
		// Both the model id and the key become the registration id. buildAttJson and bulidAttXml
		// later find these bodies by passing that same id as the key.
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName(
				"com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		// Saved with update only after every field is set, so the stored record carries the
		// registration binding and the new name together.
		getSysAttMainService().update(sysAttMain);
	}

	/**
	 * 添加交换正文PDF文件
	 * 
	 * @param kmImissiveReg
	 * @param kmImissiveMain
	 * @param att
	 * @throws Exception
	 */
	protected void addDeliverPdf(KmImissiveReg kmImissiveReg,
			KmImissiveMain kmImissiveMain, SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("0");
		// addCreateAtt returns null when the source has no PDF preview file, and the setters below
		// then throw NullPointerException. The copy it returns is saved with no model id; the
		// update below binds it to the registration.
		SysAttMain sysAttMain = addCreateAtt(att, kmImissiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName(
				"com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		getSysAttMainService().update(sysAttMain);
	}

	/**
	 * 添加交换正文OFD文件
	 * 
	 * @param kmImissiveReg
	 * @param kmImissiveMain
	 * @param att
	 * @throws Exception
	 */
	protected void addDeliverOfd(KmImissiveReg kmImissiveReg,
			KmImissiveMain kmImissiveMain, SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("2");
		// Uses the default OFD converter file name through addCreateAttOFD. If the converted file
		// is missing, addCreateAttWPS throws FileNotFoundException before anything is rebound.
		SysAttMain sysAttMain = addCreateAttOFD(att, kmImissiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName(
				"com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		getSysAttMainService().update(sysAttMain);
	}

	/**
	 * Adds the converted PDF of an attachment as a new "baseInfoAtt" attachment on the same model.
	 * If the converted path is null or equals the source file's own path, the conversion counts as
	 * missing; the method logs and throws FileNotFoundException.
	 */
	private void addPDFAtt(String converterType, String converterKey,
			SysAttMain sysAttMain) throws Exception {

		if (sysAttMain == null) {
			return;
		}
		// The converted file name joins key and type: key "abc" with type "toPDF" looks for
		// "abc-toPDF_pdf".
		String pdfFileName = converterKey + "-" + converterType
				+ "_pdf";
		String pdfFilePath = SysAttViewerUtil
				.getConvertFilePath(sysAttMain, pdfFileName);
		String filePath = SysAttViewerUtil.getAttFilePath(sysAttMain);
		if (pdfFilePath != null && !pdfFilePath.equals(filePath)) {
			InputStream inputStream = SysAttViewerUtil
					.getConvertFileInputStream(sysAttMain, pdfFileName);
			String fileName = sysAttMain.getFdFileName();
			// Naming rules: "notice.html" becomes "notice.pdf", while "notice.docx" becomes
			// "notice_docx.pdf", keeping the source extension in the name. A name with no '.' is
			// used unchanged.
			try {
				if (fileName.contains(".")) {
					String extName = fileName.substring(
							fileName.lastIndexOf(".") + 1)
							.toLowerCase();
					if ("html".equals(extName)) {
						fileName = fileName.substring(0,
								fileName.lastIndexOf(".")) + ".pdf";
					} else {
						fileName = fileName.substring(0,
								fileName.lastIndexOf("."))
								+ "_" + extName + ".pdf";
					}
				}
				byte[] byteArray = IOUtils.toByteArray(inputStream);
				getSysAttMainService().addAttachment(sysAttMain.getFdModelId(),
						sysAttMain.getFdModelName(),
						"baseInfoAtt", byteArray, fileName,
						"byte");
			} finally {
				// The converted stream is closed even when reading it or adding the attachment
				// fails.
				IOUtils.closeQuietly(inputStream);
			}
		} else {
			logger.error(filePath + "\u8f6c\u6362\u540e\u7684PDF\u6587\u4ef6[" + pdfFileName + "]\u672a\u627e\u5230");
			throw new FileNotFoundException(filePath + "\u8f6c\u6362\u540e\u7684PDF\u6587\u4ef6[" + pdfFileName + "]\u672a\u627e\u5230");
		}
	}

	/**
	 * Stores rendered HTML under key "baseInfoAtt_html" and then queues that attachment for PDF
	 * conversion. The first existing attachment with that key is reused, so repeated renders
	 * overwrite it instead of adding more. serverUrl is handed on to the conversion queue.
	 */
	private void addToPDFSourceAtt(String fdModelId, String fdModelName,
			String fileName, byte[] bytes, String serverUrl) throws Exception {
		// 添加html附件
		SysAttMain sysAttMain = null;
		List attList = getSysAttMainService().findByModelKey(fdModelName,
				fdModelId, "baseInfoAtt_html");
		// The size test repeats the isEmpty test; any non-empty list takes the update path.
		if (!attList.isEmpty() && attList.size() > 0) {
			sysAttMain = (SysAttMain) attList.get(0);
			sysAttMain.setInputStream(new ByteArrayInputStream(bytes));
			sysAttMain.setFdSize((double) bytes.length);
			getSysAttMainService().update(sysAttMain);
		} else {
			sysAttMain = getSysAttMainService().addAttachment(fdModelId,
					fdModelName, "baseInfoAtt_html", bytes,
					fileName, "byte");
		}
		// 添加转PDF
		if (sysAttMain != null) {
			// The queue entry carries the attachment's file id, name, model and id, so the
			// conversion result can be tied back to this HTML attachment.
			getConvertQueueService().addOrUpdateToPDFQueue(
					sysAttMain.getFdFileId(), sysAttMain.getFdFileName(),
					sysAttMain.getFdModelName(), sysAttMain.getFdModelId(), "",
					sysAttMain.getFdId(), serverUrl);
		}
	}

	/**
	 * 生成html文件转PDF
	 * 
	 * @param fdModelId
	 * @param fdModelName
	 * @param fdUrl
	 * @param docSubject
	 */
	public void generateBaseInfoHtmlToPdf(String fdModelId, String fdModelName,
			String fdUrl, String docSubject) throws Exception {
		String fileName = docSubject + ".html";
		// 生成签名
		IKmImissiveSignKeyService kmImissiveSignKeyService = (IKmImissiveSignKeyService) SpringBeanUtil
				.getBean("kmImissiveSignKeyService");
		// Expiry is now plus 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes.
		long expires = System.currentTimeMillis() + (30 * 60 * 1000);
		String sign = kmImissiveSignKeyService.generateSign(fdModelId,
				fdModelName);
		// 转HTML
		HtmlToMht htmlToMht = new HtmlToMht(false);
		String serverUrl = ResourceUtil
				.getKmssConfigString("kmss.innerUrlPrefix");
		// fdUrl must already contain a query string, because the added parameters start with '&'.
		// The prefix comes from kmss.innerUrlPrefix.
		fdUrl = serverUrl + fdUrl + "&fdModelName=" + fdModelName + "&Signature="
				+ sign + "&Expires=" + expires;
		// getClientPageArchives fetches the signed URL from this server. The page is then
		// reformatted by HtmlHandler before it is stored.
		String page = htmlToMht.getClientPageArchives(fdUrl);
		page = new HtmlHandler().handlingHTMLAgain(page); // 格式化
		// A page that is empty after formatting adds nothing, but the signature is still deleted
		// afterwards.
		if (StringUtil.isNotNull(page)) {
			byte[] bytes = page.getBytes("UTF-8");
			addToPDFSourceAtt(fdModelId, fdModelName, fileName, bytes,
					serverUrl);
		}
		// 删除签名
		kmImissiveSignKeyService.deleteSign(fdModelId, fdModelName);
	}

	/**
	 * Maps each requested bookmark to a fill entry {bookmark, content, type 0}. Bookmarks missing
	 * from bookMarkInfo get empty content, so they are cleared rather than skipped. For
	 * ["title","date"] with info {"title":"A"}, the result is [{title,"A",0},{date,"",0}].
	 */
	public List<Map<String, Object>> getWpsFillDatas(List<String> bookMarkList,
			JSONObject bookMarkInfo) throws Exception {
		List<Map<String, Object>> fillDatas = new ArrayList<>();
		for (String bookMark : bookMarkList) {
			Map<String, Object> fillData = new HashMap<String, Object>();
			fillData.put("bookmark", bookMark);
			if (bookMarkInfo.containsKey(bookMark)) {
				fillData.put("content", bookMarkInfo.get(bookMark));
			} else {
				fillData.put("content", "");
			}
			fillData.put("type", 0);
			fillDatas.add(fillData);
		}

		return fillDatas;
	}

	/**
	 * Builds fill entries for every key present in bookMarkInfo, in its iteration order, without
	 * any list of expected bookmarks.
	 */
	public List<Map<String, Object>> getWpsFillDatas(JSONObject bookMarkInfo)
			throws Exception {

		List<Map<String, Object>> fillDatas = new ArrayList<>();
		Iterator iter = bookMarkInfo.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String fdKey = entry.getKey().toString();
			Map<String, Object> fillData = new HashMap<String, Object>();
			fillData.put("bookmark", entry.getKey().toString());
			fillData.put("content", bookMarkInfo.get(fdKey));
			fillData.put("type", 0);
			fillDatas.add(fillData);
		}
		return fillDatas;
	}

	/**
	 * Sends one file and its bookmark fills to the WPS cloud red-head service and waits for the
	 * task result. When a download URL comes back, the attachment's content is replaced with that
	 * file under the original uploader.
	 */
	public void addWpsBookMarks(SysAttMain sysAttMain,
			List<Map<String, Object>> fillDatas) throws Exception {
		String tempExt = FilenameUtils.getExtension(sysAttMain.getFdFileName());
		List<Map<String, Object>> fileInfos = new ArrayList<>();
		Map<String, Object> fileInfo = new HashMap<String, Object>();
		String downUrl = SysAttWpsCloudUtil
				.getWpsDownloadUrl(sysAttMain.getFdId());
		fileInfo.put("location", downUrl);
		// fileID joins the stored file id with the current time in milliseconds, so repeated calls
		// pass different ids for the same file.
		fileInfo.put("fileID",
				sysAttMain.getFdFileId() + new Date().getTime() + "");
		fileInfo.put("ext", tempExt);
		fileInfo.put("sourceType", 1);
		fileInfo.put("args", new HashMap<>());
		fileInfos.add(fileInfo);

		// setRed returns a task id. An empty id means there is nothing to wait for, and the
		// attachment is left unchanged.
		String wpsId = SysAttWpsCloudUtil.setRed(fileInfos, fillDatas,
				sysAttMain.getFdModelId(), sysAttMain.getFdModelName());
		if (logger.isDebugEnabled()) {
			logger.debug("wps\u5728\u7ebf\u9884\u89c8\u4efb\u52a1id:" + wpsId);
		}
		if (StringUtil.isNotNull(wpsId)) {
			String fdDownloadUrl = SysAttWpsCloudUtil.getResult(wpsId);
			int count = 0;
			// Polls up to 50 more times at 500 ms intervals, about 25 seconds at most, blocking
			// the calling thread. If no URL arrives, the attachment is left as it was.
			while (fdDownloadUrl == null && count < 50) {
				Thread.sleep(500);
				fdDownloadUrl = SysAttWpsCloudUtil.getResult(wpsId);
				count++;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("------>wps\u5728\u7ebf\u9884\u89c8_fdDownloadUrl:" + fdDownloadUrl);
			}
			if (StringUtil.isNotNull(fdDownloadUrl)) {
				// The downloaded stream becomes the new content. updateByUser saves it in the name
				// of the stored uploader, not the current user.
				InputStream in = FileDowloadUtil.getFileInputStream(fdDownloadUrl);
				sysAttMain.setInputStream(in);
				String uploaderId = sysAttMain.getFdUploaderId();
				getSysAttMainService().updateByUser(sysAttMain, uploaderId);

				// The attachment is synced to WPS cloud again when the online tool type is "1" or
				// WPS mobile reading is "2".
				if ("1".equals(SysAttConfigUtil.getOnlineToolType())
						|| "2".equals(SysAttConfigUtil.isReadWPSForMobile())) {
					SysAttWpsCloudUtil.syncAttToAddByMainId(sysAttMain.getFdId());
				}
			}
		}

	}

	/**
	 * Fills every bookmark in bookMarkInfo through the cloud path. Unlike the three-argument form,
	 * it does not check which WPS integration is enabled.
	 */
	public void addWpsBookMarks(SysAttMain sysAttMain, JSONObject bookMarkInfo)
			throws Exception {
		List<Map<String, Object>> fillDatas = getWpsFillDatas(bookMarkInfo);
		addWpsBookMarks(sysAttMain, fillDatas);
	}

	/**
	 * 套红同时设置书签
	 */
	public void addWpsBookMarks(SysAttMain sysAttMain, List<String> bookMarkList,
			JSONObject bookMarkInfo) throws Exception {
		// WPS center takes priority over WPS cloud. With neither enabled, the method does nothing.
		if (SysAttWpsCenterUtil.isEnable()) {
			List<Map<String, Object>> fileInfos = new ArrayList<>();
			Map<String, Object> fileInfo = new HashMap<String, Object>();
			// The attachment itself serves as the template, identified by its id and file name.
			fileInfo.put("templateId", sysAttMain.getFdId());
			fileInfo.put("templateName", sysAttMain.getFdFileName());
			fileInfos.add(fileInfo);
			List<Map<String, Object>> fillDatas = new ArrayList<>();
			for (String bookMark : bookMarkList) {
				Map<String, Object> fillData = new HashMap<String, Object>();
				fillData.put("bookmark", bookMark);
				if (bookMarkInfo.containsKey(bookMark)) {
					fillData.put("content", bookMarkInfo.get(bookMark));
				} else {
					fillData.put("content", "");
				}
				fillData.put("type", 0);
				fillDatas.add(fillData);
			}
			// The red-head task is submitted under the current user's id.
			String wpsId = SysAttWpsCenterUtil.wpsCenterWrapHeader(fileInfos,
					fillDatas, sysAttMain.getFdModelId(),
					sysAttMain.getFdModelName(), sysAttMain.getFdId(), "",
					UserUtil.getUser().getFdId());
			if (logger.isDebugEnabled()) {
				logger.debug("wpsCenter\u5957\u7ea2\u4efb\u52a1id:" + wpsId);
			}
			if (StringUtil.isNotNull(wpsId)) {
				String downloadUrl = SysAttWpsCenterUtil
						.downloadUrlByTaskId(wpsId);
				int count = 0;
				// Same polling bound as the cloud path: at most 50 retries of 500 ms each.
				while (downloadUrl == null && count < 50) {
					Thread.sleep(500);
					downloadUrl = SysAttWpsCenterUtil.downloadUrlByTaskId(wpsId);
					count++;
				}
				if (logger.isDebugEnabled()) {
					logger.debug("------>wpsCenter_downloadUrl:" + downloadUrl);
				}
				if (StringUtil.isNotNull(downloadUrl)) {
					if (logger.isDebugEnabled()) {
						logger.debug("wpsCenter\u5957\u7ea2\u4efb\u52a1\u6210\u529f");
					}
					// The result is downloaded twice. The first stream is written to a local file
					// by downloadFile, and the second becomes the attachment content, since a
					// stream can be read only once.
					downloadFile(SysAttWpsCenterUtil.downloadByUrl(downloadUrl));
					InputStream in = SysAttWpsCenterUtil
							.downloadByUrl(downloadUrl);
					sysAttMain.setInputStream(in);
					String uploaderId = sysAttMain.getFdUploaderId();
					getSysAttMainService().updateByUser(sysAttMain, uploaderId);
				}
			}
		} else if (SysAttWpsCloudUtil.isEnable()) {
			// The cloud path reuses the shared fill builder and the poll-and-save flow of the
			// two-argument overload.
			List<Map<String, Object>> fillDatas = getWpsFillDatas(bookMarkList,
					bookMarkInfo);
			addWpsBookMarks(sysAttMain, fillDatas);
		}

	}

	/**
	 * 保存文件
	 * 
	 * @param in
	 * @throws Exception
	 */
	private void downloadFile(InputStream in) throws Exception {
		// The target folder is kmss.resource.path with each '/' doubled, plus "//wps". mkdirs
		// creates any missing parent folders.
		String dirPath = ResourceUtil.getKmssConfigString("kmss.resource.path")
				.replace("/", "//") + "//wps";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			// 各级目录
			dir.mkdirs();
		}
		// The extension is always .doc, whatever format the downloaded content has.
		String fileType = ".doc";
		String dateFile = DateUtil.convertDateToString(new Date(),
				DateUtil.PATTERN_DATETIME);
		// The formatted date-time has '-' and ':' turned into '_', so the name has no ':'
		// character.
		dateFile = dateFile.replaceAll("-", "_").replaceAll(":", "_");
		String fileName = "WPS\u8fd4\u56de\u7684\u6b63\u6587(" + dateFile + ")" + fileType;
		String path = dirPath + "//" + fileName;
		File storeFile = new File(path);
		BufferedInputStream bis = null;
		FileOutputStream fis = null;
		try {
			bis = new BufferedInputStream(in);
			fis = new FileOutputStream(storeFile);
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = bis.read(buffer, 0, 1024)) != -1) {
				fis.write(buffer, 0, count);
			}
			fis.close();
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
			IOUtils.closeQuietly(fis);
			storeFile.delete();
		} finally {
			// Closing again after the normal path does no harm, because closeQuietly ignores null
			// or already-closed streams.
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(bis);
		}

	}

	/**
	 * 添加发文或收文机关
	 * 
	 * @param kmImissiveReg
	 * @param unitIds
	 * @param fdToUnit
	 * @param finalUnitList
	 * @param fdNotifyType
	 * @param fdDeliverType
	 * @throws Exception
	 */
	public void addReg(KmImissiveReg kmImissiveReg, String unitIds,
			List fdToUnit, List<KmImissiveUnit> finalUnitList,
			String fdNotifyType, String unitType, String fdDeliverType,
			JSONArray unitArr) throws Exception {
		// Ids in unitIds are resolved and appended to both fdToUnit and finalUnitList, skipping
		// units already present. Units that earlier calls such as addReg4Cate placed in
		// finalUnitList are kept.
		if (StringUtil.isNotNull(unitIds)) {
			String[] id = unitIds.split(";");
			for (int i = 0; i < id.length; i++) {
				IKmImissiveUnitService kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil
						.getBean("kmImissiveUnitService");
				KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnitService
						.findByPrimaryKey(id[i]);
				if (!fdToUnit.contains(kmImissiveUnit)) {
					fdToUnit.add(kmImissiveUnit);
				}
				if (!finalUnitList.contains(kmImissiveUnit)) {
					finalUnitList.add(kmImissiveUnit);
				}
			}
		}
		IKmImissiveRegDetailListService kmImissiveRegDetailListService = (IKmImissiveRegDetailListService) SpringBeanUtil
				.getBean("kmImissiveRegDetailListService");
		// Every unit in finalUnitList gets a persisted detail row, including units that were not
		// named in unitIds.
		for (KmImissiveUnit kmImissiveUnit : finalUnitList) {
			if (kmImissiveUnit.getFdNature() != null
					&& kmImissiveUnit.getFdNature() == 1) {// 添加内部机构的人员
				KmImissiveRegDetailList detailObj = this
						.creatRegDetail(kmImissiveReg, kmImissiveUnit, unitType);
				kmImissiveRegDetailListService.add(detailObj);
				// Inner units (nature 1) are handed to send, whose body is empty in this class. A
				// subclass override decides how they are notified.
				this.send(kmImissiveUnit, fdNotifyType, unitType, fdDeliverType,
						null, detailObj);
			} else {
				KmImissiveRegDetailList detailObj = this
						.creatRegDetail(kmImissiveReg, kmImissiveUnit, unitType);
				kmImissiveRegDetailListService.add(detailObj);
				// Outer units (nature 2) are also listed in unitArr for the exchange centre, with
				// fdBizId set to the new detail row's id. Units of any other or null nature get
				// only the detail row.
				if (kmImissiveUnit.getFdNature() != null
						&& kmImissiveUnit.getFdNature() == 2) {// 添加外部机构的人员
					JSONObject unitObj = new JSONObject();
					unitObj.put("fdCode", kmImissiveUnit.getFdCode());
					unitObj.put("fdName", kmImissiveUnit.getFdName());
					unitObj.put("fdDesc", kmImissiveUnit.getFdContent());
					unitObj.put("fdCenterCode", kmImissiveUnit.getFdCenterCode());
					unitObj.put("fdAbsoluteCode",
							kmImissiveUnit.getFdAbsoluteCode());
					unitObj.put("fdBizId", detailObj.getFdId());
					unitObj.put("fdType", unitType);
					unitArr.add(unitObj);
				}
			}
		}
	}

	/**
	 * Variant of addReg that does not persist inner units (nature 1); instead it describes them in
	 * unitArrInner, along with notify and deliver types. Every other unit gets a detail row as in
	 * addReg, and nature-2 units are also added to unitArr.
	 */
	public void addRegInner(KmImissiveReg kmImissiveReg, String unitIds,
			List fdToUnit, List<KmImissiveUnit> finalUnitList,
			String fdNotifyType, String unitType, String fdDeliverType,
			JSONArray unitArr, JSONArray unitArrInner) throws Exception {
		if (StringUtil.isNotNull(unitIds)) {
			String[] id = unitIds.split(";");
			for (int i = 0; i < id.length; i++) {
				IKmImissiveUnitService kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil
						.getBean("kmImissiveUnitService");
				KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnitService
						.findByPrimaryKey(id[i]);
				if (!fdToUnit.contains(kmImissiveUnit)) {
					fdToUnit.add(kmImissiveUnit);
				}
				if (!finalUnitList.contains(kmImissiveUnit)) {
					finalUnitList.add(kmImissiveUnit);
				}
			}
		}
		IKmImissiveRegDetailListService kmImissiveRegDetailListService = (IKmImissiveRegDetailListService) SpringBeanUtil
				.getBean("kmImissiveRegDetailListService");
		for (KmImissiveUnit kmImissiveUnit : finalUnitList) {
			if (kmImissiveUnit.getFdNature() != null
					&& kmImissiveUnit.getFdNature() == 1) {// 添加内部机构的人员
				// Inner entries carry fdUnitId but no fdBizId, because no detail row is created
				// for them here.
				JSONObject unitObj = new JSONObject();
				unitObj.put("fdUnitId", kmImissiveUnit.getFdId());
				unitObj.put("fdNotifyType", fdNotifyType);
				unitObj.put("fdDeliverType", fdDeliverType);
				unitObj.put("fdCode", kmImissiveUnit.getFdCode());
				unitObj.put("fdName", kmImissiveUnit.getFdName());
				unitObj.put("fdDesc", kmImissiveUnit.getFdContent());
				unitObj.put("fdCenterCode", kmImissiveUnit.getFdCenterCode());
				unitObj.put("fdAbsoluteCode", kmImissiveUnit.getFdAbsoluteCode());
				unitObj.put("fdType", unitType);
				unitArrInner.add(unitObj);
			} else {
				KmImissiveRegDetailList detailObj = this
						.creatRegDetail(kmImissiveReg, kmImissiveUnit, unitType);
				kmImissiveRegDetailListService.add(detailObj);
				if (kmImissiveUnit.getFdNature() != null
						&& kmImissiveUnit.getFdNature() == 2) {// 添加外部机构的人员
					JSONObject unitObj = new JSONObject();
					unitObj.put("fdCode", kmImissiveUnit.getFdCode());
					unitObj.put("fdName", kmImissiveUnit.getFdName());
					unitObj.put("fdDesc", kmImissiveUnit.getFdContent());
					unitObj.put("fdCenterCode", kmImissiveUnit.getFdCenterCode());
					unitObj.put("fdAbsoluteCode",
							kmImissiveUnit.getFdAbsoluteCode());
					unitObj.put("fdBizId", detailObj.getFdId());
					unitObj.put("fdType", unitType);
					unitArr.add(unitObj);
				}
			}
		}
	}

	// 根据接口类型调用接收请求
	public String sendSignByReqType(
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter,
			String fdReqType, String receiveid,
			SysUnitDataCenter sysUnitDataCenter) throws Exception {
		String result = "";
		try {
			// Payload shape: {fdBizId, fdReqType, bizData:{fdSignType, fdReceiveid},
			// fdFromType:"km-imissive"}. fdSignType is "2" only for request type "Sign" and ""
			// otherwise.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("fdBizId", kmImissiveRegDetailListOuter.getFdBizId());
			jsonObj.put("fdReqType", fdReqType);
			JSONObject bizData = new JSONObject();
			bizData.put("fdSignType", "Sign".equals(fdReqType) ? "2" : "");
			bizData.put("fdReceiveid", receiveid);
			jsonObj.put("bizData", bizData);
			jsonObj.put("fdFromType", "km-imissive");
			IKmImissiveRestService kmImissiveRestService = (IKmImissiveRestService) SpringBeanUtil
					.getBean("kmImissiveRestService");
			result = kmImissiveRestService.sendPost(jsonObj.toString(),
					sysUnitDataCenter);
		} catch (Exception e) {
			logger.info("sendSignByReqType\u8c03\u7528\u51fa\u9519");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * XML form of the same receipt: a version "1.0" envelope with one body whose RET message
	 * carries the receiver id and sign type. It is posted along with the request type. Errors are
	 * swallowed and "" is returned, as in sendSignByReqType.
	 */
	public String sendSignXmlByReqType(
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter,
			String fdReqType, String receiveid,
			SysUnitDataCenter sysUnitDataCenter) throws Exception {
		String result = "";
		try {
			DataMissiveRetEnvelope retEnvelope = new DataMissiveRetEnvelope();
			retEnvelope.setFdVersion("1.0");
			retEnvelope.setFdReqType(fdReqType);
			retEnvelope.setFdFromType("km-imissive");
			List<DataMissiveRetEnvelopeBody> retBodyList = new ArrayList<DataMissiveRetEnvelopeBody>();
			DataMissiveRetEnvelopeBody retBody = new DataMissiveRetEnvelopeBody();
			retBody.setFdUnid(kmImissiveRegDetailListOuter.getFdBizId());
			DataMissiveRetMessage retMsg = new DataMissiveRetMessage();
			retMsg.setFdType("RET");
			DataMissiveRetContent retContent = new DataMissiveRetContent();
			retContent.setFdUnid(receiveid);
			retContent.setFdSignType("Sign".equals(fdReqType) ? "2" : "");
			retMsg.setFdContent(retContent);
			retBody.setFdMessage(retMsg);
			retBodyList.add(retBody);
			retEnvelope.setFdBody(retBodyList);
			// The marshaller comes from JAXBUtil for the envelope class, and the text written to
			// retWriter is the request body.
			StringWriter retWriter = new StringWriter();
			Marshaller retmarshaller = JAXBUtil
					.getMarshaller(DataMissiveRetEnvelope.class);
			retmarshaller.marshal(retEnvelope, retWriter);
			String retxmlStr = retWriter.toString();
			IKmImissiveRestService kmImissiveRestService = (IKmImissiveRestService) SpringBeanUtil
					.getBean("kmImissiveRestService");
			result = kmImissiveRestService.sendPostXml(retxmlStr, fdReqType,
					"km-imissive", sysUnitDataCenter);
		} catch (Exception e) {
			logger.info("sendSignXmlByReqType\u8c03\u7528\u51fa\u9519");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null fdNature is treated like any nature other than 1 and 2.
	 */
	@Override
	public KmImissiveRegDetailList creatRegDetail(KmImissiveReg kmImissiveReg,
			KmImissiveUnit kmImissiveUnit, String unitType) throws Exception {
		KmImissiveRegDetailList kmImissiveRegDetailList = new KmImissiveRegDetailList();
		kmImissiveRegDetailList.setFdReg(kmImissiveReg);
		kmImissiveRegDetailList.setFdUnit(kmImissiveUnit);
		if (kmImissiveUnit.getFdNature() != null
				&& kmImissiveUnit.getFdNature() == 1) {// 添加内部机构的人员
			KmImissiveUnit fromUnit = null;
			// Secretaries come from pairing the sending side with the target unit. For a receive
			// registration (type "2") the sending side is the receive main's receive unit;
			// otherwise it is the send main's send-to unit.
			if ("2".equals(kmImissiveReg.getFdRegType())) {
				fromUnit = kmImissiveReg.getFdReceiveMain().getFdReceiveUnit();
			} else {
				fromUnit = kmImissiveReg.getFdSendMain().getFdSendtoUnit();
			}
			List orgList = new ArrayList<SysOrgPerson>();
			ArrayUtil.concatTwoList(
					SysUnitUtil.getUnitSecretary(fromUnit, kmImissiveUnit),
					orgList);
			kmImissiveRegDetailList.setFdOrg(orgList);
		}
		kmImissiveRegDetailList.setFdType(unitType);
		kmImissiveRegDetailList.setDocCreator(kmImissiveReg.getDocCreator());
		kmImissiveRegDetailList.setDocCreateTime(new Date());
		// Status is "-1" for outer units and "0" for everything else, including units with a null
		// nature.
		if (kmImissiveUnit.getFdNature() != null
				&& kmImissiveUnit.getFdNature() == 2) {// 添加外部机构的人员
			kmImissiveRegDetailList.setFdStatus("-1");
		} else {

			kmImissiveRegDetailList.setFdStatus("0");
		}
		return kmImissiveRegDetailList;
	}

	/**
	 * True when fdKey ends with "_sp", "_sg", "_qz" or "_hw"; such attachments are left out of
	 * exchange payloads. A null or empty key is always sent. For example, "mainonline_qz" is
	 * excluded and "mainonline" is kept.
	 */
	public boolean isNotNeedSend(String fdKey) {
		String[] noFileKeys = { "_sp", "_sg", "_qz", "_hw" };
		if (StringUtil.isNotNull(fdKey)) {
			for (String key : noFileKeys) {
				if (fdKey.endsWith(key)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	public SysNumberMainMapp getNumberMainMapp(String fdModelName,
			String fdTempId) throws Exception {
		ISysNumberMainMappService sysNumberMainMappService = (ISysNumberMainMappService) SpringBeanUtil
				.getBean("sysNumberMainMappService");
		return (SysNumberMainMapp) sysNumberMainMappService.getSysNumberMainMapp(fdModelName,
				fdTempId);
	}

	/**
	 * Records a number value against a number rule, stamped with the current user and time.
	 */
	public void addTempNumber(String fdNumberId, String fdFileNo)
			throws Exception {
		KmImissiveNumber kmImissiveNumber = new KmImissiveNumber();
		kmImissiveNumber.setFdNumberId(fdNumberId);
		kmImissiveNumber.setFdNumberValue(fdFileNo);
		kmImissiveNumber.setDocCreator(UserUtil.getUser());
		kmImissiveNumber.setDocCreateTime(new Date());
		getKmImissiveNumberService().add(kmImissiveNumber);
	}

	/**
	 * Creates a new "office" Word attachment named "editonline.doc" from editOnlineTemplate.doc
	 * under the web content path, bound to the given model and key. Any exception while preparing
	 * it is ignored, and copyAtt is still passed to add with whatever fields were already set.
	 */
	@Override
	public SysAttMain addOnlineFile(String fdModelId, String fdModelName,
			String fdKey) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("\u590d\u5236\u9644\u4ef6\u5904\u7406\uff1a\u4e0d\u5b58\u5728\u9644\u4ef6\u6d41\u7684\u60c5\u51b5\u3002");
		}
		SysAttMain copyAtt = new SysAttMain();
		// 从模板中寻找
		try {
			// 模板拷贝到指定位置，可直接读取
			File file = new File(
					ConfigLocationsUtil.getWebContentPath()
							+ "/km/imissive/templateFile/editOnlineTemplate.doc");
			InputStream in = null;
			if (file.exists()) {
				in = new FileInputStream(file);
			}
			copyAtt.setInputStream(in);
			copyAtt.setFdModelId(fdModelId);
			copyAtt.setFdModelName(fdModelName);
			copyAtt.setFdKey(fdKey);
			// The size comes from available() on the local file stream.
			double fileSize = in.available();
			copyAtt.setFdSize(fileSize);
			copyAtt.setFdContentType("application/msword");
			copyAtt.setFdAttType("office");
			copyAtt.setFdFileName("editonline.doc");
		} catch (Exception e) {
		}
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		sysAttMainService.add(copyAtt);
		return copyAtt;
	}

	/**
	 * Works out where the current numbering cycle starts, using the rule's "flow" element. Period
	 * 0 means no reset: cycle is false and start is now. Period 1 resets daily (start of today), 2
	 * monthly (first day of this month) and 3 yearly (first day of January). Any other value keeps
	 * now. When there are several flow elements, the last one decides.
	 */
	public Map calculatDate(SysNumberMainFlow sysNumberMainFlow)
			throws Exception {
		Map rtn = new HashMap();
		if (sysNumberMainFlow != null) {
			Date start = null;
			NumberContentElement[] contentEle = getSysNumberFlowService()
					.getElements(sysNumberMainFlow.getFdContentSimpleClob());
			Boolean cycle = true;
			for (int i = 0; i < contentEle.length; i++) {
				NumberContentElement ele = contentEle[i];
				if ("flow".equals(ele.getType())) {
					// period must be numeric text, or parseInt throws NumberFormatException. A
					// fresh calendar set to now is used for each flow element.
					int period = Integer.parseInt(ele.getPeriod());
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date());
					switch (period) {
					case 0:
						cycle = false;
						break;
					case 1:
						// Milliseconds are not cleared, so a start computed at 14:35:12.250 with
						// period 1 becomes 00:00:00.250 of the same day.
						cal.set(Calendar.HOUR_OF_DAY, 0);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MINUTE, 0);
						break;
					case 2:
						cal.set(Calendar.DAY_OF_MONTH, 1);
						cal.set(Calendar.HOUR_OF_DAY, 0);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MINUTE, 0);
						break;
					case 3:
						cal.set(Calendar.MONTH, 0);
						cal.set(Calendar.DAY_OF_MONTH, 1);
						cal.set(Calendar.HOUR_OF_DAY, 0);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MINUTE, 0);
						break;
					default:
						break;
					}
					start = cal.getTime();
				}
			}
			// A null flow returns the empty map, so callers read null for both keys.
			rtn.put("cycle", cycle);
			rtn.put("start", start);
			return rtn;
		}
		return rtn;
	}

	/**
	 * 生成OFD附件
	 * 
	 * @param sysAttMain
	 * @param kmImissiveMain
	 * @return
	 * @throws Exception
	 */
	public SysAttMain addCreateAttOFD(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain, String convertFileName)
			throws Exception {
		// 添加OFD附件
		return addCreateAttWPS(sysAttMain, kmImissiveMain, convertFileName,
				".ofd");
	}

	/**
	 * 由转换后的文件生成PDF或OFD附件
	 * 
	 * @param sysAttMain
	 * @param kmImissiveMain
	 * @return
	 * @throws Exception
	 */
	public SysAttMain addCreateAttWPS(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain, String convertFileName,
			String fileExt)
			throws Exception {
		SysAttMain copyAtt = new SysAttMain();
		try {
			// 获取转换后的文件
			ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
					.getBean("sysAttUploadService");
			// The converted file sits next to the stored original, at its absolute path plus
			// "_convert", a separator and convertFileName, for example
			// "<path>_convert/toPDF-WPS_pdf".
			SysAttFile attFile = sysAttUploadService
					.getFileById(sysAttMain.getFdFileId());
			String officePath = sysAttUploadService
					.getAbsouluteFilePath(attFile, true);
			String convertFileFullPath = officePath
					+ "_convert" + File.separator
					+ convertFileName;
			File convertFile = new File(convertFileFullPath);
			if (convertFile != null && convertFile.exists()) {
				// The copy is named from the subject plus fileExt and keyed "mainonline". Its size
				// is copied from the source attachment, not measured from the converted file.
				String fdFileName = kmImissiveMain.getDocSubject()
						+ fileExt;
				copyAtt.setFdKey("mainonline");
				copyAtt.setFdFileName(fdFileName);
				copyAtt.setFdSize(sysAttMain.getFdSize());
				String contentType = FileMimeTypeUtil
						.getContentType(fdFileName);
				copyAtt.setFdContentType(contentType);
				copyAtt.setInputStream(new FileInputStream(convertFile));
				// Model id, file id and path are cleared so add stores the stream as a new file.
				// The caller binds the copy to a model afterwards, as addDeliverPdf and
				// addDeliverOfd do.
				copyAtt.setFdModelId(null);
				copyAtt.setFdFileId(null);
				copyAtt.setFdFilePath(null);
				getSysAttMainService().add(copyAtt);
			} else {
				logger.error("to OFD\u8f6c\u6362\u5931\u8d25,path=" + officePath);
				throw new FileNotFoundException(convertFileFullPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return copyAtt;
	}

	/**
	 * Default OFD converter name. The Wps, DianJu, WpsCenter and Foxit variants differ only in the
	 * converter file name they look for.
	 */
	public SysAttMain addCreateAttOFD(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain) throws Exception {
		return addCreateAttOFD(sysAttMain, kmImissiveMain,
				"toOFD-Suwell_ofd");
	}

	public SysAttMain addCreateAttWpsOFD(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain) throws Exception {
		return addCreateAttOFD(sysAttMain, kmImissiveMain,
				"toOFD-WPS_ofd");
	}

	public SysAttMain addCreateAttDianJuOFD(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain) throws Exception {
		return addCreateAttOFD(sysAttMain, kmImissiveMain,
				"toOFD-Dianju_ofd");
	}

	public SysAttMain addCreateAttWpsCenterOFD(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain) throws Exception {
		return addCreateAttOFD(sysAttMain, kmImissiveMain,
				"toOFD-WPSCenter_ofd");
	}

	/**
	 * 生成PDF附件
	 * 
	 * @param sysAttMain
	 * @param kmImissiveMain
	 * @return
	 * @throws Exception
	 */
	public SysAttMain addCreateAtt(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain, String convertFileName)
			throws Exception {

		// 获取转换后的文件
		if (JgWebOffice.checkExistPdfViewPath(sysAttMain)) {
			// Runs only when a PDF preview file exists for the attachment; otherwise the method
			// returns null.
			SysAttMain copyAtt = new SysAttMain();
			OutputStream fos = null;
			File tempFile = null;
			InputStream in = null;
			InputStream tempIn = null;
			try {
				// 文档预览-获取服务器上的文件流
				String viewerKey = SysAttViewerUtil
						.getFileViewerKey(sysAttMain);
				// A viewer key, when present, overrides the passed converter name and gives
				// "<viewerKey>_pdf".
				if (StringUtil.isNotNull(viewerKey)) {
					convertFileName = viewerKey + "_pdf";
				}
				// The decrypted PDF is written to a temp file, and the new attachment then reads
				// from that file.
				tempFile = File.createTempFile("sys_attachment", "tmp");
				fos = new FileOutputStream(tempFile);
				in = new DecryptionInputStream(SysAttViewerUtil
						.getConvertFileInputStream(sysAttMain, convertFileName));
				// The size is taken from available() on the decrypting stream, before anything is
				// copied.
				Integer fileLength = in.available();
				IOUtil.write(in, fos);
				String fdFileName = kmImissiveMain
						.getDocSubject() + ".pdf";
				copyAtt.setFdKey("mainonline");
				copyAtt.setFdFileName(fdFileName);
				copyAtt.setFdSize(Double.valueOf(fileLength.toString()));
				String contentType = FileMimeTypeUtil
						.getContentType(fdFileName);
				copyAtt.setFdContentType(contentType);
				tempIn = new FileInputStream(tempFile);
				copyAtt.setInputStream(tempIn);
				copyAtt.setFdModelId(null);
				copyAtt.setFdFileId(null); // 不能与sysAttMain的相同
				copyAtt.setFdFilePath(null);
				getSysAttMainService().add(copyAtt);
			} catch (Exception e) {
				// Errors are printed and swallowed, and copyAtt is still returned even if it was
				// never saved.
				e.printStackTrace();
			} finally {
				// 关闭输出流
				IOUtils.closeQuietly(fos);
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(tempIn);
				// The temp file is deleted after add returns.
				if (tempFile != null) {
					tempFile.delete();
				}
			}
			return copyAtt;
		}
		return null;
	};

	@Override
	public SysAttMain addCreateAtt(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain) throws Exception {
		// Default PDF converter name for the two-argument form.
		return addCreateAtt(sysAttMain, kmImissiveMain, "toHTML-Aspose_pdf");
	}

	/**
	 * wpsPDF附件转换,此处固定文件名
	 * 
	 * @param sysAttMain
	 * @param kmImissiveMain
	 * @return
	 * @throws Exception
	 */
	public SysAttMain addCreateAttWpsPDF(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain) throws Exception {
		return addCreateAttWPS(sysAttMain, kmImissiveMain, "toPDF-WPS_pdf",
				".pdf");
	}

	/**
	 * The converter file name comes from module configuration instead of a fixed constant, so the
	 * configured PDF service decides which converted file is used.
	 */
	public SysAttMain addCreateAttConfigPDF(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain) throws Exception {
		return addCreateAttWPS(sysAttMain, kmImissiveMain,
				KmImissiveConfigUtil.getPdfFileServiceName(), ".pdf");
	}

	/**
	 * The OFD counterpart of addCreateAttConfigPDF, reading the configured OFD service name.
	 */
	public SysAttMain addCreateAttConfigOFD(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain) throws Exception {
		return addCreateAttWPS(sysAttMain, kmImissiveMain,
				KmImissiveConfigUtil.getOfdFileServiceName(), ".ofd");
	}

	public SysAttMain addCreateAttWpsCenterPDF(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain) throws Exception {
		return addCreateAttWPS(sysAttMain, kmImissiveMain,
				"toPDF-WPSCenter_pdf", ".pdf");
	}

	/**
	 * 点聚PDF附件转换,此处固定文件名
	 * 
	 * @param sysAttMain
	 * @param kmImissiveMain
	 * @return
	 * @throws Exception
	 */
	public SysAttMain addCreateAttDianJuPDF(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain) throws Exception {
		return addCreateAttWPS(sysAttMain, kmImissiveMain,
				"toOFD-Dianju_pdf", ".pdf");
	}

	/**
	 * Reports whether OFD output exists for the document body and which conversions are enabled.
	 * The body is the "editonline" attachment when fdNeedContent is "1", else "mainonline". It is
	 * looked up on the send or receive model according to fdMainType; any other fdMainType gives
	 * an empty model name.
	 */
	@Override
	public JSONObject checkOfd(KmImissiveMain kmImissiveMain, String fdMainType)
			throws Exception {
		JSONObject json = new JSONObject();
		Boolean existOfd = false;
		Boolean isWord = false;
		boolean isPdfConvertEnable = SysFileStoreUtil.isAttConvertEnable();
		Boolean isOfdConvertEnable = Suwell.isOfdConvertEnable();
		Boolean isWpsOfdConvertEnable = WpsUtil.isWpsOfdConvertEnable();
		if (kmImissiveMain != null) {
			String fdModelName = "";
			if ("send".equals(fdMainType)) {
				fdModelName = KmImissiveSendMain.class.getName();
			}
			if ("receive".equals(fdMainType)) {
				fdModelName = KmImissiveReceiveMain.class.getName();
			}
			String contentKey = "";
			// 取正文
			if ("1".equals(kmImissiveMain.getFdNeedContent())) {
				contentKey = "editonline";
			} else {
				contentKey = "mainonline";
			}
			List<SysAttMain> attList = getSysAttMainService().findByModelKey(
					fdModelName, kmImissiveMain.getFdId(), contentKey);
			// Only the first attachment under the body key is inspected. With none, convertStatus
			// is absent from the JSON and every flag stays false.
			if (attList.size() > 0) {
				SysAttMain att = attList.get(0);
				String convertStatus = JgWebOffice.getConvertFileStatus(att);
				// With OFD conversion on, convertStatus is reported as "0" whatever the stored
				// status is.
				if(isOfdConvertEnable){
					// 启用OFD转换时不取转换状态
					convertStatus="0";
				}
				json.put("convertStatus", convertStatus);
				// 获取附件后缀名
				String fileName = att.getFdFileName();
				// The extension check ignores case, so "Report.DOCX" counts as Word. A name
				// without '.' makes substring(-1) throw.
				String fileExt = fileName.substring(fileName.lastIndexOf("."));
				if (".doc".equals(fileExt.toLowerCase()) || ".docx".equals(fileExt.toLowerCase())
				        || ".wps".equals(fileExt.toLowerCase())) {
					isWord = true;
				}
				existOfd = KmImissiveConfigUtil.checkExistOdf(att);
			}
		}
		json.put("isPdfConvertEnable", isPdfConvertEnable);
		json.put("isOfdConvertEnable", isOfdConvertEnable);
		json.put("isWpsOfdConvertEnable", isWpsOfdConvertEnable);
		json.put("isWord", isWord);
		json.put("existOfd", existOfd);
		return json;
	}

	/**
	 * 判断是否存在PDF附件
	 *
	 * @param kmImissiveMain
	 * @param fdMainType send,receive
	 * @return
	 * @throws Exception
	 */
	@Override
	public JSONObject checkPdf(KmImissiveMain kmImissiveMain, String fdMainType)
			throws Exception {

		JSONObject json = new JSONObject();
		Boolean existPdf = false;
		Boolean existOfd = false;
		Boolean isWord = false;
		SysFileStoreUtil.isAttConvertEnable();
		Suwell.isOfdConvertEnable();
		if (kmImissiveMain != null) {
			String fdModelName = "";
			if ("send".equals(fdMainType)) {
				fdModelName = KmImissiveSendMain.class.getName();
			}
			if ("receive".equals(fdMainType)) {
				fdModelName = KmImissiveReceiveMain.class.getName();
			}
			// 取正文
			String contentKey = "";
			if ("1".equals(kmImissiveMain.getFdNeedContent())) {
				contentKey = "editonline";
			} else {
				contentKey = "mainonline";
			}
			List<SysAttMain> attList = getSysAttMainService().findByModelKey(
					fdModelName, kmImissiveMain.getFdId(), contentKey);
			if (attList.size() > 0) {
				SysAttMain att = attList.get(0);
				String convertStatus = JgWebOffice.getConvertFileStatus(att);
				json.put("convertStatus", convertStatus);
				// 获取附件后缀名
				String fileName = att.getFdFileName();
				String fileExt = fileName.substring(fileName.lastIndexOf("."));
				if (".doc".equals(fileExt.toLowerCase()) || ".docx".equals(fileExt.toLowerCase())
				        || ".wps".equals(fileExt.toLowerCase())) {
					isWord = true;
				}
				// 存在签章附件时isWord置为false
				List<SysAttMain> imissiveSignAtts = getImissiveSignAtts(kmImissiveMain);
				if (imissiveSignAtts.size() > 0) {
					isWord = false;
				}
				// checkExistPdf and checkExistOdf both inspect converted files of the same body
				// attachment.
				existPdf = KmImissiveConfigUtil.checkExistPdf(att);
				existOfd = KmImissiveConfigUtil.checkExistOdf(att);
			}
		}
		json.put("isWord", isWord);
		json.put("existPdf", existPdf);
		json.put("existOfd", existOfd);
		return json;
	}

	/**
	 * 获取跳转action地址
	 *
	 * @param fdModelName
	 * @param fdDocId
	 * @return
	 */
	private String getActionUrl(String fdModelName, String fdDocId) {
		String actionUrl = null;
		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel modelDict = dataDict.getModel(fdModelName);
		String modelUrl = modelDict.getUrl();
		if (StringUtil.isNotNull(modelUrl)) {
			actionUrl = modelUrl.replace("${fdId}", fdDocId);
		}
		return actionUrl;
	}

	/***
	 * 判断重定向目标
	 *
	 * @param srcModelId
	 *            源文档id
	 * @param srcModelName
	 *            源文档模块
	 * @param targetModelId
	 *            目标文档id
	 * @param targetModelName
	 *            目标文档模块
	 * @return
	 * @throws Exception
	 */
	@Override
	public String redirectAfterValidateUrl(String srcModelId, String srcModelName,
			String targetModelId, String targetModelName) throws Exception {
		// 获取跳转链接
		String redirectUrl = getActionUrl(targetModelName, targetModelId);
		// Spread authorisation is on only when the config value is exactly "1". Otherwise the URL
		// is returned with no change to readers.
		boolean spreadAuth = "1".equals(KmImissiveConfigUtil.getSpreadAuth());
		if (spreadAuth) {// 开启权限扩散时，将当前用户加入目标文档的可阅读者
			// 获取源文档
			IBaseModel srcDoc = this.getBaseDao().findByPrimaryKey(srcModelId,
					srcModelName, true);
			// 获取目标文档
			IBaseModel targetDoc = this.getBaseDao().findByPrimaryKey(
					targetModelId, targetModelName, true);
			// Both documents must be BaseAuthModel instances; otherwise readers are not touched.
			if (srcDoc instanceof BaseAuthModel
					&& targetDoc instanceof BaseAuthModel) {
				BaseAuthModel baseAuthSrcDoc = (BaseAuthModel) srcDoc;
				BaseAuthModel baseAuthTargetDoc = (BaseAuthModel) targetDoc;
				// Membership is tested with List.contains, so it relies on how SysOrgPerson
				// defines equality.
				List authAllReaders = baseAuthTargetDoc.getAuthAllReaders();
				SysOrgPerson user = UserUtil.getUser();
				// The user is added to the target's other readers, fields are recalculated and the
				// target is saved. The log entry is written only if the all-readers list contains
				// the user after that recalculation.
				if (!authAllReaders.contains(user)) {
					List authReaders = baseAuthTargetDoc.getAuthOtherReaders();
					authReaders.add(user);
					targetDoc.recalculateFields();
					this.getBaseDao().update(targetDoc);
					if (authAllReaders.contains(user)) {
						try {
							// 记录日志
							KmImissiveSpreadAuthLog docLog = new KmImissiveSpreadAuthLog();
							docLog.setFdMainId(srcModelId);
							docLog.setFdMainModelName(srcModelName);
							docLog.setFdMainSubject(baseAuthSrcDoc.getDocSubject());
							docLog.setFdRelationDocId(targetModelId);
							docLog.setFdRelationDocModelName(targetModelName);
							docLog.setFdRelationSubject(baseAuthTargetDoc.getDocSubject());
							// The opener is the source's docCreator, or fdCreator when docCreator
							// is not a readable property. If neither exists, it stays unset.
							if (PropertyUtils.isReadable(srcDoc, "docCreator")) {
								docLog.setFdAuthOpener((SysOrgElement) PropertyUtils.getProperty(srcDoc, "docCreator"));
							} else if (PropertyUtils.isReadable(srcDoc,
									"fdCreator")) {
								docLog.setFdAuthOpener((SysOrgElement) PropertyUtils.getProperty(srcDoc, "fdCreator"));
							}
							docLog.setDocCreator(UserUtil.getUser());
							docLog.setDocCreateTime(new Date());
							IKmImissiveSpreadAuthLogService kmImissiveSpreadAuthLogService = (IKmImissiveSpreadAuthLogService) SpringBeanUtil
									.getBean("kmImissiveSpreadAuthLogService");
							kmImissiveSpreadAuthLogService.add(docLog);
							if (logger.isDebugEnabled()) {
								logger.debug("\u901a\u8fc7\u5173\u8054\u6587\u6863\u63a7\u4ef6\u67e5\u770b\u76ee\u6807\u6587\u6863--\u6743\u9650\u5df2\u6269\u6563\uff0c\u8bb0\u5f55\u4fe1\u606f\u5230\u65e5\u5fd7\u8868");
							}
						} catch (Exception e) {
							// Any failure while logging is turned into a KmssException with a
							// module message key, so the method does not return the URL.
							logger.warn("\u5173\u8054\u7684\u6587\u6863\u6743\u9650\u6269\u6563\u8bb0\u5f55\u65e5\u5fd7\u5931\u8d25!");
							throw new KmssException(new KmssMessage(
									"km-imissive:sysRelationDoc.failToLog"));
						}
					}
				}
			}
		}
		return redirectUrl;
	}

	/***
	 * 判断重定向目标
	 *
	 * @param request
	 * @param fdModelName
	 *            相关文档模块
	 * @param kmImissiveMain
	 *            业务文档
	 * @return
	 * @throws Exception
	 */
	@Override
	public String redirectAfterValidateUrl(HttpServletRequest request,
			String fdModelName, KmImissiveMain kmImissiveMain) throws Exception {
		// 获取跳转链接
		String redirectUrl = getActionUrl(fdModelName,
				kmImissiveMain.getFdMainId());
		boolean spreadAuth = "1"
				.equals(KmImissiveConfigUtil.getSpreadAuth());
		if (spreadAuth) {// 开启权限扩散时，将当前用户加入关联文档的可阅读者
			// Loaded through the inherited DAO by id and the given model name, so any model type
			// can be the related document.
			IBaseModel relationDoc = this.getBaseDao().findByPrimaryKey(
					kmImissiveMain.getFdMainId(), fdModelName, true);
			if (relationDoc instanceof BaseAuthModel) {
				List authAllReaders = ((BaseAuthModel) relationDoc)
						.getAuthAllReaders();
				SysOrgPerson user = UserUtil.getUser();
				if (!authAllReaders.contains(user)) {
					List authReaders = ((BaseAuthModel) relationDoc)
							.getAuthOtherReaders();
					authReaders.add(user);
					relationDoc.recalculateFields();
					this.getBaseDao().update(relationDoc);
					if (authAllReaders.contains(user)) {
						try {
							// 记录日志
							KmImissiveSpreadAuthLog docLog = new KmImissiveSpreadAuthLog();
							docLog.setFdMainId(kmImissiveMain.getFdId());
							docLog.setFdMainModelName(this.getModelName());
							docLog.setFdMainSubject(kmImissiveMain.getDocSubject());
							docLog.setFdRelationDocId(relationDoc.getFdId());
							docLog.setFdRelationDocModelName(fdModelName);
							docLog.setFdRelationSubject(((BaseAuthModel) relationDoc)
									.getDocSubject());
							if (PropertyUtils.isReadable(kmImissiveMain,
									"docCreator")) {
								docLog.setFdAuthOpener((SysOrgElement) PropertyUtils
										.getProperty(kmImissiveMain,
												"docCreator"));
							} else if (PropertyUtils.isReadable(kmImissiveMain,
									"fdCreator")) {
								docLog.setFdAuthOpener((SysOrgElement) PropertyUtils
										.getProperty(kmImissiveMain,
												"fdCreator"));
							}
							docLog.setDocCreator(UserUtil.getUser());
							docLog.setDocCreateTime(new Date());
							IKmImissiveSpreadAuthLogService kmImissiveSpreadAuthLogService = (IKmImissiveSpreadAuthLogService) SpringBeanUtil
									.getBean("kmImissiveSpreadAuthLogService");
							kmImissiveSpreadAuthLogService.add(docLog);
							if (logger.isDebugEnabled()) {
								logger.debug("\u901a\u8fc7\u5173\u8054\u6587\u6863\u63a7\u4ef6\u67e5\u770b\u76ee\u6807\u6587\u6863--\u6743\u9650\u5df2\u6269\u6563\uff0c\u8bb0\u5f55\u4fe1\u606f\u5230\u65e5\u5fd7\u8868");
							}
						} catch (Exception e) {
							logger.warn("\u5173\u8054\u7684\u6587\u6863\u6743\u9650\u6269\u6563\u8bb0\u5f55\u65e5\u5fd7\u5931\u8d25!");
							throw new KmssException(new KmssMessage(
									"km-imissive:sysRelationDoc.failToLog"));
						}
					}
				}
			}
		}
		return redirectUrl;
	}

	/**
	 * 我创建的已发布文档数
	 *
	 * @param start
	 * @return
	 * @throws Exception
	 */
	@Override
	public Long getMyDocCount(Date start) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setGettingCount(true);
		String whereBlock = " docStatus=:docStatus";
		// linkString joins the status and creator conditions with " and ".
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				" docCreator.fdId=:createorId");
		hql.setParameter("docStatus", "30");
		hql.setParameter("createorId", UserUtil.getUser().getFdId());
		hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.DEFAULT);
		hql.setWhereBlock(whereBlock);

		List<Long> list = getBaseDao().findValue(hql);
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return 0L;
		}
	};

	/**
	 * 按时间范围统计文档数量
	 *
	 * @param start
	 * @param end
	 * @param mydoc
	 * @param org
	 * @return
	 * @throws Exception
	 */
	@Override
	public Long getMyFlowCount(Date start, Date end, String mydoc, String org)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setGettingCount(true);
		// Alias such as "kmImissiveSendMain" for a model class ending in KmImissiveSendMain. The
		// approval builders receive the same alias.
		String tableName = getTableShortName();
		String whereBlock = " (" + tableName + ".docCreateTime BETWEEN :startDate and :endDate)";
		hqlInfo.setParameter("startDate", start);
		hqlInfo.setParameter("endDate", end);
		boolean hasCreatorParam = true;
		if (!"create".equals(mydoc)) {
			if ("approval".equals(mydoc)) {
				if ("dept".equals(org)) {
					LbpmUtil.buildLimitBlockForMyApproval(tableName, hqlInfo, getPersonIdsUnderNowDept());
				} else {
					SysFlowUtil.buildLimitBlockForMyApproval(tableName, hqlInfo);
				}
				// Approval counts set the auth check to NO, so no general read check is added on
				// top of the approval block.
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
						SysAuthConstant.AllCheck.NO);
				hasCreatorParam = false;
			} else if ("draft".equals(mydoc)) {
				whereBlock += " and "+tableName + ".docStatus = '10'";
			} else if ("finish".equals(mydoc)) {
				whereBlock += " and "+tableName + ".docStatus = '30'";
				hasCreatorParam = false;
			}
		}
		if (hasCreatorParam) {
			if ("dept".equals(org)) {
				whereBlock += " and "
						+ tableName + ".docCreator.fdId in (:docCreator)";
				hqlInfo.setParameter("docCreator", getPersonIdsUnderNowDept());
			} else {
				whereBlock += " and "
						+ tableName + ".docCreator.fdId=:docCreator";
				hqlInfo.setParameter("docCreator", UserUtil.getUser().getFdId());
			}
		}
		// Merged after, not in place of, any where block the approval builder already put into
		// hqlInfo.
		whereBlock = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
				whereBlock);
		hqlInfo.setWhereBlock(whereBlock);
		// Finish counts go through findPage and its total row count; the other modes read the
		// count value directly.
		if ("finish".equals(mydoc)) {
			hqlInfo.setGettingCount(true);
			hqlInfo.setGetCount(true);
			Page page = getBaseDao().findPage(hqlInfo);
			return Long.valueOf(page.getTotalrows());
		} else {
			List<Long> list = getBaseDao().findValue(hqlInfo);
			if (list.size() > 0) {
				return list.get(0);
			} else {
				return 0L;
			}
		}
	};

	/**
	 * Ids to treat as the current user's department: available org elements of type 8 directly
	 * under the user's parent, plus the parent's own id. A user with no parent gets a list holding
	 * only their own id.
	 */
	private List<String> getPersonIdsUnderNowDept() throws Exception {
		List<String> list = null;
		if (UserUtil.getUser().getFdParent() == null) {
			list = new ArrayList<String>();
			list.add(UserUtil.getUser().getFdId());
			return list;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(" sysOrgElement.fdId");
		hqlInfo.setWhereBlock(
				" sysOrgElement.fdIsAvailable = 1 and sysOrgElement.fdOrgType = 8 and sysOrgElement.hbmParent.fdId=:deptId");
		hqlInfo.setParameter("deptId", UserUtil.getUser().getFdParent().getFdId());
		list = getSysOrgElementService().findValue(hqlInfo);
		list.add(UserUtil.getUser().getFdParent().getFdId());
		return list;
	}

	/**
	 * 返回缩写
	 *
	 * @return
	 */
	private String getTableShortName() {
		String modelName = getModelName();
		int i = modelName.lastIndexOf('.');
		if (i > -1) {
			modelName = modelName.substring(i + 1);
		}
		return modelName.substring(0, 1).toLowerCase()
				+ modelName.substring(1);
	}


	/**
	 * 添加交换队列记录
	 * @param kmImissiveReg
	 * @param unitArr
	 * @param fdRange
	 * @return
	 * @throws Exception
	 */
	public String addRegQu(KmImissiveReg kmImissiveReg, JSONArray unitArr, String fdRange)
			throws Exception {
		KmImissiveRegQu kmImissiveRegQu = new KmImissiveRegQu();
		kmImissiveRegQu.setFdRegId(kmImissiveReg.getFdId());
		kmImissiveRegQu.setDocSubject(kmImissiveReg.getFdName());
		kmImissiveRegQu.setFdType(kmImissiveReg.getFdRegType());
		kmImissiveRegQu.setFdStatus("-1");
		kmImissiveRegQu.setFdDetail(unitArr.toString());
		kmImissiveRegQu.setFdRange(fdRange);
		IKmImissiveRegQuService kmImissiveRegQuService = (IKmImissiveRegQuService) SpringBeanUtil
				.getBean("kmImissiveRegQuService");
		return kmImissiveRegQuService.add(kmImissiveRegQu);
	}

	/**
	 * 构建附件JSON数据
	 *
	 * @param kmImissiveReg
	 * @param decFileType 附件流类型 base64/rest
	 * @return
	 * @throws Exception
	 */
	public JSONArray buildAttJson(KmImissiveReg kmImissiveReg, String decFileType)
			throws Exception {
		// Bodies are stored with the registration id as their key (see addDeliverWord,
		// addDeliverPdf and addDeliverOfd), so they are found by passing that id twice.
		List contentAttlist = getSysAttMainService().findByModelKey(
				"com.selnotix.kmss.km.imissive.model.KmImissiveReg",
				kmImissiveReg.getFdId(),
				kmImissiveReg.getFdId());
		JSONArray attArr = new JSONArray();
		if (!contentAttlist.isEmpty() && contentAttlist.size() > 0) {
			for (int i = 0; i < contentAttlist.size(); i++) {
				SysAttMain sysAttMain = (SysAttMain) contentAttlist.get(i);
				String fdKey = sysAttMain.getFdKey();
				// 构建正文
				if (!isNotNeedSend(fdKey)) {
					JSONObject attObj = new JSONObject();
					attObj.put("fdAttId", sysAttMain.getFdId());
					attObj.put("fdName", sysAttMain.getFdFileName());
					attObj.put("fdAttType", sysAttMain.getFdAttType());
					attObj.put("fdKey", "editonline"); // 正文附件统一
					if ("base64".equals(decFileType)) {
						attObj.put("fdBase64Binary",
								ImissiveUtil.getBase64FromInputStream(
										this.getSysAttMainService()
												.getInputStream(
														sysAttMain
																.getFdId())));
					} else if ("rest".equals(decFileType)) {
						// 获取下载地址
						String fdAttUrl = this.getSysAttMainService()
								.getRestDownloadUrl(sysAttMain.getFdId());
						attObj.put("fdAttUrl", fdAttUrl);
					}
					attArr.add(attObj);
				}
			}
		}
		// 附件
		List commonAttlist = getSysAttMainService().findByModelKey(
				"com.selnotix.kmss.km.imissive.model.KmImissiveReg",
				kmImissiveReg.getFdId(),
				"regAtt");
		if (!commonAttlist.isEmpty() && commonAttlist.size() > 0) {
			for (int j = 0; j < commonAttlist.size(); j++) {
				SysAttMain sysAttMain = (SysAttMain) commonAttlist.get(j);
				String fdKey = sysAttMain.getFdKey();
				// 构建附件
				if (!isNotNeedSend(fdKey)) {
					JSONObject attObj = new JSONObject();
					attObj.put("fdAttId", sysAttMain.getFdId());
					attObj.put("fdName", sysAttMain.getFdFileName());
					attObj.put("fdAttType", sysAttMain.getFdAttType());
					attObj.put("fdKey", fdKey);
					if ("base64".equals(decFileType)) {
						attObj.put("fdBase64Binary",
								ImissiveUtil.getBase64FromInputStream(
										this.getSysAttMainService()
												.getInputStream(
														sysAttMain
																.getFdId())));
					} else if ("rest".equals(decFileType)) {
						// 获取下载地址
						String fdAttUrl = this.getSysAttMainService()
								.getRestDownloadUrl(sysAttMain.getFdId());
						attObj.put("fdAttUrl", fdAttUrl);
					}
					attArr.add(attObj);
				}
			}
		}
		// 附件
		List baseInfoAttlist = getSysAttMainService().findByModelKey(
				"com.selnotix.kmss.km.imissive.model.KmImissiveReg",
				kmImissiveReg.getFdId(),
				"baseInfoAtt");
		if (!baseInfoAttlist.isEmpty() && baseInfoAttlist.size() > 0) {
			for (int k = 0; k < baseInfoAttlist.size(); k++) {
				SysAttMain sysAttMain = (SysAttMain) baseInfoAttlist.get(k);
				String fdKey = sysAttMain.getFdKey();
				// 构建附件
				if (!isNotNeedSend(fdKey)) {
					JSONObject attObj = new JSONObject();
					attObj.put("fdAttId", sysAttMain.getFdId());
					attObj.put("fdName", sysAttMain.getFdFileName());
					attObj.put("fdAttType", sysAttMain.getFdAttType());
					attObj.put("fdKey", fdKey);
					if ("base64".equals(decFileType)) {
						attObj.put("fdBase64Binary",
								ImissiveUtil.getBase64FromInputStream(
										this.getSysAttMainService()
												.getInputStream(
														sysAttMain
																.getFdId())));
					} else if ("rest".equals(decFileType)) {
						// 获取下载地址
						String fdAttUrl = this.getSysAttMainService()
								.getRestDownloadUrl(sysAttMain.getFdId());
						attObj.put("fdAttUrl", fdAttUrl);
					}
					attArr.add(attObj);
				}
			}
			// Returning here or at the end gives the same array.
			return attArr;
		}
		return attArr;
	}

	/**
	 * 封装附件XML
	 *
	 * @param kmImissiveReg
	 * @return
	 * @throws Exception
	 */
	public List<DataAttachment> bulidAttXml(KmImissiveReg kmImissiveReg)
			throws Exception {
		List<DataAttachment> attList = new ArrayList<DataAttachment>();
		List contentAttlist = getSysAttMainService().findByModelKey(
				"com.selnotix.kmss.km.imissive.model.KmImissiveReg",
				kmImissiveReg.getFdId(),
				kmImissiveReg.getFdId());
		if (!contentAttlist.isEmpty() && contentAttlist.size() > 0) {
			for (int i = 0; i < contentAttlist.size(); i++) {
				SysAttMain sysAttMain = (SysAttMain) contentAttlist.get(i);
				String fdKey = sysAttMain.getFdKey();
				// 构建正文
				if (!isNotNeedSend(fdKey)) {
					DataAttachment att = new DataAttachment();
					att.setFdUUid(sysAttMain.getFdId());
					att.setFdName(sysAttMain.getFdFileName());
					att.setFdSize(sysAttMain.getFdSize().intValue());
					att.setFdExtName(
							FilenameUtils.getExtension(sysAttMain
									.getFdFileName()));
					att.setFdKey("editonline"); // 正文附件统一
					att.setFdAttType(sysAttMain.getFdAttType());
					att.setFdBase64Binary(ImissiveUtil
							.getBase64FromInputStream(this
									.getSysAttMainService()
									.getInputStream(sysAttMain.getFdId())));
					attList.add(att);
				}
			}
		}
		List commonAttlist = getSysAttMainService().findByModelKey(
				"com.selnotix.kmss.km.imissive.model.KmImissiveReg",
				kmImissiveReg.getFdId(),
				"regAtt");
		if (!commonAttlist.isEmpty() && commonAttlist.size() > 0) {
			for (int j = 0; j < commonAttlist.size(); j++) {
				SysAttMain sysAttMain = (SysAttMain) commonAttlist.get(j);
				String fdKey = sysAttMain.getFdKey();
				// 构建附件
				if (!isNotNeedSend(fdKey)) {
					DataAttachment att = new DataAttachment();
					att.setFdUUid(sysAttMain.getFdId());
					att.setFdName(sysAttMain.getFdFileName());
					att.setFdSize(sysAttMain.getFdSize().intValue());
					att.setFdExtName(
							FilenameUtils.getExtension(sysAttMain
									.getFdFileName()));
					att.setFdKey(fdKey);
					att.setFdAttType(sysAttMain.getFdAttType());
					att.setFdBase64Binary(ImissiveUtil
							.getBase64FromInputStream(this
									.getSysAttMainService()
									.getInputStream(sysAttMain.getFdId())));
					attList.add(att);
				}
			}
		}
		// 附件
		List baseInfoAttlist = getSysAttMainService().findByModelKey(
				"com.selnotix.kmss.km.imissive.model.KmImissiveReg",
				kmImissiveReg.getFdId(),
				"baseInfoAtt");
		if (!baseInfoAttlist.isEmpty() && baseInfoAttlist.size() > 0) {
			for (int k = 0; k < baseInfoAttlist.size(); k++) {
				SysAttMain sysAttMain = (SysAttMain) baseInfoAttlist.get(k);
				String fdKey = sysAttMain.getFdKey();
				// 构建附件
				if (!isNotNeedSend(fdKey)) {
					DataAttachment att = new DataAttachment();
					att.setFdUUid(sysAttMain.getFdId());
					att.setFdName(sysAttMain.getFdFileName());
					att.setFdSize(sysAttMain.getFdSize().intValue());
					att.setFdExtName(
							FilenameUtils.getExtension(sysAttMain
									.getFdFileName()));
					att.setFdKey(fdKey);
					att.setFdAttType(sysAttMain.getFdAttType());
					att.setFdBase64Binary(ImissiveUtil
							.getBase64FromInputStream(this
									.getSysAttMainService()
									.getInputStream(sysAttMain.getFdId())));
					attList.add(att);
				}

			}
			return attList;
		}
		return attList;
	}

	/**
	 * The body is empty here. addReg calls it for each inner unit, so inner units get no
	 * notification unless a subclass overrides it.
	 */
	@Override
	public void send(KmImissiveUnit unit, String fdNotifyType, String unitType,
			String fdDeliverType, List target,
			KmImissiveRegDetailList kmImissiveRegDetailList) throws Exception {
	}

	/**
	 * 判断沉淀到知识库时哪些附件不需要被复制
	 * 
	 * @param attMain:SysAttMain
	 * @return true:不需要被复制 false:需要被复制
	 */
	private boolean isNotNeedWhenSubside(SysAttMain attMain) {
		String[] noFileKeys = { "_sp", "_sg", "_qz", "_hw" };
		String fdKey;
		fdKey = attMain.getFdKey();
		if (StringUtil.isNotNull(fdKey)) {
			for (String key : noFileKeys) {
				if (fdKey.endsWith(key) || "baseInfoAtt_html".equals(fdKey)
						|| "historyVersionAttachment".equals(fdKey)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Copies every attachment of mainModel onto the knowledge document as byte attachments, except
	 * those excluded by isNotNeedWhenSubside. toPdfAlive selects key "attachment_tmp" instead of
	 * "attachment".
	 */
	public void addFileAttachement(KmsMultidocKnowledge kmsMultidocKnowledge,
			IBaseModel mainModel, boolean toPdfAlive) throws Exception {
		// All attachments of mainModel are loaded by its model class name and id, whatever their
		// key.
		List list = getSysAttMainService().findAttListByModel(
				ModelUtil.getModelClassName(mainModel), mainModel.getFdId());
		if (list.size() > 0 && list != null) {
			for (int i = 0; i < list.size(); i++) {
				SysAttMain attmain = (SysAttMain) list.get(i);
				// 判断不需要被复制的附件类型
				if (!isNotNeedWhenSubside(attmain)) {
					InputStream is = getSysAttMainService()
							.getInputStream(attmain);
					getSysAttMainService().addAttachment(
							kmsMultidocKnowledge,
							toPdfAlive ? "attachment_tmp"
									: "attachment",
							IOUtils.toByteArray(is), attmain.getFdFileName(),
							"byte", true);
					// Each source stream is closed once its bytes have been copied into the new
					// attachment.
					IOUtils.closeQuietly(is);
				}
			}
		}
	}

	/**
	 * 把打印页面内容转换为附件添加到知识文档
	 * 
	 * @param kmsMultidocKnowledge
	 * @param request
	 * @param url
	 * @param fileName
	 * @throws Exception
	 */
	public void addFilePrintPageNew(
			KmsMultidocKnowledge kmsMultidocKnowledge,
			HttpServletRequest request, String url, String fileName)
			throws Exception {
		HtmlToMht htm = new HtmlToMht(false);
		String serverUrl = ResourceUtil
				.getKmssConfigString("kmss.innerUrlPrefix");
		url = serverUrl + url;
		String page = htm.getClientPage(request, url);
		page = new HtmlHandler().handlingHTMLAgain(page); // 格式化
		getKmsMultidocSubsideService().checkConvertCfg(
				kmsMultidocKnowledge, fileName);
		if (StringUtil.isNotNull(page)) {
			SysAttMain sysAttMain = new SysAttMain();
			sysAttMain.setDocCreateTime(new Date());

			sysAttMain.setFdFileName(fileName);

			// The size is the UTF-8 byte length of the page, matching the bytes stored below.
			sysAttMain.setFdSize((double) page.getBytes("UTF-8").length);

			sysAttMain.setFdFileName(fileName);
			sysAttMain.setDocCreateTime(new Date());
			String contentType = FileMimeTypeUtil.getContentType(fileName);
			sysAttMain.setFdContentType(contentType);
			sysAttMain.setInputStream(new ByteArrayInputStream(page
					.getBytes("UTF-8")));
			sysAttMain.setFdKey("attachment_tmp");

			sysAttMain.setFdModelId(kmsMultidocKnowledge.getFdId());
			String modelName = com.selnotix.kmss.util.ModelUtil
					.getModelClassName(kmsMultidocKnowledge);
			sysAttMain.setFdModelName(modelName);

			sysAttMain.setFdAttType("byte");

			sysAttMain.setFdOrder(0);
			getSysAttMainService().add(sysAttMain, false, false);
		}
	}

	/**
	 * Like addFileAttachement, but the key for each copied file depends on checkConvertCfg for
	 * that file name: true gives "attachment_tmp" and false gives "attachment".
	 */
	public void addFileAttachementNew(
			KmsMultidocKnowledge kmsMultidocKnowledge, IBaseModel mainModel)
			throws Exception {
		List list = getSysAttMainService().findAttListByModel(
				ModelUtil.getModelClassName(mainModel), mainModel.getFdId());
		if (list.size() > 0 && list != null) {
			for (int i = 0; i < list.size(); i++) {
				SysAttMain attmain = (SysAttMain) list.get(i);
				// 判断不需要被复制的附件类型
				if (!isNotNeedWhenSubside(attmain)) {
					InputStream is = getSysAttMainService()
							.getInputStream(attmain);
					boolean convertFlag = getKmsMultidocSubsideService()
							.checkConvertCfg(kmsMultidocKnowledge,
									attmain.getFdFileName());
					getSysAttMainService().addAttachment(
							kmsMultidocKnowledge,
							convertFlag ? "attachment_tmp"
									: "attachment",
							IOUtils.toByteArray(is), attmain.getFdFileName(),
							"byte", true, null, false);
					IOUtils.closeQuietly(is);
				}
			}
		}
	}

	/**
	 * Print-page copy whose key follows toPdfAlive. add is called in its one-argument form.
	 */
	public void addFilePrintPage(KmsMultidocKnowledge kmsMultidocKnowledge,
			HttpServletRequest request, String url, String fileName,
			boolean toPdfAlive) throws Exception {
		HtmlToMht htm = new HtmlToMht(false);
		url = ResourceUtil.getKmssConfigString("kmss.innerUrlPrefix") + url;
		String page = htm.getClientPage(request, url);
		page = new HtmlHandler().handlingHTMLAgain(page); // 格式化
		if (StringUtil.isNotNull(page)) {
			SysAttMain sysAttMain = new SysAttMain();
			sysAttMain.setDocCreateTime(new Date());

			sysAttMain.setFdFileName(fileName);

			sysAttMain.setFdSize((double) page.getBytes("UTF-8").length);

			sysAttMain.setFdFileName(fileName);
			sysAttMain.setDocCreateTime(new Date());
			String contentType = FileMimeTypeUtil.getContentType(fileName);
			sysAttMain.setFdContentType(contentType);
			sysAttMain.setInputStream(new ByteArrayInputStream(page
					.getBytes("UTF-8")));
			sysAttMain
					.setFdKey(toPdfAlive ? "attachment_tmp"
							: "attachment");

			sysAttMain.setFdModelId(kmsMultidocKnowledge.getFdId());
			String modelName = com.selnotix.kmss.util.ModelUtil
					.getModelClassName(kmsMultidocKnowledge);
			sysAttMain.setFdModelName(modelName);

			sysAttMain.setFdAttType("byte");

			sysAttMain.setFdOrder(0);
			getSysAttMainService().add(sysAttMain);
		}
	}

	/**
	 * 封装审批意见JSON
	 * 
	 * @param kmImissiveReg
	 * @param jsonAttArr
	 *            附件数组
	 * @return
	 * @throws Exception
	 */
	public JSONArray buildAuditNoteJson(KmImissiveReg kmImissiveReg,
			JSONArray jsonAttArr, String decFileType) throws Exception {
		JSONArray auditNoteArr = new JSONArray();
		// 获取审批意见
		String fdAuditNoteIds = kmImissiveReg.getFdAuditNoteIds();
		// fdAuditNoteIds is a comma-separated id list. With none, an empty array is returned and
		// jsonAttArr is left untouched.
		if (StringUtil.isNotNull(fdAuditNoteIds)) {
			KmImissiveReceiveMain kmImissiveReceiveMain = null;
			KmImissiveSendMain kmImissiveSendMain = null;
			// Registration type "2" reads from the receive main and any other type from the send
			// main; only one of the two is set.
			if ("2".equals(kmImissiveReg.getFdRegType())) {
				kmImissiveReceiveMain = kmImissiveReg.getFdReceiveMain();
			} else {
				kmImissiveSendMain = kmImissiveReg.getFdSendMain();
			}
			String[] idArr = fdAuditNoteIds.split(",");
			ILbpmAuditNoteService lbpmAuditNoteService = (ILbpmAuditNoteService) SpringBeanUtil
					.getBean("lbpmAuditNoteService");
			// The notes are fetched in one call from the id array.
			List fdAuditNoteList = lbpmAuditNoteService
					.findByPrimaryKeys(idArr);
			if (fdAuditNoteList.size() > 0 && !fdAuditNoteList.isEmpty()) {
				for (int i = 0; i < fdAuditNoteList.size(); i++) {
					LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) fdAuditNoteList
							.get(i);
					// Notes without a handler are skipped entirely, their attachments included.
					if (lbpmAuditNote.getFdHandler() != null) {
						JSONObject auditNoteObj = new JSONObject();
						auditNoteObj.put("fdId", lbpmAuditNote.getFdId());
						// The note id is used both as fdId and as fdApprovalRecodeId in the
						// payload.
						String fdApprovalRecodeId = lbpmAuditNote.getFdId();
						auditNoteObj.put("fdApprovalRecodeId", fdApprovalRecodeId);
						auditNoteObj.put("fdApprovalTime",
								DateUtil.convertDateToString(
										lbpmAuditNote.getFdCreateTime(),
										DateUtil.PATTERN_DATETIME));
						auditNoteObj.put("fdApprover",
								lbpmAuditNote.getFdHandler().getFdName());
						// The department is the handler's parent name, or "" when the handler has
						// no parent.
						auditNoteObj.put("fdApproverDept",
								lbpmAuditNote.getFdHandler()
										.getFdParent() != null
												? lbpmAuditNote.getFdHandler()
														.getFdParent()
														.getFdName()
												: "");
						auditNoteObj.put("fdContent",
								lbpmAuditNote.getFdAuditNote());
						// The opinion type is the registration's deliver type, the same for every
						// note.
						auditNoteObj.put("fdOpinionType",
								kmImissiveReg.getFdDeliverType());
						// 封装意见附件
						List commonAttList = new ArrayList();
						// The main document's full attachment list is loaded again for every note.
						if ("2".equals(kmImissiveReg.getFdRegType())) {
							commonAttList = this.getSysAttMainService()
									.findAttListByModel(
											KmImissiveReceiveMain.class
													.getName(),
											kmImissiveReceiveMain.getFdId());
						} else {
							commonAttList = this.getSysAttMainService()
									.findAttListByModel(
											KmImissiveSendMain.class.getName(),
											kmImissiveSendMain.getFdId());
						}
						if (commonAttList != null && commonAttList.size() > 0) {
							for (int j = 0; j < commonAttList.size(); j++) {
								SysAttMain att = (SysAttMain) commonAttList
										.get(j);
								String fdKey = att.getFdKey();
								// An attachment belongs to the note when its key contains the note
								// id or the note's workitem id. Each match is appended to the
								// caller's jsonAttArr, which therefore collects the note
								// attachments of all notes.
								if (fdKey.indexOf(lbpmAuditNote.getFdId()) > -1
										|| fdKey.indexOf(
												lbpmAuditNote.getFdWorkitemId()) > -1) {
									JSONObject attObj = new JSONObject();
									attObj.put("fdAttId", att.getFdId());
									attObj.put("fdName", att.getFdFileName());
									attObj.put("fdAttType", att.getFdAttType());
									attObj.put("fdKey", fdKey);
									if ("base64".equals(decFileType)) {
										attObj.put("fdBase64Binary",
												ImissiveUtil
														.getBase64FromInputStream(
																this.getSysAttMainService()
																		.getInputStream(
																				att.getFdId())));
									} else if ("rest".equals(decFileType)) {
										// 获取下载地址
										String fdAttUrl = this
												.getSysAttMainService()
												.getRestDownloadUrl(
														att.getFdId());
										attObj.put("fdAttUrl", fdAttUrl);
									}
									jsonAttArr.add(attObj);
								}
							}
						}
						auditNoteArr.add(auditNoteObj);
					}
				}
				return auditNoteArr;
			}
		}
		return auditNoteArr;
	}

	/**
	 * 封装审批意见XML
	 * 
	 * @param kmImissiveReg
	 * @param attList
	 *            附件list
	 * @return
	 * @throws Exception
	 */
	public List<DataAuditNote> buildAuditNoteXml(KmImissiveReg kmImissiveReg,
			List<DataAttachment> attList) throws Exception {
		List<DataAuditNote> auditNotes = new ArrayList<DataAuditNote>();
		String fdAuditNoteIds = kmImissiveReg.getFdAuditNoteIds();
		if (StringUtil.isNotNull(fdAuditNoteIds)) {
			KmImissiveReceiveMain kmImissiveReceiveMain = null;
			KmImissiveSendMain kmImissiveSendMain = null;
			if ("2".equals(kmImissiveReg.getFdRegType())) {
				kmImissiveReceiveMain = kmImissiveReg.getFdReceiveMain();
			} else {
				kmImissiveSendMain = kmImissiveReg.getFdSendMain();
			}
			String[] idArr = fdAuditNoteIds.split(",");
			ILbpmAuditNoteService lbpmAuditNoteService = (ILbpmAuditNoteService) SpringBeanUtil
					.getBean("lbpmAuditNoteService");
			List fdAuditNoteList = lbpmAuditNoteService
					.findByPrimaryKeys(idArr);
			if (fdAuditNoteList.size() > 0 && !fdAuditNoteList.isEmpty()) {
				for (int i = 0; i < fdAuditNoteList.size(); i++) {
					LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) fdAuditNoteList
							.get(i);
					if (lbpmAuditNote.getFdHandler() != null) {
						DataAuditNote auditNote = new DataAuditNote();
						auditNote.setFdUnid(lbpmAuditNote.getFdId());
						String fdApprovalRecodeId = lbpmAuditNote.getFdId();
						auditNote.setFdApprovalRecodeId(fdApprovalRecodeId);
						auditNote.setFdApprovalTime(
								DateUtil.convertDateToString(
										lbpmAuditNote.getFdCreateTime(),
										DateUtil.PATTERN_DATETIME));
						auditNote.setFdApprover(
								lbpmAuditNote.getFdHandler().getFdName());
						auditNote.setFdApproverDept(lbpmAuditNote
								.getFdHandler().getFdParent() != null
										? lbpmAuditNote.getFdHandler()
												.getFdParent().getFdName()
										: "");
						auditNote.setFdContent(
								lbpmAuditNote.getFdAuditNote());
						auditNote.setFdOpinionType(
								kmImissiveReg.getFdDeliverType());
						// 封装意见附件
						List commonAttList = new ArrayList();
						if ("2".equals(kmImissiveReg.getFdRegType())) {
							commonAttList = this.getSysAttMainService()
									.findAttListByModel(
											KmImissiveReceiveMain.class
													.getName(),
											kmImissiveReceiveMain.getFdId());
						} else {
							commonAttList = this.getSysAttMainService()
									.findAttListByModel(
											KmImissiveSendMain.class.getName(),
											kmImissiveSendMain.getFdId());
						}
						if (commonAttList != null && commonAttList.size() > 0) {
							for (int j = 0; j < commonAttList.size(); j++) {
								SysAttMain sysAttMain = (SysAttMain) commonAttList
										.get(j);
								String fdKey = sysAttMain.getFdKey();
								// Same containment rule as the JSON form, applied to each
								// attachment key.
								if (fdKey.indexOf(lbpmAuditNote.getFdId()) > -1
										|| fdKey.indexOf(lbpmAuditNote
												.getFdWorkitemId()) > -1) {
									DataAttachment att = new DataAttachment();
									att.setFdUUid(sysAttMain.getFdId());
									att.setFdName(sysAttMain.getFdFileName());
									att.setFdSize(
											sysAttMain.getFdSize().intValue());
									att.setFdExtName(FilenameUtils
											.getExtension(sysAttMain
													.getFdFileName()));
									att.setFdKey(fdKey);
									att.setFdAttType(
											sysAttMain.getFdAttType());
									att.setFdBase64Binary(ImissiveUtil
											.getBase64FromInputStream(this
													.getSysAttMainService()
													.getInputStream(
															sysAttMain
																	.getFdId())));
									attList.add(att);
								}
							}
						}
						auditNotes.add(auditNote);
					}
				}
				return auditNotes;
			}
		}
		return auditNotes;
	}

	/**
	 * Returns a download URL for the converted form of an attachment, or null if the attachment is
	 * not found or anything fails.
	 */
	@Override
	public String getRestDownloadUrl(String fdId, String convertType,
			String path) throws Exception {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("fdId=:fdId");
			hqlInfo.setParameter("fdId", fdId);
			// Looked up by fdId through HQLInfo; a missing attachment ends the method with null.
			SysAttMain sysAttMain = (SysAttMain) getSysAttMainService()
					.findFirstOne(hqlInfo);
			if (sysAttMain == null) {
				return null;
			}
			String fileName = sysAttMain.getFdFileName();
			String attName = null;
			// The advertised name swaps the extension: "plan.docx" with convertType "toOFD" gives
			// "plan.ofd", and any other type gives "plan.pdf". The name is then URL-encoded as
			// UTF-8.
			if ("toOFD".equals(convertType)) {
				attName = URLEncoder.encode(
						fileName.substring(0, fileName.lastIndexOf(".")) + ".ofd",
						"utf-8");
			} else {
				attName = URLEncoder.encode(
						fileName.substring(0, fileName.lastIndexOf(".")) + ".pdf",
						"utf-8");
			}
			ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
					.getBean("sysAttUploadService");
			SysAttFile file = sysAttUploadService
					.getFileById(sysAttMain.getFdFileId());
			ISysFileLocationDirectService directService = SysFileLocationUtil
					.getDirectService(file.getFdAttLocation());
			boolean isSupportDirect = directService
					.isSupportDirect("");
			// When the file's storage location supports direct download, that location's own URL
			// is returned with the original file name, and no signature is made.
			if (isSupportDirect) {
				return directService.getDownloadUrl(file.getFdFilePath(),
						fileName);
			}
			// The fallback link is valid for 180000 ms (3 minutes) and signed by getRestSign over
			// the expiry and the id. The prefix is lower-cased before the path is added.
			long expires = System.currentTimeMillis() + 180000;
			String url = ResourceUtil.getKmssConfigString("kmss.urlPrefix");
			String sign = getRestSign(fdId, expires);
			url = url.toLowerCase()
					+ "/km/imissive/km_imissive_main/downloadFile.jsp?fdId=" + fdId
					+ "&Expires=" + expires + "&Signature=" + sign
					+ "&convertType=" + convertType
					+ "&reqType=rest&wpsExtAppModel=kmImissive&filename="
					+ attName
					+ "&path=" + path;
			// 签名链接不写入日志
			logger.info("downloadUrl=======fdId=" + fdId);
			return url;
		} catch (Exception e) {
			logger.error("", e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Saves a snapshot of an attachment as a tracked draft. The attachment is cloned, optionally
	 * refilled from a WPS URL, given the key, model name and a generated name, and saved. It is
	 * then recorded with addTrack and finally bound to the new track id.
	 */
	@Override
	public void doSaveDraft(SysAttMain sysAttMain, String key, String modelName,
			String fdMainId,
			String type,
			String fdNodeName, String wpsUrl) throws Exception {
		InputStream in;
		SysAttMain cloneAtt = ImissiveUtil.clone(sysAttMain);
		// Captured before the model name is overwritten, so the track records which imissive model
		// the source belonged to.
		String imissiveType = cloneAtt.getFdModelName();
		if (StringUtil.isNotNull(wpsUrl)) {
			in = null;
			// WPS center URLs are downloaded through the center client; otherwise a plain file
			// download is used. Without a URL the clone keeps the source content.
			if (SysAttWpsCenterUtil.isEnable()) {
				in = SysAttWpsCenterUtil.downloadByUrl(wpsUrl);
			} else {
				in = FileDowloadUtil.getFileInputStream(wpsUrl);
			}
			Integer fileLength = in.available();
			cloneAtt.setInputStream(in);
			cloneAtt.setFdSize(Double.valueOf(fileLength.toString()));
		}
		cloneAtt.setFdKey(key);
		cloneAtt.setFdModelName(modelName);
		String fdFileName = this.getAttNewName(cloneAtt, key);
		cloneAtt.setFdFileName(fdFileName);
		// The first save gives the clone the id that addTrack needs; the second save then sets its
		// model id to the track.
		this.getSysAttMainService().update(cloneAtt);
		String fdTrackId = this.getKmImissiveAttTrackService().addTrack(fdMainId,
				cloneAtt.getFdId(), cloneAtt.getFdFileName(), type, fdNodeName,
				imissiveType);
		cloneAtt.setFdModelId(fdTrackId);
		this.getSysAttMainService().update(cloneAtt);
	}

	/**
	 * Same snapshot flow, but the content is always read straight from file storage using the
	 * source attachment's stored path. That path is prefixed with the catalog path when the file
	 * has a catalog.
	 */
	@Override
	public void doSaveDraft(SysAttMain sysAttMain, String key, String modelName,
			String fdMainId, String type, String fdNodeName)
			throws Exception {
		InputStream in;
		SysAttMain cloneAtt = ImissiveUtil.clone(sysAttMain);
		String imissiveType = cloneAtt.getFdModelName();
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		// The stored file record of the source attachment supplies the path and catalog used to
		// read its bytes.
		SysAttFile sysAsttFile = sysAttMainService.getFile(sysAttMain.getFdId());
		logger.info("\u83b7\u53d6\u6700\u6587\u6863\u5730\u5740:" + sysAsttFile.getFdFilePath());
		SysAttCatalog cata = sysAsttFile.getFdCata();
		if (cata != null) {
			String pathPrefix = cata.getFdPath();
			logger.info("doSaveDraft_pathPrefix===========" + pathPrefix);
			in = SysFileLocationUtil.getProxyService()
					.readFile(sysAsttFile.getFdFilePath(), pathPrefix);
		} else {
			in = SysFileLocationUtil.getProxyService()
					.readFile(sysAsttFile.getFdFilePath());
		}
		Integer fileLength = in.available();
		cloneAtt.setInputStream(in);
		cloneAtt.setFdSize(Double.valueOf(fileLength.toString()));
		cloneAtt.setFdKey(key);
		cloneAtt.setFdModelName(modelName);
		String fdFileName = this.getAttNewName(cloneAtt, key);
		cloneAtt.setFdFileName(fdFileName);
		this.getSysAttMainService().update(cloneAtt);
		String fdTrackId = this.getKmImissiveAttTrackService().addTrack(fdMainId,
				cloneAtt.getFdId(), cloneAtt.getFdFileName(), type, fdNodeName,
				imissiveType);
		cloneAtt.setFdModelId(fdTrackId);
		this.getSysAttMainService().update(cloneAtt);
	}

	/**
	 * Builds "<label>_<user>_<name>_<date>.<ext>". The label depends on the key (revision, clear,
	 * node revision, red-head or smart drafts), and any other key gives no label, so the name
	 * starts with '_'. Then come the current user's name, the URL-decoded base name and today's
	 * date.
	 */
	protected String getAttNewName(SysAttMain sysAttMain, String key)
			throws Exception {
		String fdFileName = sysAttMain.getFdFileName();
		String fileType = FilenameUtils.getExtension(fdFileName);
		// A name with no '.' makes lastIndexOf return -1, and substring then throws.
		String _fdFileName = fdFileName.substring(0, fdFileName.lastIndexOf("."));
		String attType = sysAttMain.getFdAttType();
		StringBuffer fileName = new StringBuffer();
		//自定义文件名称：稿件类型_用户_文件名称_日期+扩展名
		if ("revisionAtt".equals(key)) {
			fileName.append(ResourceUtil.getString("sysAttMain.revisionDraft",
					"sys-attachment"));
		}
		if ("clearAtt".equals(key)) {
			fileName.append(ResourceUtil.getString("sysAttMain.clearDraft",
					"sys-attachment"));
		}
		if ("revisionNodeAtt".equals(key)) {
			fileName.append(
					ResourceUtil.getString("nodename.noderevision", "km-imissive"));
		}
		if ("redheadAtt".equals(key)) {
			fileName.append(ResourceUtil.getString("sysAttMain.redheadDraft",
					"sys-attachment"));
		}
		if ("officialSmartAtt".equals(key)) {
			fileName.append(ResourceUtil.getString("att.officialSmart",
					"km-imissive"));
		}
		fileName.append("_");
		fileName.append(UserUtil.getUser().getFdName());
		fileName.append("_");
		fileName.append(URLDecoder.decode(_fdFileName, "UTF-8"));
		fileName.append("_");
		fileName.append(DateUtil.convertDateToString(
				new Date(), DateUtil.PATTERN_DATE));
		// The extension is added unless the name already ends with it; with no extension, nothing
		// is appended.
		if (StringUtil.isNotNull(fileName.toString()) && StringUtil.isNotNull(fileType)
				&& !fileName.toString().endsWith(fileType)) {
			fileName.append(".");
			fileName.append(fileType);
		}
		// A name ending in ".do" on an "office" attachment gets "c" appended, giving ".doc".
		if (".do".equals(fileName.substring(fileName.length() - 3, fileName.length())
				.toLowerCase())
				&& "office".equals(attType)) {
			fileName.append("c");
		}
		_fdFileName = fileName.toString();
		// The characters / \ : * ? | become '_', quotes and angle brackets become "'", and spaces
		// and hyphens become '_'. For example, a base name "plan v2-final" ends up as
		// "plan_v2_final", and hyphens in the date part become '_' as well.
		_fdFileName = _fdFileName.replaceAll("[/\\\\:*?|]", "_");
		_fdFileName = _fdFileName.replaceAll("[\"<>]", "'");
		_fdFileName = _fdFileName.replaceAll(" ", "_");
		_fdFileName = _fdFileName.replaceAll("-", "_");
		return _fdFileName;
	}

	/**
	 * Saves the current body as an "officialSmartAtt" draft (track type "7"), then asks the WPS
	 * center provider for a smart document and returns its task id. Returns "" when the model has
	 * no attachment under fdKey or when any step fails.
	 */
	@Override
	public String updateContentByOfficialSmart(String fdModelId, String fdModelName, String fdKey, String preInstallTemplate, String nodeName) throws Exception {
		String taskId = "";
		try {
			List<SysAttMain> sysAttMainList = getSysAttMainService()
					.findByModelKey(fdModelName, fdModelId, fdKey);
			if (CollectionUtils.isEmpty(sysAttMainList)) {
				return taskId;
			}
			SysAttMain sysAttMain = sysAttMainList.get(0);
			// 出具智能稿前先保存当前正文版本
			String trackModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack";
			// A null wpsUrl makes doSaveDraft keep the cloned content instead of downloading
			// anything.
			this.doSaveDraft(sysAttMain,"officialSmartAtt",trackModelName,fdModelId,"7",nodeName,null);
			taskId = getWpsCenterProvider().requestSmartOfficial(sysAttMain.getFdId(), preInstallTemplate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskId;
	}

	/**
	 * Fetches the smart-document result for taskId and writes it into the first attachment under
	 * fdKey. Returns true only if a stream came back and such an attachment exists; otherwise the
	 * stream is closed and false is returned. Errors also give false.
	 */
	@Override
	public boolean updateOfficialSmartRes(String fdModelId, String fdModelName, String fdKey, String taskId) throws Exception {
		try {
			InputStream in = getWpsCenterProvider().downloadByTaskId(taskId);
			if (in != null) {
				List<SysAttMain> sysAttMainList = getSysAttMainService()
						.findByModelKey(fdModelName, fdModelId, fdKey);
				if (CollectionUtils.isNotEmpty(sysAttMainList)) {
					SysAttMain sysAttMain = sysAttMainList.get(0);
					sysAttMain.setInputStream(in);
					// The size is what available() reports before the content is saved.
					sysAttMain.setFdSize((double) in.available());
					getSysAttMainService().update(sysAttMain);
					return Boolean.TRUE;
				}
				IOUtils.closeQuietly(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.FALSE;
	}

	/**
	 * Rolls the body back to a tracked version. The track gives the main document id and the saved
	 * attachment id, and the saved copy's content replaces the first attachment under fdKey.
	 * Returns false when the track, the current body or the saved copy is missing, or on any
	 * error.
	 */
	@Override
	public boolean updateRevokeContentChange(String fdModelName, String fdKey, String fdTrackId) throws Exception {
		try {
			KmImissiveAttTrack kmImissiveAttTrack = (KmImissiveAttTrack) getKmImissiveAttTrackService()
					.findByPrimaryKey(fdTrackId);
			if (kmImissiveAttTrack == null) {
				return Boolean.FALSE;
			}
			String fdModelId = kmImissiveAttTrack.getFdMainId();
			String fdAttMainId = kmImissiveAttTrack.getFileId();
			List<SysAttMain> attList = getSysAttMainService()
					.findByModelKey(fdModelName, fdModelId, fdKey);
			SysAttMain originalAtt = (SysAttMain)getSysAttMainService()
					.findByPrimaryKey(fdAttMainId);
			if (CollectionUtils.isEmpty(attList) || originalAtt == null) {
				return Boolean.FALSE;
			}
			SysAttMain sysAttMain = attList.get(0);
			// The saved version's stream replaces the current body's content, while the body keeps
			// its own id, key and name.
			InputStream in = getSysAttMainService().getInputStream(originalAtt);
			sysAttMain.setInputStream(in);
			getSysAttMainService().update(sysAttMain);
			// With online tool type "1" and WPS cloud enabled, the restored body is pushed to WPS
			// cloud again.
			if ("1".equals(SysAttConfigUtil.getOnlineToolType())
					&& SysAttWpsCloudUtil.isEnable()) {
				SysAttWpsCloudUtil
						.syncAttToAddByMainId(
								sysAttMain.getFdId());
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.FALSE;
	}

	/**
	 * Makes the HMAC signature for a REST download link over "<expires>:<attMainId>:<loginId>".
	 * The key comes from the first policy of the sysAttachmentRestService server entry: its
	 * password, or its id when no password is set. For expires 1000 and id "a1", the signed text
	 * is "1000:a1:" followed by the login id.
	 */
	private String getRestSign(String attMainId, long expires) throws Exception {
		String signStr = expires + ":" + attMainId;
		ISysRestserviceServerMainService sysRestMainService = (ISysRestserviceServerMainService) SpringBeanUtil
				.getBean("sysRestserviceServerMainService");
		SysRestserviceServerMain sysRestserviceServerMain = sysRestMainService
				.findByServiceBean("sysAttachmentRestService");
		// When the service entry or its policies are missing, the signature is "" and the link
		// carries an empty Signature.
		if (sysRestserviceServerMain == null) {
			return "";
		}
		List<SysRestserviceServerPolicy> webPolicys = sysRestserviceServerMain
				.getFdPolicy();
		if (ArrayUtil.isEmpty(webPolicys)) {
			return "";
		}
		SysRestserviceServerPolicy webPolicy = webPolicys.get(0);
		return SignUtil.getHMAC(
				signStr + ":" + webPolicy.getFdLoginId(),
				StringUtil.isNotNull(webPolicy.getFdPassword())
						? webPolicy.getFdPassword() : webPolicy.getFdId());
	}

	/**
	 * Returns the document's sign attachments for the first key in
	 * ImissiveConstants.SIGN_ATT_FD_KEYS that has any, newest first. Later keys are not checked
	 * once one matches, and an empty list means no key matched.
	 */
	@Override
	public List<SysAttMain> getImissiveSignAtts(KmImissiveMain kmImissiveMain) throws Exception {
		List<SysAttMain> sysAttMainList = new ArrayList<>();
		String[] signAttFdKeys = ImissiveConstants.SIGN_ATT_FD_KEYS;
		for (String fdKey : signAttFdKeys) {
			HQLInfo hqlInfo = new HQLInfo();
			// The ordering is written into the where block itself, newest docCreateTime first.
			hqlInfo.setWhereBlock("sysAttMain.fdModelId = :fdModelId and sysAttMain.fdModelName = :fdModelName and sysAttMain.fdKey = :fdKey order by sysAttMain.docCreateTime desc");
			hqlInfo.setParameter("fdModelId", kmImissiveMain.getFdId());
			hqlInfo.setParameter("fdModelName", ModelUtil.getModelClassName(kmImissiveMain));
			hqlInfo.setParameter("fdKey", fdKey);
			List<SysAttMain> atts = getSysAttMainService().findList(hqlInfo);
			if (CollectionUtils.isNotEmpty(atts)) {
				sysAttMainList.addAll(atts);
				break;
			}
		}
		return sysAttMainList;

	}

	/**
	 * Delegates to the module DAO. getBaseDao() must be an IKmImissiveMainDao, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void updateAttsKey(ArrayList<String> fdIds) throws HibernateException, Exception {
		((IKmImissiveMainDao) getBaseDao()).updateAttsKey(fdIds);
	}

	/**
	 * 编辑在线生成PDF附件
	 * @param sysAttMain
	 * @param kmImissiveMain
	 * @return
	 * @throws Exception
	 */
	public SysAttMain addCreateAttFoxitPDF(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain) throws Exception {
		return addCreateAttWPS(sysAttMain, kmImissiveMain,
				"toOFD-Foxit_pdf",
				".pdf");
	}

	/**
	 * 编辑在线生成OFD附件
	 * @param sysAttMain
	 * @param kmImissiveMain
	 * @return
	 * @throws Exception
	 */
	public SysAttMain addCreateAttFoxitOFD(SysAttMain sysAttMain,
			KmImissiveMain kmImissiveMain) throws Exception {
		return addCreateAttOFD(sysAttMain, kmImissiveMain,
				"toOFD-Foxit_ofd");
	}

  
}
