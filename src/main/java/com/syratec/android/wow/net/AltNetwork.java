package com.syratec.android.wow.net;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.CacheManager;
import com.syratec.android.common.network.DownloadCounter;
import com.syratec.android.common.network.Network;
import com.syratec.android.common.network.RequestParameter;
import com.syratec.android.common.network.exception.NetworkException;
import com.syratec.android.common.thread.ProcessManager;
import com.syratec.android.wow.MaintenanceException;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.data.CharacterListSaxHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

/**
 * permet d'executer des requetes qui utilisent le scheme d'URL alternatif
 * 
 */
public class AltNetwork {
	/**
	 * With defaultUserAgent false a fixed browser user agent is sent; the other request parameters
	 * come from Wow.getConnexionParam.
	 */
	public static final InputStream readUrl(String url, boolean defaultUserAgent, CacheManager cache, DownloadCounter counter)
			throws NetworkException, ClientProtocolException {
		RequestParameter param = Wow.getConnexionParam();
		if (!defaultUserAgent) {
			param.setUserAgent("Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.0)");
		} else
			param.setDefaultUserAgent();
		try {
			InputStream in = Network.readUrl(url, param, cache, counter);
			return in;
		} catch (IOException e) {
			// erreur lecture transmise à l'appelant
			throw new NetworkException(e);
		}
	}

	/**
	 * Reads the stream, falling back to the cached file when the network fails, then parses it
	 * with reader as SAX handler.
	 */
	public static void loadNetData(String urlString, boolean useSecondUserAgent, CharacterListSaxHandler reader, CacheManager cache, DownloadCounter counter)
			throws NetworkException, ClientProtocolException, FactoryConfigurationError, MaintenanceException {
		// chargement l'url avec utilisation du cache si possible
		InputStream in = null;
		try {
			in = AltNetwork.readUrl(urlString, useSecondUserAgent, cache, counter);
		} catch (NetworkException e) {
			// erreur accès Internet, essai avec fichier cache si possible
			in = AltNetwork.retry(cache);
			if (in == null)
				throw e;
		} catch (ClientProtocolException e) {
			// erreur accès Internet, essai avec fichier cache si possible
			in = AltNetwork.retry(cache);
			if (in == null)
				throw e;
		}
		// analyse du flux
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		// If the parser rejects these features, the exception is ignored and parsing goes on with
		// the parser's defaults.
		try {
			// désactive les entités externes
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// fonctionnalité non supportée par l'analyseur
		}
		SAXParser parser;
		try {
			parser = factory.newSAXParser();
			parser.parse(in, reader);
		} catch (SAXException e) {
			// Checked first, so an interrupted display process never falls back to the cache.
			if (ProcessManager.isInterrupted(e)) {
				// processus d'affichage à été interrompu par l'opérateur (rien
				// à effacer du cache, mais abandon du traitement de ce flux)
				throw new ClientProtocolException("ProcManInter");
			}
			// A maintenance report becomes MaintenanceException only when no cached copy exists.
			if ("maintenance".equals(e.getMessage())) {
				close(in);
				in = AltNetwork.retry(cache);
				if (in == null) {
					// avérée maintenance en cours ou erreur connexion
					// indéterminée
					throw new MaintenanceException();
				}
				parseCached(factory, in, reader);
			} else {
				// quelque chose s'est mal passé, essai avec cache si possible
				close(in);
				in = AltNetwork.retry(cache);
				if (in == null) {
					CLog.d("Erreur SAX étrange", e);
					throw new ClientProtocolException();
				}
				parseCached(factory, in, reader);
			}
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg != null && msg.contains("not well-formed")) {
				// Logs at most the first 500 characters of the last cached file; a 2000-character
				// file logs characters 0 to 499.
				String content = CacheHelper.readLastCachedFileUsed();
				CLog.d(msg + " in " + urlString + " (file content below):\n" + content.substring(0, Math.min(500, content.length())), e);
			} else
				CLog.d(msg, e);
			// TODO soit on envoit un e.printStackTrace(), soit on ne fait rien
			// du tout !
			close(in);
			in = AltNetwork.retry(cache);
			if (in == null) {
				throw new ClientProtocolException();
			}
			parseCached(factory, in, reader);
		} finally {
			close(in);
		}
	}

	/**
	 * Parses the cached copy opened by retry; a failure there ends as a protocol error.
	 */
	private static void parseCached(SAXParserFactory factory, InputStream in, CharacterListSaxHandler reader)
			throws ClientProtocolException {
		try {
			factory.newSAXParser().parse(in, reader);
		} catch (Exception e) {
			CLog.d("Erreur lecture cache", e);
			throw new ClientProtocolException();
		}
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// fermeture impossible, ignorée
			}
		}
	}

	/**
	 * Rolls back first, then opens the cached file; returns null when there is no such file.
	 */
	private static InputStream retry(CacheManager cache) {
		cache.rollback();
		// essai de lecture dans le cache
		InputStream in = null;
		try {
			in = cache.getCached();
		} catch (FileNotFoundException e) {
			// absence de fichier en cache
		}
		return in;
	}
}
