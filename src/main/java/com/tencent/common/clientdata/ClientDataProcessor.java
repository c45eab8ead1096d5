/*
 * Wraps an optional TvClientData; processTvClientData returns at once when none was given,
 * otherwise checks printLogToLogCat.
 */
package com.tencent.common.clientdata;

public class ClientDataProcessor {
	private ClientDataResolver.TvClientData mTvClientData = null;
	public ClientDataProcessor(){
	
	}
	
	public ClientDataProcessor(ClientDataResolver.TvClientData tvClientData){
		mTvClientData = tvClientData;
	}
	
	public void processTvClientData(){
		if(mTvClientData == null)
			return;
		
		if(mTvClientData.printLogToLogCat){
			
		}
	}
}
