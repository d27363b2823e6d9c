/*
 * Stand-in for the social providers' sign-in screens (the VK, Facebook, Twitter and Google SDKs),
 * which are not rebuilt. Started for a result, it answers with an access token for the account
 * typed in, or with a cancel.
 */
package standin.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "Sign in" answers RESULT_OK with EXTRA_ACCESS_TOKEN "token-PROVIDER-ACCOUNT" (Twitter also gives
 * EXTRA_ACCESS_TOKEN_SECRET "secret-ACCOUNT"; Google and Facebook give EXTRA_EMAIL when the account
 * has an '@'); with an empty account it answers RESULT_OK without a token. "Cancel" and Back answer
 * RESULT_CANCELED.
 */
public class SignInActivity extends Activity implements View.OnClickListener {
    /** In: "vk", "facebook", "twitter" or "google". */
    public static final String EXTRA_PROVIDER = "provider";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ACCESS_TOKEN_SECRET = "access_token_secret";
    public static final String EXTRA_EMAIL = "email";

    public static final int ID_TITLE = 0x5e100001;
    public static final int ID_ACCOUNT = 0x5e100002;
    public static final int ID_SIGN_IN = 0x5e100003;
    public static final int ID_CANCEL = 0x5e100004;

    private String mProvider;
    private EditText mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProvider = getIntent().getStringExtra(EXTRA_PROVIDER);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(ID_TITLE);
        title.setText("Sign in with " + mProvider);
        root.addView(title);
        mAccount = new EditText(this);
        mAccount.setId(ID_ACCOUNT);
        mAccount.setHint("Account");
        root.addView(mAccount);
        root.addView(newButton(ID_SIGN_IN, "Sign in"));
        root.addView(newButton(ID_CANCEL, "Cancel"));
        setContentView(root);
    }

    private Button newButton(int id, String text) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ID_SIGN_IN) {
            String account = mAccount.getText().toString().trim();
            Intent data = new Intent();
            if (!TextUtils.isEmpty(account)) {
                data.putExtra(EXTRA_ACCESS_TOKEN, "token-" + mProvider + "-" + account);
                if ("twitter".equals(mProvider)) {
                    data.putExtra(EXTRA_ACCESS_TOKEN_SECRET, "secret-" + account);
                }
                if (account.contains("@") && ("google".equals(mProvider) || "facebook".equals(mProvider))) {
                    data.putExtra(EXTRA_EMAIL, account);
                }
            }
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
