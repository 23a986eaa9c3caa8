/*
 * Static helpers that map region codes to site domains and back, split a URL into domain and path,
 * and rewrite content-host URLs. They also hold the base URL that every proxy leecher sends its
 * requests to.
 */
package com.syratec.wow.leech;

import com.syratec.common.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class Proxy {
	
	private static final String BNET_DOMAIN = "battle.net";
	public static final String STATIC_CN_BASE = "http://content.battlenet.com.cn";
	protected static final String baseUrl = "http://proxy-service.example/google_leechproxy";
	
	public static String getDomainForRegion(String region)
    {
        return String.format("http://%s.%s", new Object[] { region, BNET_DOMAIN });
    }
	
	public static String getRegion(String domain) {
		String region = StringUtils.between(domain, "http://", ".battle");
        if (region == null) {
        	region = "us";
        } else if (region.length() != 2) {
        	region = "cn";
        }
        return region;
	}
	
    public static String getDomain(String url) {
        String s = null;
		try {
			URL u = new URL(url);
			s = "http://" + u.getHost();
		} catch (MalformedURLException e) { }
        return s;
    }
    
    public static String getPath(String url) {
        // The path is whatever follows the domain from getDomain.
        return StringUtils.after(url, getDomain(url));
    }
    
    /** Conversion d'une url de contenu (media.blizzard.com, battlenet.com.cn) en url du domaine battle.net.
     */
    public static String convertFromContentUrl(String url) {
    	String url2 = url.replace("media.blizzard.com", "battle.net");
    	if (url2.contains(".battlenet.com.cn")) {
    		url2 = url2.replaceFirst("//\\w+.", "//cn.").replace(".battlenet.com.cn", ".battle.net");
    	}
    	return url2;
    }

}
