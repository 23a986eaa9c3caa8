/*
 * Shows the news feed for the character named in the launching intent. onCreate binds a NewsList
 * to the list view, builds a main and an alternate URL, and starts LoadTask. In the background,
 * LoadTask opens a stream through CacheHelper and parses it into the shared NewsList. It then
 * loads icons, while progress updates on the UI thread refresh the rows and the title. A null
 * progress value swaps in the no-network adapter. onDestroy cancels the parser and the task.
 */
package com.syratec.android.wow.newslist;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.net.CacheHelper;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class NewsListActivity extends Activity {

    public static final String EXTRA_SEARCH_CHAR = "extra_char";
    private String charUrl;

    /**
     * Created along with the activity, but it cannot draw rows until onCreate gives it a context.
     */
    private NewsList newsList = new NewsList();
    LoadTask loadTask = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Logging is set up before anything else, so failures later in onCreate can be logged.
            CLog.init(this);
            super.onCreate(savedInstanceState);

            Wow.setContext(this);
            // Window features must be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setProgressBarIndeterminateVisibility(false);
            if( WowPrefsActivity.getHideNotificationBar(this)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            this.setContentView(R.layout.news_list);

            this.newsList.setContext(this);
            ListView lv = (ListView) this.findViewById(R.id.list_char);

            lv.setAdapter(this.newsList);

            Intent initialIntent = this.getIntent();
            charUrl = initialIntent.getStringExtra(EXTRA_SEARCH_CHAR);

            String mainUrl = Wow.computeNewsUrl(charUrl);
            String altUrl = Wow.computeAltNewsUrl(charUrl);

            String loading = WTr.getTranslationOf(this, "loading");
            // The translated loading text is used as a format string, with the translated items
            // label filling its placeholder.
            String title = String.format(loading, WTr.getTranslationOf(this, "armory.tabs.items"));
            this.setTitle(title);
            
            this.loadTask = new LoadTask();
            // The loader is attached before execute, so the very first entry parsed already
            // triggers a refresh.
            this.newsList.setLoader(loadTask);
            CLog.i("NewsList : loading url=" + mainUrl);
            this.loadTask.execute(mainUrl, altUrl);

        }
        catch(Exception e) {
            CLog.e(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // onPostExecute never runs for a cancelled task, so the progress bar is switched off
            // here.
            if(loadTask != null)
                loadTask.cancel();
            setProgressBarIndeterminateVisibility(false);
            super.onDestroy();
        }
        catch(Exception e) {
            CLog.e(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        try {
            MenuInflater inflater = new MenuInflater(this);
            inflater.inflate(R.menu.menu_list, menu);
        }

        catch(Exception e) {
            CLog.e(e);
        }

        // Returns true even if inflation failed, so the menu is still offered.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();

            if(itemId == R.id.menu_help) {
                Wow.showHelpMessage(this);
            }
        }
        catch(Exception e) {
            CLog.e(e);
        }

        // Returns true for every item, including ones other than help.
        return true;
    }


    /**
     * The progress value is the adapter to refresh; null means no stream could be opened.
     */
    public class LoadTask extends AsyncTask<String, NewsList, Integer> {
        /**
         * Kept so cancel() can reach the parser while it runs.
         */
        NewsListSaxHandler reader;
        
        @Override
        protected Integer doInBackground(String... params) {
            String mainUrl = params[0];
            String altUrl = params[1];
            try {
                InputStream stream;
                try {
                    stream  = CacheHelper.getStream(NewsListActivity.this, mainUrl, altUrl, true, 8);
                    if(stream == null) {
                        // A null stream is turned into an exception, so it takes the same
                        // no-network path as a failure to open one.
                        throw new NullPointerException();
                    }
                }
                catch(Exception e) {
                    // no stream available: show the "no network" cell
                    CLog.w(e);
                    // The cast makes this one null element rather than a null array, so
                    // onProgressUpdate can read values[0].
                    this.publishProgress((NewsList) null);
                    // Returning 0 makes onPostExecute set the no-results title.
                    return new Integer(0);
                }
                try {
                    this.reader = new NewsListSaxHandler();
                    this.reader.setItemList(NewsListActivity.this.newsList);
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setValidating(false);

                    SAXParser parser = factory.newSAXParser();
                    parser.parse(stream, this.reader);
                }
                finally {
                    // The stream is closed whether parsing succeeds or throws; a close error is
                    // only logged so it cannot hide the parse result.
                    try {
                        stream.close();
                    }
                    catch(Exception closeError) {
                        CLog.w(closeError);
                    }
                }

                // Runs on the background thread after parsing, so the icon lookups do not block
                // the UI.
                NewsListActivity.this.newsList.loadIcons(NewsListActivity.this);

                // Uses getLoadedCount because getCount returns the UI-thread snapshot, which may
                // lag behind.
                return new Integer(NewsListActivity.this.newsList.getLoadedCount());
            }
            catch(Exception e) {
                String msg = e.getMessage() == null ? "" : e.getMessage();
                // A failure whose message is exactly "Cancel" returns 0 without invalidating the
                // cache or logging.
                if(msg.equals("Cancel")) {
                    return new Integer(0);        // processus annulé.
                }

                // Every other failure drops the cached copy for the main URL.
                CacheHelper.invalidateCache(NewsListActivity.this, mainUrl);
                if(msg.contains("not well-formed")) {
                    String fileContent = CacheHelper.readLastCachedFileUsed();
                    // Logs at most the first 500 characters of the cached file; for example, a
                    // 2000-character file logs 500 and a 120-character file logs all 120.
                    CLog.e(e.getMessage() + "\n" + fileContent.substring(0, Math.min(500, fileContent.length())), e);
                }
                else {
                    CLog.e(msg, e);
                }
                return new Integer(0);
            }
        }

        /**
         * Stops the parser first, then calls AsyncTask's cancel(boolean) overload; the true
         * argument allows the worker thread to be interrupted.
         */
        public void cancel() {
            if(this.reader != null) {
                this.reader.cancel();
            }
            this.cancel(true);
        }

        /**
         * Called from the worker thread; publishProgress makes onProgressUpdate run with this list
         * on the UI thread.
         */
        public void notifyListChanged(NewsList news) {
            this.publishProgress(news);
        }

        @Override
        protected void onProgressUpdate(NewsList... values) {
            try {
                NewsList news = values[0];
                // Swaps the whole adapter rather than changing the news list, so the single
                // message row replaces any partial results.
                if(news == null) {
                    ListView lv = (ListView) NewsListActivity.this.findViewById(R.id.list_char);
                    lv.setAdapter(NewsListActivity.this.newsList.getNonetworkAdapter());
                }
                else {
                    news.notifyDataSetChanged();
                    // showZero is false, so a count of 0 during loading leaves the loading title
                    // in place.
                    showNumberFound(news.getCount(), false);
                }
            }
            catch(Exception e) {
                CLog.e(e);
            }
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            NewsListActivity.this.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                showNumberFound(result, true);
                NewsListActivity.this.setProgressBarIndeterminateVisibility(false);
            }
            catch(Exception e) {
                CLog.e(e);
            }
        }

        /**
         * For example, 0 with showZero sets the no-results title, 1 gives the one-result text plus
         * the items label, and 5 gives "5" followed by the results-for and items labels. 0 without
         * showZero leaves the title unchanged.
         */
        private void showNumberFound(Integer result, boolean showZero) {
            String error_message;
            int nLoaded;

            nLoaded = result.intValue();
            if(nLoaded == 0 && showZero) {
                error_message = WTr.getTranslationOf(NewsListActivity.this, "noresultsfound");
                NewsListActivity.this.setTitle(error_message);
            }
            else if(nLoaded == 1) {
                error_message = WTr.getTranslationOf(NewsListActivity.this, "armory.search.oneResult");
                error_message = error_message + " " +  WTr.getTranslationOf(NewsListActivity.this, "armory.tabs.items");
                NewsListActivity.this.setTitle(error_message);
            }
            else if(nLoaded > 1) {
                error_message = result + " " + WTr.getTranslationOf(NewsListActivity.this, "armory.search.resultsFor")
                        + " " + WTr.getTranslationOf(NewsListActivity.this, "armory.tabs.items");
                NewsListActivity.this.setTitle(error_message);
            }
        }
    }

}
