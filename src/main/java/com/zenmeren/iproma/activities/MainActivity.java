/*
 * Home screen with four pages held in a ViewPager and switched by a bottom navigation bar, plus an
 * action-bar menu for notifications, search, logout and language change. Layout setup titles the
 * tabs, builds the page adapter and, on Android 13 and later, asks for the notification permission
 * after a short delay. Creating the options menu fires a notification-count request; the answer
 * arrives in onCallObtained and fills the badge view found in that menu. A language change
 * rebuilds the tab titles and the adapter while keeping the current page. Leaving needs two back
 * presses.
 */
package com.zenmeren.iproma.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.iproma.IpromaApplication;
import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.activities.legal_info.LegalInfoDialog;
import com.zenmeren.iproma.activities.main_fragments.MainFragmentAlarms;
import com.zenmeren.iproma.activities.main_fragments.MainFragmentDocuments;
import com.zenmeren.iproma.activities.main_fragments.MainFragmentEnvases;
import com.zenmeren.iproma.activities.main_fragments.MainFragmentResults;
import com.zenmeren.iproma.activities.notifications.NotificationsListActivity;
import com.zenmeren.iproma.activities.profile.EditProfileActivity;
import com.zenmeren.iproma.activities.search.activities.SearchSamplesWithRecentActivity;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.notifications.numNotifications.RetrieveNumNotificationsRequest;
import com.zenmeren.iproma.webservice.notifications.numNotifications.RetrieveNumNotificationsResponse;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseInstallation;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends ToolbarBaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener
{

    /**
     * Intent extra that SplashActivity sets when a logged-in user has not accepted the current
     * privacy policy version. When it is true, initArguments shows LegalInfoDialog on start.
     */
    public static final String ARG_SHOW_TERMS_AND_CONDITIONS = "ARG_SHOW_TERMS_AND_CONDITIONS";

    /**
     * ViewPager page indexes. They must match the cases in onNavigationItemSelected and
     * MenuAdapter.getItem; MENU_ITEMS_NUM is both the page count and the offscreen limit.
     */
    private static final int MENU_RESULTADOS = 0;
    private static final int MENU_ALARMAS = 1;
    private static final int MENU_ENVASES = 2;
    private static final int MENU_DOCUMENTOS = 3;
    private static final int MENU_ITEMS_NUM = 4;
    private ViewPager viewPager;
    private BottomNavigationView bottomNavigationView;


    private MenuItem searchMenuItem;

    private TextView mTv_numNewNotifications;
    /**
     * Total notification count from the last server answer. It is compared with the cached old
     * count to get the badge number, and it is saved to the cache when the notifications view is
     * opened.
     */
    private int mNewNumNotifications;

    /**
     * True for five seconds after the first back press; a second press inside that window closes
     * the screen.
     */
    private boolean backPressed;

    // region Override Methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    private void initArguments()
    {
        if (getIntent().getBooleanExtra(ARG_SHOW_TERMS_AND_CONDITIONS, false))
        {
            new LegalInfoDialog(this).show();
        }
    }

    @Override
    protected void initGraphicalElements()
    {
        TextView debugTextView = findViewById(R.id.main_activity_debug_info);
        // Version and Parse installation id are shown on screen only outside production; in
        // production the view is hidden and the id only goes to the log.
        if(!AppSettings.getInstance().isProduction())
        {
            debugTextView.setText(String.format("Version:%s\n", IpromaApplication.getInstance().getApplicationVersion()));
            if (ParseInstallation.getCurrentInstallation() != null ) {
                debugTextView.append(String.format("ParseId:%s\n", ParseInstallation.getCurrentInstallation().getObjectId()));
            }
        }
        else
        {
            debugTextView.setVisibility(View.GONE);
            LogUtils.v(String.format("ParseId: %s\n", ParseInstallation.getCurrentInstallation().getObjectId()));
        }

        bottomNavigationView = findViewById(R.id.main_activity_bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        setMenuItemsTitles(bottomNavigationView.getMenu());

        viewPager = findViewById(R.id.main_activity_container);
        // With four pages and a limit of four, the fragments of every other page stay alive, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(MENU_ITEMS_NUM);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // POST_NOTIFICATIONS is a runtime permission only from Android 13. The check is posted
            // on the pager with a 500 ms delay instead of running during setup.
            viewPager.postDelayed(this::checkForNotificationPermission, 500);
        }

        // Creates fresh fragments. This runs once here and again after a language change, so the
        // pages pick up the new translations.
        setMainActivityFragmentsAdapter();

        // Opening the home screen clears both the launcher icon badge and the cached count behind
        // it.
        ShortcutBadger.removeCount(this);
        IpromaApplicationCache.getInstance().clearNumNotificationsForAppIcon();

        setActionBarIcon(R.drawable.ic_actionbar_logo);
        setActionBarTitle("");
    }

    private void setMenuItemsTitles(Menu menu)
    {
        menu.findItem(R.id.action_resultados).setTitle(I18nUtils.getTranslatedResource(R.string.TR_MENU_RESULTADOS));
        menu.findItem(R.id.action_alarma).setTitle(I18nUtils.getTranslatedResource(R.string.TR_MENU_ALARMA));
        menu.findItem(R.id.action_envases).setTitle(I18nUtils.getTranslatedResource(R.string.TR_MENU_ENVASES));
        menu.findItem(R.id.action_documentos).setTitle(I18nUtils.getTranslatedResource(R.string.TR_MENU_DOCUMENTOS));
    }

    private void setMainActivityFragmentsAdapter()
    {
        // Each new adapter starts with empty fragment fields, so MenuAdapter.getItem creates new
        // fragments for it.
        MenuAdapter menuAdapter = new MenuAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(menuAdapter);
    }

    private void checkForNotificationPermission()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        {
            // Request code 204 is matched again in onRequestPermissionsResult; both places must
            // use the same value.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.POST_NOTIFICATIONS}, StaticResources.REQUEST_NOTIFICATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if(requestCode == StaticResources.REQUEST_NOTIFICATION_PERMISSION)
        {
            // A denial only shows a toast. An empty grantResults array, for an interrupted
            // request, is ignored.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_PERMISO_NOTIFICACIONES_NEGADO), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.main_activity;
    }

    @Override
    public void onBackPressed()
    {
        // Example: a press at 0 s shows the toast, and a press at 3 s closes the screen. A press
        // at 6 s finds the flag already reset and shows the toast again.
        if (!backPressed)
        {
            Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_PULSA_OTRA_VEZ_PARA_CERRAR_LA_APP), Toast.LENGTH_SHORT).show();
            backPressed = true;
            // The Handler is created on the main thread, so the reset runs there.
            new Handler().postDelayed(() -> backPressed = false, 5000);
        }
        else
        {
            super.onBackPressed();
        }
    }

    // endregion

    // region Navigation Components

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        //En el caso que estemos en la pestaña activa, no hacemos ninguna acción
        if (bottomNavigationView.getSelectedItemId() == item.getItemId())
        {
            return false;
        }

        // Makes onPrepareOptionsMenu run again, so the search item's visibility follows the page
        // being selected.
        supportInvalidateOptionsMenu();

        switch (item.getItemId())
        {
            case R.id.action_resultados:
                viewPager.setCurrentItem(MENU_RESULTADOS);
                return true;
            case R.id.action_alarma:
                viewPager.setCurrentItem(MENU_ALARMAS);
                return true;
            case R.id.action_envases:
                viewPager.setCurrentItem(MENU_ENVASES);
                return true;
            case R.id.action_documentos:
                viewPager.setCurrentItem(MENU_DOCUMENTOS);
                return true;
            // Unknown item ids leave the selection unchanged.
            default:
                return false;
        }
    }

    //endregion

    //region Menu Actions

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);

        MenuItem notifications = menu.findItem(R.id.menu_main_activity_notifications);
        notifications.setTitle(I18nUtils.getTranslatedResource(R.string.TR_NOTIFICACIONES));
        // The notifications item uses a custom action view, so its clicks are handled here rather
        // than in onOptionsItemSelected.
        View view = notifications.getActionView();

        mTv_numNewNotifications = view.findViewById(R.id.tv_notifications_number);
        view.setOnClickListener(v -> {
            // Stores the current total as the new count only when it is above zero. The badge is
            // hidden as the list opens.
            if(mNewNumNotifications > 0)
                IpromaApplicationCache.getInstance().setNewNumNotifications(mNewNumNotifications);
            NotificationsListActivity.start(MainActivity.this);
            mTv_numNewNotifications.setVisibility(View.GONE);
        });

        // Must come after mTv_numNewNotifications is found above, because onCallObtained writes
        // the result into that view. The request is sent each time the menu is created.
        retrieveNumNotifications();

        searchMenuItem = menu.findItem(R.id.menu_main_activity_search);
        searchMenuItem.setTitle(I18nUtils.getTranslatedResource(R.string.TR_BUSCAR));

        // Hidden, so the edit-profile branch in onOptionsItemSelected is not reached from this
        // menu.
        menu.findItem(R.id.menu_main_activity_edit_profile).setVisible(false);

        menu.findItem(R.id.menu_main_activity_log_out).setTitle(I18nUtils.getTranslatedResource(R.string.TR_CERRAR_SESION));
        menu.findItem(R.id.menu_main_activity_change_language).setTitle(I18nUtils.getTranslatedResource(R.string.TR_CAMBIAR_IDIOMA));

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Search is offered only on the results page. searchMenuItem is assigned in
        // onCreateOptionsMenu, which runs before this.
        searchMenuItem.setVisible(viewPager.getCurrentItem() == MENU_RESULTADOS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.menu_main_activity_search)
        {
            SearchSamplesWithRecentActivity.start(this);
            return true;
        }
        else if(id == R.id.menu_main_activity_edit_profile)
        {
            startActivity(new Intent(this, EditProfileActivity.class));
            return true;
        }
        else if(id == R.id.menu_main_activity_log_out)
        {
            LoginUtils.getInstance().showLogoutDialog(this);
            return true;
        }
        else if(id == R.id.menu_main_activity_change_language)
        {
            // The language is captured before the dialog opens, so the dismiss listener can tell
            // whether it changed. Closing the dialog without picking a language leaves it equal,
            // and nothing is rebuilt.
            String previousLanguage = IpromaApplicationCache.getInstance().getLanguage();
            new ChangeLanguageDialog(this).setOnDismissListenerBuilder(dialogInterface -> {
                if (!previousLanguage.equals(IpromaApplicationCache.getInstance().getLanguage()))
                {
                    setMenuItemsTitles(bottomNavigationView.getMenu());
                    // Replacing the adapter would otherwise return the pager to its first page, so
                    // the position is saved and restored around it.
                    int currentViewPagerPosition = viewPager.getCurrentItem();
                    setMainActivityFragmentsAdapter();
                    viewPager.setCurrentItem(currentViewPagerPosition);
                    StaticResources.updateAPPLocale();
                }
            }).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Methods

    private void retrieveNumNotifications()
    {
        requestWebservice(new RetrieveNumNotificationsRequest(), this);
    }

    //endregion

    // region Webservice

    @Override
    public void onCallObtained(String requestName, BaseResponse response)
    {
        // Only a successful notification-count response is handled; every other request name or
        // failure is ignored.
        if (requestName.equals("RETRIEVE_NUM_NOTIFICATIONS") && response.isSuccess())
        {
            RetrieveNumNotificationsResponse notificationResponse = (RetrieveNumNotificationsResponse) response;
            mNewNumNotifications = notificationResponse.getNumNotifications();
            int oldNumNotifications = IpromaApplicationCache.getInstance().getOldNumNotifications();
            // Example: the server reports 7 and the cache holds 5, so the badge shows "2". When
            // the difference is zero or negative, the badge is left as it is.
            int diffNumNotifications = mNewNumNotifications - oldNumNotifications;
            if(diffNumNotifications > 0)
            {
                mTv_numNewNotifications.setText(String.valueOf(diffNumNotifications));
                mTv_numNewNotifications.setVisibility(View.VISIBLE);
            }
        }
    }

    // endregion

    // region Implementation classes

    private class MenuAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Each fragment is created on first request and then reused for the life of this adapter
         * instance.
         */
        private MainFragmentResults mainFragmentResults;
        private MainFragmentAlarms mainFragmentAlarms;
        private MainFragmentEnvases mainFragmentEnvases;
        private MainFragmentDocuments mainFragmentDocuments;

        public MenuAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch (position)
            {
                case MENU_RESULTADOS:
                    if (mainFragmentResults == null)
                    {
                        mainFragmentResults = MainFragmentResults.newInstance();
                    }
                    return mainFragmentResults;
                case MENU_ALARMAS:
                    if (mainFragmentAlarms == null)
                    {
                        mainFragmentAlarms = MainFragmentAlarms.newInstance(null);
                    }
                    return mainFragmentAlarms;
                case MENU_ENVASES:
                    if (mainFragmentEnvases == null)
                    {
                        mainFragmentEnvases = MainFragmentEnvases.newInstance();
                    }
                    return mainFragmentEnvases;
                case MENU_DOCUMENTOS:
                    if (mainFragmentDocuments == null)
                    {
                        mainFragmentDocuments = MainFragmentDocuments.newInstance();
                    }
                    return mainFragmentDocuments;
            }
            // Not reached for positions 0 to 3, which getCount bounds the pager to.
            return null;
        }

        @Override
        public int getCount()
        {
            return MENU_ITEMS_NUM;
        }
    }

    // endregion
}
