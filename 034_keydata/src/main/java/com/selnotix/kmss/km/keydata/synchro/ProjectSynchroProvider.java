/*
 * Implements the sync provider contract for project data. Both the changed-records query and the
 * available-ids query return null.
 */
package com.selnotix.kmss.km.keydata.synchro;

import com.selnotix.kmss.km.keydata.synchro.interfaces.CommonProjectData;
import com.selnotix.kmss.km.keydata.synchro.interfaces.IKeydataSyncProvider;

import java.util.Date;
import java.util.List;

public class ProjectSynchroProvider implements IKeydataSyncProvider<CommonProjectData> {

    @Override
    public List<CommonProjectData> getUpdatedDatas(Date timestamp) {
        return null;
    }

    @Override
    public List<String> getAllAvailableDataIds() {
        return null;
    }

}
