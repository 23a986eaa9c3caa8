/*
 * Loads a full character sheet into a shared FullCharacterLoader. The work follows the same
 * AbstractDownloader hooks and the same commit-or-rollback rule as the arena download. Before
 * reading, loadData resets the loader, stamps the current region on its character and attaches the
 * optional load task. It then parses the stream with FullCharacterSaxHandler and commits the cache
 * only if a character was found. Every failure rolls the cache back and is mapped to a
 * CharDownloadException subtype.
 */
package com.syratec.android.wow.net;

import android.content.Context;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.CacheManager;
import com.syratec.android.common.network.DownloadCounter;
import com.syratec.android.common.network.exception.NetworkException;
import com.syratec.android.wow.CharDownloadException;
import com.syratec.android.wow.FullCharViewActivity;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.data.FullCharacterLoader;
import com.syratec.android.wow.data.FullCharacterSaxHandler;

import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

public class CharacterDownloader extends AbstractDownloader {

	/** Character loader */
	private FullCharacterLoader charLoader;
	private String charUrl;
	private FullCharViewActivity.LoadTask loader;

	public CharacterDownloader(FullCharacterLoader loader2, FullCharViewActivity.LoadTask loader, String charUrl) {
		// Passes 60 × 60 = 3600 to the AbstractDownloader constructor.
		super(60 * 60L);
		this.charLoader = loader2;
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

		// reinit runs before each load on the shared loader. The region is then stored as a
		// decimal string, so region 2 becomes "2".
		charLoader.reinit();
		charLoader.getChar().setRegion(Integer.toString(Wow.getRegion()));
		// With a null task the loader keeps whatever task it already had.
		if (loader != null) {
			charLoader.setLoader(loader);
		}
		try {
			// A fresh DownloadCounter is created for every call and handed to readUrl.
			final DownloadCounter dc = new DownloadCounter();
			InputStream is = AltNetwork.readUrl(url,useAltNetwork,cacheManager,dc);
			FullCharacterSaxHandler sh = new FullCharacterSaxHandler(charLoader);
			final boolean carLoaded = Wow.parseSaxDocument(is, sh);

			// On the no-character path the stream is closed, then the cache is rolled back before
			// the exception is thrown.
			if (!carLoaded) {
				is.close();
				cacheManager.rollback();
				throw new CharDownloadException.NoCharacterException();
			} else {
				cacheManager.commit();
			}
		} catch (SAXException e) {
			cacheManager.rollback();
			final String message = e.getMessage();
			// The message "errorhtml" marks maintenance; any other SAX failure becomes a server
			// error.
			if (message != null && message.equals("errorhtml")) {
				CLog.e("ERREUR au chargement du Personnage : Maintenance", e);
				throw new CharDownloadException.MaintenanceException();
			}
			CLog.e("ERREUR au chargement du Personnage : erreur SAX", e);
			throw new CharDownloadException.ServerException(e);
		} catch (NetworkException e) {
			cacheManager.rollback();
			CLog.e("ERREUR au chargement du Personnage : erreur Network", e);
			throw new CharDownloadException.NetworkException(e);
		} catch (ClientProtocolException e) {
			cacheManager.rollback();
			CLog.e("ERREUR au chargement du Personnage : erreur Protocole", e);
			throw new CharDownloadException.ServerException(e);
		} catch (CharDownloadException e) {
			// Rethrown unchanged so the catch-all below does not wrap it into a ServerException a
			// second time.
			throw e;
		} catch (Exception e) {
			cacheManager.rollback();
			CLog.e("ERREUR au chargement du Personnage", e);
			throw new CharDownloadException.ServerException(e);
		}
	}

}
