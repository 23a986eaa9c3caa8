/*
 * Resolves an item id to a display id by reading a cached-first item page line by line until the
 * "displayId: " marker appears, then cutting the value before the next comma. Successful results
 * are remembered per id in a map. Failed lookups return null and are not stored, so every later
 * call fetches again.
 */
package com.syratec.android.wow.toon;

import android.content.Context;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.net.CacheHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;

public class SlotMap {

	public SlotMap(){
		idToDisplayId= new HashMap<String, String>();
	}
	
	public String findDisplayId(Context context,String id){
		// A map hit returns at once without opening any stream.
		String dId=idToDisplayId.get(id);
		if (dId==null){
			int i=-1;
			final String reco="displayId: ";
			final String url = "http://www.wowhead.com/?item="+id;
			String page=null;
			InputStream is= CacheHelper.getStreamInCacheFirst(context,url,false);
			InputStreamReader isr = new InputStreamReader(is);
			LineNumberReader lnr = new LineNumberReader(isr);
			
			try{
				// The loop stops at the first line containing the marker or at end of stream; with
				// no match, i ends as -1 or unchanged and dId stays null.
				do {
					page= lnr.readLine();
					if (page!=null)
						i=page.indexOf(reco);
				}  while (!(i >= 0) && page!=null);
	
			lnr.close();
			isr.close();
			is.close();
			if (i>=0){
				// s holds up to 19 characters after the marker; e.g. "displayId: 12345, slot: 5"
				// gives dId "12345". No comma in s throws here, leaving dId null.
				String s=page.substring(i+reco.length(),Math.min(i+30,page.length()));
				i=s.indexOf(',');
				dId=s.substring(0,i);
				i=s.indexOf("slot: ");
				final String realSlot = s.substring(i+"slot: ".length(),i+"slot: ".length()+2);
				realSlot.replaceAll(" ", "");
				
			}
			}catch (Exception e) {
				CLog.e(e);
			}finally {
				// Closing the reader again here covers the case where an exception skipped the
				// closes inside the try.
				try {
					lnr.close();
				} catch (Exception e) {
					CLog.e(e);
				}
			}
			
			if (dId!=null){
				idToDisplayId.put(id, dId);
			}
		}
		return dId;
	}
	private HashMap<String, String> idToDisplayId;
}
