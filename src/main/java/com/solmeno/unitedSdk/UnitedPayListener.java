/*
 * Bridges payment-SDK callbacks into Startup's state and native code. pay maps a provider code to
 * a carrier string and posts it in a Message to Startup's handler, with unknown providers falling
 * back to CMCC. The map-based cancel and failure callbacks only set Startup.isSms, while
 * paySuccess also calls native code with the saved CallProcessor values.
 */
package com.solmeno.unitedSdk;

import android.os.Bundle;
import android.os.Message;

import cn.egame.terminal.paysdk.EgamePayListener;

import com.selmelor.pay.ResultListener;
import com.torvomex.fireworks.CallProcessor;
import com.torvomex.fireworks.Startup;
import com.torvomex.ndk.InterfaceForNDK;
import com.torvomex.pay.UnitedListener;
import com.torvomex.pay.UnitedPay;

import java.util.Map;

public class UnitedPayListener implements UnitedListener, EgamePayListener, ResultListener {

	@Override
	public void init() {
		
	}

	@Override
	public void pay(int provider_code , int code) {			
		if(provider_code == UnitedPay.PROVIDER_CMCC){
			buyHandler("CMCC");
		}else if(provider_code == UnitedPay.PROVIDER_CTCC){
			buyHandler("CTCC");
		}else if(provider_code == UnitedPay.PROVIDER_CUCC){
			buyHandler("CUCC");
		}else {
			buyHandler("CMCC");	
		}
	}

	@Override
	public void paySuccess(Map<String, String> map) {
		Startup.isSms = true;
		InterfaceForNDK.callCppFunction(CallProcessor.call_id, CallProcessor.call_tag, CallProcessor.call_msg);
	}

	@Override
	public void payFailed(Map<String, String> map, int statusCode) {
		Startup.isSms = true;	
	}

	@Override
	public void payCancel(Map<String, String> map) {
		Startup.isSms = true;
	}

	@Override
	public void succeed(int id) {
		InterfaceForNDK.callCppFunction(CallProcessor.m_id, 0, "");
		Startup.pingbiNextSms = true;
		// Ids 15 and 115 only clear isfirebuy; other ids clear isAnyBuy, and 11 and 114 also clear
		// isfirebuy.
		if(id != 15 && id != 115)
		{
			if(id == 11 || id == 114)
			{
				Startup.isfirebuy = false;
			}
			Startup.isAnyBuy = false;
		}else
		{
			Startup.isfirebuy = false;
		}
	    Startup.danchu = false;
		Startup.oneDayTimes -- ;
		Startup.instance.savebuyTime();
	}

	@Override
	public void failed(int id) {	
		// A failure for any id except 15 and 115 retries the purchase through pay with the stored
		// provider.
		if(id != 15 && id != 115){
			pay(CallProcessor.provider , -1);
		}
	}
	private void buyHandler(String str){
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("str", str);
		msg.setData(b);
		Startup.instance.myHandler.sendMessage(msg);
	}
}
