/*
 * Runs the login screen. The email and password watchers show the login button only when the email
 * has at least three characters and the password is not empty. A tap sends a login request, and
 * its reply comes back to onCallObtained. A successful login stores the user, loads sample drafts
 * and compares the fetched privacy policy version with the user's last accepted one. It then
 * starts MainActivity with a flag telling it to show the terms when the versions differ. Focus
 * changes, taps, the DONE key and the keyboard back key collapse or restore the title, subtitle
 * and logo, guided by mKeyboardVisible.
 */
package com.zenmeren.iproma.activities.login;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.IpromaApplication;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.bases.IpromaBaseActivity;
import com.zenmeren.iproma.custom.I18nEditText;
import com.zenmeren.iproma.repositories.SampleDraftsRepository;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.utils.KeyboardUtils;
import com.zenmeren.iproma.utils.LaunchUtils;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.IServiceResponse;
import com.zenmeren.iproma.webservice.login.LoginRequest;
import com.zenmeren.iproma.webservice.login.LoginResponse;
import com.zenmeren.iproma.webservice.privacy_policy.RetrievePrivacyPolicyRequest;
import com.zenmeren.iproma.webservice.privacy_policy.RetrievePrivacyPolicyResponse;

import java.util.Objects;
import java.util.function.Consumer;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

public class LoginActivity extends IpromaBaseActivity implements TextWatcher, I18nEditText.IKeyboardKeys, IServiceResponse {

    /**
     * Display height in pixels. Below it the logo is hidden while the header is collapsed; taller
     * screens keep the logo and only change its margins.
     */
    private static final int MIN_HEIGTH_TO_SHOW_LOGO = 900;
    private ImageView mImg_appLogo;
    private TextView mTv_title, mTv_subTitle, mTv_wrongEmail, mTv_forgotPassword, mTv_butAccept;

    private ImageView mImgUserEmail, mImgUserPass, mImg_emailToggle, mImg_passwordToggle;
    private I18nEditText mEt_userEmail, mEt_userPassword;
    /**
     * Cached in onCreate before any watcher is attached, because afterTextChanged tints with them.
     */
    private int redColor, greenColor;

    /**
     * Kept up to date by the keyboard listener registered in onCreate. The tap and back-key
     * handlers read it to decide whether the header should collapse or come back.
     */
    private boolean mKeyboardVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //we set content view
        setContentView(R.layout.activity_login);

        // Lets AppCompat inflate vector drawables from resources on API 21 and older.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }

        redColor = ContextCompat.getColor(this, R.color.red);
        greenColor = ContextCompat.getColor(this, R.color.accent);


        //we init widgets
        initGraphicalComponents();  // this method will load ViewObjects and store them in local variables within this class
        // Must run after initGraphicalComponents, because the listeners are attached to the views
        // it looks up.
        initClickOptionsOnViews();  //this methods defines every object´s behaviour when the user interacts with any of them


        // Outside production both fields are filled in. This happens after the watchers are
        // attached, so they check the values and can show the login button straight away.
        if (!AppSettings.getInstance().isProduction()) {
            mEt_userEmail.setText("demo.user@mail.example");
            mEt_userPassword.setText("DEMO_PASSWORD_PLACEHOLDER");
        }

        KeyboardUtils.addKeyboardToggleListener(this, isVisible -> mKeyboardVisible = isVisible);
    }

    private void initClickOptionsOnViews() {

        /* MARK: button `mTv_butAccept` ( that's the button that does the "login") behavior listener */
        mTv_butAccept.setOnClickListener(this::tryToLogin);


        /* MARK: EditText `et_login_email` behavior listener */
        mEt_userEmail.setOnFocusChangeListener(this::onFocusChanged);
        mEt_userEmail.addTextChangedListener(this); // we will override the afterTextChange method in order to know when the text has syntax errors, etc.
        mEt_userEmail.setOnBackPressedListener(this);
        // Tapping a field that already has focus does not fire the focus listener, so taps
        // collapse the header too. They do so only while the keyboard is hidden and the header is
        // showing.
        mEt_userEmail.setOnClickListener(v -> {
            if (!mKeyboardVisible && mTv_title.getVisibility() == View.VISIBLE) {
                manageTitleAndSubtitle(false);
                updateAppLogoPadding(true);
            }
        });


        /* MARK: EditText `et_login_password` behavior listener */
        mEt_userPassword.setOnFocusChangeListener(this::onFocusChanged);
        mEt_userPassword.setOnBackPressedListener(this);
        mEt_userPassword.setOnClickListener(v -> {
            if (!mKeyboardVisible && mTv_title.getVisibility() == View.VISIBLE) {
                manageTitleAndSubtitle(false);
                updateAppLogoPadding(true);
            }
        });
        mEt_userPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Only an empty password hides the button here; a short email is handled by the email
            // watcher. Example: email "abc" with password "x" shows the button. Email "ab" with
            // password "x" takes neither branch and leaves the button as the email watcher set it,
            // which is hidden.
            @Override
            public void afterTextChanged(Editable s) {
                // if the `email` has 3 characters or more (as its watcher checks) and the `password` isn´t empty than we will show the "login" button
                if (mEt_userEmail.getText().toString().length() >= 3 && !StringUtils.isEmpty(mEt_userPassword.getText().toString())) {
                    if (mTv_butAccept.getVisibility() == View.GONE) {
                        mTv_butAccept.setVisibility(View.VISIBLE);
                        mImgUserPass.setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.edit_text_icon_color_when_value), PorterDuff.Mode.SRC_ATOP);
                    }
                } else if (StringUtils.isEmpty(mEt_userPassword.getText().toString()) && mTv_butAccept.getVisibility() == View.VISIBLE) {
                    mTv_butAccept.setVisibility(View.GONE);
                    mImgUserPass.clearColorFilter();
                }
            }
        });
        // Returning true for DONE consumes the action; any other action is left to the default
        // handling.
        mEt_userPassword.setOnEditorActionListener((v, actionId, event) -> {
            boolean handledResponse = false;
            //when the user presses "DONE" button, we dismiss the keyboard
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(mEt_userPassword);
                updateAppLogoPadding(false);
                handledResponse = true;
                manageTitleAndSubtitle(true);
            }
            return handledResponse;
        });
        // Selected means the password is visible. Changing the input type can move the cursor, so
        // each branch puts it back at the end of the text.
        mImg_passwordToggle.setOnClickListener(v -> {
            if (mImg_passwordToggle.isSelected()) {
                mImg_passwordToggle.setSelected(false);
                mEt_userPassword.setTransformationMethod(new PasswordTransformationMethod());
                mEt_userPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEt_userPassword.setSelection(mEt_userPassword.getText().toString().length());
                mImg_passwordToggle.setImageResource(R.drawable.ic_login_pass_hide);
            } else {
                mImg_passwordToggle.setSelected(true);
                mEt_userPassword.setTransformationMethod(null);
                mEt_userPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mEt_userPassword.setSelection(mEt_userPassword.getText().toString().length());
                mImg_passwordToggle.setImageResource(R.drawable.ic_login_pass_show);
            }
        });


        /* MARK: TextView `forgot password` behavior listener */
        mTv_forgotPassword.setOnClickListener(v -> LaunchUtils.launchExternalURL(this, AppSettings.getInstance().getCOIpromaWebserviceRecoverPasswordURL()));

    }

    /**
     * Without a connection only an error dialog is shown. The email is trimmed but the password is
     * sent exactly as typed, and the reply goes to onCallObtained because this activity is passed
     * as the callback.
     */
    private void tryToLogin(View v) {

        if (!IpromaApplication.getInstance().hasNetworkConnection()) {
            DialogUtils.showDialog(LoginActivity.this, I18nUtils.getTranslatedResource(R.string.TR_ES_NECESARIO_CONEXION_A_INTERNET));
        } else {
            requestWebservice(
                    new LoginRequest(mEt_userEmail.getText().toString().trim(), mEt_userPassword.getText().toString()),
                    this,
                    I18nUtils.getTranslatedResource(R.string.TR_INICIANDO_SESION)
            );
        }
    }

    /**
     * Resolves to true only when the fetched version equals the user's stored accepted version.
     * Because of Objects.equals, a missing stored version counts as not accepted instead of
     * throwing.
     */
    private CompletionStage<Boolean> requestHasUserAcceptedPrivacyPolicy() {
        return requestPrivacyPolicy()
                .thenApply(RetrievePrivacyPolicyResponse::getVersion)
                .thenApply(privacyPolicyVersion -> Objects.equals(LoginUtils.getInstance().getCurrentUser().getLastPrivacyPolicyAcceptedVersion(), privacyPolicyVersion));
    }

    /**
     * The reply goes through its own callback rather than onCallObtained. The future completes
     * with the response, or fails with the server's error message.
     */
    private CompletableFuture<RetrievePrivacyPolicyResponse> requestPrivacyPolicy() {
        CompletableFuture<RetrievePrivacyPolicyResponse> completableFuture = new CompletableFuture<>();

        RetrievePrivacyPolicyRequest request = new RetrievePrivacyPolicyRequest();

        requestWebservice(request, getServiceResponseCallback(completableFuture::complete, completableFuture::completeExceptionally));

        return completableFuture;
    }

    /**
     * Sends a reply to one of the two consumers depending on isSuccess. The cast to T is
     * unchecked, so the caller's consumer fixes the response type.
     */
    private <T> IServiceResponse getServiceResponseCallback(Consumer<T> onSuccess, Consumer<Throwable> onError) {
        return (name, response) -> {
            if (response.isSuccess()) {
                onSuccess.accept((T) response);
            } else {
                onError.accept(new Throwable(response.getErrorMessage()));
            }
        };
    }

    @Override
    public void onCallObtained(String serviceName, BaseResponse response) {
        // Every reply that reaches here first closes the progress dialog opened by tryToLogin.
        hideProgressDialog();
        if ("SERVICE_LOGIN".equals(serviceName)) {
            if (response.isSuccess() && response instanceof LoginResponse) {
                LoginUtils.getInstance().loginWithUser(((LoginResponse) response).getUser(), mEt_userPassword.getText().toString());

                TrackerManager.getInstance().trackEvent("LOGIN", "DO_LOGIN", ((LoginResponse) response).getUser().getLogin());

                // Drafts load before the policy check. exceptionally maps a failure in either step
                // to false. Example: the policy request fails, hasUserAcceptedPrivacyPolicy is
                // false, and the extra is true, so the terms are shown.
                SampleDraftsRepository.loadDrafts()
                        .thenCompose(aVoid -> requestHasUserAcceptedPrivacyPolicy())
                        .exceptionally(throwable -> false)
                        .thenAccept(hasUserAcceptedPrivacyPolicy -> {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.putExtra("ARG_SHOW_TERMS_AND_CONDITIONS", !hasUserAcceptedPrivacyPolicy);
                            startActivity(intent);
                            // Finishing removes the login screen, so going back from MainActivity
                            // does not return here.
                            finish();
                        });

            } else {
                // A failed reply ends here, and so does a successful reply that is not a
                // LoginResponse.
                DialogUtils.showDialog(LoginActivity.this, I18nUtils.getTranslatedResource(R.string.TR_USUARIO_CONTRASENYA_INCORRECTOS));
            }
        } else if (serviceName.equals("RECOVER_PASSWORD")) {
            if (response.isSuccess()) {
                //email sent successfully
                TrackerManager.getInstance().trackEvent("LOGIN", "REMEMBER_PASSWORD", "");
                runOnUiThread(() -> Toast.makeText(LoginActivity.this, I18nUtils.getTranslatedResource(R.string.TR_SE_HA_ENVIADO_UN_EMAIL_CON_LOS_PASOS), Toast.LENGTH_LONG).show());
            }
        }
    }

    /**
     * Gaining focus while the header is visible collapses it; losing focus changes nothing.
     */
    private void onFocusChanged(View v, boolean isFocused) {
        if (isFocused && mTv_title.getVisibility() == View.VISIBLE) {
            manageTitleAndSubtitle(false);
            updateAppLogoPadding(true);
        }
    }

    private void manageTitleAndSubtitle(boolean show) {
        if (show) {
            mTv_title.setVisibility(View.VISIBLE);
            mTv_subTitle.setVisibility(View.VISIBLE);
        } else {
            mTv_title.setVisibility(View.GONE);
            mTv_subTitle.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackKeyboardKeyPressed() {
        // Restores the header only if it was collapsed while the keyboard was up, so a back press
        // with the keyboard closed leaves the layout as it is.
        if (mKeyboardVisible && mTv_title.getVisibility() == View.GONE) {
            updateAppLogoPadding(false);
            manageTitleAndSubtitle(true);
        }
    }

    /**
     * Reads the display size in pixels. Screens under 900 px tall hide or show the logo. Taller
     * ones keep a 20 dp top margin and set the bottom margin to 0 when shrinking, or 25 dp
     * otherwise. Example: a 1920 px tall display with shrink true gets margins of 0, 20 dp, 0, 0.
     */
    private void updateAppLogoPadding(boolean shrink) {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        if (point.y < MIN_HEIGTH_TO_SHOW_LOGO) {
            if (shrink) {
                mImg_appLogo.setVisibility(View.GONE);
            } else {
                mImg_appLogo.setVisibility(View.VISIBLE);
            }
        } else {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mImg_appLogo.getLayoutParams();
            p.setMargins(0, DimensionUtils.getPixelsFromDPI(this, 20), 0, shrink ? 0 : DimensionUtils.getPixelsFromDPI(this, 25));
            mImg_appLogo.setLayoutParams(p);
            mImg_appLogo.requestLayout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every registered keyboard toggle listener, not only the one added in onCreate.
        KeyboardUtils.removeAllKeyboardToggleListeners();
    }

    /**
     * MARK: initGraphicalComponents
     * initializes all the UI graphical references (the widgets objects) and stores them in local variables.
     */
    private void initGraphicalComponents() {

        mImg_appLogo = findViewById(R.id.img_login_logo);

        mTv_title = findViewById(R.id.tv_login_title);
        mTv_subTitle = findViewById(R.id.tv_login_subtitle);
        mImgUserEmail = findViewById(R.id.img_login_email);
        mTv_wrongEmail = findViewById(R.id.tv_login_wrong_email);

        mTv_forgotPassword = findViewById(R.id.tv_login_forgot_password);
        mTv_butAccept = findViewById(R.id.tv_login_accept);

        mImgUserPass = findViewById(R.id.img_login_pass);

        mEt_userEmail = findViewById(R.id.et_login_email);
        mEt_userPassword = findViewById(R.id.et_login_password);

        mImg_emailToggle = findViewById(R.id.img_login_email_toggle);
        mImg_passwordToggle = findViewById(R.id.img_login_password_toggle);

    }

    /**
     * Checks only the length, not the address format. Example: "ab" gives the red cross, red tints
     * and a hidden login button. "abc" gives the green check, and shows the button if a password
     * has already been typed.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        //As the texts inside the editView `mEt_userEmail` is changing, we should check the syntax
        if (mImg_emailToggle.getVisibility() == View.GONE) {
            mImg_emailToggle.setVisibility(View.VISIBLE);
        }

        if (editable.toString().length() < 3) {
            mImg_emailToggle.setImageResource(R.drawable.ic_close_clear);
            mEt_userEmail.getBackground().setColorFilter(redColor, PorterDuff.Mode.SRC_ATOP);
            mImg_emailToggle.getDrawable().setColorFilter(redColor, PorterDuff.Mode.SRC_ATOP);

            // we delete the action button if visible as we have a problem with the insert `email`
            if (mTv_butAccept.getVisibility() == View.VISIBLE) {
                mTv_butAccept.setVisibility(View.GONE);
            }
            mImgUserEmail.clearColorFilter();
        } else {
            mImg_emailToggle.setImageResource(R.drawable.ic_check);
            mImg_emailToggle.getDrawable().setColorFilter(greenColor, PorterDuff.Mode.SRC_ATOP);
            mEt_userEmail.getBackground().setColorFilter(greenColor, PorterDuff.Mode.SRC_ATOP);
            if (mTv_butAccept.getVisibility() == View.GONE && !StringUtils.isEmpty(mEt_userPassword.getText().toString())) {
                mTv_butAccept.setVisibility(View.VISIBLE);
            }
            mImgUserEmail.setColorFilter(ContextCompat.getColor(LoginActivity.this, R.color.edit_text_icon_color_when_value), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
