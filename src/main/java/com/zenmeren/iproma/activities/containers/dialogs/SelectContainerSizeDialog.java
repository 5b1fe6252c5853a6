/*
 * Bottom-anchored dialog that lists container sizes by their toString text and reports the tapped
 * size to a listener after it closes. The title shows the container type. In removal mode, the
 * title gets the removal background colour and the type is placed into a translated format string.
 * The constructor uses the title and list views straight after super(), so initComponents must
 * already have set them while the base dialog was being built.
 */
package com.zenmeren.iproma.activities.containers.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseDialog;
import com.zenmeren.iproma.model.ContainerSize;
import com.zenmeren.iproma.utils.StaticResources;

import java.util.ArrayList;
import java.util.List;

public class SelectContainerSizeDialog extends IpromaBaseDialog {

    private OnContainerSizeClickListener mListener;
    private List<ContainerSize> mContainerSizes;
    private TextView mTv_containerTitle;
    private ListView mLv_containerSizes;

    public SelectContainerSizeDialog(Context context, String containerType, boolean isRemove,
        List<ContainerSize> containerSizes, OnContainerSizeClickListener listener) {
        super(context, R.style.ContainerSelectSizeDialogTheme);
        mListener = listener;
        mContainerSizes = containerSizes;

        if (isRemove) {
            mTv_containerTitle.setBackgroundColor(
                ContextCompat.getColor(context, R.color.remove_container_selector_color));
            // Formats with the app locale, putting the container type into the translated
            // placeholder string.
            containerType = String.format(StaticResources.APP_LOCALE,
                I18nUtils.getTranslatedResourceForFormat(R.string.TR_QUITAR_PLACEHOLDER), containerType);
        }
        mTv_containerTitle.setText(containerType);

        List<String> sizesList = new ArrayList<>();
        // Labels are kept in the same order as mContainerSizes, so the row index i in the click
        // handler picks the matching size.
        for (int i = 0; i < mContainerSizes.size(); i++) {
            sizesList.add(i, mContainerSizes.get(i).toString());
        }

        mLv_containerSizes.setAdapter(
            new ArrayAdapter<>(getContext(), R.layout.dialog_select_container_size_item,
                R.id.tv_dialog_select_container_item_text, sizesList));
        mLv_containerSizes.setOnItemClickListener((adapterView, view, i, l) -> {
            // The dialog is closed before the callback runs, so the listener may open another
            // dialog.
            dismiss();
            if (mListener != null) {
                mListener.onContainerSizeSelected(mContainerSizes.get(i));
            }
        });
    }

    @Override protected void initConfiguration() {
        super.initConfiguration();

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // Clears the dim flag so the screen behind the bottom sheet keeps full brightness;
            // setLayout gives full width and height fitted to the content.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }
    }

    @Override protected void initComponents() {
        // Looks up the views used by the constructor.
        mTv_containerTitle = findViewById(R.id.tv_dialog_select_container_size_title);
        mLv_containerSizes = findViewById(R.id.lv_dialog_select_container_size);
    }

    @Override protected int getLayoutResource() {
        return R.layout.dialog_select_container_size;
    }

    public interface OnContainerSizeClickListener {
        void onContainerSizeSelected(ContainerSize containerSize);
    }
}
