/*
 * Tests MainActivity after login: the side menu built from the profile and the views it opens, the
 * permissions asked for at start, back handling on an HTML page, and the logout that clears
 * AppFactory's session and returns to LoginActivity.
 */
package edu.garsatec.faeconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import edu.garsatec.faeconnect.html.HTMLFragment;
import edu.garsatec.faeconnect.html.HtmlActivity;
import edu.garsatec.faeconnect.stream.StreamListFragment;
import edu.garsatec.faeconnect.xml.AppFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void sideMenuShowsWhatTheProfileMayAccessAndOpensViews() throws Exception {
        // The professor's menu lists the calendar, but his profile does not hold it.
        MainActivity main = TestApp.login("2001", "prof123");
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        assertEquals(3, drawer.getAdapter().getCount());
        assertEquals("Portal do Professor", drawer.getAdapter().getItem(1).toString());
        // After login the content shows the first configured view, stream.
        assertTrue(main.getCurrentFragment() instanceof StreamListFragment);
        assertEquals("stream", AppFactory.viewManager.getFirstView().getId());
        // Location and notification permissions are asked for together, in this order.
        assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS },
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        shadowOf(drawer).performItemClick(1);
        TestApp.idle();
        assertTrue(main.getCurrentFragment() instanceof HTMLFragment);

        // Though missing from the drawer, calendario still opens through changeMainFragment, as an
        // HtmlActivity that receives the file name and title.
        main.changeMainFragment("calendario");
        HtmlActivity popup = TestApp.next(main, HtmlActivity.class);
        assertEquals("calendario.html", popup.getIntent().getStringExtra("htmlFile"));
        assertEquals("Calendário", popup.getTitle().toString());
    }

    @Test
    public void backGoesToTheHtmlPageHistoryFirst() throws Exception {
        MainActivity main = TestApp.login(TestApp.ALUNO, TestApp.SENHA_ALUNO);
        main.changeMainFragment("portal");
        TestApp.idle();
        WebView webview = (WebView) ((ViewGroup) main.getCurrentFragment().getView()).getChildAt(0);

        // Back first walks the WebView's history; only when it has none does the activity finish.
        shadowOf(webview).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        assertFalse(main.isFinishing());

        shadowOf(webview).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutConfirmsEndsTheSessionAndOpensLogin() throws Exception {
        MainActivity main = TestApp.login(TestApp.ALUNO, TestApp.SENHA_ALUNO);
        main.changeMainFragment("sair");
        TestApp.idle();
        // Logout asks for confirmation; only the positive button ends the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestApp.next(main, LoginActivity.class);
        // Profile, view manager and token are all cleared.
        assertNull(AppFactory.currentPerfil);
        assertNull(AppFactory.viewManager);
        assertNull(AppFactory.mobileToken);

        // The token went with the logout, so the portal has closed the session.
        assertTrue(TestApp.get(main, "https://portal.example/apps/portal2/json/stream?page=1").hasError());
    }
}
