/*
 * Robolectric tests that drive the stream screen of a logged-in student: paging and filtering,
 * refresh and request failure, the large-screen column layout, post actions and options, the
 * comments dialog, the new post dialog, and item views built from a renderer tree. Each test
 * starts from setUp, which clears the static session, logs in through the launcher path and waits
 * until more than five posts are loaded. The helpers post and postView read posts straight from
 * the list's adapter, while confirmFirstOption and novoPost drive dialogs step by step.
 * Asynchronous results are awaited with TestApp.waitUntil, which idles the main looper and polls
 * every 20 ms for up to 20 seconds before failing.
 */
package edu.garsatec.faeconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;

import edu.garsatec.faeconnect.html.HtmlActivity;
import edu.garsatec.faeconnect.js.JavascriptVars;
import edu.garsatec.faeconnect.json.JsonListItemRendererAdapter;
import edu.garsatec.faeconnect.stream.StreamListFragment;
import edu.garsatec.faeconnect.util.ColumnListView;
import edu.garsatec.faeconnect.util.MultiSpinner;
import edu.garsatec.faeconnect.xml.data.ListItemRenderer;

import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StreamTest {

    /**
     * Toast text the app shows when no installed activity can handle a link; it is compared with
     * equals, so it must match exactly.
     */
    private static final String SEM_APP = "Não foi possível acessar este link! Tente novamente mais tarde!";

    private MainActivity main;
    /**
     * Typed as AdapterView because streamList returns either a ListView or the ColumnListView root
     * on large screens; every read goes through getAdapter, so both layouts work.
     */
    private AdapterView<?> list;

    @Before
    public void setUp() throws Exception {
        // Clears AppFactory's static profile, main activity and token so that a session left by an
        // earlier test cannot leak into this one.
        TestApp.reset();
        main = TestApp.login(TestApp.ALUNO, TestApp.SENHA_ALUNO);
        list = TestApp.streamList(main);
        // Page 1, then page 2 as the list reaches its end.
        TestApp.waitUntil(() -> list.getAdapter().getCount() > 5);
    }

    /**
     * Items are JSONObjects; the empty-timeline placeholder is also one, but it carries an
     * empty_timeline key instead of post fields.
     */
    private JSONObject post(int position) {
        return (JSONObject) list.getAdapter().getItem(position);
    }

    /**
     * Linear scan by id; optString returns an empty string when the key is missing, so the
     * placeholder never matches. The view is built fresh with no convertView, and a null result is
     * how tests check that a post was removed.
     */
    private View postView(String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(post(i).optString("id"))) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    @Test
    public void streamPagesFiltersByTypeAndShowsTheEmptyPlaceholder() throws Exception {
        // Ids fall from top to bottom, so the newest post is first; index 5 exists because setUp
        // waited for more than five items.
        assertTrue(post(0).getInt("id") > post(5).getInt("id"));
        assertEquals("2", ((Button) main.findViewById(R.id.notif_count)).getText().toString());

        ActionBar actionBar = main.getSupportActionBar();
        // Navigation entries arrive asynchronously, so selecting index 2 before all five exist
        // would fail.
        TestApp.waitUntil(() -> actionBar.getNavigationItemCount() == 5);
        actionBar.setSelectedNavigationItem(2);
        // Waits for the first post to have tipo 2 as well, because right after the selection the
        // adapter can still hold the unfiltered posts.
        TestApp.waitUntil(() -> list.getAdapter().getCount() > 0 && "2".equals(post(0).optString("tipo")));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals("2", post(i).optString("tipo"));
        }

        actionBar.setSelectedNavigationItem(4);
        // Entry 4 matches no posts, so the adapter holds a single placeholder that renders as a
        // TextView.
        TestApp.waitUntil(() -> list.getAdapter().getCount() == 1 && post(0).has("empty_timeline"));
        assertEquals(main.getString(R.string.empty_timeline), ((TextView) list.getAdapter().getView(0, null, list)).getText());

        // The default entry is the unfiltered stream again.
        actionBar.setSelectedNavigationItem(0);
        TestApp.waitUntil(() -> list.getAdapter().getCount() > 5);
        // At least two distinct tipo values show that the filter is off.
        assertTrue(IntStream.range(0, list.getAdapter().getCount()).mapToObj(i -> post(i).optString("tipo")).distinct().count() > 1);
    }

    @Test
    public void refreshReloadsAndAFailedRequestKeepsThePosts() throws Exception {
        StreamListFragment stream = (StreamListFragment) main.getCurrentFragment();
        // Called directly rather than by a swipe; the refreshing flag is already set when the call
        // returns.
        stream.onRefresh();
        assertTrue(stream.getSwipeLayout().isRefreshing());
        TestApp.waitUntil(() -> !stream.getSwipeLayout().isRefreshing() && list.getAdapter().getCount() > 0);
        // Paging goes on after the reload.
        TestApp.waitUntil(() -> list.getAdapter().getCount() > 5);

        String first = post(0).optString("id");
        // A GET to the logout path ends the session that the app's requests share, so the next
        // refresh fails.
        TestApp.get(main, "https://campus.example/apps/portal2/json/login/sair");
        stream.onRefresh();
        TestApp.waitUntil(() -> !stream.getSwipeLayout().isRefreshing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Não foi possível acessar este Recurso!"));
        // The failed reload leaves the old posts in place, so the first id is unchanged.
        assertEquals(first, post(0).optString("id"));

        // Logged in again, the next pull reloads.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestApp.fill(login, TestApp.ALUNO, TestApp.SENHA_ALUNO);
        // A started activity marks the end of the new login, which restores the session.
        TestApp.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        int toasts = ShadowToast.shownToastCount();
        stream.onRefresh();
        assertTrue(stream.getSwipeLayout().isRefreshing());
        TestApp.waitUntil(() -> !stream.getSwipeLayout().isRefreshing());
        // An unchanged toast count means the reload raised no error toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenTakesTheColumnBranch() throws Exception {
        assertTrue(list instanceof ColumnListView);
        TestApp.idle();
        // Child count equals item count, so every post is laid out as a child; the differing left
        // edges of the first two show they sit in different columns.
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        assertNotEquals(list.getChildAt(0).getLeft(), list.getChildAt(1).getLeft());

        // No swipe layout here: the option is applied all the same.
        confirmFirstOption("9");
        // With no swipe layout, the stream still reloads after the option is applied, and post 9
        // disappears.
        TestApp.waitUntil(() -> list.getAdapter().getCount() > 0 && postView("9") == null);
    }

    /**
     * Opens the post's options, picks the first and confirms it; returns the confirmation.
     */
    private AlertDialog confirmFirstOption(String id) {
        // Clicking the options button opens a list dialog; idling after each click lets the dialog
        // show before getLatestAlertDialog reads it, otherwise the previous dialog would be
        // returned.
        postView(id).findViewById(R.id.post_opcoes).performClick();
        TestApp.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestApp.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returned without waiting for the portal's answer, so callers can check the confirmation
        // text and then await the result themselves.
        return confirm;
    }

    @Test
    public void postsShowTheirTextAndActions() throws Exception {
        View post7 = postView("7");
        assertEquals("Ana Souza", ((TextView) post7.findViewById(R.id.post_autor)).getText());
        assertEquals("07/12/2026", ((TextView) post7.findViewById(R.id.post_data)).getText());
        assertEquals("Grupo de estudos na sexta.", ((TextView) post7.findViewById(R.id.post_texto)).getText());
        ((ViewGroup) post7.findViewById(R.id.post_acoes)).getChildAt(0).performClick();
        // The first action of post 7 starts an external intent that carries the action's URL as
        // data.
        assertEquals("https://maps.example/campus", shadowOf(main).getNextStartedActivity().getDataString());

        ((ViewGroup) postView("3").findViewById(R.id.post_acoes)).getChildAt(0).performClick();
        HtmlActivity html = TestApp.next(main, HtmlActivity.class);
        // Post 3's action opens the app's own HtmlActivity with the page in the htmlFile extra and
        // the action label as the title.
        assertEquals("https://campus.example/connect/www/evento.html", html.getIntent().getStringExtra("htmlFile"));
        assertEquals("Abrir", html.getTitle().toString());

        ((ViewGroup) postView("5").findViewById(R.id.post_acoes)).getChildAt(0).performClick();
        TestApp.idle();
        // Post 5's action shows a choice dialog; item 1 opens its link externally.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("https://portal.example/acervo", shadowOf(main).getNextStartedActivity().getDataString());

        ((ViewGroup) postView("6").findViewById(R.id.post_acoes)).getChildAt(0).performClick();
        TestApp.idle();
        WebView webview = (WebView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.post_webview);
        assertTrue(shadowOf(webview).getLastLoadDataWithBaseURL().data.contains("Palestra"));
        // Post 6 shows its HTML in a dialog WebView; returning true means link loads are
        // intercepted and opened in HtmlActivity instead.
        assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "https://campus.example/x"));
        assertEquals(HtmlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Post 8 has no options button.
        assertEquals(View.GONE, postView("8").findViewById(R.id.post_opcoes).getVisibility());

        // With no app to open them, a mail link and an external action tell the user so.
        shadowOf(main.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "mailto:secretaria@campus.example"));
        assertEquals(SEM_APP, ShadowToast.getTextOfLatestToast());
        // Clears toasts so the next assertion sees the toast from the action click, not the one
        // from the mail link.
        ShadowToast.reset();
        ((ViewGroup) postView("7").findViewById(R.id.post_acoes)).getChildAt(0).performClick();
        assertEquals(SEM_APP, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOptionIsConfirmedAppliedByThePortalAndTheStreamReloads() throws Exception {
        AlertDialog confirm = confirmFirstOption("4");
        assertEquals("Tem certeza que deseja Excluir este Post?", shadowOf(confirm).getMessage().toString());
        TestApp.waitUntil(() -> "Post excluído com sucesso!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // After the portal confirms the deletion, the stream reloads without post 4.
        TestApp.waitUntil(() -> list.getAdapter().getCount() > 0 && postView("4") == null);
    }

    @Test
    public void commentsAreListedAndAddedToThePost() throws Exception {
        postView("3").findViewById(R.id.post_comentarios).performClick();
        TestApp.idle();
        // The comments dialog is found by its fragment tag; its WebView gets the post id through
        // the localVars JavaScript interface.
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ComentariosDialogFragment");
        WebView webview = (WebView) fragment.getDialog().findViewById(R.id.comentarios_webview);
        assertEquals("https://campus.example/connect/www/stream-comentarios.html", shadowOf(webview).getLastLoadedUrl());
        assertEquals("3", ((JavascriptVars) shadowOf(webview).getJavascriptInterface("localVars")).getString("postId"));

        Button comentar = (Button) fragment.getDialog().findViewById(R.id.cmd_novo_comentario);
        EditText texto = (EditText) fragment.getDialog().findViewById(R.id.txt_novo_comentario);
        comentar.performClick();
        // Empty text is rejected with a toast before any request is sent.
        assertEquals("Informe o texto do comentário", ShadowToast.getTextOfLatestToast());
        texto.setText("Também vou!");
        comentar.performClick();
        // After a successful save, the app reruns the page's comment query through a javascript:
        // URL; the portal is then queried directly to confirm the comment was stored.
        TestApp.waitUntil(() -> "javascript:buscarComentarios()".equals(shadowOf(webview).getLastLoadedUrl()));
        assertTrue(TestApp.get(main, "https://campus.example/apps/portal2/json/stream/comentarios?postId=3").getJsonArray().toString().contains("Também vou!"));

        // Closed before the portal refuses the comment, the failure is still shown.
        TestApp.get(main, "https://campus.example/apps/portal2/json/login/sair");
        texto.setText("Até lá!");
        comentar.performClick();
        fragment.dismiss();
        // Runs the dismissal at once, so the portal's refusal arrives after the dialog is gone.
        main.getSupportFragmentManager().executePendingTransactions();
        TestApp.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Não foi possível acessar este Recurso!"));
    }

    @Test
    public void newPostChecksGroupsAndTextThenSavesAndReloads() throws Exception {
        AlertDialog dialog = (AlertDialog) novoPost().getDialog();
        MultiSpinner grupos = (MultiSpinner) dialog.findViewById(R.id.spinner_grupos);
        EditText texto = (EditText) dialog.findViewById(R.id.txt_comentario);
        // The default selection is all of the user's groups; the selected text lists each name
        // followed by a semicolon.
        assertEquals("Todos os meus Grupos;", grupos.getSelectedItem());
        Button publicar = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        publicar.performClick();
        assertEquals("Digite sua mensagem!", ShadowToast.getTextOfLatestToast());
        // 141 NUL characters replaced by 'a' give one character over the 140 limit.
        texto.setText(new String(new char[141]).replace('\0', 'a'));
        publicar.performClick();
        assertEquals("Sua mensagem deve ter no máximo 140 caracteres!", ShadowToast.getTextOfLatestToast());

        grupos.performClick();
        AlertDialog escolha = ShadowAlertDialog.getLatestAlertDialog();
        // onClick(dialog, index, checked) unticks item 0 and item 1, leaving no group selected
        // once the chooser closes.
        grupos.onClick(escolha, 0, false);
        grupos.onClick(escolha, 1, false);
        escolha.cancel();
        TestApp.idle();
        publicar.performClick();
        assertEquals("Escolha quais os grupos que poderão visualizar este Post", ShadowToast.getTextOfLatestToast());

        grupos.performClick();
        escolha = ShadowAlertDialog.getLatestAlertDialog();
        grupos.onClick(escolha, 1, true);
        escolha.cancel();
        TestApp.idle();
        // Ticking only item 1 leaves just that group, shown as its name with a trailing semicolon.
        assertEquals("Cálculo I;", grupos.getSelectedItem());
        texto.setText("Prova na quinta!");
        publicar.performClick();
        // The dialog closes on success, then the reload puts the new post first.
        TestApp.waitUntil(() -> !dialog.isShowing());
        assertEquals("Post publicado com sucesso!", ShadowToast.getTextOfLatestToast());
        TestApp.waitUntil(() -> list.getAdapter().getCount() > 0 && "Prova na quinta!".equals(post(0).optString("texto")));

        // Closed before the portal answers, the post is saved all the same and the stream reloads.
        DialogFragment fechado = novoPost();
        ((EditText) fechado.getDialog().findViewById(R.id.txt_comentario)).setText("Sala 12.");
        ((AlertDialog) fechado.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        fechado.dismiss();
        main.getSupportFragmentManager().executePendingTransactions();
        // Reset before waiting, so the success toast asserted below must come after the dismissal.
        ShadowToast.reset();
        TestApp.waitUntil(() -> list.getAdapter().getCount() > 0 && "Sala 12.".equals(post(0).optString("texto")));
        assertEquals("Post publicado com sucesso!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the new post dialog from the stream's menu and waits for the user's groups.
     */
    private DialogFragment novoPost() throws Exception {
        ((StreamListFragment) main.getCurrentFragment()).onOptionsItemSelected(new RoboMenuItem(R.id.action_novo_post));
        // Idling commits the dialog fragment before it is looked up by tag; the groups load from
        // the portal, so the spinner's adapter is awaited.
        TestApp.idle();
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NovoPostDialogFragment");
        TestApp.waitUntil(() -> ((MultiSpinner) fragment.getDialog().findViewById(R.id.spinner_grupos)).getAdapter() != null);
        return fragment;
    }

    @Test
    public void rendererTreeAndFixedRowMakeItemViews() throws Exception {
        // A single item whose photo is null.
        JSONArray data = new JSONArray("[{\"nome\": \"Ana\", \"foto\": null}]");
        ListItemRenderer hbox = new ListItemRenderer("hbox");
        ListItemRenderer img = new ListItemRenderer("img");
        img.getParams().put("prop", "foto");
        ListItemRenderer vbox = new ListItemRenderer("vbox");
        ListItemRenderer nome = new ListItemRenderer("text");
        nome.getParams().put("prop", "nome");
        ListItemRenderer fixo = new ListItemRenderer("text");
        fixo.getParams().put("text", "Aluna");
        // Tree: hbox(img, vbox(text by the nome property, fixed text "Aluna")).
        hbox.getChilds().add(img);
        hbox.getChilds().add(vbox);
        vbox.getChilds().add(nome);
        vbox.getChilds().add(fixo);

        // hbox becomes a horizontal LinearLayout and vbox a vertical one; a text node takes its
        // value from prop when set, otherwise from its text param.
        LinearLayout row = (LinearLayout) new JsonListItemRendererAdapter(main, data, hbox).getView(0, null, null);
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        LinearLayout column = (LinearLayout) row.getChildAt(1);
        assertEquals(LinearLayout.VERTICAL, column.getOrientation());
        assertEquals("Ana", ((TextView) column.getChildAt(0)).getText());
        assertEquals("Aluna", ((TextView) column.getChildAt(1)).getText());

        // With no renderer, the adapter uses its built-in row, whose second child is a group that
        // shows nome first.
        LinearLayout fixed = (LinearLayout) new JsonListItemRendererAdapter(main, data, null).getView(0, null, null);
        assertEquals("Ana", ((TextView) ((ViewGroup) fixed.getChildAt(1)).getChildAt(0)).getText());
    }
}
