/*
 * Shows a character's gear score in a dialog. show picks one of two page scrapers from a
 * preference, opens a progress dialog and starts a cached download of the scraper's URL.
 * GearScoreLoader keeps the downloaded page, and after the download it runs the page through the
 * scraper's makeHtml and hands the result to showHtml. showHtml closes the progress dialog and
 * shows the HTML in a WebView. Both IScoreLoader classes are inner classes that read the activity
 * and character of the enclosing instance.
 */
package com.syratec.android.wow.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.webkit.WebView;

import com.syratec.android.common.download.AbstractDownloadStringListener;
import com.syratec.android.common.download.DownloadStat;
import com.syratec.android.common.download.DownloadUIThreadListener;
import com.syratec.android.common.download.Downloader;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.exception.NetworkException;
import com.syratec.android.wow.FullCharViewActivity;
import com.syratec.android.wow.WTr;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class GearScore {
    /**
     * Created in startLoadingDialog and dismissed at the start of showHtml, so show must run
     * before showHtml.
     */
    ProgressDialog dialog;

    private FullCharViewActivity activity;
    private FullCharacter car;

    public GearScore(FullCharViewActivity activity, FullCharacter car) {
        this.activity = activity;
        this.car = car;
    }

    private void startLoadingDialog() {
        dialog = new ProgressDialog(activity);
        dialog.setTitle(WTr.getTranslationOf(activity, "loading"));
        dialog.setCancelable(false);
        dialog.setMessage("Loading gear score.");
        dialog.show();
    }

    private void endLoadingDialog() {
        dialog.dismiss();
    }

    public final void show() {
        IScoreLoader loader;

        if (WowPrefsActivity.getUseWowHeroes(activity))
            loader = new Heroes();
        else
            loader = new GearscoreDotCom();

        startLoadingDialog();
        // 3600L is the cache argument to Downloader; the wrapper gets GearScoreLoader, which
        // builds its page from the chosen scraper.
        Downloader.getCachedNoFakeAgent(activity, loader.getUrl(), 3600L, new DownloadUIThreadListener(new GearScoreLoader(loader)));

    }

    class GearScoreLoader extends AbstractDownloadStringListener implements DownloadUIThreadListener.IUIThreadDownloadListener {
        String content;
        IScoreLoader loader;

        public GearScoreLoader(IScoreLoader loader) {
            this.loader = loader;
        }

        /**
         * Only stores the page; postDownloadComplete reads content to build the HTML, so it relies
         * on this call coming first.
         */
        public void downloadComplete(String s, DownloadStat infos) {
            content = s;
        }

        public void postDownloadComplete(DownloadStat infos) {
            showHtml(HEADER + loader.makeHtml(content));
        }

        /**
         * Each failure path still goes through showHtml, so the progress dialog is dismissed and a
         * message is shown; only exceptions of other types are logged.
         */
        public void downloadFailed(Exception e, DownloadStat infos) {
            if (e instanceof ClientProtocolException)
                showHtml("Network Protocol error");
            else if (e instanceof NetworkException)
                showHtml("Network error");
            else {
                showHtml("Unknown error");
                CLog.e(e.toString());
            }
        }
    }

    public void showHtml(String res) {
        endLoadingDialog();
        String title = car.getName() + " / " + car.getRealm();

        AlertDialog.Builder build = new AlertDialog.Builder(activity);
        WebView content = new WebView(activity);
        // Color 0 is fully transparent, so the dialog's background shows behind the page.
        content.setBackgroundColor(0);
        // The asset base URL makes relative links such as char.css and images/scoremain.gif load
        // from the app's assets folder; a null MIME type makes the WebView treat the data as
        // text/html.
        content.loadDataWithBaseURL("file:///android_asset/xx.html", res, null, "UTF-8", null);
        build.setView(content);
        build.setTitle(title);

        Dialog d = build.create();
        d.show();
    }

    /**
     * Prefix for every page: links char.css against the asset base and sets white text, leaving
     * body and font open for the scraper's output.
     */
    private static final String HEADER =
            "<html><head><LINK rel=\"stylesheet\" type=\"text/css\" href=\"char.css\"></head><body><font color='#ffffff'>";




    interface IScoreLoader {
        String getUrl();

        String makeHtml(String content);
    }


    class GearscoreDotCom implements IScoreLoader {

        public String getUrl() {
            // The region is stored as text and parsed, so a non-numeric value throws
            // NumberFormatException; the www prefix is sent as us.
            String r = Wow.getRegionPrefixString(activity, Integer.parseInt(car.getRegion()));
            String url = "http://gearscores.com/character.php?r=%s&s=%s&n=%s";
            if (r.equals("www"))
                r = "us";
            return String.format(url, URLEncoder.encode(r), URLEncoder.encode(car.getRealm()), URLEncoder.encode(car
                    .getName()));
        }

        public String makeHtml(String content) {
            String s;
            // With DOTALL, .* crosses line breaks, and matches() needs the whole page to fit:
            // group 1 is the digits right after the tag containing rowB, and group 2 is the digits
            // after "Avg ilvl: " in the rowC tag.
            Pattern p = Pattern.compile(".*?\"rowB\" [^>]+>(\\d+).*\"rowC\" [^>]+>Avg ilvl: (\\d+).*", Pattern.DOTALL);
            Matcher m = p.matcher(content);
            if (m.matches()) {
                String gearScore = m.group(1);
                String avgiLvl = m.group(2);
                s = String.format(
                        "<table width='100%%'>" +
                                "<tr>" +
                                "<td align='center'><b>Gear score<br><img src='images/scoremain.gif'><br>%s</b><br></td>" +
                                "</tr><tr>" +
                                "<td align='center'><br>Average iLvl :<br><b>%s</b></td>" +
                                "</tr>" +
                                "</table>" +
                                "<hr>" +
                                "Source: " +
                                " <b>http://gearscores.com/</b>", gearScore, avgiLvl);
            } else {
                // Fallback for pages with a span of class score; the single . on each side accepts
                // either kind of quote.
                p = Pattern.compile(".*?<span class=.score.>(\\d+)<.*", Pattern.DOTALL);
                m = p.matcher(content);
                if (m.matches()) {
                    String gearScore = m.group(1);
                    s = String.format(
                            "<table width='100%%'>" +
                                    "<tr>" +
                                    "<td align='center'><b>Gear score<br><img src='images/scoremain.gif'><br>%s</b><br></td>" +
                                    "</tr>" +
                                    "</table>" +
                                    "<hr>" +
                                    "Source: " +
                                    " <b>http://wtfismygearscore.com/</b>", gearScore);
                } else
                    s = "<b>Web protocol error !</b><br>" +
                            " Please, contact the developper.<br>";
            }
            return s;
        }

    }


    class Heroes implements IScoreLoader {

        public String getUrl() {
            String r = Wow.getRegionPrefixString(activity, Integer.parseInt(car.getRegion()));
            String url = "http://wow-heroes.com/get_char.php?zone=%s&server=%s&name=%s&live=0";
            try {
                if (r.equals("www"))
                    r = "us";

                // Realm and name are encoded as Latin-1, then + becomes %20, so a realm "Two
                // Words" is sent as Two%20Words; the region goes in unencoded. If the charset is
                // rejected, url keeps the unformatted template.
                url = String.format(url, r, URLEncoder.encode(car.getRealm(), "Latin-1"), URLEncoder.encode(car.getName(), "Latin-1"));
                url = url.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException uee) {
            }
            return url;
        }

        public String makeHtml(String content) {
            String s;
            // The lazy .*? takes the first scorebartext number after each of the gearscorebar,
            // enchscorebar and mainscorebar markers, and the three must appear in that order for
            // the page to match.
            Pattern p = Pattern.compile(".*?gearscorebar.*?class=.scoretypeimg.>.*?scorebartext.>(\\d+).*?enchscorebar.*?class=.scoretypeimg.>.*?scorebartext.>(\\d+).*?mainscorebar.*?class=.scoretypeimg.>.*?scorebartext.>(\\d+).*", Pattern.DOTALL);
            Matcher m = p.matcher(content);

            if (m.matches()) {
                String gearScore = m.group(1);
                String enchantScore = m.group(2);
                String totalScore = m.group(3);
                // The output order differs from the capture order: the main score (group 3) heads
                // the table, followed by gear and enchants.
                s = String.format(
                        "<table width='100%%'>" +
                                "<tr>" +
                                "<td colspan='2' align='center'><b>Overall<br><img src='images/scoremain.gif'><br>%s</b><br></td>" +
                                "</tr>" +
                                "<tr>" +
                                "<td align='center'><br>Gear<br><img src='images/scoregear.gif'><br>%s</td><td align='center'><br>Enchants<br><img src='images/scoreench.gif'><br>%s</td>" +
                                "</tr>" +
                                "</table>" +
                                "<hr>" +
                                "(Source : " +
                                " <b>http://wow-heroes.com/</b>)", totalScore, gearScore, enchantScore);
            } else {
                // With no match, a "must be lvl 70" note in the page is reported as a level error;
                // anything else gets the generic message.
                if (content.contains("must be lvl 70"))
                    s = "<b>Error : Character must be level 70.</b><br>";
                else
                    s = "<b>Web protocol error !</b><br>" +
                            " Please, contact the developper.<br>";
            }
            return s;
        }

    }


}
