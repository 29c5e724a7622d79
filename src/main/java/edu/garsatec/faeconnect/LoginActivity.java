/*
 * Signs a user in from a two-field form. The typed matricula and senha are posted as a form
 * through PostAsyncTask, and the JSON reply comes back to onLoginResult on the UI thread. A reply
 * with a success status that AppFactory.initLogin turns into a Perfil becomes the session: its
 * mobile token is stored in AppFactory and MainActivity is started. The intent extras this
 * activity received, such as those of a tapped push notification, are passed on so MainActivity
 * can still open the pushed content.
 */
package edu.garsatec.faeconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import edu.garsatec.faeconnect.json.http.JsonResult;
import edu.garsatec.faeconnect.json.http.JsonResultHandler;
import edu.garsatec.faeconnect.json.http.PostAsyncTask;
import edu.garsatec.faeconnect.json.http.PostRequest;
import edu.garsatec.faeconnect.model.Perfil;
import edu.garsatec.faeconnect.xml.AppFactory;

/**
 * Login form: matricula and senha go to json/login; the profile that comes back is the session.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText txtMatricula;
    private EditText txtSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtMatricula = (EditText) findViewById(R.id.txt_matricula);
        txtSenha = (EditText) findViewById(R.id.txt_senha);
        findViewById(R.id.cmd_entrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entrar();
            }
        });
    }

    /**
     * The matricula is trimmed but the senha is sent exactly as typed, so spaces in a password are
     * kept; the empty check runs before any network call.
     */
    private void entrar() {
        String matricula = txtMatricula.getText().toString().trim();
        String senha = txtSenha.getText().toString();
        if (matricula.length() == 0 || senha.length() == 0) {
            Toast.makeText(this, "Informe sua matrícula e senha!", Toast.LENGTH_SHORT).show();
            return;
        }

        PostRequest request = new PostRequest("https://campus.example/apps/portal2/json/login");
        request.addParam("matricula", matricula);
        request.addParam("senha", senha);
        // The handler runs on the UI thread once the request ends, so onLoginResult may show
        // toasts and start activities.
        new PostAsyncTask(new JsonResultHandler() {
            @Override
            public void onJsonResult(JsonResult result) {
                onLoginResult(result);
            }
        }, this).execute(request);
    }

    /**
     * A refused login shows the server's "mensagem" and stays on the form.
     */
    private void onLoginResult(JsonResult result) {
        // A failed connection (status 0, empty body) or a body that is not a JSON object ends here
        // with the connection message, whatever the status was.
        if (!result.hasJsonObject()) {
            Toast.makeText(this, "Não foi possível acessar este Recurso! Verifique sua conexão com a Internet e tente novamente!", Toast.LENGTH_LONG).show();
            return;
        }

        // The profile is built only for a success status; for example, a 401 reply with
        // {"mensagem": "..."} leaves perfil null and shows that mensagem, or the default text when
        // the key is absent.
        Perfil perfil = result.hasSuccess() ? AppFactory.initLogin(result.getJsonObject()) : null;
        if (perfil == null) {
            Toast.makeText(this, result.getJsonObject().optString("mensagem", "Não foi possível entrar, tente novamente!"), Toast.LENGTH_LONG).show();
            return;
        }

        AppFactory.mobileToken = perfil.getMobileToken();
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing removes the form from the back stack, so back from MainActivity does not
        // return to the login.
        finish();
    }
}
