/*
 * Hotel room service with no overrides, so its interface is served wholly by the inherited
 * implementation.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripOrderHotelRoomService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class FsscCtripOrderHotelRoomServiceImp extends ExtendDataServiceImp implements IFsscCtripOrderHotelRoomService {

}
