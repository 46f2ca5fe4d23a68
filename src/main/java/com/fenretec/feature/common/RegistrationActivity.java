/*
 * Collects a first name, last name, mobile number, email, password and password confirmation, then
 * checks them in a fixed order. When every check passes and a connection is available, it sends
 * the fields to the register endpoint through RetrofitHelper. Each outcome appears as a snackbar
 * on rootLayout, and the success snackbar's action opens LoginActivity. The toolbar's up arrow and
 * the back key both close the screen.
 */
package com.fenretec.feature.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenretec.R;
import com.fenretec.retrofit.ApiResponse;
import com.fenretec.retrofit.RestClient;
import com.fenretec.retrofit.RetrofitHelper;
import com.fenretec.utils.SnackBarUtils;
import com.fenretec.utils.Utils;

import java.util.HashMap;

import retrofit2.Call;

public class RegistrationActivity extends BaseAppCompatActivity {

    /**
     * Set to this activity in onCreate, so the anonymous callbacks below can reach a Context where
     * `this` would refer to the callback itself.
     */
    Context mContext;

    @BindView(R.id.imgName)
    ImageView imgName;
    @BindView(R.id.edtName)
    EditText edtName;

    @BindView(R.id.imgLastName)
    ImageView imgLastName;
    @BindView(R.id.edtLastName)
    EditText edtLastName;

    @BindView(R.id.imgEmail)
    ImageView imgEmail;
    @BindView(R.id.edtEmail)
    EditText edtEmail;

    @BindView(R.id.imgPassword)
    ImageView imgPassword;
    @BindView(R.id.edtPassword)
    EditText edtPassword;

    @BindView(R.id.imgMobile)
    ImageView imgMobile;
    @BindView(R.id.edtMobile)
    EditText edtMobile;

    @BindView(R.id.imgConfirmPassword)
    ImageView imgConfirmPassword;
    @BindView(R.id.edtConfirmPassword)
    EditText edtConfirmPassword;

    @BindView(R.id.btnRegister)
    Button btnRegister;

    @BindView(R.id.appToolbar)
    Toolbar appToolbar;

    @BindView(R.id.rootLayout)
    LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);
        // Binding must come after setContentView because the annotated views are looked up in the
        // inflated layout; until this runs every bound field is null.
        ButterKnife.bind(this);
        mContext = this;

        appToolbar.setTitle("Register");
        setSupportActionBar(appToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Keeps the soft keyboard closed when the screen opens, even though the first field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Checks stop at the first failure, so only one message appears: with last name and email both
     * empty, only "Please enter last name" is shown. Values are trimmed first, so a field holding
     * only spaces counts as empty.
     */
    @OnClick(R.id.btnRegister)
    public void validateNewUser() {
        if (edtName.getText().toString().trim().isEmpty()) {
            SnackBarUtils.showConfirmation(rootLayout, "Please enter first name");
        } else if (edtLastName.getText().toString().trim().isEmpty()) {
            SnackBarUtils.showConfirmation(rootLayout, "Please enter last name");
        } else if (edtMobile.getText().toString().trim().isEmpty()) {
            SnackBarUtils.showConfirmation(rootLayout, "Please enter mobile no");
        } else if (edtEmail.getText().toString().trim().isEmpty()) {
            SnackBarUtils.showConfirmation(rootLayout, "Please enter email");
        } else if (edtPassword.getText().toString().trim().isEmpty()) {
            SnackBarUtils.showConfirmation(rootLayout, "Please enter password");
        } else if (edtConfirmPassword.getText().toString().trim().isEmpty()) {
            SnackBarUtils.showConfirmation(rootLayout, "Please enter confirm password");
        } else if (!edtPassword.getText().toString().trim().equals(edtConfirmPassword.getText().toString().trim())) {
            SnackBarUtils.showConfirmation(rootLayout, "Password & Confirm password are not match");
        } else if (Utils.isInternetAvailable(mContext)) {
            callRegisterNewUser();
        } else {
            Utils.displayNoInternetDialog(mContext);
        }
    }

    private void callRegisterNewUser() {
        // The confirmation field is only compared and is not sent; the five values are trimmed the
        // same way as in validation.
        HashMap<String, String> requestObject = new HashMap<>();
        requestObject.put("first_name", edtName.getText().toString().trim());
        requestObject.put("last_name", edtLastName.getText().toString().trim());
        requestObject.put("phone", edtMobile.getText().toString().trim());
        requestObject.put("email", edtEmail.getText().toString().trim());
        requestObject.put("password", edtPassword.getText().toString().trim());
        Call<ApiResponse> registerUser = RestClient.getInstance(mContext).getApi().registerUser(requestObject);
        new RetrofitHelper<>(mContext, registerUser, new RetrofitHelper.BaseApiCallback() {
            @Override
            public void onSuccess(String successMessage) {
                // LoginActivity starts only when the user taps the snackbar's action; until then
                // this activity stays open on the success message.
                SnackBarUtils.showConfirmation(rootLayout, "Registration succesful", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent redirectMain = new Intent(mContext, LoginActivity.class);
                        startActivity(redirectMain);
                    }
                });
            }

            @Override
            public void onFailure(String failureMessage) {
                // A failure that carries a message shows the server's text, while the no-argument
                // failure below falls back to a generic server error.
                SnackBarUtils.showConfirmation(rootLayout, failureMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            @Override
            public void onFailure() {
                SnackBarUtils.showServerError(rootLayout);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item is handled, but the method returns true for every item, so
        // no menu item reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
