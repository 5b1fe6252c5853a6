/*
 * Lists document entries backed by files in a ListView. A tap opens the file, and a per-row popup
 * shares or deletes it. A long press starts a contextual action mode with one delete action and a
 * grey status bar. Deletions update the adapter at once and remove entries from
 * IpromaApplicationCache on a background thread. Pull-to-refresh runs refreshData, which reloads
 * the adapter and updates the empty-list text. The QR scan button stays visible only for users
 * with the PREREGISTRO role.
 */
package com.zenmeren.iproma.activities.main_fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseFragment;
import com.zenmeren.iproma.activities.main_fragments.adapters.DocumentsAdapter;
import com.zenmeren.iproma.activities.sample.addNew.ScanContainerQRActivity;
import com.zenmeren.iproma.model.DownloadDocument;
import com.zenmeren.iproma.utils.LaunchUtils;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

public class MainFragmentDocuments extends IpromaBaseFragment {

    private SwipeRefreshLayout mSrl_refresh;
    private FloatingActionButton mFab_readQR;
    private TextView mTv_emptyList;
    private ListView mLv_documentsList;

    private DocumentsAdapter mAdapter;

    public static MainFragmentDocuments newInstance() {
        return new MainFragmentDocuments();
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_main_documents;
    }

    @Override
    protected void initGraphicalElements(View layout) {
            mTv_emptyList = layout.findViewById(R.id.tv_frgm_documents_empty_list);

            mSrl_refresh = layout.findViewById(R.id.srl_frgm_documents);
            mSrl_refresh.setColorSchemeColors(getContext().getResources().getColor(R.color.primary), getContext().getResources().getColor(R.color.accent));
            mSrl_refresh.setOnRefreshListener(this::refreshData);

            mLv_documentsList = layout.findViewById(R.id.lv_frgm_documents_list);

            mFab_readQR = layout.findViewById(R.id.fab_frgm_main_documents_scan);
            mFab_readQR.setOnClickListener(view -> {
                TrackerManager.getInstance().trackEvent("DOCUMENTS", "SCAN_QR", "");
                ScanContainerQRActivity.start(getContext());
            });

            // The scan button is hidden for users without the PREREGISTRO role.
            if (!LoginUtils.getInstance().hasUserRole("PREREGISTRO")) {
                mFab_readQR.setVisibility(View.GONE);
            }

            // The adapter calls showMoreOptionsPopUp with the row's button and document.
            mAdapter = new DocumentsAdapter(this::showMoreOptionsPopUp);
            mLv_documentsList.setAdapter(mAdapter);
            // A tap opens the file at the entry's absolute path.
            mLv_documentsList.setOnItemClickListener((parent, view, position, id) -> LaunchUtils.openFile(getContext(), new File(mAdapter.getItem(position).getAbsolutePath())));
            // With CHOICE_MODE_MULTIPLE_MODAL, a long press checks an item and starts the action
            // mode that the listener below manages.
            mLv_documentsList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            mLv_documentsList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    // Unchecking the last item ends the mode. Otherwise the adapter gets the
                    // checked positions and the title shows the count, so three checked items fill
                    // the placeholder with 3.
                    final int checkedCount = mLv_documentsList.getCheckedItemCount();
                    if(checkedCount == 0) {
                        mode.finish();
                    } else {
                        updateStatusBarToolbar(true);
                        mAdapter.setInSelectionMode(true, mLv_documentsList.getCheckedItemPositions());
                        mode.setTitle(String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_SELECCIONADO_PLACEHOLDER), checkedCount));
                    }
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    menu.add(I18nUtils.getTranslatedResource(R.string.TR_ELIMINAR)).setIcon(R.drawable.ic_trash);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returns false because the menu is not changed after creation.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // The delete item was added without an id, so it is matched by its translated
                    // title.
                    if (item.getTitle().equals(I18nUtils.getTranslatedResource(R.string.TR_ELIMINAR))) {
                        SparseBooleanArray checked = mLv_documentsList.getCheckedItemPositions();
                        int totalChecked = mLv_documentsList.getCheckedItemCount();
                        DownloadDocument[] toRemoveArray = new DownloadDocument[totalChecked];
                        int positionToRemove = 0;
                        // Collects the checked entries in list order and stops once totalChecked
                        // are found. With positions 1 and 4 of 6 checked, the array holds items 1
                        // and 4, and the loop ends after position 4.
                        for (int position = 0; position < mLv_documentsList.getCount() && positionToRemove < totalChecked; position++) {
                            if (checked.get(position)) {
                                toRemoveArray[positionToRemove++] = mAdapter.getItem(position);
                            }
                        }
                        if(positionToRemove > 0) {
                            // Cache removal runs off the main thread, and the adapter is updated
                            // right away without waiting for it.
                            AsyncTask.execute(() -> {
                                for (int i = 0; i < toRemoveArray.length; i++) {
                                    IpromaApplicationCache.getInstance().removeDownloadDocument(toRemoveArray[i]);
                                }
                            });
                        }
                        mAdapter.removeSelectedItems();
                        manageEmptyList();

                        mode.finish();
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Runs however the mode ends, including via mode.finish(), and restores the
                    // status bar color and adapter state.
                    updateStatusBarToolbar(false);
                    mAdapter.setInSelectionMode(false, null);
                }
            });
    }

    /**
     * Grey during selection, primary dark otherwise. setStatusBarColor exists only from Lollipop,
     * and the flag lets the window draw the status bar background so the color shows.
     */
    private void updateStatusBarToolbar(boolean activatedMode) {
        int newColor;
        if (activatedMode) {
            newColor = ContextCompat.getColor(getContext(), R.color.grey);
        } else {
            newColor = ContextCompat.getColor(getContext(), R.color.primary_dark);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(newColor);
            }
        }
    }

    /**
     * Reuses the alarm options menu with the edit entry relabeled as share. Any other item, or
     * share with a null path, falls to the delete branch, which does nothing when the path is
     * null.
     */
    private void showMoreOptionsPopUp(ImageView ib_clicked, DownloadDocument documentClicked) {
        PopupMenu alertOptions = new PopupMenu(getContext(), ib_clicked, Gravity.BOTTOM);
        alertOptions.inflate(R.menu.menu_item_options);
        alertOptions.getMenu().findItem(R.id.menu_alert_option_edit).setTitle(I18nUtils.getTranslatedResource(R.string.TR_COMPARTIR));
        alertOptions.getMenu().findItem(R.id.menu_alert_option_delete).setTitle(I18nUtils.getTranslatedResource(R.string.TR_ELIMINAR));

        alertOptions.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_alert_option_edit && documentClicked.getAbsolutePath() != null) {
                TrackerManager.getInstance().trackEvent("DOCUMENTS", "SHARE", documentClicked.getName());
                LaunchUtils.shareFile(getContext(), new File(documentClicked.getAbsolutePath()));
            } else {
                if (documentClicked.getAbsolutePath() != null) {
                    AsyncTask.execute(() -> IpromaApplicationCache.getInstance().removeDownloadDocument(documentClicked));
                    mAdapter.removeItem(documentClicked);
                    manageEmptyList();
                    TrackerManager.getInstance().trackEvent("DOCUMENTS", "REMOVE", documentClicked.getName());
                }
            }
            return true;
        });
        alertOptions.show();
    }

    private void manageEmptyList() {
        if (mAdapter.getCount() > 0) {
            if (mTv_emptyList.getVisibility() == View.VISIBLE) {
                mTv_emptyList.setVisibility(View.GONE);
            }
        } else {
            if (mTv_emptyList.getVisibility() == View.GONE) {
                mTv_emptyList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void refreshData() {
        mSrl_refresh.setRefreshing(true);
        mAdapter.populateAdapter();
        manageEmptyList();
        mSrl_refresh.setRefreshing(false);
    }
}
