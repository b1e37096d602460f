/*
 * Manages data-center records and keeps a REST server policy in step with each one, using the
 * center's fdId as the policy's primary key. add and update turn the center's semicolon-separated
 * fdRestModels into REST service entries on that policy through addServerPolicy and
 * setServerPolicyValue. Along the way they move the stored password between plain and AES form
 * under the center's appkey. delete removes the policy and marks the center's linked imissive
 * units unavailable before deleting the center. findAll, findByCode and getDataList return only
 * centers whose fdIsAvailable is true.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.restservice.server.model.SysRestserviceServerMain;
import com.selnotix.kmss.sys.restservice.server.model.SysRestserviceServerPolicy;
import com.selnotix.kmss.sys.restservice.server.service.ISysRestserviceServerMainService;
import com.selnotix.kmss.sys.restservice.server.service.ISysRestserviceServerPolicyService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterUnitService;
import com.selnotix.kmss.sys.unit.util.AESUtils;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SysUnitDataCenterServiceImp extends ExtendDataServiceImp
		implements ISysUnitDataCenterService,IXMLDataBean {
	/**
	 * These service fields start null; each getter fills its field from the Spring context by bean
	 * name on first use and reuses it afterwards.
	 */
	private ISysRestserviceServerMainService sysRestserviceServerMainService;
	private ISysRestserviceServerPolicyService sysRestserviceServerPolicyService;
	private ISysUnitDataCenterUnitService sysUnitDataCenterUnitService;
	private IKmImissiveUnitService kmImissiveUnitService;

	public ISysRestserviceServerMainService getSysRestserviceServerMainService() {
		if(sysRestserviceServerMainService == null){
            sysRestserviceServerMainService = (ISysRestserviceServerMainService)SpringBeanUtil.getBean("sysRestserviceServerMainService");
        }
		return sysRestserviceServerMainService;
	}

	public ISysRestserviceServerPolicyService getSysRestserviceServerPolicyService() {
		if(sysRestserviceServerPolicyService==null) {
            sysRestserviceServerPolicyService = (ISysRestserviceServerPolicyService)SpringBeanUtil.getBean("sysRestserviceServerPolicyService");
        }
		return sysRestserviceServerPolicyService;
	}

	public ISysUnitDataCenterUnitService getSysUnitDataCenterUnitService() {
		if(sysUnitDataCenterUnitService==null) {
            sysUnitDataCenterUnitService = (ISysUnitDataCenterUnitService)SpringBeanUtil.getBean("sysUnitDataCenterUnitService");
        }
		return sysUnitDataCenterUnitService;
	}

	public IKmImissiveUnitService getKmImissiveUnitService() {
		if(kmImissiveUnitService == null) {
			kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil.getBean("kmImissiveUnitService");
		}
		return kmImissiveUnitService;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		// Defaults for a new center are available, data type "xml" and file type "base64", set
		// before SysUnitUtil.initModelFromRequest copies request values onto the same object.
		SysUnitDataCenter sysUnitDataCenter = new SysUnitDataCenter();
        sysUnitDataCenter.setDocCreateTime(new Date());
        sysUnitDataCenter.setFdIsAvailable(Boolean.valueOf("true"));
        sysUnitDataCenter.setFdDataType("xml");
        sysUnitDataCenter.setFdFileType("base64");
        SysUnitUtil.initModelFromRequest(sysUnitDataCenter, requestContext);
        return sysUnitDataCenter;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysUnitDataCenter sysUnitDataCenter = (SysUnitDataCenter) modelObj;
		// The policy is created before saving because addServerPolicy also replaces the center's
		// fdPassword with its encrypted form, and that encrypted form is what super.add stores.
		addServerPolicy(sysUnitDataCenter);
		return super.add(sysUnitDataCenter);
	}

	/**
	 *  新增数据中心策略
	 **/
	private void addServerPolicy(SysUnitDataCenter sysUnitDataCenter) throws Exception {
		// When fdRestModels is blank nothing happens: no policy is created and the center's
		// password stays as given.
		String fdRestModels = sysUnitDataCenter.getFdRestModels();
		if(StringUtils.isNotBlank(fdRestModels)){
			String[] restModels = fdRestModels.split(";");
			List<String> restModelList = ArrayUtil.asList(restModels);
			String password = sysUnitDataCenter.getFdPassword();
			SysRestserviceServerPolicy sysRestserviceServerPolicy = new SysRestserviceServerPolicy();
			// The policy reuses the center's id, which is how update, delete and
			// checkHasImissiveRestPolicy later find it with findByPrimaryKey.
			sysRestserviceServerPolicy.setFdId(sysUnitDataCenter.getFdId());
            setServerPolicyValue(sysUnitDataCenter, restModelList, sysRestserviceServerPolicy);
			// The policy receives the password as it arrived; only the center's copy is encrypted
			// below.
			sysRestserviceServerPolicy.setFdPassword(password);
			sysRestserviceServerPolicy.setDocCreateTime(new Date());
			sysRestserviceServerPolicy.setDocCreator(UserUtil.getUser());
			getSysRestserviceServerPolicyService().add(sysRestserviceServerPolicy);
			// Encryption happens after the policy is stored, so the policy keeps the unencrypted
			// value; the center's appkey is passed as the key argument.
			String encryptPassword = AESUtils.encrypt(password,sysUnitDataCenter.getFdAppkey());
			sysUnitDataCenter.setFdPassword(encryptPassword);
		}
	}

    /**
     * Reconciles the policy's service list with the requested rest models, then copies name, login
     * and access IP from the center. Old names come from the services already on the policy. New
     * bean names come from the models: "imissive" maps to kmImissiveRestService, and any other
     * model is looked up in plugin extensions by fdKey and contributes its ";"-separated
     * policyBeanName values. For example, old [A, B] and new [B, C] removes A's service, adds C's
     * and leaves B untouched.
     */
    private void setServerPolicyValue(SysUnitDataCenter sysUnitDataCenter, List<String> restModels, SysRestserviceServerPolicy sysRestserviceServerPolicy) throws Exception {
        List<SysRestserviceServerMain> serverList;
        // A new policy has no services yet, so the diff starts from an empty list; for an existing
        // policy the list is edited in place.
        if(sysRestserviceServerPolicy.getFdService()!=null){
            serverList = sysRestserviceServerPolicy.getFdService();
        }else{
            serverList = new ArrayList<>();
        }
        List<String> oldPolicyBeanNameList = new ArrayList<>();
        for (SysRestserviceServerMain serverMain:serverList){
            String fdServiceName = serverMain.getFdServiceName();
            // Repeated service names collapse here, so the diffs below compare distinct names.
            if(!oldPolicyBeanNameList.contains(fdServiceName)){
                oldPolicyBeanNameList.add(fdServiceName);
            }
        }
        List<String> newPolicyBeanNameList = new ArrayList<>();
        for (String restModel : restModels) {
            if("imissive".equals(restModel)){
                newPolicyBeanNameList.add("kmImissiveRestService");
                continue;
            }
            IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.unit.rest.setting", "*", "options");
            // When no extensions are registered, models other than "imissive" contribute nothing.
            if (extensions==null||extensions.length<=0){
                continue;
            }
            IExtension extension = Plugin.getExtension(extensions, "fdKey", restModel);
            String beanName = Plugin.getParamValueString(extension, "policyBeanName");
            // A model whose extension yields a blank policyBeanName adds no bean names.
            if(StringUtils.isBlank(beanName)){
                continue;
            }
            String[] beanNames = beanName.split(";");
            List<String> beanNameList = Arrays.stream(beanNames).collect(Collectors.toList());
            ArrayUtil.concatTwoList(beanNameList,newPolicyBeanNameList);
        }

        List<String>  reduceBeanList = oldPolicyBeanNameList.stream().filter(item -> !newPolicyBeanNameList.contains(item)).collect(Collectors.toList());
        for (String beanName : reduceBeanList) {
            // Removal looks the service up again by bean name and relies on the list's remove
            // matching that entity; a name with no registered service is ignored.
            SysRestserviceServerMain serverMain = getSysRestserviceServerMainService().findByServiceBean(beanName);
            if(serverMain!=null){
                serverList.remove(serverMain);
            }
        }
        List<String>  addBeanList = newPolicyBeanNameList.stream().filter(item -> !oldPolicyBeanNameList.contains(item)).collect(Collectors.toList());
        for (String beanName : addBeanList) {
            SysRestserviceServerMain serverMain = getSysRestserviceServerMainService().findByServiceBean(beanName);
            // Only services that exist and are not already listed are added, so repeated updates
            // do not duplicate entries.
            if(serverMain!=null&&!serverList.contains(serverMain)){
                serverList.add(serverMain);
            }
        }
        sysRestserviceServerPolicy.setFdService(serverList);
        sysRestserviceServerPolicy.setFdName(sysUnitDataCenter.getFdName());
        sysRestserviceServerPolicy.setFdPolicy("0");
        sysRestserviceServerPolicy.setFdLoginId(sysUnitDataCenter.getFdAccount());
        // Merge example: existing "a;b" with center IP "c" gives "a;b;c", existing "a;" gives
        // "a;c", and an IP already in the list leaves it unchanged.
        String fdAccessIp = sysRestserviceServerPolicy.getFdAccessIp();
        if(StringUtil.isNotNull(fdAccessIp)&&StringUtil.isNotNull(sysUnitDataCenter.getFdIp())){
            if(!Arrays.asList(fdAccessIp.split(";")).contains(sysUnitDataCenter.getFdIp())){
                if(fdAccessIp.endsWith(";")){
                    fdAccessIp+=sysUnitDataCenter.getFdIp();
                }else{
                    fdAccessIp+=";"+sysUnitDataCenter.getFdIp();
                }
                sysRestserviceServerPolicy.setFdAccessIp(fdAccessIp);
            }
        }else{
            // When either the policy has no IPs or the center has no IP, the list becomes just the
            // center's IP, whatever it held before.
            sysRestserviceServerPolicy.setFdAccessIp(sysUnitDataCenter.getFdIp());
        }
    }

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysUnitDataCenter sysUnitDataCenter = (SysUnitDataCenter) modelObj;
		String fdAppKey = sysUnitDataCenter.getFdAppkey();
		String fdOldAppKey = sysUnitDataCenter.getFdOldAppKey();
		String fdPassword = sysUnitDataCenter.getFdPassword();
		// A center with no recorded old appkey is treated as unchanged, and its current key is
		// stored as the old one.
		if(StringUtil.isNull(fdOldAppKey)){
			fdOldAppKey = fdAppKey;
			sysUnitDataCenter.setFdOldAppKey(fdOldAppKey);
		}
		// When the appkey changed, the stored password is decrypted with the old key and
		// re-encrypted with the new one. fdOldAppKey is then moved forward so the next update sees
		// no change. The local fdOldAppKey still holds the previous key for the check below.
		if(!fdAppKey.equals(fdOldAppKey)){
			fdPassword = AESUtils.decrypt(fdPassword,fdOldAppKey);
			fdPassword = AESUtils.encrypt(fdPassword,sysUnitDataCenter.getFdAppkey());
			sysUnitDataCenter.setFdPassword(fdPassword);
			sysUnitDataCenter.setFdOldAppKey(fdAppKey);
		}
		SysRestserviceServerPolicy sysRestserviceServerPolicy = (SysRestserviceServerPolicy) getSysRestserviceServerPolicyService()
				.findByPrimaryKey(sysUnitDataCenter.getFdId(), SysRestserviceServerPolicy.class, true);
		// With no policy yet, addServerPolicy creates one. If the key just changed and rest models
		// are set, the password is first decrypted with the new key, so addServerPolicy receives
		// the plain value that it stores on the policy and then encrypts.
		if(sysRestserviceServerPolicy == null){
			if(!fdAppKey.equals(fdOldAppKey)&&StringUtils.isNotBlank(sysUnitDataCenter.getFdRestModels())){
				sysUnitDataCenter.setFdPassword(AESUtils.decrypt(sysUnitDataCenter.getFdPassword(),fdAppKey));
			}
			addServerPolicy(sysUnitDataCenter);
		}else{
			// An existing policy is only reconciled: services, name, login and IPs change, but its
			// password is not touched here.
			String fdRestModels = sysUnitDataCenter.getFdRestModels();
			List<String> restModelList = ArrayUtil.asList(fdRestModels.split(";"));
			setServerPolicyValue(sysUnitDataCenter,restModelList,sysRestserviceServerPolicy);
			getSysRestserviceServerPolicyService().update(sysRestserviceServerPolicy);
		}
		// The center is saved last, carrying whatever password and fdOldAppKey the steps above
		// left on it.
		super.update(sysUnitDataCenter);
	}

	@Override
	public List<SysUnitDataCenter> findAll() throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock(
				"sysUnitDataCenter.fdIsAvailable=:fdIsAvailable");
		hql.setParameter("fdIsAvailable", Boolean.TRUE);
		List<SysUnitDataCenter> list = this
				.findList(hql);
		// Returns null rather than an empty list when no center is available, so callers must
		// check for null.
		if(list != null && list.size() > 0){
            return list;
        }
		return null;
	}

	@Override
	public SysUnitDataCenter findByCode(String centerCode) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock(
				"sysUnitDataCenter.fdIsAvailable=:fdIsAvailable and sysUnitDataCenter.fdAppkey =:fdAppkey ");
		hql.setParameter("fdIsAvailable", Boolean.TRUE);
		hql.setParameter("fdAppkey", centerCode);
		List<SysUnitDataCenter> list = this
				.findList(hql);
		if(list != null && list.size() > 0){
            return list.get(0);
        }
		return null;
	}

	@Override
	public boolean checkHasImissiveRestPolicy(String sysUnitCenterId) {
		boolean flag = Boolean.FALSE;
		// 看是否存在策略
		try {
			// The result is true once any service on the policy has the service name
			// kmImissiveRestService. It is false when there is no policy or no services, or when
			// the lookup throws, since exceptions are printed and not rethrown.
			SysRestserviceServerPolicy policy = (SysRestserviceServerPolicy) getSysRestserviceServerPolicyService().findByPrimaryKey(sysUnitCenterId, SysRestserviceServerPolicy.class, true);
			if(policy != null) {
				List<SysRestserviceServerMain> serviceList = policy.getFdService();
				if (CollectionUtils.isNotEmpty(serviceList)) {
					for (SysRestserviceServerMain serverMain : serviceList) {
						if("kmImissiveRestService".equals(serverMain.getFdServiceName())){
							flag = Boolean.TRUE;
						}
					}
					return flag;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// The policy shares the center's id, so it is found and deleted by the same key.
		ISysRestserviceServerPolicyService service = (ISysRestserviceServerPolicyService) SpringBeanUtil.getBean("sysRestserviceServerPolicyService");
		SysRestserviceServerPolicy sysRestserviceServerPolicy = (SysRestserviceServerPolicy) service.findByPrimaryKey(modelObj.getFdId(), SysRestserviceServerPolicy.class, true);
		if(sysRestserviceServerPolicy!=null){
			service.delete(sysRestserviceServerPolicy);
		}
		SysUnitDataCenter center = (SysUnitDataCenter) modelObj;
		// queryByCenterId returns an empty list instead of null, so forEach needs no null check.
		List<SysUnitDataCenterUnit> centerUnits = getSysUnitDataCenterUnitService().queryByCenterId(center.getFdId());
		centerUnits.forEach(centerUnit->{
			try {
				// Each linked unit is matched to a KmImissiveUnit by unit code, the literal 2 and
				// the center's appkey. The match is only marked unavailable, not deleted, and a
				// failure on one unit is printed while the loop continues.
				KmImissiveUnit unit = getKmImissiveUnitService().findByCenterCode(centerUnit.getFdUnitCode(), 2, center.getFdAppkey());
				if(unit != null){
					unit.setFdIsAvailable(false);
					getKmImissiveUnitService().update(unit);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// The center itself is deleted only after its policy and units have been handled.
		super.delete(modelObj);
	}

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		List<SysUnitDataCenter> centers = findAll();
		// Each row is a two-element array of fdId then fdName; with no available centers the
		// returned list is empty, never null.
		if(!CollectionUtils.isEmpty(centers)){
			for (SysUnitDataCenter center : centers) {
				Object[] object = new Object[2];
			 	object[0] = center.getFdId();
			 	object[1] = center.getFdName();
			 	rtnList.add(object);
			}
			return  rtnList;
		}
		return rtnList;
	}
	
}
