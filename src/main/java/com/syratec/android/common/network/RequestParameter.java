/*
 * Holds the User-Agent, Accept-Language and Cookie values that configure copies onto a request,
 * together with an Accept-Encoding gzip header; the constructor fills defaults from the device
 * locale.
 */
package com.syratec.android.common.network;

import java.util.Locale;

import org.apache.http.client.methods.HttpUriRequest;

public class RequestParameter {
	
	String acceptLang;
	String userAgent;
	String cookie;
	
	public RequestParameter() {
		setDefaultLang();
		setDefaultUserAgent();
		 
		cookie="loginChecked=1";
	}
	
	public void setDefaultUserAgent() {
		userAgent="Android/1.0";
	}


	public void setUserAgent(String string) {
		userAgent =string;
	}

	
	public void setDefaultLang() {
		Locale loc = Locale.getDefault();
		// Example: language "fr" with an empty variant gives "fr,;q=0.8,en_us;q=0.5,en".
		this.acceptLang=new StringBuffer()
		.append(loc.getLanguage())
		.append(",").append(loc.getVariant())
		.append(";q=0.8,en_us;q=0.5,en").toString();
	}
	
	public void setAcceptLanguage(String lang, String variant){
		this.acceptLang=new StringBuffer().append(lang).append(",").append(variant).append(";q=0.8,en_us;q=0.5,en").toString();
	}

	public void setCookie(String string) {
		this.cookie=string;
		
	}

	

	/**
	 * setHeader replaces any header of the same name, so calling this twice leaves one value per
	 * header.
	 */
	public void configure(HttpUriRequest request) {
		request.setHeader("User-Agent", userAgent);
		request.setHeader("Accept-Language", acceptLang);
		request.setHeader("Cookie", cookie);
		request.setHeader("Accept-Encoding", "gzip");
	}

	@Override
	public String toString() {
		return new StringBuffer(getClass().getSimpleName())
			.append("('").append(acceptLang)
			.append("','").append(userAgent).append("')").toString() ;
	}




}
