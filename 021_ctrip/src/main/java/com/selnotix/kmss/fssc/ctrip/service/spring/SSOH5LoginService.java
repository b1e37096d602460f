package com.selnotix.kmss.fssc.ctrip.service.spring;

public class SSOH5LoginService {
}
