/*
 * Tests notifications from two sources: the in-app list, a WebView dialog whose notificacaoService
 * bridge reports clicks, and Firebase push messages turned into system notifications whose tap
 * goes through StartActivity. waitForPostAlone waits until the stream shows just the given post;
 * openList taps the counter, and shownList finds the dialog fragment by tag, stores its Dialog in
 * the caller's one-slot array and returns the bridge. AppFactory.notification is set when a tapped
 * notification starts the app and is false again once it has been handled.
 */
package edu.garsatec.faeconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.RemoteMessage;

import edu.garsatec.faeconnect.firebase.ConnectFirebaseMessagingService;
import edu.garsatec.faeconnect.html.HtmlActivity;
import edu.garsatec.faeconnect.stream.NotificacaoDialogFragment;
import edu.garsatec.faeconnect.stream.NotificacaoDialogFragment.NotificacaoJavascriptInterface;
import edu.garsatec.faeconnect.stream.StreamListFragment;
import edu.garsatec.faeconnect.xml.AppFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificacaoTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    private static void waitForPostAlone(MainActivity main, String id) throws Exception {
        AdapterView<?> list = TestApp.streamList(main);
        // Opening a post shows the stream with that post alone, so the wait ends when there is one
        // row and its id matches.
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && id.equals(((JSONObject) list.getAdapter().getItem(0)).optString("id")));
    }

    private static NotificacaoJavascriptInterface openList(MainActivity main, Dialog[] dialog) {
        main.findViewById(R.id.notif_count).performClick();
        return shownList(main, dialog);
    }

    private static NotificacaoJavascriptInterface shownList(MainActivity main, Dialog[] dialog) {
        TestApp.idle();
        // The array hands the dialog back to the caller, who checks later that the click closed
        // it.
        dialog[0] = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NotificacaoDialogFragment")).getDialog();
        WebView webview = (WebView) dialog[0].findViewById(R.id.notificacoes_webview);
        // The list page comes from the institution's server, not from the app's assets.
        assertEquals("https://campus.example/connect/www/notificacoes.html", shadowOf(webview).getLastLoadedUrl());
        return (NotificacaoJavascriptInterface) shadowOf(webview).getJavascriptInterface("notificacaoService");
    }

    @Test
    public void listClicksOpenTheViewOrThePostAndCloseTheList() throws Exception {
        MainActivity main = TestApp.login(TestApp.ALUNO, TestApp.SENHA_ALUNO);
        // Waits for the five navigation items in the action bar before opening the list.
        TestApp.waitUntil(() -> main.getSupportActionBar().getNavigationItemCount() == 5);
        Dialog[] dialog = new Dialog[1];

        // A view click closes the list and opens the view; calendario opens as an HtmlActivity.
        openList(main, dialog).onNotificationClick("view", "calendario");
        TestApp.idle();
        assertFalse(dialog[0].isShowing());
        TestApp.next(main, HtmlActivity.class);

        // For "8,2" the stream shows post 8 alone and navigation index 2 is selected.
        openList(main, dialog).onNotificationClick("post", "8,2");
        TestApp.idle();
        assertFalse(dialog[0].isShowing());
        waitForPostAlone(main, "8");
        assertEquals(2, main.getSupportActionBar().getSelectedNavigationIndex());

        // Recreated by the system through its empty constructor, the list still opens a post.
        new NotificacaoDialogFragment().show(main.getSupportFragmentManager(), "NotificacaoDialogFragment");
        // This fragment has no arguments set, yet its click still opens post 7.
        shownList(main, dialog).onNotificationClick("post", "7,1");
        waitForPostAlone(main, "7");
    }

    @Test
    public void pushNotificationOfAPostOpensItAfterLogin() throws Exception {
        ConnectFirebaseMessagingService service = Robolectric.setupService(ConnectFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message without the notificacao entry posts nothing.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals(0, shadowOf(manager).size());

        Bundle data = new Bundle();
        // Title and description arrive URL-encoded and are shown decoded; idNotificacao becomes
        // the notification id and countNaoLidas its number.
        data.putString("notificacao", new JSONObject().put("titulo", "Novo%20aviso").put("descricao", "Rematr%C3%ADcula")
                .put("data", "8,2").put("type", "post").put("idNotificacao", "42").put("perfil", "1")
                .put("countNaoLidas", 2).toString());
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("Novo aviso", shadowOf(notification).getContentTitle());
        assertEquals("Rematrícula", shadowOf(notification).getContentText());
        assertEquals(2, notification.number);
        // The notification goes to the channel whose id is NOTIFICATION.
        assertEquals("NOTIFICATION", manager.getNotificationChannel(notification.getChannelId()).getId());

        // The tap targets StartActivity; with no one logged in it leads to LoginActivity and sets
        // AppFactory.notification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        LoginActivity login = TestApp.start(tap);
        assertTrue(AppFactory.notification);
        TestApp.fill(login, TestApp.ALUNO, TestApp.SENHA_ALUNO);
        MainActivity main = TestApp.next(login, MainActivity.class);
        // After login the pending post opens and the flag is cleared.
        waitForPostAlone(main, "8");
        assertFalse(AppFactory.notification);
    }

    @Test
    public void pushNotificationOfAViewOpensItForALoggedUser() throws Exception {
        MainActivity logged = TestApp.login(TestApp.ALUNO, TestApp.SENHA_ALUNO);
        // The tap intent carries the notification's type, data and id as extras.
        Intent tap = new Intent(logged, StartActivity.class)
                .putExtra("type", "view").putExtra("data", "calendario").putExtra("idNotificacao", "43");
        StartActivity start = Robolectric.buildActivity(StartActivity.class, tap).setup().get();
        // With a user logged in, StartActivity goes to MainActivity, which opens the view as an
        // HtmlActivity while the stream stays in its content, and clears the flag.
        MainActivity main = TestApp.next(start, MainActivity.class);
        TestApp.next(main, HtmlActivity.class);
        assertTrue(main.getCurrentFragment() instanceof StreamListFragment);
        assertFalse(AppFactory.notification);
    }
}
