/*
 * Builds the list of pre-registered sample requests: position 0 is a header text view built in
 * code, and every later position binds one InsertSampleRequest. populateAdapter copies the
 * requests and sorts them newest first. Each row shows the date, the customer and several labelled
 * fields, with each label coloured by getPartialTextGrey. Tapping the edit button opens
 * CreateNewSampleActivity, and tapping the row opens PreRegisteredSampleDataDialog. Both paths
 * receive the QR code and the onEditPress callback, so the owning screen can react.
 */
package com.zenmeren.iproma.activities.sample.pre_registered;

import android.content.Context;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.iproma.IpromaApplication;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.sample.addNew.CreateNewSampleActivity;
import com.zenmeren.iproma.activities.sample.dialogs.PreRegisteredSampleDataDialog;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.utils.FontManager;
import com.zenmeren.iproma.webservice.samples.addNew.InsertSampleRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class PreRegisteredSamplesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for the single header row; it has no binding because its text is set once when it is
     * created.
     */
    private static class LastRegisteredSamplesItemHeader extends RecyclerView.ViewHolder {
        public LastRegisteredSamplesItemHeader(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by every row; the day/month/year pattern uses the default locale captured when the
     * class loads.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    public static class LastRegisteredSamplesItemHolder extends RecyclerView.ViewHolder {

        private final TextView mTvDate, mTvTitle, mTvPresupuesto, mTvSeccion, mTvTipoDeMuestra, mTvParametros, mTvPuntosMuestreo;
        private final View mFabEdit;

        /**
         * Labels are translated once per holder, and each has a trailing space so it reads "Label
         * value". getPartialTextGrey relies on the label text to find the span to colour.
         */
        private String txtPresupuesto = I18nUtils.getTranslatedResource(R.string.TR_ULTIMAS_MUESTRAS_PRESUPUESTO) + " ";
        private String txtSeccion = I18nUtils.getTranslatedResource(R.string.TR_ULTIMAS_MUESTRAS_SECCION) + " ";
        private String txtTipo = I18nUtils.getTranslatedResource(R.string.TR_ULTIMAS_MUESTRAS_TIPO_DE_MUESTRA) + " ";
        private String txtParametros = I18nUtils.getTranslatedResource(R.string.TR_ULTIMAS_MUESTRAS_PARAMETROS) + " ";
        private String txtPuntos = I18nUtils.getTranslatedResource(R.string.TR_ULTIMAS_MUESTRAS_PUNTO_DE_MUESTREO) + " ";

        public LastRegisteredSamplesItemHolder(@NonNull View itemView) {
            super(itemView);

            mTvDate = itemView.findViewById(R.id.tv_pre_registered_samples_item_date);
            mTvTitle = itemView.findViewById(R.id.tv_pre_registered_samples_item_title);
            mFabEdit = itemView.findViewById(R.id.fab_pre_registered_samples_item);
            mTvPresupuesto = itemView.findViewById(R.id.tv_pre_registered_samples_item_presupuesto);
            mTvSeccion = itemView.findViewById(R.id.tv_pre_registered_samples_item_seccion);
            mTvTipoDeMuestra = itemView.findViewById(R.id.tv_pre_registered_samples_item_tipo);
            mTvParametros = itemView.findViewById(R.id.tv_pre_registered_samples_item_parametros);
            mTvPuntosMuestreo = itemView.findViewById(R.id.tv_pre_registered_samples_item_punto_muestreo);
        }

        /**
         * Both listeners are set again on every bind, so a recycled holder always acts on its
         * current request. A missing date, customer or lookup item is shown as "--".
         */
        public void bindItem(InsertSampleRequest request, String qrCode, Runnable onEditPress){
            mFabEdit.setOnClickListener(v -> {
                CreateNewSampleActivity.start(itemView.getContext(), request, qrCode);
                if (onEditPress != null) onEditPress.run();
            });

            // When the inflated layout has no date view, the row gets no click listener, so only
            // the edit button responds.
            if (mTvDate != null) {
                mTvDate.setText(request.getDate() != null ? DATE_FORMAT.format(request.getDate().getTime()) : "--");
                itemView.setOnClickListener(v -> new PreRegisteredSampleDataDialog(itemView.getContext(), request, qrCode, onEditPress).show());
            }
            mTvTitle.setText(request.getCustomer() != null ? request.getCustomer().getCustomerName() : "--");
            mTvPresupuesto.setText(getPartialTextGrey(txtPresupuesto + (request.getBudget() != null ? request.getBudget().getItemTitle() : "--"), txtPresupuesto));
            mTvSeccion.setText(getPartialTextGrey(txtSeccion + (request.getBudgetSection() != null ? request.getBudgetSection().getItemTitle() : "--"), txtSeccion));
            mTvTipoDeMuestra.setText(getPartialTextGrey(txtTipo + (request.getSampleType() != null ? request.getSampleType().getItemTitle() : "--"), txtTipo));
            // Request parameters come first, then budget parameters after a comma when both are
            // there; for example, "pH" and "Fe" give "pH, Fe".
            String params = getParamsFormatted(request.getParameters());
            if (request.hasBudgetParameters()) {
                params += (params.isEmpty() ? "" : ", ") + getParamsFormatted(request.getBudgetParameters());
            }
            mTvParametros.setText(getPartialTextGrey(txtParametros + params, txtParametros));
            mTvPuntosMuestreo.setText(getPartialTextGrey(txtPuntos + (request.getSampleOrigin() != null ? request.getSampleOrigin().getItemTitle() : "--"), txtPuntos));
        }

        /**
         * Lifts the line limit on every labelled field so long values wrap completely rather than
         * being cut off.
         */
        public void setTextViewsMultiline() {
            mTvPresupuesto.setMaxLines(Integer.MAX_VALUE);
            mTvSeccion.setMaxLines(Integer.MAX_VALUE);
            mTvTipoDeMuestra.setMaxLines(Integer.MAX_VALUE);
            mTvParametros.setMaxLines(Integer.MAX_VALUE);
            mTvPuntosMuestreo.setMaxLines(Integer.MAX_VALUE);
        }

        /**
         * Every element must be an ISearchableItem, because the cast is not checked. Null or empty
         * input gives "", and titles A, B, C give "A, B, C", with no comma after the last one.
         */
        private String getParamsFormatted(Parcelable[] parameters) {
            StringBuilder builder = new StringBuilder();
            if (parameters != null) {
                for (int i = 0; i < parameters.length; i++) {
                    builder.append(((ISearchableItem) parameters[i]).getItemTitle());
                    if (i != parameters.length - 1) {
                        builder.append(", ");
                    }
                }
            }
            return builder.toString();
        }
    }

    private final String mQrCode;
    /**
     * The header uses type 0 and every request row uses type 1; getItemViewType chooses between
     * them by position.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;

    /**
     * The adapter's own copy of the requests, in date order; position p in the list shows element
     * p - 1.
     */
    private final ArrayList<InsertSampleRequest> mLastSamplesDataRequests;

    /**
     * Run after the edit button launches CreateNewSampleActivity, and also passed on to the detail
     * dialog; it may be null.
     */
    private Runnable onEditPress;

    public PreRegisteredSamplesAdapter(String qrCode) {
        mLastSamplesDataRequests = new ArrayList<>();
        mQrCode = qrCode;
    }

    public void populateAdapter(@NonNull ArrayList<InsertSampleRequest> requests){

        // The list is cleared before the copy, so repeated calls replace the rows and never append
        // to them.
        mLastSamplesDataRequests.clear();
        mLastSamplesDataRequests.addAll(requests);
        // Compares s2 with s1, so the newest date comes first.
        Collections.sort(mLastSamplesDataRequests, (s1, s2) -> s2.getDate().compareTo(s1.getDate()));

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_HEADER){
            // The header is a plain TextView sized in code, with 15dp horizontal and 20dp vertical
            // padding turned into pixels for this screen.
            final int paddingHorizontal = DimensionUtils.getPixelsFromDPI(parent.getContext(), 15);
            final int paddingVertical = DimensionUtils.getPixelsFromDPI(parent.getContext(), 20);

            TextView headerTextView = new TextView(parent.getContext());
            headerTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            headerTextView.setPadding(paddingHorizontal,paddingVertical,paddingHorizontal,paddingVertical);
            headerTextView.setTypeface(FontManager.getInstance().getRobotoRegular());
            // getDimension returns pixels, so the size unit must be COMPLEX_UNIT_PX to keep the
            // dimension from being scaled a second time.
            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.text_size_16px));
            headerTextView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.black_00000));
            headerTextView.setText(I18nUtils.getTranslatedResource(R.string.TR_ULTIMOS_20_PRE_REGISTROS));

            return new LastRegisteredSamplesItemHeader(headerTextView);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_pre_registered_samples_item, parent, false);
        return new LastRegisteredSamplesItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header, which has nothing to bind. Position 3, for example, binds list
        // element 2.
        if (position > 0) {
            LastRegisteredSamplesItemHolder itemHolder = (LastRegisteredSamplesItemHolder) holder;
            itemHolder.bindItem(mLastSamplesDataRequests.get(position - 1), mQrCode, onEditPress);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows the header row alone.
        return mLastSamplesDataRequests.size() + 1;
    }


    public void setOnEditPress(Runnable onEditPress) {
        this.onEditPress = onEditPress;
    }

    public static SpannableStringBuilder getPartialTextGrey(String data, String toCompare) {

        // Uses the application context, because this static helper has no view to take a context
        // from.
        Context context = IpromaApplication.getCurrent();
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey_38474E));
        // The search ignores case and finds the first match, so the label is located even when the
        // value repeats it later. For data "Sección: A" and label "Sección: ", the span covers 0
        // to 9.
        int indexOfTxt = data.toLowerCase().indexOf(toCompare.toLowerCase());
        SpannableStringBuilder spannableCode = new SpannableStringBuilder(data);
        spannableCode.setSpan(blackSpan, indexOfTxt, indexOfTxt + toCompare.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableCode;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a request row.
        return position > 0 ? VIEW_TYPE_ITEM : VIEW_TYPE_HEADER;
    }
}
