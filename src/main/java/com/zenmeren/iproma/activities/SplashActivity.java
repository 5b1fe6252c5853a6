/*
 * Startup screen that decides where the app goes. For a logged-in user it first logs in again with
 * the stored credentials and loads drafts, offering Retry or Continue on failure. It then fetches
 * the privacy policy version and compares it with the user's accepted version. Any failure in this
 * chain turns into "not accepted", and the result is passed to launchMenu, which starts the app
 * and flags a needed policy acceptance. The launch is held until at least three seconds have
 * passed since start, except when opened from a notification.
 */
package com.zenmeren.iproma.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.splashscreen.SplashScreen;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.IpromaApplication;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseActivity;
import com.zenmeren.iproma.repositories.SampleDraftsRepository;
import com.zenmeren.iproma.settings.AppSettings;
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
import java9.util.function.Function;
import java9.util.function.Supplier;

public class SplashActivity extends IpromaBaseActivity
{
    // Duración en milisegundos que se mostrará el splash
    private final int SPLASH_DISPLAY_LENGHT = 3000;
    /**
     * Start time used by doLaunchMenu to work out how much of the minimum splash time is left.
     */
    private long initTime;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Installed before super.onCreate, as the splash screen library requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideCustomActionBar();

        if (getIntent() != null)
        {
            // When the app is only being brought back to the front, with no notification extra and
            // no link data, this duplicate launcher start closes at once instead of running
            // startup again.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
            {
                if (!getIntent().hasExtra("EXTRA_NOTIFICATION_TYPE") && getIntent().getData() == null)
                {
                    finish();
                    return;
                }
            }
        }

        TextView splash_beta_version_text = findViewById(R.id.splash_beta_version_text);
        // The beta label is shown only outside production.
        splash_beta_version_text.setVisibility(AppSettings.getInstance().isProduction() ? View.GONE : View.VISIBLE);

        initTime = System.currentTimeMillis();

        // Any failure from loading data (after the user chooses Continue) or from the policy
        // request becomes false, so the app always launches.
        loadInitialData()
                .thenCompose(v -> requestHasUserAcceptedPrivacyPolicy())
                .exceptionally((IgnoreArgs<Throwable, Boolean>) this::returnFalse)
                .thenAccept(this::doLaunchMenu);
    }

    public void doLaunchMenu(boolean hasUserAcceptedPrivacyPolicy)
    {
        long currentTime =  System.currentTimeMillis();
        long difTime = currentTime - initTime;
        // Example: if loading took 1200 ms, the launch waits 1800 ms more; if it took 4000 ms, the
        // delay is 0.
        long delay = difTime < SPLASH_DISPLAY_LENGHT ? SPLASH_DISPLAY_LENGHT - difTime : 0;

        // Launches opened from a notification skip the minimum splash time.
        if(getIntent().hasExtra("EXTRA_NOTIFICATION_TYPE"))
        {
            launchMenu(hasUserAcceptedPrivacyPolicy);
        }
        else
        {
            handler.postDelayed(apply(this::launchMenu, hasUserAcceptedPrivacyPolicy), delay);
        }
    }

    public void doLaunchMenu()
    {
        // Treats the policy as not accepted, so a logged-in user will be asked to accept it.
        doLaunchMenu(false);
    }

    private void launchMenu(boolean termsAndConditionsAccepted)
    {
        Intent intentStartApp = IpromaApplication.getInstance().getIntentStartApp();
        if(getIntent().hasExtra("EXTRA_NOTIFICATION_TYPE"))
        {
            // Passes the notification extras on, so the started screen can handle the
            // notification.
            intentStartApp.putExtras(getIntent());
        }
        // The flag is only set for logged-in users; anonymous users are never asked to accept the
        // policy here.
        if(!termsAndConditionsAccepted && LoginUtils.isUserLogged())
        {
            intentStartApp.putExtra(MainActivity.ARG_SHOW_TERMS_AND_CONDITIONS, true);
        }
        startActivity(intentStartApp);
        // Finished so that Back does not return to the splash.
        finish();
    }

    // region Webservice

    @Override
    public void onCallObtained(String requestName, BaseResponse response)
    {
        // On success the user is updated and the whole startup chain runs again. An auth error
        // forces the logout dialog, and other failures launch at once as if the policy were not
        // accepted.
        if(response.isSuccess())
        {
            LoginResponse loginResponse  =(LoginResponse) response;

            LoginUtils.getInstance().updateCurrentUser(loginResponse.getUser());
            loadInitialData()
                    .thenCompose(v -> requestHasUserAcceptedPrivacyPolicy())
                    .exceptionally((IgnoreArgs<Throwable, Boolean>) this::returnFalse)
                    .thenAccept(this::doLaunchMenu);
        }
        else if(response.isAuthError())
        {
            LoginUtils.getInstance().forceLogoutDialog(this);
        }
        else
        {
            doLaunchMenu();
        }
    }

    //  endregion

    // region Load Initial Data

    // region Main Initial Data

    private CompletableFuture<Void> loadInitialData()
    {
        CompletableFuture<Void> future = LoginUtils.isUserLogged() ? loadUserInitialData() : loadAppInitialData();
        // A failed load is replaced by the retry dialog's future, so the chain waits until the
        // user chooses Retry or Continue.
        return future.exceptionallyCompose(this::showDialogRetryLoadInitialData);
    }

    private CompletableFuture<Void> loadAppInitialData()
    {
        // Nothing is loaded when no user is logged in.
        return CompletableFuture.completedFuture(null);
    }

    private CompletableFuture<Void> loadUserInitialData()
    {

        // Drafts are only loaded after the login has succeeded and the current user has been
        // updated.
        return logInCurrentUser()
                .thenCompose(v -> CompletableFuture.allOf(SampleDraftsRepository.loadDrafts()));
    }

    private CompletableFuture<Void> logInCurrentUser()
    {
        return new LoginRequest(LoginUtils.getCurrentUsername(), LoginUtils.getCurrentPassword())
                .executeAsFuture()
                .thenApply(LoginResponse::getUser)
                .thenAccept(LoginUtils.getInstance()::updateCurrentUser);
    }

    private CompletionStage<Void> showDialogRetryLoadInitialData(Throwable error)
    {
        // Settled only by a dialog button. The dialog cannot be cancelled, so one of the two
        // buttons always completes it.
        CompletableFuture<Void> future = new CompletableFuture<>();

        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(I18nUtils.getTranslatedResource(R.string.TR_NO_SE_HAN_PODIDO_OBTENER_LOS_DATOS_INICIALES))
                .setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_REINTENTAR), (dialog, which) -> loadInitialData()
                        .thenAccept(future::complete)
                        .exceptionally(error1 -> {
                            future.completeExceptionally(error1);
                            return null;
                        })
                )
                .setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_CONTINUAR), (dialog, which) -> future.completeExceptionally(error))
                .setCancelable(false)
                .show();

        return future;
    }

    // endregion

    // region Privacy Policy

    private CompletionStage<Boolean> requestHasUserAcceptedPrivacyPolicy()
    {
        return requestPrivacyPolicy()
                .thenApply(RetrievePrivacyPolicyResponse::getVersion)
                .thenApply(version -> {
                    // True only when the accepted version equals the current server version; any
                    // difference means the policy must be accepted again.
                    long accepted = LoginUtils.getInstance().getCurrentUser().getLastPrivacyPolicyAcceptedVersion();
                    return Objects.equals(accepted, version);
                });
    }

    private CompletableFuture<RetrievePrivacyPolicyResponse> requestPrivacyPolicy()
    {
        CompletableFuture<RetrievePrivacyPolicyResponse> future = new CompletableFuture<>();

        // Turns the callback-based webservice call into a future: success completes it with the
        // response, and failure completes it exceptionally.
        requestWebservice(new RetrievePrivacyPolicyRequest(), getServiceResponseCallback(future::complete, future::completeExceptionally));

        return future;
    }

    // endregion

    // region Utils

    private <T>IServiceResponse getServiceResponseCallback(Consumer<T> success, Consumer<Throwable> exception)
    {
        return (tag, response)-> {
            if(response.isSuccess())
            {
                success.accept((T) response);
            }
            else
            {
                // A failed response becomes a Throwable carrying the server's error message.
                exception.accept(new Throwable(response.getErrorMessage()));
            }
        };
    }

    // Function that ignores its argument and returns the Supplier's value
    @FunctionalInterface
    private interface IgnoreArgs<T, Q> extends Function<T, Q>, Supplier<Q> { @Override default Q apply(T value) { return get(); } }

    /**
     * Used through the IgnoreArgs cast, so this no-argument method can serve as the exceptionally
     * handler that maps any error to false.
     */
    private boolean returnFalse()
    {
        return false;
    }

    /**
     * Binds the value now, so the delayed Runnable calls the consumer with it later.
     */
    private <T> Runnable apply(java9.util.function.Consumer<T> consumer, T value)
    {
        return () -> consumer.accept(value);
    }

    // endregion

    // endregion

    // region iProMa

    @Override
    public boolean activityCanManageCrashes()
    {
        return false;
    }

    @Override
    public boolean activityCanManageNotification()
    {
        return false;
    }

    // endregion

}
