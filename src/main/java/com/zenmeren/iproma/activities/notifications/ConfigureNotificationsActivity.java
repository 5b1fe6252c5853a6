/*
 * Shows two switches for in-app and email notifications, loads their current state from the
 * backend, and sends each toggle back as an update request. The app switch is first set from the
 * local Parse installation's enabled flag, then overwritten when the retrieve call answers. Change
 * listeners are attached only after a response arrives, so setting the switches from loaded values
 * sends no updates. Toggling the app switch also writes the flag to the Parse installation, and
 * both toggles log a tracking event; a successful update shows a confirmation toast.
 */
package com.zenmeren.iproma.activities.notifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.notifications.configuration.RetrieveNotificationsConfigRequest;
import com.zenmeren.iproma.webservice.notifications.configuration.RetrieveNotificationsConfigResponse;
import com.zenmeren.iproma.webservice.notifications.update.UpdateNotificationConfigRequest;
import com.parse.ParseInstallation;

public class ConfigureNotificationsActivity extends ToolbarBaseActivity {

    private SwitchCompat mSc_appNotifications;
    private SwitchCompat mSc_emailNotifications;

    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, ConfigureNotificationsActivity.class));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_configure_notifications;
    }

    @Override
    protected void initGraphicalElements() {
        configureToolbar();
        mSc_appNotifications = findViewById(R.id.sc_configure_notifications_app);
        mSc_emailNotifications = findViewById(R.id.sc_configure_notifications_email);

        // Local value shown until the backend answers; no listener is attached yet, so this
        // setChecked sends nothing.
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null) {
            mSc_appNotifications.setChecked(installation.getBoolean("enabled"));
        }

        // Load configuration from BackOffice
        retrieveNotificationsConfig();
    }

    /**
     * Runs after a successful retrieve and after any failed call; each run replaces the switches'
     * previous listeners rather than adding more, since a compound button keeps a single change
     * listener.
     */
    private void initSwitchChangeListeners() {
        // Current Parse installation
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        // Change listener for app notifications switch
        mSc_appNotifications.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Sends the backend key for push, then mirrors the value into the installation's
            // enabled flag, which initGraphicalElements reads the next time the screen opens.
            updateConfiguration("pushActive", isChecked);
            if (installation != null) {
                installation.put("enabled", isChecked);
                installation.saveInBackground();
            }
            TrackerManager.getInstance().trackEvent("CONFIGURE_NOTIFICATIONS",
                                                    "RECEIVE_IN_APP_NOTIFICATIONS",
                                                    String.valueOf(isChecked));
        });

        // Change listener for email notifications switch
        mSc_emailNotifications.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            updateConfiguration("emailActive", isChecked);
            TrackerManager.getInstance().trackEvent("CONFIGURE_NOTIFICATIONS",
                                                    "RECEIVE_EMAIL_NOTIFICATIONS",
                                                    String.valueOf(isChecked));
        });
    }

    private void retrieveNotificationsConfig() {
        requestWebservice(new RetrieveNotificationsConfigRequest(), this);
    }

    @Override
    public void onCallObtained(String logicName, BaseResponse response) {
        super.onCallObtained(logicName, response);
        if (response.isSuccess()) {
            if (logicName.equals("RETRIEVE_NOTIFICATIONS_CONFIGURATION")) {
                // The switches are set before their listeners exist, so loading these values
                // triggers no update requests.
                mSc_appNotifications.setChecked(((RetrieveNotificationsConfigResponse) response).isPushActive());
                mSc_emailNotifications.setChecked(((RetrieveNotificationsConfigResponse) response).isEmailActive());
                initSwitchChangeListeners();
            } else if (logicName.equals("UPDATE_NOTIFICATIONS_CONFIGURATION")) {
                Toast.makeText(ConfigureNotificationsActivity.this, I18nUtils.getTranslatedResource(R.string.TR_CONFIGURACION_ACTUALIZADA), Toast.LENGTH_SHORT).show();
            }
        } else {
            // On a failed call the switches keep their current state but start sending updates, so
            // settings can still be changed when the retrieve failed.
            initSwitchChangeListeners();
        }
    }

    private void updateConfiguration(@NonNull String configParam, boolean isActive) {
        requestWebservice(new UpdateNotificationConfigRequest(configParam, isActive), this);
    }

    private void configureToolbar() {
        // Vector drawables from resources are enabled on API 21 and below before the close icon is
        // loaded.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        Drawable closeDrawable = ContextCompat.getDrawable(this, R.drawable.ic_close_clear);
        // Alpha 150 out of 255 makes the close icon partly transparent.
        closeDrawable.setAlpha(150);
        getCustomActionBar().setHomeAsUpIndicator(closeDrawable);
        setUpButton(true);
        setActionBarTitle(I18nUtils.getTranslatedResource(R.string.TR_CONFIGURAR_NOTIFICACIONES));
    }
}
