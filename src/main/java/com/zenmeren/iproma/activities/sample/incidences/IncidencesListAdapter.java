/*
 * RecyclerView adapter that shows a list of SampleIncidence items, one row each, built from the
 * activity_incidences_list_item layout. The activity hands over a full list through
 * populateAdapter, which replaces the adapter's own copy and redraws every row. onBindViewHolder
 * then takes the item at each position and lets ItemHolder write its image, title, date and
 * description into that row's views.
 */
package com.zenmeren.iproma.activities.sample.incidences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.SampleIncidence;

import java.util.ArrayList;
import java.util.List;

public class IncidencesListAdapter extends RecyclerView.Adapter<IncidencesListAdapter.ItemHolder> {

    /**
     * Lista de incidencias.
     */
    private List<SampleIncidence> mSampleIncidences = new ArrayList<>();

    /**
     * La activity.
     */
    private IIncidenceMoreOptions mListener;


    public IncidencesListAdapter(IIncidenceMoreOptions listener) {
        mListener = listener;
    }

    /**
     * Clearing first means repeated reloads replace the rows rather than append to them. The items
     * are added to the adapter's own list, so the caller's list object itself is not kept.
     */
    public void populateAdapter(List<SampleIncidence> incidences){
        mSampleIncidences.clear();
        mSampleIncidences.addAll(incidences);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches row views itself; the parent is
        // still passed so the layout's root parameters are applied.
        View view = inflater.inflate(R.layout.activity_incidences_list_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        SampleIncidence sampleIncidence = mSampleIncidences.get(position);
        holder.bindItem(sampleIncidence);
    }

    /**
     * Interfaz para escuchar en la activity.
     */
    public interface IIncidenceMoreOptions {
        void onMoreOptionsClick(SampleIncidence sampleIncidence);
    }


    /**
     * View references are looked up once per holder and reused each time RecyclerView recycles the
     * holder for another position.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView mImg_warning;
        TextView mTv_title;
        TextView mTv_date;
        TextView mTv_description;

        public ItemHolder(View itemView) {
            super(itemView);
            mImg_warning = itemView.findViewById(R.id.img_incidences_list_item_warning);
            mTv_title = itemView.findViewById(R.id.tv_incidences_list_item_title);
            mTv_date = itemView.findViewById(R.id.tv_incidences_list_item_date);
            mTv_description = itemView.findViewById(R.id.tv_incidences_list_item_description);
        }

        public void bindItem(SampleIncidence sampleIncidence) {
            // getImage supplies a drawable resource id, which setImageResource resolves.
            mImg_warning.setImageResource(sampleIncidence.getImage());
            mTv_title.setText(sampleIncidence.getTitle());
            mTv_date.setText(sampleIncidence.getDateString());
            mTv_description.setText(sampleIncidence.getDescription());
        }
    }

    @Override
    public int getItemCount() {
        return mSampleIncidences.size();
    }
}
