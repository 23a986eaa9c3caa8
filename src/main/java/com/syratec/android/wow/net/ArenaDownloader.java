/*
 * Downloads and parses a character's arena-team XML for ArenaActivity's load task. getUrl and
 * getAltUrl give the primary and alternate addresses, both built from the character URL. loadData
 * reads one of them through AltNetwork with the cache manager and feeds the stream to
 * ArenaTeamSaxHandler. The cache is committed only when parsing reports success; every failure
 * rolls it back and becomes a CharDownloadException subtype.
 */
package com.syratec.android.wow.net;

import android.content.Context;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.CacheManager;
import com.syratec.android.common.network.exception.NetworkException;
import com.syratec.android.wow.ArenaActivity;
import com.syratec.android.wow.CharDownloadException;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.data.ArenaTeamSaxHandler;

import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class ArenaDownloader extends AbstractDownloader {

	private String charUrl;
	private ArenaActivity.LoadTask loader;

	/** Default constructor */
	public ArenaDownloader(ArenaActivity.LoadTask loader, String charUrl) {
		// Passes 60 × 60 = 3600 to the AbstractDownloader constructor.
		super(60 * 60L);
		this.loader = loader;
		this.charUrl = charUrl;
	}

	@Override
	protected String getUrl() {
		return Wow.computeViewUrl(charUrl);
	}

	@Override
	protected String getAltUrl() {
		return Wow.computeViewUrlAlt(charUrl);
	}

	@Override
	protected final void loadData(final Context context, final String url, final boolean useAltNetwork, final CacheManager cacheManager) throws CharDownloadException {

		try {
			// No DownloadCounter is supplied for arena data; null is passed in its place.
			InputStream is = AltNetwork.readUrl(url,useAltNetwork,cacheManager,null);

			ArenaTeamSaxHandler sh = new ArenaTeamSaxHandler(loader);
			final boolean carLoaded = Wow.parseSaxDocument(is, sh);

			// A false result from the parse means no character data was found, so the cached
			// response is discarded rather than kept.
			if (!carLoaded) {
				cacheManager.rollback();
				throw new CharDownloadException.NoCharacterException();
			} else {
				cacheManager.commit();
			}
		} catch (SAXException e) {
			cacheManager.rollback();
			final String message = e.getMessage();
			// A SAX error whose message is exactly "errorhtml" is reported as maintenance; any
			// other SAX error, or a null message, is reported as a server error.
			if (message != null && message.equals("errorhtml")) {
				CLog.e("ERREUR au chargement de l'arene : Maintenance", e);
				throw new CharDownloadException.MaintenanceException();
			}
			CLog.e("ERREUR au chargement de l'arene : erreur SAX", e);
			throw new CharDownloadException.ServerException(e);
		} catch (NetworkException e) {
			cacheManager.rollback();
			CLog.e("ERREUR au chargement de l'arene : erreur Network", e);
			throw new CharDownloadException.NetworkException(e);
		} catch (ClientProtocolException e) {
			cacheManager.rollback();
			CLog.e("ERREUR au chargement de l'arene : erreur Protocole", e);
			throw new CharDownloadException.ServerException(e);
		} catch (CharDownloadException e) {
			// Rethrown as is, so the NoCharacterException raised above, whose cache was already
			// rolled back, is not wrapped as a ServerException by the catch-all below.
			throw e;
		} catch (Exception e) {
			cacheManager.rollback();
			CLog.e("ERREUR au chargement de l'arene ", e);
			throw new CharDownloadException.ServerException(e);
		}

	}
}
