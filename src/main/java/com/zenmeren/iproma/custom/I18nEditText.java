package com.zenmeren.iproma.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.utils.FontManager;

import java.util.Hashtable;

/**
 * EditText whose font and hint come from styled attributes. The hint is translated through
 * I18nUtils, and the back key can be reported while the keyboard is up.
 */
public class I18nEditText extends AppCompatEditText {

    public interface IKeyboardKeys {
        void onBackKeyboardKeyPressed();
    }

    /**
     * Only filled in the layout editor; at runtime translations come from I18nUtils.
     */
    private Hashtable mLanguages;

    private IKeyboardKeys mListener;


    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public I18nEditText(Context context) {
        // The code-only constructor skips initAttrs, so no font or translated hint is applied.
        super(context);
    }

    public I18nEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.I18nEditText);
        // In the editor, translations and fonts are loaded locally, because app start-up does not
        // run there.
        if (isInEditMode()) {
            initTranslations();//Only needed to render on editor
            initFonts();
        }
        // Index 0: font
        if (array.hasValue(R.styleable.I18nEditText_i18nFont)) {
            // 1 is the default passed to getAppFont when the attribute has no int.
            setTypeface(FontManager.getInstance().getAppFont(array.getInt(R.styleable.I18nEditText_i18nFont, 1)));
        }
        // Index 1: hint
        if (array.hasValue(R.styleable.I18nEditText_i18nText)) {
            setHint(getTranslatedResource(array.getString(R.styleable.I18nEditText_i18nText)));
        }
        array.recycle();
    }

    private void initTranslations() {
        mLanguages = new Hashtable();
        I18nUtils.addTranslations(getContext(), R.raw.translations, mLanguages);
    }


    public IKeyboardKeys getKeyboardListener() {
        return mListener;
    }

    public void setOnBackPressedListener(IKeyboardKeys listener) {
        this.mListener = listener;
    }

    private void initFonts() {
        FontManager.getInstance(getResources().getAssets());
    }

    /**
     * In the editor the "es" table is used. Missing keys fall back to the key itself, and a
     * literal "\n" becomes a real line break.
     */
    private String getTranslatedResource(String original) {
        if (!isInEditMode()) {
            return I18nUtils.getTranslatedResource(original);
        }
        Hashtable languageTable = (Hashtable)mLanguages.get("es");
        if (languageTable != null) {
            String result = (String)languageTable.get(original);
            return result != null ? result.replace("\\n", "\n") : original.replace("\\n","\n");
        }
        return original.replace("\\n", "\n");
    }

    /**
     * Notifies the listener when the back key is released while the keyboard is shown.
     * @param keyCode the key code of the event.
     * @param event the event
     * @return boolean
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Fires only on key release, so a single back press notifies once; the event is still
        // passed on to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !(this.mListener == null)) {
            this.mListener.onBackKeyboardKeyPressed();
        }

        return super.onKeyPreIme(keyCode, event);
    }

}
