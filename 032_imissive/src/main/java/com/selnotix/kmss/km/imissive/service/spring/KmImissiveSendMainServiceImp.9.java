package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.km.imissive.model.KmImissiveAdviceRelation;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignRelation;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp implements IKmImissiveSendMainService, ApplicationListener,IFileDataService,IArchFileDataService,IArchAutoFileDataService{
	private ProcessExecuteService processExecuteService;
	private ISysWfProcessSubService sysWfProcessSubService;
	private IKmImissiveUnitService kmImissiveUnitService;

	/**
	 * 收文
	 */
	private IKmImissiveRegService kmImissiveRegService;
	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;


	private static final Logger logger = LoggerFactory.getLogger(KmImissiveSendMainServiceImp.class);

	/**
	 * Creates one registration for the send document, then a submitted receive document for every
	 * nature-1 unit it is sent to, and finally saves the advice relation. The main-to group list
	 * and main-to list must be non-null; an empty list adds no units.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public void addAdvice(KmImissiveSendMain kmImissiveSendMain, KmImissiveReceiveTemplate kmImissiveReceiveTemplate,KmImissiveAdviceRelation adviceRela) throws Exception {
		List<KmImissiveUnit> unitList = new ArrayList<KmImissiveUnit>();
		//主送单位分类
		List<KmImissiveUnitCategory> fdMissiveMaintoGroup = kmImissiveSendMain.getFdMissiveMaintoGroup();
		if (!fdMissiveMaintoGroup.isEmpty()) {
			for (KmImissiveUnitCategory kmImissiveUnitCategory : fdMissiveMaintoGroup) {
				List<KmImissiveUnit> kmImissiveUnitList = new ArrayList<KmImissiveUnit>();
				String hql1="select kmImissiveUnit  from com.selnotix.kmss.sys.unit.model.KmImissiveUnit kmImissiveUnit"
						+ "  where kmImissiveUnit.fdCategory.fdId=:parentId"
						+ "  and kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
				// Only available units of each main-to category are collected, in category order,
				// ahead of the units listed directly.
				Query query1=kmImissiveUnitService.getBaseDao().getHibernateSession().createQuery(hql1);
				query1.setParameter("parentId", kmImissiveUnitCategory.getFdId());
				query1.setParameter("fdIsAvailable", true);
				kmImissiveUnitList=query1.list();
				if (!kmImissiveUnitList.isEmpty()) {
					ArrayUtil.concatTwoList(kmImissiveUnitList,unitList);
				}
			}
		}

		//主送单位
		List<KmImissiveUnit> fdMissiveMainto = kmImissiveSendMain.getFdMissiveMainto();
		if (!fdMissiveMainto.isEmpty()) {
			ArrayUtil.concatTwoList(fdMissiveMainto,unitList);
		}
		KmImissiveReg kmImissiveReg = new KmImissiveReg();
		kmImissiveReg.setFdName(kmImissiveSendMain.getDocSubject());
		kmImissiveReg.setFdNo(kmImissiveSendMain.getFdDocNum());
		kmImissiveReg.setFdLink(ModelUtil.getModelUrl(kmImissiveSendMain));
		kmImissiveReg.setDocCreator(kmImissiveSendMain.getDocCreator());
		kmImissiveReg.setDocCreateTime(new Date());
		kmImissiveReg.setFdRegType("1");// 登记类型
		kmImissiveReg.setFdDeliverType("4");// 传送类型-自发
		//对接发文意见件id
		kmImissiveReg.setFdSendMain(kmImissiveSendMain);

		// Attachments are attached to the registration before it is added.
		addRegAtt(kmImissiveSendMain, kmImissiveReg, "", "", true);
		kmImissiveRegService.add(kmImissiveReg);
		String notifyType = getNotifyType();
		if(StringUtil.isNull(notifyType)){
			notifyType = "todo";
		}
		// Each unit in the list gets its own registration detail with status 6.
		for (KmImissiveUnit kmImissiveUnit : unitList) {
			KmImissiveRegDetailList regDetailObj = creatRegDetail(kmImissiveReg,kmImissiveUnit,"main");
			regDetailObj.setFdStatus("6");
			// Only units whose nature is 1 get a receive document and a started sub-process here.
			if(kmImissiveUnit.getFdNature()==1){
				KmImissiveReceiveMain kmImissiveReceiveMain = new KmImissiveReceiveMain();
				// The receive id is taken from the new receive document before either is saved.
				// The detail is then added before its id is copied into the receive document, so
				// the two records point at each other.
				regDetailObj.setFdReceiveId(kmImissiveReceiveMain.getFdId());
				kmImissiveRegDetailListService.add(regDetailObj);
				kmImissiveReceiveMain.setFdDeliverType("4");//传送方式
				kmImissiveReceiveMain.setFdDetailId(regDetailObj.getFdId());
				List orgList = new ArrayList();
				ArrayUtil.concatTwoList(SysUnitUtil.getUnitSecretary(kmImissiveSendMain.getFdSendtoUnit(), kmImissiveUnit), orgList);
				ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
				List<SysOrgPerson> persons = sysOrgCoreService.expandToPerson(orgList);
				SysOrgPerson user  = null ;
				// The first expanded person becomes recorder, signer and creator. If the
				// secretaries expand to nobody, all three stay null.
				if(persons.size()>0){
					user = persons.get(0);
				}
				if(Boolean.TRUE.equals(kmImissiveReceiveTemplate.getFdUseForm())){
					kmImissiveReceiveMain.setExtendFilePath(XFormUtil.getFileName(kmImissiveReceiveTemplate, "receiveMainDoc"));
				}
				kmImissiveReceiveMain.setFdTemplate(kmImissiveReceiveTemplate);
				//收文时间
				kmImissiveReceiveMain.setFdReceiveTime(new Date());
				//登记时间
				kmImissiveReceiveMain.setFdRecordTime(new Date());
				//签收时间
				kmImissiveReceiveMain.setFdSignTime(new Date());
				//收文员
				kmImissiveReceiveMain.setFdRecorder(user);
				//签收人
				kmImissiveReceiveMain.setFdSigner(user);
				//发布表头
				kmImissiveReceiveMain.setFdTableHead(ResourceUtil.getString("kmImissiveSendMain.tableHead", "km-imissive"));
				kmImissiveReceiveMain.setDocCreator(user);
				kmImissiveReceiveMain.setDocCreateTime(new Date());
				kmImissiveReceiveMain.setFdReceiveTime(new Date());
				kmImissiveReceiveMain.setFdShareNum(null);
				kmImissiveReceiveMain.setDocDeleteFlag(Integer.valueOf(0));
				kmImissiveReceiveMain.setFdMainId(kmImissiveSendMain.getFdId());
				if(kmImissiveSendMain.getFdSendtoUnit() != null){
					kmImissiveReceiveMain.setFdSendtoUnit(((KmImissiveSendMain)kmImissiveSendMain).getFdSendtoUnit());
				}
				kmImissiveReceiveMain.setFdReceiveUnit(kmImissiveUnit);
				//收文标题
				kmImissiveReceiveMain.setDocSubject(((KmImissiveSendMain)kmImissiveSendMain).getDocSubject());
				//公文类型
				if(kmImissiveSendMain.getFdDocType() != null){
					kmImissiveReceiveMain.setFdDocType(((KmImissiveSendMain)kmImissiveSendMain).getFdDocType());
				}
				//紧急程度
				if(kmImissiveSendMain.getFdEmergencyGrade() != null){
					kmImissiveReceiveMain.setFdEmergencyGrade(((KmImissiveSendMain)kmImissiveSendMain).getFdEmergencyGrade());
				}
				//密级
				if(kmImissiveSendMain.getFdSecretGrade() != null){
					kmImissiveReceiveMain.setFdSecretGrade(((KmImissiveSendMain)kmImissiveSendMain).getFdSecretGrade());
				}
				//截止时间
				if(kmImissiveSendMain.getFdDeadTime() != null){
					kmImissiveReceiveMain.setFdDeadTime(((KmImissiveSendMain)kmImissiveSendMain).getFdDeadTime());
				}
				//文号
				kmImissiveReceiveMain.setFdDocNum(((KmImissiveSendMain)kmImissiveSendMain).getFdDocNum());

				//电子文件(收文登记籍)
				kmImissiveReceiveMain.setDocPublishTimeUpper(((KmImissiveSendMain)kmImissiveSendMain).getDocPublishTimeUpper());
				//纸质份数（收文登记籍）
				kmImissiveReceiveMain.setDocPublishTimeNum(((KmImissiveSendMain)kmImissiveSendMain).getDocPublishTimeNum());
				if(kmImissiveSendMain!=null){
            		String contentKey = "";
            		// A value of 1 copies the editonline content attachments and 0 copies the
            		// mainonline ones. The receive document keeps the same fdNeedContent value.
            		if("1".equals(((KmImissiveSendMain)kmImissiveSendMain).getFdNeedContent())){
            	        contentKey = "editonline";
            		}
        			if("0".equals(kmImissiveSendMain.getFdNeedContent())){
        				contentKey = "mainonline";
        			}
        			List<SysAttMain> contentAtts=getSysAttMainService().findByModelKey(KmImissiveSendMain.class.getName(), ((KmImissiveSendMain)kmImissiveSendMain).getFdId(), contentKey);
        			kmImissiveReceiveMain.setFdNeedContent(kmImissiveSendMain.getFdNeedContent());
        	        setModelAtt(kmImissiveReceiveMain, contentAtts, contentKey);
        	        List<SysAttMain> commonAtts=getSysAttMainService().findByModelKey(KmImissiveSendMain.class.getName(), ((KmImissiveSendMain)kmImissiveSendMain).getFdId(), "attachment");
        	        setModelAtt(kmImissiveReceiveMain, commonAtts, "attachment");
				}

				// The receive document is added already at status 20 with process start allowed.
				// Only after the add is the receiveMainDoc sub-process initialised and run on it.
				kmImissiveReceiveMain.getSysWfBusinessModel().setCanStartProcess("true");
				kmImissiveReceiveMain.setDocStatus("20");
				getKmImissiveReceiveMainService().add(kmImissiveReceiveMain);
				WorkflowEngineContext subContext = sysWfProcessSubService.init(kmImissiveReceiveMain, "receiveMainDoc",kmImissiveReceiveTemplate,"receiveMainDoc");
				sysWfProcessSubService.doAction(subContext, kmImissiveReceiveMain);
			}
		}
		// The relation is saved once, after every unit has been handled. An exception in the loop
		// leaves it unsaved.
		getBaseDao().getHibernateTemplate().save(adviceRela);
	}


	@Override
	public void updateAwakeAdvice(KmImissiveSendMain sendMain) throws Exception {
		// The relation is looked up by the send document's id. When none exists, the method only
		// logs and no node is woken.
		KmImissiveAdviceRelation relation = (KmImissiveAdviceRelation) getBaseDao().findByPrimaryKey(sendMain.getFdId(),KmImissiveAdviceRelation.class,true);
		if(relation == null){
			logger.warn(sendMain.getClass() + "-" + sendMain.getDocSubject() + "-找不到机器人信息,无法唤醒......");
			return;
		}
		// The stored process, activity type and task tell the engine which waiting node the
		// active_sign operation resumes.
		OperationParameters operParameters = new OperationParameters(relation.getProcessId(), "active_sign", relation.getActivityType(), relation.getTaskId(),null);
		ExecuteParameters exeParameters = new ExecuteParameters(KmImissiveSendMain.class.getName(), sendMain.getFdId());
		if(logger.isDebugEnabled()) {
			logger.debug(sendMain.getClass() + "-" + sendMain.getDocSubject() + "-征求意见稿结束,唤醒机器人节点......");
		}
		processExecuteService.systemExecute(operParameters, exeParameters);
		// The relation row is deleted only after the system execution returns. A later call then
		// finds nothing and just logs. If execution throws, the row remains.
		getBaseDao().getHibernateSession().createNativeQuery("delete from km_imissive_advice_relation where fd_id = ?").setString(0, sendMain.getFdId()).executeUpdate();
	}

	@Override
	public void updateAwakeSign(KmImissiveSendMain sendMain) throws Exception {
		KmImissiveSignRelation relation = (KmImissiveSignRelation) getBaseDao().findByPrimaryKey(sendMain.getFdId(),KmImissiveSignRelation.class,true);
		if(relation == null){
			logger.warn(sendMain.getClass() + "-" + sendMain.getDocSubject() + "-找不到机器人信息,无法唤醒......");
			return;
		}
		OperationParameters operParameters = new OperationParameters(relation.getProcessId(), "active_sign", relation.getActivityType(), relation.getTaskId(),null);
		ExecuteParameters exeParameters = new ExecuteParameters(KmImissiveSendMain.class.getName(), sendMain.getFdId());
		if(logger.isDebugEnabled()) {
			logger.debug(sendMain.getClass() + "-" + sendMain.getDocSubject() + "-征求意见稿结束,唤醒机器人节点......");
		}
		processExecuteService.systemExecute(operParameters, exeParameters);
		getBaseDao().getHibernateSession().createNativeQuery("delete from km_imissive_advice_relation where fd_id = ?").setString(0, sendMain.getFdId()).executeUpdate();
	}

	@Override
    public int getSignEndReceiveCount(KmImissiveSendMain kmImissiveSendMain) throws Exception {
		// When there are no inner sign units, 0 is returned without a query.
		if(kmImissiveSendMain.getSignInnerUnitCount()>0){
			// Counts this send document's receive documents with deliver type 3 whose status is
			// 00, 30 or 40.
			String sql = "select count(*) from km_imissive_receive_main where fd_main_id = ? and fd_deliver_type =? and doc_status in ('00','30','40')";
			List countResult = getBaseDao().getHibernateSession().createNativeQuery(sql).setString(0, kmImissiveSendMain.getFdId()).setString(1, "3").list();
			// count(*) yields one row. Going through toString accepts whichever numeric type the
			// driver returns, for example a count of 3 parses to 3.
			int count = Integer.parseInt(countResult.get(0).toString());
			return count;
		}else{
			return 0;
		}
	}

}
