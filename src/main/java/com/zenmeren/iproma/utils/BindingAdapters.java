package com.zenmeren.iproma.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.BindingAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmeren.commons.i18n.I18nUtils;

import java9.util.function.Consumer;

/**
 * Custom data-binding adapters used by the layouts bound through the *BindingImpl classes.
 */
public class BindingAdapters {

    @BindingAdapter("onRefresh")
    public static void setOnRefresh(SwipeRefreshLayout view, SwipeRefreshLayout.OnRefreshListener listener) {
        view.setOnRefreshListener(listener);
    }

    @BindingAdapter("refreshing")
    public static void setRefreshing(SwipeRefreshLayout view, boolean refreshing) {
        view.setRefreshing(refreshing);
    }

    /**
     * A null action, as bound while no view model is set, removes the click listener.
     */
    @BindingAdapter("navigationOnClick")
    public static void setNavigationOnClickListener(Toolbar toolbar, Runnable action) {
        toolbar.setNavigationOnClickListener(action == null ? null : v -> action.run());
    }

    /**
     * The bound string is a translation key, e.g. "TR_WAITING_PRESAMPLES".
     */
    @BindingAdapter("titleTranslation")
    public static void setTitleTranslation(Toolbar toolbar, String key) {
        toolbar.setTitle(I18nUtils.getTranslatedResource(key));
    }

    /**
     * Sets the navigation icon tinted with the given colour.
     */
    @BindingAdapter({"navigationIconTint", "navigationIcon"})
    public static void setNavigationIconTint(Toolbar toolbar, int color, Drawable icon) {
        Drawable tinted = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(tinted, color);
        toolbar.setNavigationIcon(tinted);
    }

    /**
     * The click hands the view's context to the action.
     */
    @BindingAdapter("onClick")
    public static void setOnClickListener(View view, Consumer<Context> action) {
        view.setOnClickListener(v -> action.accept(v.getContext()));
    }

    /**
     * When true, the view gets the theme's selectable item background (the touch ripple) over its own background.
     */
    @BindingAdapter("injectSelectableBackground")
    public static void injectSelectableBackground(View view, boolean inject) {
        if (inject) {
            TypedValue outValue = new TypedValue();
            view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            Drawable ripple = ContextCompat.getDrawable(view.getContext(), outValue.resourceId);
            Drawable own = view.getBackground();
            view.setBackground(own == null ? ripple : new LayerDrawable(new Drawable[]{own, ripple}));
        }
    }

    @BindingAdapter("drawableResource")
    public static void setDrawableResource(ImageView view, int drawableRes) {
        view.setImageResource(drawableRes);
    }
}
