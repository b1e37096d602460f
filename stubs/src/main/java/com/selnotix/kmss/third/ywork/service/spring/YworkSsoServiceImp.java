package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.third.ywork.model.YworkRegisterResultModule;
import com.selnotix.kmss.third.ywork.model.YworkToken;
import com.selnotix.kmss.third.ywork.service.IYworkSsoService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * Stand-in for the ywork platform's sign-in service (registration, single sign-on, accounts), which
 * is not here: the platform is this machine (127.0.0.1) on platform type "0", the log flag is off,
 * and every call that needs the platform throws.
 */
public class YworkSsoServiceImp extends BaseServiceImp implements IYworkSsoService {

	private static final String NONE = "no ywork platform here (stand-in)";

	@Override
	public JSONObject addBaseInfor2YWork(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public List<YworkToken> checkToken(HttpServletRequest request, String agentId) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public void addRegistry(HttpServletRequest request, YworkRegisterResultModule registerResultModule) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject addOpenAppApply(String appCode, String appName,String appId) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject updateInAppCenter() throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject updatePushWSAccount(String yworkPath, String tempFile) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject validateAccount(String account, String pass)throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject addWebServiceAccount(String searchCondition,HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject updateWebServiceAccount(String modelId, String fdName, HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject addWebServiceAccount(HttpServletRequest request)throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject doHQL(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject updateWxAccountOperation(String id, String operate) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject ssoLogin(HttpServletRequest request, HttpServletResponse response) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject ssoLogin4NewVersion(HttpServletRequest request, HttpServletResponse response) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject getYworkVersion(HttpServletRequest request)throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject updateYworkVersionToYworkPlatform() throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject updateAppOpenState(boolean isOpen,HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public String getPlatformNum4CurrentOperationSystem() throws Exception {
		return "0";
	}

	@Override
	public YworkToken getToken4CurrentOperationSystem() throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public String getDomain4CurrentOperationSystem(String parmName) throws Exception {
		return "http://127.0.0.1";
	}

	@Override
	public JSONObject checkIsHaveRegister(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public void initMainConfig() throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject checkDocking(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject initLogFlag(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public boolean checkLogFlag() throws Exception {
		return false;
	}

	@Override
	public JSONObject viewConfig(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject updateNotifyConfig(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject updateServer(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public String getYworkPlantformType() throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject getYworkConfig(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}

	@Override
	public JSONObject updateYworkConfig(HttpServletRequest request) throws Exception {
		throw new UnsupportedOperationException(NONE);
	}
}
