// Stand-in for FirebaseUI Auth's sign-in screen: an e-mail field and a "Sign in" button.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class AuthSignInActivity extends Activity {
    public static final String TAG_EMAIL = "auth_email";
    public static final String TAG_SIGN_IN = "auth_sign_in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        final EditText email = new EditText(this);
        email.setId(android.R.id.edit);
        email.setTag(TAG_EMAIL);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);

        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setTag(TAG_SIGN_IN);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                if (address.isEmpty()) {
                    email.setError("E-mail needed");
                    return;
                }
                // Signs in from the address alone, with no password or provider check, unlike
                // FirebaseUI.
                FirebaseAuth.getInstance().signInWithEmail(address);
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(signIn);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
