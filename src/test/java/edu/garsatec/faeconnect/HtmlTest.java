/*
 * Robolectric tests of the app's web screens, each starting from a student login in setUp. open
 * switches MainActivity's main fragment to a configured view, lets pending work run with
 * TestApp.idle and takes the WebView as the fragment's first child; alertMessage reads the newest
 * AlertDialog. The tests check the URL each view loads, the JavaScript bridge and its messages,
 * the options menu, the HtmlActivity popup's refresh, full-screen video, back and download
 * handling, how links are routed, and the external chrome client's progress bar and title.
 */
package edu.garsatec.faeconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import edu.garsatec.faeconnect.html.ExternalWebChromeViewClient;
import edu.garsatec.faeconnect.html.HTMLExternalFragment;
import edu.garsatec.faeconnect.html.HTMLFragment;
import edu.garsatec.faeconnect.html.HtmlActivity;
import edu.garsatec.faeconnect.js.ServiceProvider;
import edu.garsatec.faeconnect.stream.StreamListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HtmlTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        main = TestApp.login(TestApp.ALUNO, TestApp.SENHA_ALUNO);
    }

    private WebView open(String view, String params) {
        main.changeMainFragment(view, params);
        TestApp.idle();
        // Relies on the fragment's root being a ViewGroup whose first child is the WebView; if
        // that layout changes, this cast fails.
        return (WebView) ((ViewGroup) main.getCurrentFragment().getView()).getChildAt(0);
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void htmlViewLoadsItsPageWithTheBridgeAndSubmenus() throws Exception {
        WebView webview = open("portal", null);
        HTMLFragment fragment = (HTMLFragment) main.getCurrentFragment();
        assertEquals("file:///android_asset/www/portal.html", shadowOf(webview).getLastLoadedUrl());
        // The asset page is loaded with universal access from file URLs turned off.
        assertFalse(webview.getSettings().getAllowUniversalAccessFromFileURLs());

        // The bridge is registered as localService; the test calls its methods directly, as page
        // script would.
        ServiceProvider service = (ServiceProvider) shadowOf(webview).getJavascriptInterface("localService");
        assertEquals("Ana Souza", service.getCurrentPerfil().getNome());
        View progress = fragment.getView().findViewById(0x00ff0002);
        // The progress view stays visible until the page reports onLoadContentEnd; idle lets that
        // change reach the view.
        assertEquals(View.VISIBLE, progress.getVisibility());
        service.onLoadContentEnd();
        TestApp.idle();
        assertEquals(View.GONE, progress.getVisibility());
        service.showMessage("Olá");
        assertEquals("Olá", ShadowToast.getTextOfLatestToast());
        service.showMessageAlert("Aviso");
        assertEquals("Aviso", alertMessage());

        Menu menu = new RoboMenu(main);
        fragment.onCreateOptionsMenu(menu, main.getMenuInflater());
        // Item 1 is the refresh, which reloads by loading a javascript: URL; item 0 leads back to
        // the stream list.
        assertEquals("Atualizar", menu.getItem(1).getTitle());
        fragment.onOptionsItemSelected(menu.getItem(1));
        assertEquals("javascript:location.reload()", shadowOf(webview).getLastLoadedUrl());
        fragment.onOptionsItemSelected(menu.getItem(0));
        TestApp.idle();
        assertTrue(main.getCurrentFragment() instanceof StreamListFragment);

        // calendario does not replace the fragment but opens as a separate HtmlActivity.
        service.changeView("calendario", null);
        TestApp.next(main, HtmlActivity.class);
    }

    @Test
    public void httpSourcesLoadAsTheyAreAndNoPathLeavesWww() {
        WebView biblioteca = open("biblioteca", null);
        // A view whose source is an http(s) address loads it unchanged and gets no localService
        // bridge.
        assertEquals("https://campus.example/biblioteca", shadowOf(biblioteca).getLastLoadedUrl());
        assertNull(shadowOf(biblioteca).getJavascriptInterface("localService"));
        // Params are appended to the asset path, here as a query string.
        assertEquals("file:///android_asset/www/portal.html?aba=2", shadowOf(open("portal", "?aba=2")).getLastLoadedUrl());
        // A path that climbs out of the www folder with .. segments is refused, so nothing is
        // loaded.
        assertNull(shadowOf(open("portal", "/../../shared_prefs/CookiePrefsFile.xml")).getLastLoadedUrl());
    }

    @Test
    public void popupRefreshesGoesBackPlaysVideoFullScreenAndDownloads() throws Exception {
        main.changeMainFragment("calendario");
        HtmlActivity popup = TestApp.next(main, HtmlActivity.class);
        WebView webview = (WebView) popup.findViewById(R.id.webview);
        assertEquals("Calendário", popup.getTitle().toString());
        assertEquals("file:///android_asset/www/calendario.html", shadowOf(webview).getLastLoadedUrl());
        assertFalse(webview.getSettings().getAllowUniversalAccessFromFileURLs());

        // The popup's refresh item calls WebView.reload exactly once.
        popup.onOptionsItemSelected(new RoboMenuItem(R.id.item_webview_refresh));
        assertEquals(1, shadowOf(webview).getReloadInvocations());

        boolean[] hidden = { false };
        // Entering full screen hides the action bar and swaps the video and non-video layouts; the
        // callback records when the custom view is dismissed.
        shadowOf(webview).getWebChromeClient().onShowCustomView(new View(popup), () -> hidden[0] = true);
        assertFalse(popup.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.videoLayout).getVisibility());
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.nonVideoLayout).getVisibility());
        // Back in full screen only leaves full screen, through the callback, and brings the action
        // bar back.
        popup.onBackPressed();
        TestApp.idle();
        assertTrue(hidden[0]);
        assertTrue(popup.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.nonVideoLayout).getVisibility());

        // With history, back goes back in the WebView and the popup stays open; without it, back
        // finishes the popup.
        shadowOf(webview).setCanGoBack(true);
        popup.onBackPressed();
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        assertFalse(popup.isFinishing());

        // A download becomes one DownloadManager request, and a toast tells the user it started.
        shadowOf(webview).getDownloadListener().onDownloadStart("https://campus.example/boleto.pdf", "", "", "application/pdf", 10);
        assertEquals(1, shadowOf((DownloadManager) popup.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals("O download do arquivo foi iniciado!", ShadowToast.getTextOfLatestToast());

        shadowOf(webview).setCanGoBack(false);
        popup.onBackPressed();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void linksOpenAppsAndMailKeepInstitutionPagesAndAskForLocation() {
        WebView webview = open("portal", null);
        WebViewClient client = shadowOf(webview).getWebViewClient();

        // openApp links open the store page of the package in their android parameter, and mailto
        // links open a mail app; both return true, so the WebView does not load them.
        assertTrue(client.shouldOverrideUrlLoading(webview, "https://campus.example/openApp?android=br.example.app"));
        assertEquals("market://details?id=br.example.app", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webview, "mailto:secretaria@campus.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());
        // Institution hosts and their subdomains stay in the WebView and start nothing.
        assertFalse(client.shouldOverrideUrlLoading(webview, "https://portal.example/notas"));
        assertFalse(client.shouldOverrideUrlLoading(webview, "https://www.campus.example/notas"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // A host that only begins with an institution domain is not one of them, so it opens
        // outside the app.
        assertTrue(client.shouldOverrideUrlLoading(webview, "https://campus.example.outro.example/"));
        assertEquals("https://campus.example.outro.example/", shadowOf(main).getNextStartedActivity().getDataString());

        WebChromeClient chrome = shadowOf(webview).getWebChromeClient();
        // Starts as deny and retain so the asserts prove the callback set both.
        boolean[] allowed = { false, true };
        chrome.onGeolocationPermissionsShowPrompt("https://campus.example", (origin, allow, retain) -> {
            allowed[0] = allow;
            allowed[1] = retain;
        });
        // Confirming the location dialog grants access for this request only, without retaining
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(allowed[0]);
        assertFalse(allowed[1]);
        // A page alert is shown as the app's AlertDialog.
        chrome.onJsAlert(webview, "https://campus.example", "Salvo!", new JsResult(r -> { }));
        assertEquals("Salvo!", alertMessage());

        // With no mail app or browser, the user is told so.
        shadowOf(main.getApplication()).checkActivities(true);
        // Both links fail the same way with the same toast; ShadowToast.reset makes each check see
        // only its own toast.
        for (String link : new String[] { "mailto:secretaria@campus.example", "https://www.google.com/maps" }) {
            ShadowToast.reset();
            assertTrue(client.shouldOverrideUrlLoading(webview, link));
            assertEquals("Não foi possível acessar este link! Tente novamente mais tarde!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void externalFragmentShowsItsUrlAndExternalChromeDrivesAnHtmlActivity() throws Exception {
        HTMLExternalFragment fragment = new HTMLExternalFragment();
        // Set directly, not through the XML configuration; this URL is what the fragment's WebView
        // loads.
        fragment.setUrl("https://portal.example/acervo");
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        assertEquals("https://portal.example/acervo", shadowOf((WebView) fragment.getView()).getLastLoadedUrl());
        assertFalse(((WebView) fragment.getView()).getSettings().getAllowUniversalAccessFromFileURLs());
        // Recreated by the system, it shows the same page.
        HTMLExternalFragment recreated = new HTMLExternalFragment();
        // The new fragment gets only the saved state, no setUrl, so the URL must travel in that
        // state.
        recreated.setInitialSavedState(main.getSupportFragmentManager().saveFragmentInstanceState(fragment));
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, recreated).commitNow();
        assertEquals("https://portal.example/acervo", shadowOf((WebView) recreated.getView()).getLastLoadedUrl());

        main.changeMainFragment("calendario");
        HtmlActivity popup = TestApp.next(main, HtmlActivity.class);
        ProgressBar bar = (ProgressBar) popup.findViewById(R.id.webview_progress);
        WebView webview = (WebView) popup.findViewById(R.id.webview);
        // Built by hand around the popup's progress bar to drive its callbacks directly.
        ExternalWebChromeViewClient chrome = new ExternalWebChromeViewClient(bar, popup);
        chrome.onProgressChanged(webview, 3);
        // A progress of 3 shows on the bar as 10; at 100 the bar is hidden.
        assertEquals(10, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome.onProgressChanged(webview, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onReceivedTitle(webview, "Acervo");
        // The page title becomes the activity title.
        assertEquals("Acervo", popup.getTitle().toString());
        JsResult result = new JsResult(r -> { });
        chrome.onJsAlert(webview, "https://portal.example", "Oi", result);
        assertEquals("Oi", alertMessage());
        // The JsResult is confirmed once the alert is shown, so the page is not left waiting.
        assertTrue(result.getResult());
    }
}
