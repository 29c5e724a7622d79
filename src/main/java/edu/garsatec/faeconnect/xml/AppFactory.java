/*
 * Holds the app's shared static state and the session steps around it: building the HTTP client,
 * turning the login JSON into the current Perfil, checking that a user is loaded, and logging out.
 * initLogin sets currentPerfil, and isUserLoaded and checkUserLoaded read it. logout's result
 * handler clears it, along with viewManager and mobileToken, then opens LoginActivity. Every
 * member is static, so all activities see the same values.
 */
package edu.garsatec.faeconnect.xml;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;

import androidx.fragment.app.FragmentManager;

import edu.garsatec.faeconnect.LoginActivity;
import edu.garsatec.faeconnect.MainActivity;
import edu.garsatec.faeconnect.StartActivity;
import edu.garsatec.faeconnect.json.http.CustomSSLSocketFactory;

import edu.garsatec.faeconnect.json.http.GetAsyncTask;
import edu.garsatec.faeconnect.json.http.JsonResult;
import edu.garsatec.faeconnect.json.http.JsonResultHandler;
import edu.garsatec.faeconnect.json.http.PersistentCookieStore;
import edu.garsatec.faeconnect.model.Perfil;
import edu.garsatec.faeconnect.util.Utils;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppFactory {
	/**
	 * Set to null when logout completes, together with the profile and the token.
	 */
	public static ViewManagerCreator viewManager;
	public static FragmentManager fragmentManager;
	public static MainActivity mainActivity;
	
	/**
	 * When set, logout sends it as the token query parameter. initLogin stores the server's token
	 * only on the Perfil and never sets this field.
	 */
	public static String mobileToken;
	public static boolean notification;
    public static final String appVersion = "3";
	

	/**
	 * Registers an https scheme on port 443 that uses a CustomSSLSocketFactory over a TLS context,
	 * and sets 40-second timeouts and a PersistentCookieStore for the given context. Any exception
	 * is printed and null is returned, so callers must handle null.
	 */
	public static DefaultHttpClient getHttpClient(Context context) {		
			try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
	
			DefaultHttpClient client = new DefaultHttpClient();
			
			//aumentando tempo para 40s para obter resposta
			HttpParams params = client.getParams();
	        HttpConnectionParams.setConnectionTimeout(params, 40000); 
	        HttpConnectionParams.setSoTimeout(params, 40000); 		
			
			SSLSocketFactory sslFactory = new CustomSSLSocketFactory(
					sslContext);
			sslFactory
					.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager mgr = client.getConnectionManager();
			mgr.getSchemeRegistry().register(
					new Scheme("https", sslFactory, 443));
			// The second client reuses the first client's connection manager, so the https scheme
			// registered above applies to it. It also reuses the same params, so the timeouts
			// carry over.
			DefaultHttpClient httpClient = new DefaultHttpClient(
					mgr, client.getParams());
			
			PersistentCookieStore cookieStore = new PersistentCookieStore(context);
			httpClient.setCookieStore(cookieStore);
			
			return httpClient;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public static Perfil currentPerfil;
	
	public static boolean isUserLoaded() {
		return currentPerfil != null;
	}
	
	/**
	 * Returns false and replaces the activity with StartActivity when no profile is loaded. A null
	 * activity returns true even without a profile, so the result alone does not prove a user is
	 * logged in.
	 */
	public static boolean checkUserLoaded(Activity activity) {
		if (activity != null && !isUserLoaded()) {
			activity.finish();
			activity.startActivity(new Intent(activity, StartActivity.class));
			return false;
		} else {
			return true;
		}
	}
	
	public static void logout(final MainActivity mainActivity) {
		Utils.showAlertConfirm("Tem certeza que deseja desconectar de sua conta?", mainActivity, 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String urlLogout = "https://campus.example/apps/portal2/json/login/sair";
				
				if (AppFactory.mobileToken != null) {
					urlLogout = "https://campus.example/apps/portal2/json/login/sair?token=" + AppFactory.mobileToken;
				}
				
				// The handler does not inspect the result, so the local cleanup runs whenever
				// GetAsyncTask delivers one. The static state is cleared before LoginActivity is
				// started.
				GetAsyncTask async = new GetAsyncTask(new JsonResultHandler() {
					@Override
					public void onJsonResult(JsonResult result) {
						currentPerfil = null;
						viewManager = null;
						mobileToken = null;
						
						
						Intent intent = new Intent(mainActivity, LoginActivity.class);
						mainActivity.finish();
						mainActivity.startActivity(intent);	
						
						// Clears the WebView cookies only; the PersistentCookieStore used by
						// getHttpClient is not touched here.
						if (CookieManager.getInstance() != null)
							CookieManager.getInstance().removeAllCookie(); 
						
						ShortcutBadger.removeCount(mainActivity);
					}
				}, mainActivity);
				
				async.execute(urlLogout);
			}
		});
	}
	
	/**
	 * Returns null and leaves currentPerfil unchanged when json is null or has no id. It does the
	 * same when any of id, nome, matricula, tipo or menus is missing or mistyped, because the
	 * getters throw JSONException and the catch swallows it. currentPerfil is assigned only after
	 * every field has parsed.
	 */
	public static Perfil initLogin(JSONObject json) {
		if (json != null && json.has("id")) {
			try {
				Integer idusuario = json.getInt("id");
				if (idusuario != null) {
					Perfil p = new Perfil();
					p.setNome(json.getString("nome"));
					p.setMatricula(json.getString("matricula"));
					p.setId(json.getLong("id"));
					p.setTipo(json.getString("tipo"));
					
					if (json.has("curso"))
						p.setCurso(json.getString("curso"));
					
					if (json.has("foto"))
						p.setFoto(json.getString("foto").replace("http://", "https://"));
					
					if (json.has("email"))
						p.setEmail(json.getString("email"));
					
					if (json.has("facebook"))
						p.setFacebook(json.getString("facebook"));
					
					if (json.has("linkedin"))
						p.setLinkedin(json.getString("linkedin"));
					
					if (json.has("twitter"))
						p.setTwitter(json.getString("twitter"));
					
					if (json.has("androidPerfilBackground"))
						p.setPerfilBackground(json.getString("androidPerfilBackground"));
					
					if (json.has("mobileToken"))
						p.setMobileToken(json.getString("mobileToken"));
					
					JSONArray menus = json.getJSONArray("menus");
					if (menus != null) {
						for (int i = 0; i < menus.length(); i++) {
							String menu = menus.getString(i);
							p.getMenus().add(menu);
						}
					}

                    // Each element must be a JSON object; otherwise getJSONObject throws and the
                    // whole login parse returns null.
                    if (json.has("relacionados")) {
                        JSONArray relacionados = json.getJSONArray("relacionados");
                        for (int i = 0; i < relacionados.length(); i++) {
                            JSONObject item = relacionados.getJSONObject(i);
                            p.getRelacionados().add(item);
                        }
                    }
					
					currentPerfil = p;
					
					return p;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return null;
	}
}
