package edu.garsatec.faeconnect;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import edu.garsatec.faeconnect.xml.AppFactory;

/**
 * The launcher. It sends a logged user to MainActivity and anybody else to LoginActivity, handing
 * on the extras of a tapped push notification (data, type, idNotificacao, perfil).
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("type") != null) {
            // Marked until MainActivity, or its stream, has opened the notification.
            AppFactory.notification = true;
        }

        Intent intent = new Intent(this, AppFactory.isUserLoaded() ? MainActivity.class : LoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }
}
