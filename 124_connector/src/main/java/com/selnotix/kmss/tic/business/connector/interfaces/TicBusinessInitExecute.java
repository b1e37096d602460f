/*
 * Business connector hook into the core init-execute base; testConn and getOrderStr return null
 * and importInitJar has an empty body.
 */
package com.selnotix.kmss.tic.business.connector.interfaces;

import com.selnotix.kmss.tic.core.init.interfaces.AbstractTicCoreInitExecute;

import javax.servlet.http.HttpServletRequest;

public class TicBusinessInitExecute extends AbstractTicCoreInitExecute{
	
	@Override
	public String testConn(HttpServletRequest request){
		return null;
	}

	@Override
	public void importInitJar(HttpServletRequest request) throws Exception{

	}

	@Override
	public String[] getOrderStr(){
		return null;
	}

}
