package edu.garsatec.faeconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import edu.garsatec.faeconnect.json.http.GetAsyncTask;
import edu.garsatec.faeconnect.json.http.JsonResult;
import edu.garsatec.faeconnect.xml.AppFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;

/**
 * Shared by the tests: clears the app's static session, idles the main looper while requests to
 * the portal stand-in (stubs/portal.py) run, and walks from one activity to the next.
 */
public final class TestApp {

    public static final String ALUNO = "1001";
    public static final String SENHA_ALUNO = "aluno123";

    public static void reset() {
        AppFactory.currentPerfil = null;
        AppFactory.viewManager = null;
        AppFactory.mainActivity = null;
        AppFactory.mobileToken = null;
        AppFactory.notification = false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * A GET through the app's own GetAsyncTask, in the session of the logged user.
     */
    public static JsonResult get(Context context, String url) throws Exception {
        AtomicReference<JsonResult> result = new AtomicReference<JsonResult>();
        new GetAsyncTask(result::set, context).execute(url);
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    /**
     * Builds and shows the activity that `from` started, which must be of the given class.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static LoginActivity start(Intent intent) throws Exception {
        return next(Robolectric.buildActivity(StartActivity.class, intent).setup().get(), LoginActivity.class);
    }

    public static void fill(LoginActivity login, String matricula, String senha) {
        ((EditText) login.findViewById(R.id.txt_matricula)).setText(matricula);
        ((EditText) login.findViewById(R.id.txt_senha)).setText(senha);
        login.findViewById(R.id.cmd_entrar).performClick();
    }

    /**
     * Logs in from the app's start, as the launcher and the user would, and returns the
     * MainActivity that the login opens.
     */
    public static MainActivity login(String matricula, String senha) throws Exception {
        LoginActivity login = start(new Intent(Intent.ACTION_MAIN));
        fill(login, matricula, senha);
        MainActivity main = next(login, MainActivity.class);
        // Takes MainActivity's permission prompt, which the system shows, off the started ones.
        shadowOf(main).getNextStartedActivity();
        waitUntil(() -> streamList(main).getAdapter() != null);
        return main;
    }

    /**
     * The list of the stream that MainActivity shows: a ListView, or the ColumnListView root of
     * the large-screen layout.
     */
    public static AdapterView<?> streamList(MainActivity main) {
        View root = main.getCurrentFragment().getView();
        return root instanceof AdapterView ? (AdapterView<?>) root : (AdapterView<?>) root.findViewById(R.id.stream_listview);
    }
}
