/*
 * Lists downloaded documents taken from the application cache in a BaseAdapter, reusing row views
 * through an ItemHolder kept as each view's tag. In selection mode each row's icon shows a
 * selected or unselected mark, read by position from a SparseBooleanArray that the caller passes
 * in through setInSelectionMode. Each row's more-options button reports its view and document to
 * the listener, and the last row gets extra bottom padding.
 */
package com.zenmeren.iproma.activities.main_fragments.adapters;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.DownloadDocument;

import java.util.ArrayList;
import java.util.List;

public class DocumentsAdapter extends BaseAdapter {


    private List<DownloadDocument>  mDocumentsList;
    private IDocuments              mListener;
    private boolean                    isInSelection;
    /**
     * Selection flags keyed by list position and passed in by the caller; getView treats a null
     * array as nothing selected.
     */
    private SparseBooleanArray         mSelectedItems;


    public DocumentsAdapter(IDocuments listener) {
        mDocumentsList = new ArrayList<>();
        mListener = listener;
        isInSelection = false;
    }

    /**
     * Replaces the whole list with the cache's current documents.
     */
    public void populateAdapter() {
        mDocumentsList.clear();
        mDocumentsList.addAll(IpromaApplicationCache.getInstance().retrieveDownloadDocuments());
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadDocument doc = getItem(position);

        ItemHolder itemHolder;
        // A new view is inflated only when there is none to reuse; otherwise the holder is taken
        // back from the tag.
        if( convertView == null ) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_documents_item, parent, false);
            itemHolder = new ItemHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        itemHolder.bindItem(doc, isInSelection, mSelectedItems != null && mSelectedItems.get(position));

        ItemHolder finalItemHolder = itemHolder;
        itemHolder.mImg_moreOptions.setOnClickListener( v -> {
            if( mListener != null ) {
                mListener.onMoreOptionsClick(finalItemHolder.mImg_moreOptions, doc);
            }
        });
        // The last row, while its bottom padding is under 6dp, gets 80dp added. Otherwise any
        // bottom padding above 5dp is reset to 5dp, which undoes the extra space when a padded
        // view is reused for another row. Example: 5dp on the last row becomes 85dp, and that view
        // reused at position 0 goes back to 5dp.
        if( itemHolder.mRl_parent.getPaddingBottom() < DimensionUtils.getPixelsFromDPI(parent.getContext(), 6) && position == getCount()-1 ) {
            itemHolder.mRl_parent.setPadding(itemHolder.mRl_parent.getPaddingLeft(),
                    itemHolder.mRl_parent.getPaddingTop(),
                    itemHolder.mRl_parent.getPaddingRight(),
                    itemHolder.mRl_parent.getPaddingBottom() + DimensionUtils.getPixelsFromDPI(parent.getContext(), 80) );
        }
        else if( itemHolder.mRl_parent.getPaddingBottom() > DimensionUtils.getPixelsFromDPI(parent.getContext(), 5) ) {
            itemHolder.mRl_parent.setPadding(itemHolder.mRl_parent.getPaddingLeft(),
                    itemHolder.mRl_parent.getPaddingTop(),
                    itemHolder.mRl_parent.getPaddingRight(), DimensionUtils.getPixelsFromDPI(parent.getContext(), 5) );
        }
        return convertView;
    }

    @Override
    public DownloadDocument getItem(int position) {
        return mDocumentsList.get(position);
    }

    @Override
    public int getCount() {
        return mDocumentsList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show on the next refresh.
     */
    public void setInSelectionMode(boolean inSelectionMode, SparseBooleanArray selectedItemsList) {
        isInSelection = inSelectionMode;
        mSelectedItems = selectedItemsList;
        notifyDataSetChanged();
    }

    /**
     * Walks the original positions over a copy of the list. Each removal shifts the later items
     * left, so the index is reduced by the count already removed. Example: with positions 1 and 3
     * selected in [a,b,c,d,e], b is removed at 1, then d at 3-1=2, leaving [a,c,e].
     */
    public void removeSelectedItems() {

        List<DownloadDocument> backupList = new ArrayList<>(mDocumentsList);

        int removedItems = 0;
        for(int ix = 0; ix < backupList.size(); ix++ ) {
            if( mSelectedItems.get(ix) ) {
                mDocumentsList.remove(ix-removedItems);
                removedItems++;
            }
        }
    }

    /**
     * Removes the first document equal to the given one.
     */
    public void removeItem(DownloadDocument selectedItem) {
        mDocumentsList.remove( selectedItem );
        notifyDataSetChanged();
    }



    private class ItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout mRl_parent;
        ImageView mImg_docImage;
        ImageView mImg_moreOptions;

        TextView mTv_title;
        TextView mTv_date;


        public ItemHolder(View itemView) {
            super(itemView);
            mRl_parent = (RelativeLayout) itemView;
            mImg_docImage = itemView.findViewById(R.id.img_frgm_doc_item_type);
            mImg_moreOptions = itemView.findViewById(R.id.img_frgm_doc_item_more_option);
            mTv_title = itemView.findViewById(R.id.tv_frgm_doc_item_title);
            mTv_date = itemView.findViewById(R.id.tv_frgm_doc_item_date);
        }

        /**
         * In selection mode the selection mark replaces the document-type icon. The title and date
         * are always shown.
         */
        public void bindItem(DownloadDocument doc, boolean isInSelection, boolean selected) {
            if( isInSelection ) {
                if( selected ) {
                    mImg_docImage.setImageResource(R.drawable.ic_doc_selected);
                }
                else {
                    mImg_docImage.setImageResource(R.drawable.ic_doc_unselected);
                }
            } else {
                mImg_docImage.setImageResource(doc.getIcon());
            }
            mTv_title.setText(doc.getName());
            mTv_date.setText(doc.getDateFormatted());
        }

    }

    public interface IDocuments {
        void onMoreOptionsClick(ImageView view, DownloadDocument document);
    }

}
