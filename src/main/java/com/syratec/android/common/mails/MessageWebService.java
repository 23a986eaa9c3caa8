/*
 * Builds the mail service's request URLs from the device and package identifiers held in CLog, and
 * fetches the message count. loadMessageNumber downloads the count as text and passes it to a
 * listener when the download completes. It then shows the count in a TextView, or hides the view
 * when the count is "0" or the request fails.
 */
package com.syratec.android.common.mails;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syratec.android.common.download.AbstractDownloadStringListener;
import com.syratec.android.common.download.DownloadStat;
import com.syratec.android.common.download.DownloadUIThreadListener;
import com.syratec.android.common.download.Downloader;
import com.syratec.android.common.network.CLog;

public class MessageWebService
{
    public static final String APP_ENGINE_URL = "https://app.mailservice.example";

    static public String computeMailCountUrl()
    {
        // Same query as the mail list URL plus a trailing c=1 parameter.
        return String.format("%s/m.do?ai=%s&pn=%s&vc=%s&vn=%s&c=1", APP_ENGINE_URL, CLog.Android_ID, CLog.packageName, CLog.packageVersionCode,
                CLog.packageVersion);
    }

    static public String computeMailMarkUrl()
    {
        // Bare endpoint; AbstractMailActivity appends its own query string.
        return String.format("%s/mark.do", APP_ENGINE_URL);
    }

    static public String computeMailGetUrl()
    {
        return String.format("%s/m.do?ai=%s&pn=%s&vc=%s&vn=%s", APP_ENGINE_URL, CLog.Android_ID, CLog.packageName, CLog.packageVersionCode,
                CLog.packageVersion);
    }

    static public interface IMessageCountListener
    {
    	public void setLastMessageCount(Context context, String nbMails);
    }

    static public void loadMessageNumber(TextView messageNumberTextView, IMessageCountListener listener)
    {
        Downloader.get(computeMailCountUrl(), new DownloadUIThreadListener(new MailCountDownloadListener(messageNumberTextView, listener)));
    }

    private static class MailCountDownloadListener extends AbstractDownloadStringListener implements DownloadUIThreadListener.IUIThreadDownloadListener
    {
        TextView messageNumberTextView;
        IMessageCountListener listener;
        /**
         * Set in downloadComplete and read in postDownloadComplete, which therefore must run after
         * it.
         */
        String nb;

        public MailCountDownloadListener(TextView messageNumberTextView, IMessageCountListener listener)
        {
            this.messageNumberTextView = messageNumberTextView;
            this.listener = listener;
        }

        @Override
        public void downloadComplete(String content, DownloadStat infos)
        {
            this.nb = content;
            // The listener receives the raw response text, not a parsed number.
            listener.setLastMessageCount(messageNumberTextView.getContext(), nb);
        }

        @Override
        public void postDownloadComplete(DownloadStat infos)
        {
            // Only the exact text "0" hides the view; "00", or "0" with surrounding whitespace, is
            // shown as is.
            if (nb.equals("0"))
            {
                messageNumberTextView.setVisibility(View.GONE);
            } else
            {
                messageNumberTextView.setVisibility(View.VISIBLE);
                messageNumberTextView.setText(nb);
            }
        }

        @Override
        public void downloadFailed(Exception cause, DownloadStat infos)
        {
            // A failure hides the view and does not notify the listener.
            messageNumberTextView.setVisibility(View.GONE);
        }
    }
}
