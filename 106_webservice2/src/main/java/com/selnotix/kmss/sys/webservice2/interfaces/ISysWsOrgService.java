package com.selnotix.kmss.sys.webservice2.interfaces;

public interface ISysWsOrgService {

}
