/*
 * Contract for the main document service, extending IExtendDataService. It gathers PDF and OFD
 * checks answering in JSONObject, redirect URLs after validation, document and flow counts,
 * sending to receiving units with registration details, draft saving, attachment creation and key
 * updates, and expansion of receive-unit lists into units or a receiver.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.hibernate.HibernateException;

public interface IKmImissiveMainService extends IExtendDataService {

    public JSONObject checkPdf(KmImissiveMain mainDoc, String fdScene) throws Exception;

    public JSONObject checkOfd(KmImissiveMain mainDoc, String fdScene) throws Exception;

    /**
     * Two overloads: this one works from the request and a loaded KmImissiveMain, the next from
     * model id, model name and login name without a request.
     */
    public String redirectAfterValidateUrl(HttpServletRequest request, String fdOpt, KmImissiveMain mainModel) throws Exception;

    public String redirectAfterValidateUrl(String fdModelId, String fdModelName, String fdOpt, String fdLoginName) throws Exception;

    public Long getMyDocCount(Date startTime) throws Exception;

    /**
     * Only the start time is shared with getMyDocCount; this count adds an end time, a handler and
     * fdDateTime, both methods returning Long.
     */
    public Long getMyFlowCount(Date startTime, Date endTime, String fdHandler, String fdDateTime) throws Exception;

    /**
     * docAtts is a raw List, so its element type is not checked at compile time.
     */
    void send(KmImissiveUnit fdReceiveUnit, String fdModelId, String fdModelName, String fdId, List docAtts, KmImissiveRegDetailList regDetail) throws Exception;

    /**
     * Overloads differ in context: this one takes scene, type and user id, the other a history
     * value and key.
     */
    void doSaveDraft(SysAttMain sysAttMain, String fdModelId, String fdModelName, String fdNum, String fdScene, String fdType, String userId) throws Exception;

    void doSaveDraft(SysAttMain sysAttMain, String fdModelId, String fdModelName, String fdNum, String fdHistory, String key) throws Exception;

    public boolean updateRevokeContentChange(String fdDraftAttId, String fdModelId, String fdModelName) throws Exception;

    SysAttMain addOnlineFile(String fdModelId, String fdModelName, String fdWpsToken) throws Exception;

    SysAttMain addCreateAtt(SysAttMain sysAttMain, KmImissiveMain mainDoc) throws Exception;

    List<SysAttMain> getImissiveSignAtts(KmImissiveMain model) throws Exception;

    boolean updateOfficialSmartRes(String fdModelId, String fdModelName, String fdKey, String fdType) throws Exception;

    String updateContentByOfficialSmart(String fdInputName, String RemoteRepository, String FileName, String fdModelId, String fdModelName) throws Exception;

    void updateAttsKey(ArrayList<String> ids) throws HibernateException, Exception;

    String getRestDownloadUrl(String id, String url, String filename)
            throws Exception;

    /**
     * The receive-unit list and group are turned into KmImissiveUnit entries under the given
     * UserAuthInfo.
     */
    List<KmImissiveUnit> expandGroup2Units(String fdReceiveUnitList, String fdGroup, UserAuthInfo authInfo) throws Exception;

    SysOrgElement getReceiver(String fdReceiveUnitList, String fdOrgId) throws Exception;

    KmImissiveRegDetailList creatRegDetail(KmImissiveReg regDoc, KmImissiveUnit receiveUnit, String path) throws Exception;
}
