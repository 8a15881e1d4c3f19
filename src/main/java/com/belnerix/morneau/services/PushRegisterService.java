/*
 * Sends this device's push token to a registration endpoint as JSON, together with the current
 * language, a fixed app version, the OS release and the device model.
 */
package com.belnerix.morneau.services;

import android.os.Build;

import com.belnerix.morneau.util.LanguageUtil;

import org.json.JSONObject;

public class PushRegisterService
{
	public static boolean register(String regId)
	{
		try
		{
         String currentLanguage=LanguageUtil.getLanguage();
			
		 JSONObject o=new JSONObject();
		 o.put("token", regId);
		 o.put("language",currentLanguage);
		 o.put("appversion","1.0");
		 String model=Build.MODEL.toString();
		 String os=Build.VERSION.RELEASE;
		 o.put("osversion", os);
		 o.put("devicetype", model);
		 String url="https://notifications.example/dpns/dpns.php";
		 
		HTTPServices.executeHttpPostJSON(url, o);
		
			// True only means that the post call returned without throwing.
			return true;
		}
		catch(Exception e)
		{
			 
		}
		return false;
	}
}
