/*
 * Shows text whose font and content come from the custom i18nFont and i18nText XML attributes,
 * with the text attribute treated as a translation key. At run time the key is resolved through
 * I18nUtils.getTranslatedResource. In the layout editor the raw translations resource is loaded
 * into a local table instead, and the Spanish entry is used. The code-only constructor skips all
 * of this.
 */
package com.zenmeren.iproma.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.utils.FontManager;

import java.util.Hashtable;

public class I18nTextView extends AppCompatTextView {

    /**
     * This is filled only by initTranslations, which runs only in edit mode; otherwise it stays
     * null and is read only by the edit-mode branch of getTranslatedResource.
     */
    private Hashtable<String, Hashtable<String, String>> mLanguages;

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public I18nTextView(Context context) {
        super(context);
    }

    public I18nTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.I18nTextView);
        if (isInEditMode()) {
            initTranslations();//Only needed to render on editor
        }
        // Index 0: font
        if (array.hasValue(R.styleable.I18nTextView_i18nFont) && !isInEditMode()) {
            // The font is applied only outside the editor; 1 is the font index used when the
            // attribute value cannot be read as an int.
            setTypeface(FontManager.getInstance().getAppFont(array.getInt(R.styleable.I18nTextView_i18nFont, 1)));
        }
        // Index 1: text
        if (array.hasValue(R.styleable.I18nTextView_i18nText)) {
            // Text is replaced only when i18nText is present, so text set through the standard
            // attributes stays otherwise.
            setText(getTranslatedResource(array.getString(R.styleable.I18nTextView_i18nText)));
        }
        array.recycle();
    }

    private void initTranslations() {
        mLanguages = new Hashtable<>();
        I18nUtils.addTranslations(getContext(), R.raw.translations, mLanguages);
    }

    private void initFonts() {
        FontManager.getInstance(getResources().getAssets());
    }

    private String getTranslatedResource(String original) {
        if (!isInEditMode()) {
            return I18nUtils.getTranslatedResource(original);
        }
        // This branch is reached only in edit mode, after initTranslations has filled mLanguages.
        Hashtable<String, String> languageTable = mLanguages.get("es");
        if (languageTable != null) {
            String result = languageTable.get(original);
            // The literal two characters backslash and n become a real newline, so a key
            // "Hola\\nmundo" with no entry renders on two lines.
            return result != null ? result.replace("\\n", "\n") : original.replace("\\n", "\n");
        }
        return original.replace("\\n", "\n");
    }
}
