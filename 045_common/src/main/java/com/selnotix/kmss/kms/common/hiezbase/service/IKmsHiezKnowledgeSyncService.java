/*
 * Contract for a knowledge sync service: list records for a sync type and time window, fetch one
 * record by fdId or by introduce, and save smart tags for a record.
 */
package com.selnotix.kmss.kms.common.hiezbase.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IKmsHiezKnowledgeSyncService {


    JSONArray getBySync(String type, String startDateTime, String endDateTime) throws Exception;

    JSONObject getByFdId(String fdId) throws Exception;

    void updateSmartTag(String fdId, String fdModelName, String tags, String tagsName) throws Exception;

    /**
     * 根据 introduce 获取
     * @param introduce
     * @return
     */
    JSONObject getByIntroduce(String introduce) throws Exception;
}
