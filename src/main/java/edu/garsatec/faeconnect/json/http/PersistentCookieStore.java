/*
 * Persists the HTTP client's cookies across clients and app restarts and mirrors them into the
 * WebView cookie jar. Each cookie is Java-serialized, Base64-encoded and stored under a
 * name-domain-path key, so a cookie with the same three values replaces the older one. Every
 * method is synchronized on the store, and each write is committed before returning.
 */
package edu.garsatec.faeconnect.json.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.webkit.CookieManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Cookies kept in SharedPreferences, one entry per cookie name, domain and path, so that the
 * session outlives each client that AppFactory.getHttpClient builds. Each cookie is handed to the
 * WebViews' CookieManager too, so that portal pages open in the same session.
 */
public class PersistentCookieStore implements CookieStore {

	private static final String PREFS = "CookiePrefsFile";

	private SharedPreferences prefs;

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * A cookie named "sid" with domain "host" and path "/" gets the key "sid|host|/".
	 */
	private static String key(Cookie cookie) {
		return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		SharedPreferences.Editor editor = prefs.edit();
		// A cookie that arrives already expired deletes its stored copy, which is how a server
		// removes a cookie.
		if (cookie.isExpired(new Date())) {
			editor.remove(key(cookie));
		} else {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(cookie);
				out.close();
				// NO_WRAP keeps the Base64 on one line, and getCookies decodes with the same flag.
				editor.putString(key(cookie), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
				// The WebView gets only name, value and path, under an https URL built from the
				// cookie's domain and path.
				CookieManager.getInstance().setCookie("https://" + cookie.getDomain() + cookie.getPath(),
						cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath());
			} catch (Exception e) {
				// When serialization fails the stored entry is left as it was, and the commit
				// below still runs.
				e.printStackTrace();
			}
		}
		editor.commit();
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		// Every entry in the preferences file is read as a cookie; one that fails to decode is
		// printed and skipped, and expired cookies are still returned until clearExpired removes
		// them.
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			try {
				byte[] bytes = Base64.decode((String) entry.getValue(), Base64.NO_WRAP);
				cookies.add((Cookie) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cookies;
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = false;
		SharedPreferences.Editor editor = prefs.edit();
		for (Cookie cookie : getCookies()) {
			// Returns true when at least one cookie was expired at the given date and removed.
			if (cookie.isExpired(date)) {
				editor.remove(key(cookie));
				removed = true;
			}
		}
		editor.commit();
		return removed;
	}

	@Override
	public synchronized void clear() {
		prefs.edit().clear().commit();
	}
}
