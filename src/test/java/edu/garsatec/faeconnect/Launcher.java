package edu.garsatec.faeconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric (build/start.sh), not a test: the default test run leaves it
 * out. It does the host's part, as Android's launcher would: starts StartActivity, then each
 * activity that the app starts in turn, and prints what each screen shows. On the login form it
 * types the -Dmatricula and -Dsenha given, as the user would.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> type = StartActivity.class;
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Intent prompt = shadowOf(activity).peekNextStartedActivity();
            if (prompt != null && prompt.getComponent() == null) {
                // The system's permission prompt, which the host shows: printed, left unanswered.
                shadowOf(activity).getNextStartedActivity();
                System.out.println("== permission prompt: "
                        + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
            }
            if (activity instanceof LoginActivity) {
                show(activity);
                ((EditText) activity.findViewById(R.id.txt_matricula)).setText(System.getProperty("matricula", ""));
                ((EditText) activity.findViewById(R.id.txt_senha)).setText(System.getProperty("senha", ""));
                activity.findViewById(R.id.cmd_entrar).performClick();
            }
            // Lets the app's requests to the portal answer before the screen is read.
            for (int i = 0; i < 150 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            show(activity);
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "[page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
