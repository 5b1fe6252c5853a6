/*
 * Lets the signed-in user see their name and roles, change their password, or ask for a recovery
 * email. Setup builds the toolbar and a red error icon, finds the views, then wires the click
 * listeners. The modify button checks both password fields before starting a request. Both
 * requests go through requestWebservice with this activity as the callback, and onCallObtained
 * sorts the results by call id: a login result fills the name and role labels, a password update
 * shows a toast and closes the screen, and a recovery shows a toast. A failed response shows a
 * dialog instead.
 */
package com.zenmeren.iproma.activities.profile;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.activities.login.RecoverPasswordDialog;
import com.zenmeren.iproma.model.User;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.IServiceResponse;
import com.zenmeren.iproma.webservice.login.LoginResponse;

public class EditProfileActivity extends ToolbarBaseActivity implements TextWatcher, IServiceResponse {

    /**
     * Red-tinted copy of the close icon, shown beside a field's error text. It is built once in
     * initGraphicalElements and is null until that runs.
     */
    private Drawable mErrorDrawable;
    private TextView mTv_userName;
    private TextView mTv_userPositionType;
    private EditText mEt_oldPass;
    private ImageView mImg_oldPassToggle;
    private EditText mEt_newPass;
    private ImageView mImg_newPassToggle;
    private TextView mTv_forgotPass;
    private TextView mTv_modify;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_edit_profile;
    }

    /////////////////////////////////////////////////////////////////
    //  INITS
    /////////////////////////////////////////////////////////////////

    @Override
    protected void initGraphicalElements() {

        // /START FIX VECTOR
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            // Turns on AppCompat's loading of vector drawables from resources on API 21 and below,
            // before any icon is fetched.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        // END/

        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_close_clear);
        // mutate gives this drawable its own state, so the semi-transparent white tint does not
        // spread to other uses of the same icon resource.
        backArrow.mutate();
        backArrow.setColorFilter(ContextCompat.getColor(this, R.color.white_alpha_50), PorterDuff.Mode.SRC_ATOP);
        setActionBarBackButton(backArrow);
        setUpButton(true);

        setTitle(I18nUtils.getTranslatedResource(R.string.TR_EDITAR_PERFIL));

        mErrorDrawable = ContextCompat.getDrawable(this, R.drawable.ic_close_clear);
        mErrorDrawable.mutate();
        // Bounds must be set here because setError with a drawable draws the icon at the bounds it
        // already has.
        mErrorDrawable.setBounds(0, 0, mErrorDrawable.getIntrinsicHeight(), mErrorDrawable.getIntrinsicWidth());
        mErrorDrawable.setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_ATOP);

        //init views
        mTv_userName = findViewById(R.id.tv_edit_profile_username);
        mTv_userPositionType = findViewById(R.id.tv_edit_profile_type);
        mEt_oldPass = findViewById(R.id.et_edit_profile_old_pass);
        mImg_oldPassToggle = findViewById(R.id.img_edit_profile_old_pass_toggle);
        mEt_newPass = findViewById(R.id.et_edit_profile_new_pass);
        mImg_newPassToggle = findViewById(R.id.img_edit_profile_new_pass_toggle);
        mTv_forgotPass = findViewById(R.id.tv_edit_profile_forgot_password);
        mTv_modify = findViewById(R.id.tv_edit_profile_modify);

        // Listeners are attached only after every view above has been found, since they use these
        // fields.
        initTouchableViews();
    }

    private void initTouchableViews() {

        //password toggle listeners
        mImg_oldPassToggle.setOnClickListener(this::passwordImageToggle);
        mImg_newPassToggle.setOnClickListener(this::passwordImageToggle);

        // The activity itself is the text watcher for the old password, but its three callbacks
        // are empty, so edits trigger nothing from this listener.
        mEt_oldPass.addTextChangedListener(this);

        // The dialog hands back the entered email and itself, and the request is started before
        // the dialog is dismissed.
        mTv_forgotPass.setOnClickListener(view ->
                new RecoverPasswordDialog(EditProfileActivity.this, (email, dialog) -> {
                    tryToRecoverPassword(email);
                    dialog.dismiss();
                }).show());

        mTv_modify.setOnClickListener(view -> {
            // Checks run in order. An empty new password shows the red error on that field.
            // Otherwise the update is sent only if the old password is filled and shows no error.
            // In any other case, focus moves to the old password field. Example: old "abc" with
            // new "" gives the new-password error even though the old field is valid.
            if (StringUtils.isEmpty(mEt_newPass.getText().toString())) {
                mEt_newPass.requestFocus();
                mEt_newPass.setError(I18nUtils.getTranslatedResource(R.string.TR_LA_NUEVA_CONTRASENYA_NO_PUEDE_ESTAR_VACIA), mErrorDrawable);
            } else if (!StringUtils.isEmpty(mEt_oldPass.getText().toString()) && mEt_oldPass.getError() == null) {
                tryToUpdateNewPassword();
            } else {
                mEt_oldPass.requestFocus();
            }
        });
    }

    /////////////////////////////////////////////////////////////////
    //  WEBSERVICE
    /////////////////////////////////////////////////////////////////

    private void tryToRecoverPassword(String email) {
        // Passes null as the first argument and only the progress text for sending the email; the
        // result returns through onCallObtained.
        requestWebservice(null, this, I18nUtils.getTranslatedResource(R.string.TR_ENVIANDO_EMAIL));
    }

    private void tryToUpdateNewPassword() {
        // Shows the updating-password progress text; the outcome returns through onCallObtained.
        requestWebservice(null, this, I18nUtils.getTranslatedResource(R.string.TR_ACTUALIZANDO_CONTRASENYA));
    }

    @Override
    public void onCallObtained(String callId, BaseResponse baseResponse) {
        // The base class handles the response first, and the branches below then act on it.
        super.onCallObtained(callId, baseResponse);

        if (baseResponse.isSuccess()) {
            // The instanceof check guards the cast, so a successful response of another type under
            // this id changes nothing.
            if (callId.equals("SERVICE_LOGIN") && baseResponse instanceof LoginResponse) {
                User user = ((LoginResponse) baseResponse).getUser();

                // A login result without a user leaves both labels unchanged. The roles text
                // inserts the formatted roles into the translated placeholder using the app
                // locale.
                if (user != null) {
                    mTv_userName.setText(user.getName());
                    mTv_userPositionType.setText(String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_ROLES_PLACEHOLDER), user.getUserRolesFormatted()));
                }
            } else if (callId.equals("UPDATE_NEW_PASSWORD")) {
                // The toast is posted with runOnUiThread so it appears on the main thread whatever
                // thread delivers the response.
                runOnUiThread(() -> Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_CONTRASENYA_ACTUALZADA), Toast.LENGTH_SHORT).show());

                finish();
            } else if (callId.equals("RECOVER_PASSWORD")) {
                runOnUiThread(() -> Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_SE_HA_ENVIADO_UN_EMAIL_CON_LOS_PASOS), Toast.LENGTH_SHORT).show());
            }
        } else {
            // Any failed response, whatever its call id, shows the server's error message, or the
            // generic error text when that message is empty.
            DialogUtils.showDialog(this, !StringUtils.isEmpty(baseResponse.getErrorMessage()) ? baseResponse.getErrorMessage() : I18nUtils.getTranslatedResource(R.string.TR_ERROR_OBTENIENDO_INFORMACION));
        }
    }

    /////////////////////////////////////////////////////////////////
    //  PASSWORD
    /////////////////////////////////////////////////////////////////

    private void passwordImageToggle(View view) {
        // The toggle's selected state records whether the password is visible, with selected
        // meaning shown. Tapping a selected toggle masks the text again, and tapping an unselected
        // one reveals it. Example: a tap on an unselected new-password toggle selects it and
        // reveals the new password.
        if (view.isSelected()) { //hide password
            view.setSelected(false);
            // The tapped view's id picks the field; any id other than the old-password toggle is
            // handled as the new-password toggle.
            if (view.getId() == R.id.img_edit_profile_old_pass_toggle) {
                // Both the transformation method and the input type change, so the field masks its
                // characters and keeps password input behaviour.
                mEt_oldPass.setTransformationMethod(new PasswordTransformationMethod());
                mEt_oldPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mImg_oldPassToggle.setImageResource(R.drawable.ic_login_pass_hide);
            } else {
                mEt_newPass.setTransformationMethod(new PasswordTransformationMethod());
                mEt_newPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mImg_newPassToggle.setImageResource(R.drawable.ic_login_pass_hide);
            }
        } else { //show password
            view.setSelected(true);
            if (view.getId() == R.id.img_edit_profile_old_pass_toggle) {
                // Removing the transformation method shows the raw characters, and the
                // visible-password input type marks the text as a password that may be displayed.
                mEt_oldPass.setTransformationMethod(null);
                mEt_oldPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mImg_oldPassToggle.setImageResource(R.drawable.ic_login_pass_show);
            } else {
                mEt_newPass.setTransformationMethod(null);
                mEt_newPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mImg_newPassToggle.setImageResource(R.drawable.ic_login_pass_show);
            }
        }
    }

    /**
     * The three TextWatcher callbacks are required by the interface and do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
