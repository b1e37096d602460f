/*
 * Gives a BaseAction access to the hotel room service, which it looks up by bean name the first
 * time it needs it.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderHotelRoomService;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderHotelRoomDataAction extends BaseAction {

    private IFsscCtripOrderHotelRoomService fsscCtripOrderHotelRoomService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The lookup happens only while the field is null; later calls return the cached service.
        if (fsscCtripOrderHotelRoomService == null) {
            fsscCtripOrderHotelRoomService = (IFsscCtripOrderHotelRoomService) getBean(
                    "fsscCtripOrderHotelRoomService");
        }
        return fsscCtripOrderHotelRoomService;
    }

}
