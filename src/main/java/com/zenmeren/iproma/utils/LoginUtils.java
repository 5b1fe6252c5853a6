/*
 * Manages the signed-in session by mirroring the in-memory User into IpromaApplicationCache, which
 * also holds the login name and password. Whether a user is logged in depends only on a non-empty
 * stored username. Login and user updates write the cache and tag the Parse installation with the
 * login. Logout clears the field, removes that tag, wipes the cache, and relaunches the app from
 * SplashActivity after a one-second alarm.
 */
package com.zenmeren.iproma.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.SplashActivity;
import com.zenmeren.iproma.activities.bases.IpromaBaseActivity;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.model.User;
import com.parse.ParseInstallation;

/**
 * Contains methods to manage LogIn and LogOut
 */

public class LoginUtils {

    private User currentUser;

    private static LoginUtils _INSTANCE;

    public static LoginUtils getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new LoginUtils();
        }
        return _INSTANCE;
    }

    public LoginUtils() {
        // Restores the user from the cache only when a username is stored, so a process restart
        // after login picks up the previous session.
        if (isUserLogged()) {
            currentUser = IpromaApplicationCache.getInstance().getCurrentUser();
        }
    }

    /**
     * Stores the given user, its username and the password.
     *
     * @param user     The user to be stored
     * @param password The password to be stored
     */
    public void loginWithUser(User user, String password) {
        // The user must be non-null because getLogin is called on it; the cache is written before
        // the Parse update, and the field is set last.
        IpromaApplicationCache.getInstance().setCurrentUser(user);
        IpromaApplicationCache.getInstance().setCurrentUserName(user.getLogin());
        IpromaApplicationCache.getInstance().setCurrentPassword(password);

        registerUserIntoParse(user);

        currentUser = user;
    }

    public void registerUserIntoParse(User user) {
        // Update parse user
        ParseInstallation iProm = ParseInstallation.getCurrentInstallation();
        // Both flags are reset to true on every registration; saveInBackground returns at once, so
        // the log line does not mean the save has finished.
        if (iProm != null) {
            iProm.put(StaticResources.PARSE_KEY_LOGIN, user.getLogin());
            iProm.put(StaticResources.PARSE_KEY_ENABLED, true);
            iProm.put(StaticResources.PARSE_KEY_SAMPLE_ENABLED, true);
            iProm.saveInBackground();
            Log.d("LoginUtils", "Parse user updated");
        }
    }

    /**
     * Replaces the stored user without touching the stored username or password, then re-tags the
     * Parse installation with its login.
     */
    public void updateCurrentUser(User user) {
        currentUser = user;
        IpromaApplicationCache.getInstance().setCurrentUser(user);

        registerUserIntoParse(currentUser);
    }

    /**
     * Checks if there is currently an user logged
     *
     * @return true if a username is stored
     */
    public static boolean isUserLogged() {
        String username = IpromaApplicationCache.getInstance().getCurrentUserName();
        // Only the stored username counts here, not currentUser, so a stored username with a null
        // cached user still reports true.
        return !StringUtils.isEmpty(username);
    }

    public static String getCurrentUsername() {
        return IpromaApplicationCache.getInstance().getCurrentUserName();
    }

    public static String getCurrentPassword() {
        return IpromaApplicationCache.getInstance().getCurrentPass();
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public String getUserToken() {
        User user = getCurrentUser();
        if (user != null) {
            return user.getUserToken();
        }
        return null;
    }

    public boolean hasUserRole(String userRole) {
        if (currentUser != null) {
            return currentUser.hasRole(userRole);
        }
        return false;
    }

    public void showLogoutDialog(IpromaBaseActivity ctx) {
        DialogUtils.showDialogWithListener(ctx, I18nUtils.getTranslatedResource(R.string.TR_CERRAR_SESION),
                I18nUtils.getTranslatedResourceForFormat(R.string.TR_SE_CERRARA_LA_SESION_DE_LA_APLICACION),
                I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR), (d, w) -> {
                    // The dialog is dismissed before logging out because doLogout finishes the
                    // activity.
                    d.dismiss();
                    doLogout(ctx);
                });
    }

    public void forceLogoutDialog(IpromaBaseActivity context) {
        // Skipped when the activity is already finishing, since a dialog cannot be shown on a
        // window that is going away.
        if (!context.isFinishing()) {
            // The dialog cannot be cancelled and has a single button, so the only way to close it
            // is to accept, which logs out.
            new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    .setMessage(I18nUtils.getTranslatedResource(R.string.TR_ERROR_CREDENCIALES))
                    .setCancelable(false)
                    .setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR),
                            (dialog, which) -> doLogout(context))
                    .show();
        }
    }

    /**
     * Logs out the user
     */
    public void doLogout(Activity context) {
        // All state is cleared before the restart: the in-memory user, then the Parse login tag,
        // then the cache. As a result, the relaunched app finds no stored username.
        currentUser = null;

        ParseInstallation iProm = ParseInstallation.getCurrentInstallation();
        if (iProm != null) {
            iProm.remove(StaticResources.PARSE_KEY_LOGIN);
            iProm.saveInBackground();
        }

        IpromaApplicationCache.getInstance().cleanAll();
        restartApp(context);
    }

    /**
     * Restarts the app by scheduling the SplashActivity and finishing the current one.
     */
    private void restartApp(Activity activity) {
        Intent mStartActivity = new Intent(activity, SplashActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Fixed request code 0 plus FLAG_CANCEL_CURRENT replaces any earlier pending restart for
        // the same intent instead of reusing it.
        int mPendingIntentId = 0;
        int flags;
        PendingIntent mPendingIntent;

        // FLAG_IMMUTABLE exists from API 23 and is required when targeting API 31 or later, so it
        // is added only where available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        mPendingIntent = PendingIntent.getActivity(activity, mPendingIntentId, mStartActivity, flags);
        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device; the splash screen is scheduled
        // about 1000 ms after this call, and the current activity finishes right away.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);

        if (activity instanceof IpromaBaseActivity) {
            ((ToolbarBaseActivity) activity).setCloseEntireApp(true);
        }
        activity.finish();
    }
}
