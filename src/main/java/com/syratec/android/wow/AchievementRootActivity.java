/*
 * Lists a character's achievement categories with their progress and opens AchievementActivity for
 * the category that is clicked. LoadTask gets the achievements XML through CacheHelper, and
 * AchievementXmlReader turns it into one row map per category in two passes. Inside the summary
 * element it creates the rows with their progression; after the summary it adds each category's id
 * and name to those rows in order. AchievementCategoryAdapter uses the category id as the item id
 * and draws each row's progression as a bar. A failed load closes the activity.
 */
package com.syratec.android.wow;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.net.CacheHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class AchievementRootActivity extends ListActivity {
    /**
     * Same key strings as AchievementActivity's extras; this screen reads them from its own
     * intent.
     */
    public final static String EXTRA_URL = "extrau";
    public final static String EXTRA_CAT = "extrac";
    
    private String charUrl;
    
    /**
     * MAP_PROGRESSION is set during the first parsing pass, and MAP_ID and MAP_NAME during the
     * second.
     */
    static final String MAP_ID = "id";
    static final String MAP_NAME = "nm";
    static final String MAP_PROGRESSION = "pr";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
        	// CLog is initialised with this activity before any other step can log.
        	CLog.init(this);
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (WowPrefsActivity.getHideNotificationBar(this)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            charUrl = getIntent().getStringExtra(EXTRA_URL);
            
            // Category 0 is used when the extra is missing.
            int categoryId = getIntent().getIntExtra(EXTRA_CAT,0);
            
            String url = Wow.computeAchievementsUrl(charUrl, categoryId);
            String url2 = Wow.computeAltAchievementsUrl(charUrl, categoryId);
            LoadTask task = new LoadTask();
            task.execute(url, url2);
        }
        catch(Exception ex)
        {
        	CLog.e(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CLog.log("NAV","Achievement categories : " + charUrl);
        EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));
    }
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	try{
	    	// id is the category id from getItemId, passed on as the category to show. It is 0
	    	// when the row had no parsable id.
	    	Intent intent = new Intent(this, AchievementActivity.class);
	    	intent.putExtra(AchievementActivity.EXTRA_URL, charUrl);
	    	intent.putExtra(AchievementActivity.EXTRA_CAT, (int)id);
	    	startActivity(intent);
    	}
        catch(Exception ex)
        {
        	CLog.e(ex);
        }

	}
	class LoadTask extends AsyncTask<String, String, List<Map<String,String>>> {

        @Override
        protected List<Map<String,String>> doInBackground(String... urls) {
        	 try{
	            ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
	            String xmlUrl = urls[0]; 
	            String xmlUrl2 = urls[1];
	            
	            // Exceptions from getStream fall through to the outer catch, which logs them and
	            // returns null.
	            InputStream stream = CacheHelper.getStream(AchievementRootActivity.this, xmlUrl, xmlUrl2, true,24);
	
	            if(stream == null) {
	                return null;
	            }
	            AchievementXmlReader ah = new AchievementXmlReader(list);
	            boolean ok = Wow.parseSaxDocument(stream,ah);
	            if(ok){
	                return list;
	            }
        	 }
       		catch(Exception ex)
        	{
        		CLog.e(ex);
        	}
            return null;
        }

        @Override
        protected void onPostExecute(List<Map<String,String>> result) {
            // A failed download or parse closes the screen instead of showing an empty list.
            if(result == null) {
            	AchievementRootActivity.this.finish();
            }
            else {
            	try {
		            // The id is not bound to a view; it serves only getItemId.
		            String[] from = new String[] {MAP_NAME, MAP_PROGRESSION};
		
		            int[] to = new int[] {R.id.ach_cat_name, R.id.ach_cat_prog};
		
		            AchievementRootActivity.this.setListAdapter(
		                    new AchievementCategoryAdapter(getApplicationContext(), 
		                                            result,
		                                            R.layout.achievement_category, 
		                                            from,
		                                            to));
				}
	       		catch(Exception ex)
	        	{
	        		CLog.e(ex);
	        	}
            }
        }
    }
    /**
     * SAX handler that builds the category rows in two passes, switching passes when the summary
     * element ends.
     */
    class AchievementXmlReader extends HandlerBase 
    {
    	private static final String XML_CATVAL_ELEMENT = "c";

		private static final String XML_SUMMARY_ELEMENT = "summary";

		private static final String XML_CATEGORY_ELEMENT = "category";

		/**
		 * True until the summary element ends; it decides which pass each start tag goes to.
		 */
		private boolean firstPass = true;

		List<Map<String,String>> list;
		/**
		 * The first c element is skipped. Each later one in the first pass creates one row, in the
		 * same order as the categories listed after the summary.
		 */
		private boolean skipSummary = true;

		private int catIndex = 0;
		
        public AchievementXmlReader(List<Map<String,String>> list)
        {
        	this.list = list;
        }

        @Override
        public void startElement(String tag, AttributeList attrs) throws SAXException {
            if(firstPass)
            	readAchievement(tag,attrs);
            else
            	readAchievement2(tag,attrs);
        }
        @Override
        public void endElement(String tag) throws SAXException {
        	// Ending the summary switches to the second pass; a later summary element does not
        	// switch back.
        	if(tag.equals(XML_SUMMARY_ELEMENT))
        		firstPass = false;
        }
		private void readAchievement(String tag, AttributeList attrs) {
        	if(tag.equals(XML_CATVAL_ELEMENT))
        	{
    			if(skipSummary)
    			{
    				skipSummary = false;
    			}
    			else
    			{
    	            Map<String,String> map = new HashMap<String, String>();
		            // Earned 12 and total 48 give "12 / 48". Without a total only the earned value
		            // is kept, for example "150", and that text draws no bar.
		            String total = attrs.getValue("total");
		            String earned = attrs.getValue("earned");
		            String progression = earned + " / " + total; 
		            
		            if(total == null){
		                progression = earned;
		            }
		            
		            map.put(MAP_PROGRESSION, progression);
		
		            list.add(map);
    			}
        	}
		}
		private void readAchievement2(String tag, AttributeList attrs) {
            if(tag.equals(XML_CATEGORY_ELEMENT)){
            	String id = attrs.getValue("id");
            	// Categories without an id are skipped and do not advance catIndex.
            	if(id != null)
            	{
	                // The n-th category with an id completes the n-th row from the summary, so
	                // both sequences must be in the same order. More categories than rows make
	                // list.get throw IndexOutOfBoundsException.
	                String nom = attrs.getValue("name");
	                
	                // completes the entry created while reading the summary
	                Map<String,String> map = list.get(catIndex);
	                
	                map.put(MAP_ID, id);
	                map.put(MAP_NAME, nom);
	                catIndex++;
            	}
            }
		}
    }
    class AchievementCategoryAdapter extends SimpleAdapter {

        List<Map<String,String>> dataList;
        
        public AchievementCategoryAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            // Kept so that getItemId can read the category id at a position.
            dataList = data;
        }
        @Override
        public long getItemId(int position) {
            long ret = 0;
            try{
	            Map<String,String> map = dataList.get(position);
	            String id = map.get(MAP_ID);
	            long longid = Long.parseLong(id);
	            ret = longid;
            }
        	catch(Exception ex)
        	{
        		CLog.e(ex);
        	}
            return ret;
        }

        /**
         * Width in pixels of a full bar, applied to the background image of every row.
         */
        private int meter_size = 250;
        
        @Override
        public void setViewText(TextView v, String text) {
        	try{
	            super.setViewText(v, text);
	            switch(v.getId()) {
	            	case R.id.ach_cat_prog :
	            		// The meter images are siblings of the progression text inside the same
	            		// parent.
	            		ViewGroup vg = (ViewGroup)v.getParent();
	
	                    ImageView barreBck = (ImageView) vg.findViewById(R.id.ach_cat_meter_bck);
	            		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) barreBck.getLayoutParams();
	            		// Both widths are reset on every bind because rows are recycled. A row
	            		// whose text has no "/" or cannot be parsed then shows an empty bar rather
	            		// than the previous row's bar.
	            		lp.width = meter_size;
	            		barreBck.setLayoutParams(lp);
	            		ImageView barreReset = (ImageView) vg.findViewById(R.id.ach_cat_meter);
	            		FrameLayout.LayoutParams lpReset = (FrameLayout.LayoutParams) barreReset.getLayoutParams();
	            		lpReset.width = 0;
	            		barreReset.setLayoutParams(lpReset);
	            		
	            		try{
		            		if(text.contains("/"))
		            		{
		            			int pos = text.indexOf("/");
		            			String earned = text.substring(0,pos).trim();
		            			String total = text.substring(pos+1).trim();
		            			int iearned = Integer.parseInt(earned);
		            			int itotal = Integer.parseInt(total);
		            			// Integer division truncates: "12 / 48" gives 250 * 12 / 48 = 62
		            			// pixels. A total of 0 throws ArithmeticException, which is caught
		            			// below, and the bar stays empty.
		            			int val = (meter_size * iearned) / itotal;
		            			
		                        ImageView barre = (ImageView) vg.findViewById(R.id.ach_cat_meter);
		                		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) barre.getLayoutParams();
		                		lp2.width = val;
		                		barre.setLayoutParams(lp2);
		            		}
	            		}
	            		catch(RuntimeException ex)
	            		{
	            			// malformed progression: the bar stays empty
	            		}
	            	break;
	            }
	            
        	}
            catch(Exception ex)
            {
            	CLog.e(ex);
            }
        }
    }
}
