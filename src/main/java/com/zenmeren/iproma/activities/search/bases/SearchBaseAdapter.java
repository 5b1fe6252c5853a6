/*
 * Backs the search list by holding every loaded item in mItemsCopy and the currently visible,
 * possibly filtered, subset in mItems. The rows are title rows plus, while a page is loading, one
 * trailing progress row. Pages arrive through populateAdapter and are appended to both lists,
 * while filterItems rebuilds mItems from mItemsCopy. Selection works in one of two modes: single
 * mode keeps one mSelectedValue and reports taps to the listener, while multiple mode keeps a set
 * of selected ids, preselects mandatory SampleParameter items and refuses to uncheck them. Helper
 * methods select, deselect or read the id set without notifying the view, so callers refresh the
 * list themselves when needed.
 */
package com.zenmeren.iproma.activities.search.bases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.webservice.base.ISearchableItemsResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import java9.util.stream.StreamSupport;

public class SearchBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: the progress row is the only PROGRESS_TYPE row and is always last.
     */
    private static final int PROGRESS_TYPE = 1;
    private static final int ITEM_TYPE = 2;

    /*Array lists attr*/
    private List<ISearchableItem> mItems = new ArrayList<>();
    /**
     * Every item loaded so far, in load order; mItems is rebuilt from it when filtering.
     */
    private List<ISearchableItem> mItemsCopy = new ArrayList<>();
    /**
     * Ids selected in multiple mode; mItemsCopy is matched against it when reading the selection,
     * so items hidden by a filter stay selected.
     */
    private Set<String> mSelectedItemIds = new HashSet<>();
    /**
     * Positions in mItemsCopy of the mandatory items; only filled in multiple-selection mode for
     * SampleParameter items, and empty otherwise.
     */
    private ArrayList<Integer> mMandatoryItemsPos = new ArrayList<>();

    /*Other attr*/
    private boolean loadingItems;
    /**
     * Total reported by the last response, or the row count once stopLoading runs; the activity
     * compares it with the row count to decide whether to page.
     */
    private int totalItems;

    /*Selection*/
    private ISearchableItem mSelectedValue;
    /**
     * Switches rows between the radio button, backed by mSelectedValue, and the checkbox, backed
     * by mSelectedItemIds.
     */
    private boolean mMultipleSelectionMode = false;

    /*Item listener*/
    private IItemOptions mListener;


    public SearchBaseAdapter(IItemOptions listener){
        this.mListener = listener;
    }


    /**
     * Fills both lists with the same items, so filtering starts from the full set.
     */
    public SearchBaseAdapter(List<ISearchableItem> items, IItemOptions listener){
        this(listener);
        mItems.addAll(items);
        mItemsCopy.addAll(items);
        notifyDataSetChanged();
    }

    /*****************************************************************************/
    /***PUBLIC METHODS*************************************************************/
    /*****************************************************************************/

    public void populateAdapter(ISearchableItemsResponse response) {
        this.totalItems = response.getTotal();
        // Taken before appending, so it is both where the new rows start and where the progress
        // row sat. For example, with 20 rows plus progress and 20 new items, row 20 is removed,
        // row 19 is refreshed, and rows 20 to 39 are inserted.
        int positionStart = mItems.size();
        if (response.hasItems()) {
            mItems.addAll(response.getItems());
            mItemsCopy.addAll(response.getItems());
            // Rescans the whole visible list on every page, so mandatory positions and ids also
            // cover earlier pages.
            checkForMandatoryParams(mItems.get(0));
            if (isLoadingItems()) {
                // The progress row sat at positionStart, the old item count, and is replaced by
                // the new rows. The flag is cleared directly, as its removal is reported here.
                notifyItemRemoved(positionStart);
                notifyItemChanged(positionStart - 1);
                loadingItems = false;
            } else notifyItemChanged(positionStart);
            notifyItemRangeInserted(positionStart, response.getItems().size());
        }
    }

    /**
     * Replaces both lists outright; a null selected keeps the current selection instead of
     * clearing it.
     */
    public void populateAdapter(List<ISearchableItem> items, ISearchableItem selected){
        if (selected != null)
            this.mSelectedValue = selected;
        mItems.clear();
        mItems.addAll(items);
        mItemsCopy.clear();
        mItemsCopy.addAll(items);
        notifyDataSetChanged();
    }

    private void checkForMandatoryParams(ISearchableItem firstItem){

        // The first item decides the check, but then every item is cast to SampleParameter, so the
        // list must hold only that type. Mandatory ids are added to the selection so they bind as
        // checked.
        if(isMultipleSelectionMode() && firstItem instanceof SampleParameter){
            mMandatoryItemsPos = new ArrayList<>();
            for(int i=0;i<mItems.size();i++){
                if(((SampleParameter)mItems.get(i)).isMandatory()){
                    mMandatoryItemsPos.add(i);
                            mSelectedItemIds.add(mItems.get(i).getId());
                }
            }
        }
    }

    /**
     * Case-insensitive substring match on titles; an empty query matches every item because every
     * string contains "".
     */
    public void filterItems(String query){
        mItems.clear();
        for (ISearchableItem item: mItemsCopy){
            if (item.getItemTitle().toLowerCase().contains(query.toLowerCase()))
                mItems.add(item);
        }
        notifyDataSetChanged();
    }


    /**
     * Selected ids, the single selection and mandatory positions are left as they are.
     */
    public void clearData() {
        this.totalItems = 0;
        this.mItems.clear();
        this.mItemsCopy.clear();
        setLoadingItems(false);
        notifyDataSetChanged();
    }


    public void setLoadingItems(boolean loadingItems) {
        this.loadingItems = loadingItems;
        // With three items, row 2 (the last item) is refreshed and row 3 (the progress row) is
        // inserted or removed.
        notifyItemChanged(mItems.size() - 1);
        // Progress state must be set before these notifications, since getItemCount reads it.
        if (loadingItems) notifyItemInserted(mItems.size());
        else notifyItemRemoved(mItems.size());
    }


    /**
     * Clearing the progress row first makes getItemCount equal mItems.size(), and storing that as
     * the total stops further paging.
     */
    public void stopLoading(){
        if (isLoadingItems()) setLoadingItems(false);
        setTotalItems(getItemCount());
    }


    public int getTotalItems() {
        return totalItems;
    }


    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }


    public boolean isLoadingItems() {
        return loadingItems;
    }


    public ISearchableItem getSelectedValue() {
        return this.mSelectedValue;
    }


    public void setSelectedValue(ISearchableItem selected) {
        this.mSelectedValue = selected;
    }


    public void setMultipleSelectionMode(boolean enabled){this.mMultipleSelectionMode=enabled;}


    public boolean isMultipleSelectionMode(){return this.mMultipleSelectionMode;}

    /*****************************************************************************/
    /*****************************************************************************/
    /*****************************************************************************/


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_search_base_layout_item, parent, false);
            return new ItemHolder(view);
        } else {
            // Inflated without a parent, so the XML root's layout params are dropped;
            // ProgressBarHolder sets them itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progress_recyclerview, null);
            return new ProgressBarHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ITEM_TYPE) {
            final ISearchableItem item = mItems.get(position);
            final ItemHolder mHolder = (ItemHolder) holder;

            // Header letter shown when the first letter changes from the previous item
            boolean showHeader;
            // A header is shown at row 0, next to an empty title, or when the first letter differs
            // from the previous row, ignoring case. "Banana" after "apple" gets one, "avocado"
            // after "Apple" does not, and two empty titles in a row show none.
            if (position == 0 || item.getItemTitle().length() != 0
                    || mItems.get(position - 1).getItemTitle().length() != 0)
                showHeader = position == 0
                        || item.getItemTitle().length() == 0 || mItems.get(position - 1).getItemTitle().length() == 0
                        || item.getItemTitle().toLowerCase().charAt(0) != mItems.get(position - 1).getItemTitle().toLowerCase().charAt(0);
            else showHeader = false;

            // The single selection is matched by id, ignoring case.
            mHolder.bindItem(item, position, showHeader, mSelectedValue != null && (item.getId().equalsIgnoreCase(mSelectedValue.getId())));
            mHolder.mLl_parent.setOnClickListener(v -> {
                if(mMultipleSelectionMode){
                    // The item's position in the unfiltered list is matched against the mandatory
                    // positions recorded on it.
                    if(!mMandatoryItemsPos.contains(mItemsCopy.indexOf(item))){
                        // The checkbox is toggled in place with no notify; the listener hears only
                        // about unchecking, receiving null.
                        boolean isAlreadyCheck = mSelectedItemIds.contains(item.getId());
                        if(isAlreadyCheck)
                            mSelectedItemIds.remove(item.getId());
                        else mSelectedItemIds.add(item.getId());
                        mHolder.mCbox_selected.setChecked(!isAlreadyCheck);
                        if(isAlreadyCheck)
                            mListener.onItemSelected(null);
                    }else{
                        DialogUtils.showDialog(mHolder.getContext(), I18nUtils.getTranslatedResource(R.string.TR_EL_PARAMETRO_ES_OBLIGATORIO_NO_SE_PUEDE_DESELECCIONAR));
                    }
                }else {
                    // The listener is told before the old selection is cleared.
                    // checkIfAlreadyExistsSelected nulls the old value and refreshes its row if
                    // visible, then the tapped row is checked and stored.
                    if (mListener != null)
                        mListener.onItemSelected(item);
                    if (mSelectedValue != null)
                        checkIfAlreadyExistsSelected();

                    mHolder.mRb_selected.setChecked(true);
                    mSelectedValue = item;
                }
            });
        }
    }


    /**
     * Finds the first visible row whose id matches the current selection, ignoring case. If that
     * row is filtered out, mSelectedValue stays set until the caller overwrites it.
     */
    private void checkIfAlreadyExistsSelected() {
        for (int i=0; i < mItems.size() ; i ++){
            if (mItems.get(i).getId().toLowerCase().equals(mSelectedValue.getId().toLowerCase())){
                mSelectedValue = null;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Out-of-range positions, including the progress row's index, are ignored.
     */
    public void setSelectedItemPos(int position){
        if(position>=0 && position<mItems.size()){
            mSelectedValue = mItems.get(position);
            notifyItemChanged(position);
        }
    }


    @Override
    public int getItemCount() {
        return mItems.size() + (isLoadingItems() ? 1 : 0);
    }


    @Override
    public int getItemViewType(int position) {
        // With 10 items and loading on, only position 10 is the progress row.
        return position == mItems.size() && isLoadingItems() ? PROGRESS_TYPE : ITEM_TYPE;
    }

    /**
     * Clears the set first, so only currently visible items end up selected.
     */
    public void selectAllItems(){
        mSelectedItemIds.clear();
        for(int i =0;i<mItems.size();i++){
            mSelectedItemIds.add(mItems.get(i).getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Unselects visible items that are not mandatory; mItems itself is untouched, and hidden items
     * keep their selection.
     */
    public void removeAllItems(){
        for(int i =0;i<mItems.size();i++){
            if(!mMandatoryItemsPos.contains(mItemsCopy.indexOf(mItems.get(i))))
                mSelectedItemIds.remove(mItems.get(i).getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Reads from mItemsCopy, so the result is in load order and includes selected items hidden by
     * a filter.
     */
    public ISearchableItem[] getSelectedItems(){
        return StreamSupport.stream(mItemsCopy)
                .filter(ISearchableItem.Predicate.id(mSelectedItemIds::contains))
                .toArray(ISearchableItem[]::new);
    }

    /**
     * Adds ids without checking that the items are loaded, skips nulls, and does not notify the
     * view.
     */
    public void setSelectedItems(ISearchableItem[] items){
        for(int i=0;i<items.length;i++) {
                if(items[i]!=null) {
                    mSelectedItemIds.add(items[i].getId());
                }
        }
    }

    /**
     * Adds only ids that match a visible item, with case-sensitive equality; the view is not
     * notified.
     */
    public void setSelectedItemsById(ISearchableItem[] items){
        for(int i=0;i<items.length;i++){
            ISearchableItem item = items[i];
            for(int j=0;j<mItems.size();j++){
                if(item!=null && mItems.get(j).getId().equals(item.getId())){
                    mSelectedItemIds.add(mItems.get(j).getId());
                }
            }
        }
    }

    public void clearSelectedItems(){
        mSelectedItemIds.clear();
    }

    /**
     * Row with title, subtitle, letter header and single or multiple selection control.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        /**
         * Inner class because binding reads the adapter's mode, selected ids and mandatory
         * positions.
         */
        RelativeLayout mLl_parent;
        TextView mTv_itemTitle;
        TextView mTv_itemSubtitle;
        TextView mTv_headerLetter;
        AppCompatRadioButton mRb_selected;
        AppCompatCheckBox mCbox_selected;

        public ItemHolder(View itemView) {
            super(itemView);
            mLl_parent = (RelativeLayout) itemView;
            mTv_itemTitle = itemView.findViewById(R.id.tv_search_base_item_title);
            mTv_itemSubtitle = itemView.findViewById(R.id.tv_search_base_item_subtitle);
            mTv_headerLetter = itemView.findViewById(R.id.tv_search_base_item_letter_header);
            mRb_selected = itemView.findViewById(R.id.rb_search_base_item_selected);
            mRb_selected.setButtonDrawable(R.drawable.bg_radio_button);
            mCbox_selected = itemView.findViewById(R.id.cbox_search_base_item_selected);
        }


        /**
         * isSameValueofDomain is used only in single mode; in multiple mode the checked state
         * comes from mSelectedItemIds, and mandatory rows are dimmed to half alpha.
         */
        public void bindItem(ISearchableItem item, int position, boolean showHeader, boolean isSameValueofDomain){
            mTv_itemTitle.setText(item.getItemTitle());
            if (mMultipleSelectionMode) {
                if (mRb_selected.getVisibility() == View.VISIBLE)
                    mRb_selected.setVisibility(View.GONE);
                if (mCbox_selected.getVisibility() == View.GONE)
                    mCbox_selected.setVisibility(View.VISIBLE);
                mCbox_selected.setChecked(mSelectedItemIds.contains(item.getId()));

                if(mMandatoryItemsPos.contains(mItemsCopy.indexOf(item)))
                    mCbox_selected.setAlpha(0.5f);
                else
                    mCbox_selected.setAlpha(1.0f);

            } else {
                if (mRb_selected.getVisibility() == View.GONE)
                    mRb_selected.setVisibility(View.VISIBLE);
                if (mCbox_selected.getVisibility() == View.VISIBLE)
                    mCbox_selected.setVisibility(View.GONE);
                mRb_selected.setChecked(isSameValueofDomain);
            }

            if (item.showFirstLetterHeader() && showHeader) {
                if (item.getItemTitle().length() > 0) {
                    // A leading apostrophe is skipped, so "'til" shows "T"; an empty title shows
                    // "#".
                    if (item.getItemTitle().startsWith("'"))
                        mTv_headerLetter.setText(item.getItemTitle().substring(1, 2).toUpperCase());
                    else mTv_headerLetter.setText(item.getItemTitle().substring(0, 1).toUpperCase());
                } else mTv_headerLetter.setText("#");
                mTv_headerLetter.setVisibility(View.VISIBLE);
            } else mTv_headerLetter.setVisibility(View.GONE);

            // The subtitle is hidden again when a recycled row is bound to an item without one.
            if (item.hasSubtitle()) {
                mTv_itemSubtitle.setText(item.getItemSubtitle());
                mTv_itemSubtitle.setVisibility(View.VISIBLE);
            } else if (mTv_itemSubtitle.getVisibility() == View.VISIBLE)
                mTv_itemSubtitle.setVisibility(View.GONE);
        }

        public Context getContext() {
            return mLl_parent.getContext();
        }

    }


    private static class ProgressBarHolder extends RecyclerView.ViewHolder {

        public ProgressBarHolder(View itemView) {
            super(itemView);
            // Full width, since inflation without a parent gave the view no layout params.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    /*****************************************************************************/
    /***INTERFACE******************************************************************/
    /*****************************************************************************/

    public interface IItemOptions {

        /**
         * Receives the tapped item in single mode, and null when a row is unchecked in multiple
         * mode.
         */
        void onItemSelected(ISearchableItem item);
    }


}
