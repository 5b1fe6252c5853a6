/*
 * Works out from layout passes whether the soft keyboard is up, tells a registered listener each
 * time that answer changes, and hides the keyboard for a view. addKeyboardToggleListener builds
 * one instance per listener. The instance hooks itself onto the tree observer of the activity's
 * content view and is kept in a static map keyed by that listener.
 * removeAllKeyboardToggleListeners unhooks every stored instance and empties the map. Each
 * instance reports on its first layout pass, and after that only when the answer flips.
 */
package com.zenmeren.iproma.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Soft keyboard helpers: hide it, and tell listeners when it is shown or hidden.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Share of the root height that the visible area must lose for the keyboard to count as shown.
     */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    /**
     * Keeps each registered instance, and through it the activity's content view, reachable until
     * removeAllKeyboardToggleListeners runs.
     */
    private static final Map<SoftKeyboardToggleListener, KeyboardUtils> sListenerMap = new HashMap<>();

    private final SoftKeyboardToggleListener mCallback;
    private final View mRootView;
    /**
     * Null until the first layout pass, so that first pass always reports, whatever the keyboard
     * state.
     */
    private Boolean mPrevValue = null;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        mCallback = listener;
        mRootView = activity.findViewById(android.R.id.content);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = mRootView.getRootView().getHeight();
        // With a root height of 2000 and a visible frame of 1600, the loss is 400, which is more
        // than 300 (15%), so the keyboard counts as shown; a visible frame of 1800 loses only 200
        // and counts as hidden.
        boolean isVisible = screenHeight - visible.height() > screenHeight * KEYBOARD_MIN_HEIGHT_RATIO;
        // The listener only hears about changes, not about every layout pass.
        if (mPrevValue == null || isVisible != mPrevValue) {
            mPrevValue = isVisible;
            mCallback.onToggleSoftKeyboard(isVisible);
        }
    }

    private void removeListener() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        // The constructor has already added the instance to the view tree observer by the time it
        // is stored.
        sListenerMap.put(listener, new KeyboardUtils(activity, listener));
    }

    public static void removeAllKeyboardToggleListeners() {
        for (KeyboardUtils registered : sListenerMap.values()) {
            registered.removeListener();
        }
        sListenerMap.clear();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the given view picks the window whose input is hidden; flag 0 asks
        // for no special hiding mode.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
