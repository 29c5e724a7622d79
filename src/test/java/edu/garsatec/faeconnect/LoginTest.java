/*
 * Checks the login flow through TestApp helpers: a valid student login reaches MainActivity and
 * fills AppFactory's session state, while an empty or wrong password keeps the user on the form
 * with a toast.
 */
package edu.garsatec.faeconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import edu.garsatec.faeconnect.xml.AppFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void startSendsNewUserToLoginAndGoodLoginOpensMain() throws Exception {
        MainActivity main = TestApp.login(TestApp.ALUNO, TestApp.SENHA_ALUNO);

        assertEquals("Ana Souza", AppFactory.currentPerfil.getNome());
        assertEquals("ALUNO", AppFactory.currentPerfil.getTipo());
        assertNotNull(AppFactory.mobileToken);
        // The session token kept in AppFactory is the one that came with the profile.
        assertEquals(AppFactory.currentPerfil.getMobileToken(), AppFactory.mobileToken);
        assertEquals(main, AppFactory.mainActivity);
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefusedOnTheForm() throws Exception {
        LoginActivity login = TestApp.start(new Intent(Intent.ACTION_MAIN));

        // An empty password is refused at once; a wrong one needs the portal's answer, so the test
        // waits for that toast.
        TestApp.fill(login, TestApp.ALUNO, "");
        assertEquals("Informe sua matrícula e senha!", ShadowToast.getTextOfLatestToast());

        TestApp.fill(login, TestApp.ALUNO, "errada");
        TestApp.waitUntil(() -> "Matrícula ou senha inválida!".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login sets no profile, starts no activity and leaves the form open.
        assertNull(AppFactory.currentPerfil);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
