/*
 * Start screen that offers sign-up and sign-in. Each button starts its activity for a result under
 * request code 999, and this screen closes only when that child returns RESULT_OK.
 */
package jp.co.selnonor.coelacanth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.rrow.merrow.R;

public class LoginActivity extends AppCompatActivity {

    private Intent intent;

    /**
     * Bound by ButterKnife.bind in onCreate, which must come after setContentView so the views
     * exist.
     */
    @BindView(R.id.sign_up_button)
    Button mSineUpButton;

    @BindView(R.id.sign_in_button)
    Button mSineInButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("requestCode", "requestCode : " + requestCode);
        // Any other result, such as a back press in the child, leaves this screen open for another
        // try.
        if(requestCode == 999 && resultCode == RESULT_OK){
            finish();
        }
    }

    @OnClick({R.id.sign_up_button, R.id.sign_in_button})
    void onClick(View view){
        switch (view.getId()){
            case R.id.sign_up_button:
                intent = new Intent(LoginActivity.this, CreateAccountActivity.class);
                startActivityForResult(intent, 999);
                break;
            case R.id.sign_in_button:
                intent = new Intent(LoginActivity.this, SignInActivity.class);
                startActivityForResult(intent, 999);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

    }
}
