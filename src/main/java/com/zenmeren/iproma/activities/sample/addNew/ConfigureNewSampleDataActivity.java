/*
 * A five-step wizard collects a customer, budget, budget section, sample type and sample
 * parameters, one search fragment per step, in a pager the user cannot swipe. When a fragment
 * reports a choice through onItemSelected, the activity stores it in its own fields, hands it to
 * the next fragment with previousItemSet and moves one page forward. After each page change,
 * updateActivityDataForFragment sets the toolbar hint, the sub-title and the bottom controls, and
 * pushes stored choices back into neighbouring fragments. Started with a parameter array, the
 * activity opens on the parameter step and returns the selection as a result; otherwise saving
 * passes every choice and the scanned QR code to CreateNewSampleActivity.
 */
package com.zenmeren.iproma.activities.sample.addNew;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.activities.search.bases.SearchBaseFragment;
import com.zenmeren.iproma.activities.search.fragments.SearchBudgetFragment;
import com.zenmeren.iproma.activities.search.fragments.SearchBudgetSectionFragment;
import com.zenmeren.iproma.activities.search.fragments.SearchCustomerFragment;
import com.zenmeren.iproma.activities.search.fragments.SearchParametersFragment;
import com.zenmeren.iproma.activities.search.fragments.SearchSampleTypeFragment;
import com.zenmeren.iproma.custom.NoSwipeableViewPager;
import com.zenmeren.iproma.model.Budget;
import com.zenmeren.iproma.model.BudgetSection;
import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.model.SampleType;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ConfigureNewSampleDataActivity extends ToolbarBaseActivity {


// SCANNED QR CODE
private static final String EXTRA_KEY_SCANNED_QR_CODE = "EXTRA_KEY_SCANNED_QR_CODE";
    /**
     * This key is read on start to switch into parameters-only mode, and saveSelection reuses it
     * to return the chosen parameters in the result intent.
     */
    private static final String EXTRA_KEY_SELECTED_PARAMETERS_ARRAY = "EXTRA_KEY_SELECTED_PARAMETERS_ARRAY";
    private static final String EXTRA_KEY_SELECTED_SAMPLE_TYPE = "EXTRA_KEY_SELECTED_SAMPLE_TYPE";

    // INTENT
    public static void start(Context ctx, String scannedQR) {
        // Starts the full wizard. Only the QR extra is set, so mOnlyForParameters stays false and
        // the flow begins on the customer page.
        Intent intent = new Intent(ctx, ConfigureNewSampleDataActivity.class);
        intent.putExtra(EXTRA_KEY_SCANNED_QR_CODE, scannedQR);
        ctx.startActivity(intent);
    }

    /**
     * Builds the intent for parameters-only mode. Any intent carrying the parameters key takes
     * that path in initGraphicalElements, and saveSelection answers through setResult under the
     * same key.
     */
    public static Intent getStartIntent(Context context, Parcelable[] selectedParametersArray, SampleType selectedSampleType) {
        Intent intent = new Intent(context, ConfigureNewSampleDataActivity.class);
        intent.putExtra(EXTRA_KEY_SELECTED_PARAMETERS_ARRAY, selectedParametersArray);
        intent.putExtra(EXTRA_KEY_SELECTED_SAMPLE_TYPE, selectedSampleType);
        return intent;
    }

    /// FRAGMENTS
    public static final int SEARCH_CUSTOMER = 0;
    /**
     * These values are both pager positions and indices into SearchFragmentsAdapter's list, and
     * they set the step order. Page navigation adds or subtracts one, so the values must stay
     * consecutive from SEARCH_CUSTOMER at 0.
     */
    public static final int SEARCH_BUDGET = 1;
    public static final int SEARCH_BUDGET_SECTION = 2;
    public static final int SEARCH_TYPE = 3;
    public static final int SEARCH_PARAMETER = 4;

    /// VARIABLES
    private Customer mSelectedCustomer;
    /**
     * Each choice is null until onItemSelected sets it. CreateNewSampleActivity receives whatever
     * is stored, nulls included.
     */
    private Budget mSelectedBudget;
    private BudgetSection mSelectedBudgetSection;
    private SampleType mSelectedSampleType;
    /**
     * Set from the start intent, by saveSelection, and by goToPreviousPage when the user leaves
     * the last page. Kept so the parameter fragment can be refilled later.
     */
    private ISearchableItem[] mSelectedParameters;
    private String mScannedQRCode;
    /**
     * True only when the start intent carries a parameter array. It decides whether saving returns
     * a result or launches the next activity.
     */
    private boolean mOnlyForParameters;


    /// VIEWS
    private TextView mTv_subToolbarText;
    private TextView mTv_saveSelection;
    private TextView mTv_previous;
    private NoSwipeableViewPager mViewPager;
    private LinearLayout mLl_bottomOptions;
    private SearchFragmentsAdapter mViewPagerAdapter;
    private EditText mEt_searchKey;
    private FrameLayout mFl_selectAll;
    private AppCompatCheckBox mCbox_selectAll;

    @Override protected int getLayoutResource() {
        return R.layout.activity_configure_sample_data;
    }

    @Override protected void initGraphicalElements() {
        initToolbar();
        mCbox_selectAll = findViewById(R.id.cbox_configure_sample_select_all);
        mFl_selectAll = findViewById(R.id.fl_configure_sample_select_all);
        // Select-all acts on the parameter fragment's adapter. It clears every item when the box
        // is ticked and selects every item when it is not, then flips the box by hand, because a
        // click on the frame does not toggle the checkbox itself.
        mFl_selectAll.setOnClickListener(view -> {
            boolean currentState = mCbox_selectAll.isChecked();
            if (currentState) mViewPagerAdapter.getItem(SEARCH_PARAMETER).getAdapter().removeAllItems();
            else mViewPagerAdapter.getItem(SEARCH_PARAMETER).getAdapter().selectAllItems();
            mCbox_selectAll.setChecked(!currentState);
        });
        mTv_subToolbarText = findViewById(R.id.tv_configure_sample_sub_toolbar);
        mLl_bottomOptions = findViewById(R.id.ll_configure_sample_bottom_navigator);
        mTv_previous = findViewById(R.id.tv_configure_sample_previous);
        mTv_previous.setOnClickListener(view -> goToPreviousPage(mViewPager.getCurrentItem()));
        mTv_saveSelection = findViewById(R.id.tv_configure_sample_save_selection);
        mTv_saveSelection.setOnClickListener(this::saveSelection);

        mViewPager = findViewById(R.id.vp_search_fragment_container);
        // The adapter must exist before the intent handling below, which calls getItem on it.
        mViewPagerAdapter = new SearchFragmentsAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        if(getIntent().hasExtra(EXTRA_KEY_SCANNED_QR_CODE)) {
            mScannedQRCode = getIntent().getStringExtra(EXTRA_KEY_SCANNED_QR_CODE);
        }
        if(getIntent().hasExtra(EXTRA_KEY_SELECTED_PARAMETERS_ARRAY)) {
            // System.arraycopy checks each element's runtime type as it stores it into the
            // SampleParameter[] target. Every parcelled item must therefore be a SampleParameter,
            // or an ArrayStoreException is thrown.
            mOnlyForParameters = true;
            Parcelable[] parametersArray = getIntent().getParcelableArrayExtra(EXTRA_KEY_SELECTED_PARAMETERS_ARRAY);
            mSelectedParameters = new SampleParameter[parametersArray.length];
            System.arraycopy(parametersArray, 0, mSelectedParameters, 0, parametersArray.length);
            mSelectedSampleType = getIntent().getParcelableExtra(EXTRA_KEY_SELECTED_SAMPLE_TYPE);
            // Jumps straight to the last page without animation. The parameter fragment gets the
            // earlier selection and the sample type without triggering a fetch, and the page
            // controls are set at once rather than posted.
            mViewPager.setCurrentItem(SEARCH_PARAMETER, false);
            SearchParametersFragment parametersFragment = (SearchParametersFragment) mViewPagerAdapter.getItem(SEARCH_PARAMETER);
            parametersFragment.updateSelectedItem(mSelectedParameters);
            parametersFragment.previousItemSetWithoutRetrieve(mSelectedSampleType);
            updateActivityDataForFragment(SEARCH_PARAMETER);
        }
        else updateActivityDataForFragment(mViewPager.getCurrentItem()); /// AT START SET DATA FOR CURRENT ITEM (OBVIOUSLY FIRST)
    }

    private void initToolbar() {
        // Enables vector drawables loaded from resources on API 21 and below, before the close
        // icon is fetched.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        Drawable drawable = ContextCompat.getDrawable(ConfigureNewSampleDataActivity.this, R.drawable.ic_close_clear);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.shapes_tint_color), PorterDuff.Mode.SRC_ATOP);
        getCustomActionBar().setHomeAsUpIndicator(drawable);
        setActionBarTitle(null);
        setUpButton(true);

        mEt_searchKey = getCustomToolbar().findViewById(R.id.et_toolbar_search_key);
        // Only the IME search action is handled. Trailing whitespace is stripped by the regex, so
        // "abc  " becomes "abc", but leading spaces are kept. The fragment then reloads its first
        // items with false.
        mEt_searchKey.setOnEditorActionListener((textView, id, event) -> {
            if(id == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(textView);
                SearchBaseFragment fragment = mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
                fragment.onSearchSubmit(mEt_searchKey.getText().toString().replaceAll("\\s+$",""));
                fragment.retrieveFirstItems(false);
                return true;
            }
            else return false;
        });
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts in two stages: with text in the search box it clears the box and
                // reloads the unfiltered list with true; only an empty box leads to the exit
                // dialog. Both branches consume the event.
                if (!StringUtils.isEmpty(mEt_searchKey.getText().toString())) {
                    SearchBaseFragment fragment = mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
                    mEt_searchKey.setText("");
                    fragment.onSearchSubmit("");
                    fragment.retrieveFirstItems(true);
                } else askUserForExit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never goes to the previous page. Only the on-screen previous button does that.
        askUserForExit();
    }


    private void askUserForExit() {
        // Confirming calls the superclass back handling directly, which skips this class's
        // onBackPressed so the dialog is not shown a second time.
        DialogUtils.showDialogWithListener(this, I18nUtils.getTranslatedResource(R.string.TR_SALIR),
                I18nUtils.getTranslatedResource(R.string.TR_SE_VA_A_CANCELAR_LA_CREACION_DE_LA_NUEVA_MUESTRA),
                I18nUtils.getTranslatedResource(R.string.TR_SALIR_IGUALMENTE), (dialogInterface, i) -> super.onBackPressed());
    }

    private void saveSelection(View view) {
        // The selection is always read from the parameter fragment, whichever page is current.
        ISearchableItem[] selectedItemsFromFragment = mViewPagerAdapter.getItem(SEARCH_PARAMETER).getAdapter().getSelectedItems();
        mSelectedParameters = selectedItemsFromFragment;
        if(mOnlyForParameters) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_KEY_SELECTED_PARAMETERS_ARRAY, mSelectedParameters);
            setResult(RESULT_OK, intent);
        } else CreateNewSampleActivity.start(this, mSelectedCustomer, mSelectedBudget, mSelectedBudgetSection, mSelectedSampleType, selectedItemsFromFragment, mScannedQRCode);
        // The activity finishes in both modes, after setting the result or after starting the next
        // screen.
        finish();
    }



    /**
     * Fragments call this with the chosen item. A wrong type for the current page returns before
     * anything is stored or the page changes. A valid choice is stored, passed to the next
     * fragment, and the pager advances.
     */
    public void onItemSelected(ISearchableItem item) {
        switch (mViewPager.getCurrentItem()) {
            case SEARCH_CUSTOMER:
                if(!(item instanceof Customer)) return; /// DONT PERMIT ANOTHER TYPE OF ELEMENTS TO BE SELECTED ON THIS FRAGMENT
                mSelectedCustomer = (Customer) item;
                mViewPagerAdapter.getItem(SEARCH_BUDGET).previousItemSet(mSelectedCustomer);
                break;
            case SEARCH_BUDGET:
                if(!(item instanceof Budget)) return; /// DONT PERMIT ANOTHER TYPE OF ELEMENTS TO BE SELECTED ON THIS FRAGMENT
                mSelectedBudget = (Budget) item;
                mViewPagerAdapter.getItem(SEARCH_BUDGET_SECTION).previousItemSet(mSelectedBudget);
                break;
            case SEARCH_BUDGET_SECTION:
                if(!(item instanceof BudgetSection)) return; /// DONT PERMIT ANOTHER TYPE OF ELEMENTS TO BE SELECTED ON THIS FRAGMENT
                mSelectedBudgetSection = (BudgetSection) item;
                // Copies the customer id into the section so the next fragment receives it along
                // with the section. Skipped when no customer was chosen.
                if(mSelectedCustomer != null) mSelectedBudgetSection.setCustomerId(mSelectedCustomer.getCustomerId());
                mViewPagerAdapter.getItem(SEARCH_TYPE).previousItemSet(mSelectedBudgetSection);
                break;
            case SEARCH_TYPE:
                if(!(item instanceof SampleType)) return; /// DONT PERMIT ANOTHER TYPE OF ELEMENTS TO BE SELECTED ON THIS FRAGMENT
                mSelectedSampleType = (SampleType) item;
                // Same customer-id propagation as for the section, here for the sample type before
                // it reaches the parameter fragment.
                if(mSelectedCustomer != null) mSelectedSampleType.setCustomerId(mSelectedCustomer.getCustomerId());
                mViewPagerAdapter.getItem(SEARCH_PARAMETER).previousItemSet(mSelectedSampleType);
                break;
            case SEARCH_PARAMETER:
                // A null item with select-all ticked unticks the box. The case falls through to
                // default, and goToNextPage then does nothing, since 4 + 1 = 5 is not less than
                // the count of 5.
                if(item == null && mCbox_selectAll.isChecked()) mCbox_selectAll.setChecked(false);
            default:
        }
        goToNextPage();
    }

    private void goToNextPage() {
        int currentItem = mViewPager.getCurrentItem();
        int nextItem = currentItem + 1;
        // From page 3, nextItem is 4, which is less than 5, so the pager moves; from page 4
        // nothing happens.
        if(nextItem < mViewPagerAdapter.getCount()) {
            mViewPager.setCurrentItem(nextItem, true);
            // Posted so the toolbar and controls update after the pager has processed the page
            // change.
            mViewPager.post(() -> updateActivityDataForFragment(nextItem));
            mViewPagerAdapter.getItem(nextItem).setFromForwardButtPress();
        }
    }

    private void goToPreviousPage(int currentItem) {
        int previousItem = currentItem - 1;
        // From page 0, previousItem is -1, so the pager stays, but the last-page check below still
        // runs.
        if(previousItem >= 0) {
            mViewPager.setCurrentItem(previousItem, true);
            mViewPager.post(() -> updateActivityDataForFragment(previousItem));
            mViewPagerAdapter.getItem(previousItem).setFromBackButtPress();
        }
        // When leaving the last page, the parameter selection is copied into a SampleParameter[].
        // The SEARCH_TYPE branch of updateActivityDataForFragment can then restore it if the user
        // comes forward again. Arrays.copyOf with an array class throws ArrayStoreException for
        // any element that is not a SampleParameter.
        if (currentItem == mViewPagerAdapter.getCount() - 1) {
            ISearchableItem[] selected = mViewPagerAdapter.getItem(currentItem).getAdapter().getSelectedItems();
            mSelectedParameters = Arrays.copyOf(selected, selected.length, SampleParameter[].class);
        }
    }

    /// ANALYZE CURRENT ITEM TO SHOW INFORMATION
    private void updateActivityDataForFragment(int position) {
        // Each case sets the hint and sub-title for its page and shows or hides controls. Some
        // cases also push stored choices back into neighbouring fragments so they show them when
        // revisited. The budget-section case leaves visibility unchanged, inheriting whatever the
        // budget or type page set. An unknown position leaves both texts empty.
        String searchHint = "";
        String subToolbarText = "";
        switch (position) {
            case SEARCH_TYPE:
                searchHint = I18nUtils.getTranslatedResource(R.string.TR_BUSCAR_TIPO);
                subToolbarText = I18nUtils.getTranslatedResource(R.string.TR_TIPO_DE_MUESTRA);
                // Save and select-all belong only to the parameter page, so they are hidden when
                // the user steps back to the type page.
                if(mTv_saveSelection.getVisibility() == View.VISIBLE) mTv_saveSelection.setVisibility(View.GONE);
                if(mFl_selectAll.getVisibility() == View.VISIBLE) mFl_selectAll.setVisibility(View.GONE);
                if(mSelectedBudgetSection != null)mViewPagerAdapter.getItem(SEARCH_BUDGET_SECTION).updateSelectedItem(mSelectedBudgetSection);
                if (mSelectedParameters != null) mViewPagerAdapter.getItem(SEARCH_PARAMETER).updateSelectedItem(mSelectedParameters);
                break;
            case SEARCH_CUSTOMER:
                searchHint = I18nUtils.getTranslatedResource(R.string.TR_BUSCAR_CLIENTE);
                subToolbarText = I18nUtils.getTranslatedResource(R.string.TR_INDIQUE_EL_CLIENTE);
                // The first page has nothing to go back to, so the whole bottom bar is hidden.
                if(mLl_bottomOptions.getVisibility() == View.VISIBLE) mLl_bottomOptions.setVisibility(View.GONE);
                if(mFl_selectAll.getVisibility() == View.VISIBLE) mFl_selectAll.setVisibility(View.GONE);
                if(mSelectedBudget != null) mViewPagerAdapter.getItem(SEARCH_BUDGET).updateSelectedItem(mSelectedBudget);
                break;
            case SEARCH_PARAMETER:
                searchHint = I18nUtils.getTranslatedResource(R.string.TR_BUSCAR_PARAMETRO);
                subToolbarText = I18nUtils.getTranslatedResource(R.string.TR_PARAMETROS);
                // In parameters-only mode the bar is shown but previous is hidden, keeping the
                // user on this single page.
                if(mOnlyForParameters) {
                    mLl_bottomOptions.setVisibility(View.VISIBLE);
                    mTv_previous.setVisibility(View.GONE);
                }
                if(mTv_saveSelection.getVisibility() == View.GONE) mTv_saveSelection.setVisibility(View.VISIBLE);
                if(mFl_selectAll.getVisibility() == View.GONE) mFl_selectAll.setVisibility(View.VISIBLE);
                break;
            case SEARCH_BUDGET_SECTION:
                searchHint = I18nUtils.getTranslatedResource(R.string.TR_BUSCAR_SECCION);
                subToolbarText = I18nUtils.getTranslatedResource(R.string.TR_SELECCIONE_LA_SECCION);
                if(mSelectedBudget != null) mViewPagerAdapter.getItem(SEARCH_BUDGET).updateSelectedItem(mSelectedBudget);
                if(mSelectedSampleType != null) mViewPagerAdapter.getItem(SEARCH_TYPE).updateSelectedItem(mSelectedSampleType);
                break;
            case SEARCH_BUDGET:
                searchHint = I18nUtils.getTranslatedResource(R.string.TR_BUSCAR_PRESUPUESTO);
                subToolbarText = I18nUtils.getTranslatedResource(R.string.TR_SELECCIONE_EL_PRESUPUESTO);
                if(mLl_bottomOptions.getVisibility() == View.GONE) mLl_bottomOptions.setVisibility(View.VISIBLE);
                if(mTv_previous.getVisibility() == View.GONE) mTv_previous.setVisibility(View.VISIBLE);
                if(mSelectedCustomer != null) mViewPagerAdapter.getItem(SEARCH_CUSTOMER).updateSelectedItem(mSelectedCustomer);
                if(mSelectedBudgetSection != null) mViewPagerAdapter.getItem(SEARCH_BUDGET_SECTION).updateSelectedItem(mSelectedBudgetSection);
                break;
        }
        // Clears the box so a query typed on one page does not carry over to the next. The new
        // hint is then set for this page.
        mEt_searchKey.setText("");
        mEt_searchKey.setHint(searchHint);
        mTv_subToolbarText.setText(subToolbarText);
    }

    /**
     * Holds one fragment instance per step, created once in the constructor. getItem returns the
     * same instance every time, which is why the activity can call methods on it directly.
     */
    public class SearchFragmentsAdapter extends FragmentStatePagerAdapter {

        private ArrayList<SearchBaseFragment> mSearchFragments = new ArrayList<>();

        public SearchFragmentsAdapter(FragmentManager fm) {
            super(fm);
            // ArrayList.add(index, ...) requires the index to be no greater than the current size.
            // The fragments must therefore be added in ascending constant order, each at the index
            // equal to its constant.
            mSearchFragments.add(SEARCH_CUSTOMER, SearchCustomerFragment.newInstance());
            mSearchFragments.add(SEARCH_BUDGET, SearchBudgetFragment.newInstance());
            mSearchFragments.add(SEARCH_BUDGET_SECTION, SearchBudgetSectionFragment.newInstance());
            mSearchFragments.add(SEARCH_TYPE, SearchSampleTypeFragment.newInstance());
            mSearchFragments.add(SEARCH_PARAMETER, SearchParametersFragment.newInstance());
        }

        @Override
        public SearchBaseFragment getItem(int position) {
            return mSearchFragments.get(position);
        }

        @Override
        public int getCount() {
            return mSearchFragments.size();
        }
    }
}
