/*
 * Shows the achievements of one category for a character as a list whose rows can expand to show
 * their criteria. onCreate builds two achievement URLs from the intent extras and starts LoadTask,
 * which gets the XML stream from CacheHelper and parses it with AchievementXmlReader off the UI
 * thread. The reader fills the row list and the shared criteres map, which is keyed by achievement
 * id, and onPostExecute installs AchievementCategoryAdapter over the rows. A click stores that
 * row's id in detailedItemId and rebinds the list, and the adapter's binder then fills the
 * criteria view only in the row whose id matches.
 */
package com.syratec.android.wow;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syratec.android.common.dash.EventTracker;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.thread.AsyncBitmapLoader;
import com.syratec.android.wow.net.CacheHelper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class AchievementActivity extends ListActivity {
    
    /**
     * Intent extra keys; AchievementRootActivity uses these constants when it opens this screen.
     */
    public final static String EXTRA_URL = "extrau";
    public final static String EXTRA_CAT = "extrac";
    
    private String charUrl;
    // Achievement details
    static final String MAP_ID = "id";
    static final String MAP_TITRE = "tr";
    static final String MAP_DESC = "ds";
    static final String MAP_ICON1 = "i1";
    /**
     * Holds the points already wrapped in parentheses, for example "(10)".
     */
    static final String MAP_POINTS = "i2";
    /**
     * Holds only the date part of the completion timestamp, or null when the achievement is not
     * completed.
     */
    static final String MAP_DATE = "dt";
    
    /**
     * Achievement id of the single expanded row, or -1 when no row is expanded; the binder
     * compares it, as text, with each row's id.
     */
    private int detailedItemId = -1;
    /**
     * Criteria lines per achievement id. AchievementXmlReader fills it on the worker thread, and
     * the binder reads it on the UI thread after onPostExecute. A leading "%" on a line marks a
     * completed criterion.
     */
    private Map<Integer, List<String>> criteres = new HashMap<Integer, List<String>>();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, so this call stays above
            // it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (WowPrefsActivity.getHideNotificationBar(this)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setContentView(R.layout.activity_achievement_view);
    
            charUrl = getIntent().getStringExtra(EXTRA_URL);
            // Category 0 is used when the extra is absent.
            int categoryId = getIntent().getIntExtra(EXTRA_CAT,0);
            String url = Wow.computeAchievementsUrl(charUrl, categoryId);
            String url2 = Wow.computeAltAchievementsUrl(charUrl, categoryId);
            LoadTask task = new LoadTask();
            // Both URLs are passed to CacheHelper.getStream inside the background task.
            task.execute(url, url2);
        }
        catch(Exception ex) {
            // Any failure here is only logged, which leaves the screen without a list adapter.
            CLog.e(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CLog.log("NAV", "Achievement charUrl="+charUrl);
        EventTracker.sendAsync(EventTracker.Categories.NAVIGATION, EventTracker.Sources.WOW_DROID_ARMORY, EventTracker.Targets.OPEN_ACTIVITY, Wow.getActivityId(this));		
    }
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	try {
    		super.onListItemClick(l, v, position, id);
	    	// id is the achievement id returned by AchievementCategoryAdapter.getItemId. Clicking
	    	// the expanded row collapses it, and clicking another row moves the expansion there,
	    	// so at most one row is expanded. The notifyDataSetChanged that follows rebinds the
	    	// visible rows so the binder redraws the criteria.
	    	if(detailedItemId == id){
	    		detailedItemId = -1;
	    	}else{
	    		detailedItemId = (int)id;
	    	}
	    	((AchievementCategoryAdapter)getListAdapter()).notifyDataSetChanged();
    	}
    	catch(Exception ex)
    	{
    		CLog.e(ex);
    	}
	}
	/**
	 * Fetches and parses on a worker thread. Any failure yields null, which onPostExecute turns
	 * into an empty list.
	 */
	class LoadTask extends AsyncTask<String, String, List<Map<String,String>>> {

        @Override
        protected List<Map<String,String>> doInBackground(String... urls) {
            try {
            	
                ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
                String xmlUrl = urls[0]; 
                String xmlUrl2 = urls[1];
                InputStream stream = null;
                try{
                    // A RuntimeException caused by FileNotFoundException returns null at once. Any
                    // other RuntimeException is swallowed, which leaves stream null, so the next
                    // check also returns null.
                    stream = CacheHelper.getStream(AchievementActivity.this, xmlUrl, xmlUrl2, true,24);
                }catch(RuntimeException ex){
                    if(ex.getCause() instanceof FileNotFoundException) {
                        return null;
                    }
                }
                if(stream == null)	{
                    return null;
                }
                // The reader appends one map per achievement to list and fills criteres as a side
                // effect.
                AchievementXmlReader ah = new AchievementXmlReader(list);
                boolean ok = Wow.parseSaxDocument(stream,ah);
                
                // When the parse reports failure, the rows read so far are dropped, although
                // criteres may already hold entries.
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
        	try {
        		// from and to pair up by position. MAP_ID feeds the ach_detail view, whose text
        		// the binder compares with detailedItemId. MAP_ICON1 feeds the ImageView that the
        		// binder loads.
        		String[] from = new String[] {
        			MAP_TITRE, MAP_DESC, MAP_DATE, 
        			MAP_ICON1, MAP_POINTS, MAP_ID};

        		int[] to = new int[] {
        			R.id.ach_title, R.id.ach_desc, R.id.ach_date, 
        			R.id.ach_icon1, R.id.ach_points,R.id.ach_detail};

        		// A failed load shows an empty list instead of leaving the activity without an
        		// adapter.
        		if (result == null) {
        			result = new ArrayList<Map<String,String>>();
        		}
        		AchievementActivity.this.setListAdapter(
        				new AchievementCategoryAdapter(getApplicationContext(), 
        						result,
        						R.layout.achievement_row, 
        						from,
        						to));
			}
			catch(Exception ex)
			{
				CLog.e(ex);
			}
        }
    }
	/**
	 * SAX handler that collects the achievements following the first category element, and the
	 * criteria that follow each achievement.
	 */
	class AchievementXmlReader extends HandlerBase 
    {
    	private static final String XML_CRITERIA_ELEMENT = "criteria";

		private static final String XML_ACHIEVEMENT_ELEMENT = "achievement";

		private static final String XML_CATEGORY_ELEMENT = "category";

		List<Map<String,String>> list;
		
		/**
		 * Counts the category elements seen so far. Achievements are read only after at least one
		 * category has started, so any that come before the first category are ignored.
		 */
		private int catIndex = 0;
		
        public AchievementXmlReader(List<Map<String,String>> list)
        {
        	this.list = list;
        }
        /**
         * Id of the most recently read achievement; criteria elements are attached to it. It is 0
         * before any achievement has been read.
         */
        private int lastId;
        
        @Override
        public void startElement(String tag, AttributeList attrs) throws SAXException {
        	try
        	{
	        	if(tag.equals(XML_CATEGORY_ELEMENT))
	        		catIndex++;
        		
	            if(tag.equals(XML_ACHIEVEMENT_ELEMENT)
	            		&& catIndex >= 1
	            		 )
	            {
	                readAchievement(tag,attrs);
	            }
	            if(tag.equals(XML_CRITERIA_ELEMENT))
	            {
	            	// Each achievement's criteria list is created the first time one of its
	            	// criteria appears.
	            	List<String> map = criteres.get(lastId);
	            	if(map == null)
	            	{
	            		map = new ArrayList<String>();
	            		criteres.put(lastId, map);
	            	}
	            	String critName = attrs.getValue("name");
	            	// Without a name, the line is a counter: quantity 3 and maxQuantity 10 give "3
	            	// / 10", and a missing attribute appears as "null".
	            	if(critName == null)
	            	{
	            		critName = attrs.getValue("quantity");
	            		String max = attrs.getValue("maxQuantity");
	            		critName = critName + " / " + max;
	            	}
	            	else
	            	{
	            		String date = attrs.getValue("date");

	            		// A date attribute marks the criterion as completed. The binder strips the
	            		// "%" prefix and draws the line in bold green.
	            		boolean completed = date != null;
	            		
	            		if(completed)
	            			critName = "%"+critName;

	            		String gold = attrs.getValue("quantityGold");
	            		// The gold amount is added only to unfinished criteria; for example, name
	            		// "Loot" with quantityGold 50 gives "Loot ( 50 gold )".
	            		if(!completed && gold != null)
	            		{
	            			critName = critName + " ( "+gold+" gold )";
	            		}
					}
	            	map.add(critName);
	            }
        	}
        	catch(Exception ex)
        	{
        		// A failure inside one element is logged, and parsing continues with the next
        		// element.
        		CLog.e(ex);
        	}
        }
		/**
		 * Builds one row map from the achievement's attributes and records its id in lastId for
		 * the criteria that follow.
		 */
		private void readAchievement(String tag, AttributeList attrs) {
            Map<String,String> map = new HashMap<String, String>();
            
            String id = attrs.getValue("id");
            
            map.put(MAP_ID, id);
            
            // Integer.parseInt throws on a missing or non-numeric id. In that case the row is
            // never added, and startElement logs the error. The map keeps the id as text.
            lastId = Integer.parseInt(id);
            
            map.put(MAP_TITRE, attrs.getValue("title"));
            
            map.put(MAP_DESC, attrs.getValue("desc"));
            
            String icon1 = attrs.getValue("icon");
            
            map.put(MAP_ICON1, icon1);
            
            String points = attrs.getValue("points");
            
            // Without points, the key is absent and SimpleAdapter binds an empty string.
            if(points != null)
                map.put(MAP_POINTS, "("+points+")");
            
            String date = attrs.getValue("dateCompleted");
            
            if(date != null){
                // Keeps only the part of the timestamp before the first "T". A value with no "T"
                // makes substring throw, and that row is dropped in the same way as for a bad id.
                date = date.substring(0, date.indexOf("T"));
            }
            
            map.put(MAP_DATE,date);

            list.add(map);
		}
    }
	/**
	 * Adapter over the row maps. It takes item ids from the achievement ids and uses its own
	 * binder for the criteria and icon views.
	 */
	class AchievementCategoryAdapter extends SimpleAdapter {

        /**
         * Kept so that getItemId can read the id at a position.
         */
        List<Map<String,String>> dataList;
        
        public AchievementCategoryAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            try{
	            dataList = data;
	            
	            // Returning true from the binder skips SimpleAdapter's own binding for that view.
	            // Returning false for every other view leaves them to setViewText.
	            setViewBinder(new ViewBinder(){
	                @Override
	                public boolean setViewValue(View view, Object value, String textRepresentation) {
	                    boolean ok=false;
	                    switch(view.getId())
	                    {
		                    case R.id.ach_detail :
		                    	// affiche les détails
		                    	String o = textRepresentation;
		                    	// SimpleAdapter passes the id as text, so a row expands only when
		                    	// its id string equals detailedItemId; for example, "42" matches
		                    	// 42.
		                    	boolean ok2 = Integer.toString(detailedItemId).equals(o);
		    	                if(ok2)
		    	                {
		    	                	List<String> mapCrit = criteres.get(detailedItemId);
		    	                	boolean hasCrit = mapCrit != null;
		    	                	if(hasCrit)
		    	                	{
		    	                		int lines = mapCrit.size();
		    	                		TextView tv = (TextView)view;
		    	                		tv.setTextColor(0xFF000000);
		    	                		// The maximum line count equals the number of criteria, so
		    	                		// every line fits.
		    	                		tv.setMaxLines(lines);
		    	                		
		    	                		int spampFlag = Spanned.SPAN_INCLUSIVE_EXCLUSIVE;
		    	                		// Clears text left by an earlier binding of a recycled row
		    	                		// before the lines are appended.
		    	                		tv.setText("");
		    	                		for(String crit : mapCrit)
		    	                		{
		    	                			boolean ok3 = crit.startsWith("%");
		    	                			if(ok3)
		    	                				crit = crit.substring(1);
		    	                			
		    	                			SpannableString string = SpannableString.valueOf(crit);
		    	                			if(ok3)
		    	                			{
		    	                				// completed
		    	                				ForegroundColorSpan foreColor = new ForegroundColorSpan(0xFF6AAF00);
		    	                				StyleSpan bold = new StyleSpan(Typeface.BOLD);
		    	                				
		    	                				// Colour and bold both span the whole line, without
		    	                				// the "%" marker.
		    	                				string.setSpan(foreColor, 0, crit.length(), spampFlag);
		    	                				string.setSpan(bold, 0, crit.length(), spampFlag);
		    	                			}
		    	                			
		    	                			tv.append(string);
		    	                			tv.append("\n");
		    	                		}
		    	                	}
		    	                }
		    	                else
		    	                {
		    	                	TextView tv = (TextView)view;
		    	                	// Zero maximum lines hides the criteria text in collapsed
		    	                	// rows.
		    	                	tv.setMaxLines(0);
		    	                }
		    	                ok = true;
		                 	break;
		                    
		                 	case R.id.ach_icon1:
		                 		// The icon attribute is turned into an image URL, and the image is
		                 		// loaded asynchronously into the view.
		                 		String icon = Wow.computeItemUrl(textRepresentation); 
		                 		ImageView iv = (ImageView)view;
		                 		AsyncBitmapLoader.load(iv,icon,0);
		                 		ok = true;
		                 	break;
	                    }
	                    return ok;
	                }
	            });
            }
            catch(Exception ex)
            {
            	CLog.e(ex);
            }
        }
        /**
         * Uses the achievement id as the item id, so onListItemClick receives it. A missing or
         * unparsable id is logged and gives 0.
         */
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

        @Override
        public void setViewText(TextView v, String text) {
            // The text is set first. For the date view, the sibling mask is then updated.
            super.setViewText(v, text);
            try{
            	// show the mask only while the achievement has no completion date
	            switch(v.getId())
	            {
                	case R.id.ach_date:
	            		// The mask is looked up two levels above the date view, so this depends on
	            		// the nesting in achievement_row.
	            		ViewGroup vg = (ViewGroup)v.getParent().getParent();
	            		ImageView im = (ImageView)vg.findViewById(R.id.ach_mask);
	            		// An empty text means the achievement has no completion date, because
	            		// SimpleAdapter binds null as an empty string. The mask is then shown; any
	            		// date hides it.
	            		int vis = text.length() == 0?View.VISIBLE:View.INVISIBLE;
	            		im.setVisibility(vis);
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
