package edu.garsatec.faeconnect.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.ActionBar;

import edu.garsatec.faeconnect.MainActivity;
import edu.garsatec.faeconnect.R;
import edu.garsatec.faeconnect.xml.AppFactory;

public class Utils {

	private static final String[] DOMINIOS_INSTITUICAO = { "campus.example", "portal.example" };

	/**
	 * Ex.: "edu.garsatec.faeconnect/3 (Android 15)".
	 */
	public static String getHttpUserAgent(Context context) {
		return context.getPackageName() + "/" + AppFactory.appVersion + " (Android " + Build.VERSION.RELEASE + ")";
	}

	public static void showAlert(String message, Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * The listener runs only when the user confirms; cancel just closes the dialog.
	 */
	public static void showAlertConfirm(String message, Context context, DialogInterface.OnClickListener onConfirm) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.ok, onConfirm)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * True for http(s) URLs of the institution's hosts and their subdomains, which stay inside the
	 * app.
	 */
	public static boolean verificaURLInstituicao(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
			return false;
		}
		for (String dominio : DOMINIOS_INSTITUICAO) {
			if (host.equals(dominio) || host.endsWith("." + dominio)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The home button opens MainActivity's side menu, so it shows only there and when the menu has
	 * items.
	 */
	public static void checkDisplayHomeAsUpEnabled(ActionBar actionBar, Activity activity) {
		boolean enabled = activity instanceof MainActivity && AppFactory.viewManager != null
				&& !AppFactory.viewManager.getMenuList().isEmpty();
		actionBar.setDisplayHomeAsUpEnabled(enabled);
		actionBar.setHomeButtonEnabled(enabled);
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
