/*
 * Shows the privacy policy in a full-screen dialog and records when the user accepts it.
 * initComponents starts one fetch. On success the HTML goes into the WebView and the accept button
 * gets a listener that reports that response's version. On failure an error dialog appears and the
 * button only closes the dialog. Either way the spinner is then hidden and the button enabled.
 * Accepting runs through executeInLoadingContext, which holds the button in a disabled loading
 * state around the request and then dismisses the dialog or shows an error. Small adapters turn
 * callback services into futures and send every view update to the owner activity's UI thread.
 */
package com.zenmeren.iproma.activities.legal_info;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseDialog;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.webservice.base.BaseService;
import com.zenmeren.iproma.webservice.notifications.update.UpdateNotificationConfigRequest;
import com.zenmeren.iproma.webservice.notifications.update.UpdateNotificationConfigResponse;
import com.zenmeren.iproma.webservice.privacy_policy.RetrievePrivacyPolicyRequest;
import com.zenmeren.iproma.webservice.privacy_policy.RetrievePrivacyPolicyResponse;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.BiConsumer;
import java9.util.function.Consumer;
import java9.util.function.Function;
import java9.util.function.Supplier;
import java9.util.stream.Stream;

public class LegalInfoDialog extends IpromaBaseDialog {

    private TextView mButtonAccept;

    private WebView mWebViewText;

    private ProgressBar mProgressBar;

    /**
     * Not cancelable, so back presses and outside taps leave it open and only dismiss() closes it.
     * The owner activity must be set because every runOnUiThread helper posts through
     * getOwnerActivity().
     */
    public LegalInfoDialog(Activity owner) {
        super(owner);

        setCancelable(false);
        setOwnerActivity(owner);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the window that is now showing is stretched to fill the
        // screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    @Override
    protected void initComponents() {
        mButtonAccept = findViewById(R.id.tv_dialog_legal_info);
        mWebViewText = findViewById(R.id.ww_dialog_legal_info);
        mProgressBar = findViewById(R.id.pb_dialog_legal_info);

        // On success, compose renders the HTML first and then installs the accepting listener,
        // both in one UI post. exceptionally turns a failure into a normal null result, so both
        // thenRun stages below run on either path.
        requestPrivacyPolicy()
                .thenAccept(runOnUiThread(compose(this::updateWebViewHtml, this::updateButtonAcceptClickListener)))
                .exceptionally(ignoreReturnAndParamsValues(runOnUiThread(() -> {
                    showDialogError();
                    // With no policy loaded there is nothing to accept: the button only closes the
                    // dialog, and the policy is asked again at the next start.
                    mButtonAccept.setOnClickListener(view -> dismiss());
                })))
                .thenRun(runOnUiThread(this::hideLoadingIndicator))
                .thenRun(runOnUiThread(this::enableButtonAccept));
    }

    /**
     * The version from this response is what gets reported on accept, so the accepting listener is
     * set only once a policy has loaded.
     */
    private void updateButtonAcceptClickListener(RetrievePrivacyPolicyResponse privacyPolicyResponse) {
        // whenComplete in executeInLoadingContext passes the failure on unchanged, so
        // exceptionally here still sees it and shows the error. The button returns to idle
        // whatever the outcome.
        mButtonAccept.setOnClickListener(view -> executeInLoadingContext(() -> notifyUserAcceptedPrivacyPolicy(privacyPolicyResponse.getVersion()))
                .thenRun(runOnUiThread(this::dismiss))
                .exceptionally(ignoreReturnAndParamsValues(runOnUiThread(this::showDialogError))));
    }

    /**
     * Turns the callback service into a future. A successful reply completes it with the cast
     * response, and any other reply fails it with the server's error message.
     */
    private CompletableFuture<UpdateNotificationConfigResponse> notifyUserAcceptedPrivacyPolicy(long version) {
        CompletableFuture<UpdateNotificationConfigResponse> completableFuture = new CompletableFuture<>();

        new BaseService().getGetAsync(new UpdateNotificationConfigRequest(version), (name, response) -> {
            if (response.isSuccess()) {
                completableFuture.complete((UpdateNotificationConfigResponse) response);
            } else {
                completableFuture.completeExceptionally(new Throwable(response.getErrorMessage()));
            }
        });

        return completableFuture;
    }

    /**
     * The supplier is called only after the loading update has been handed to the UI thread, and
     * idle is restored whether the request succeeds or fails. The returned future keeps the
     * request's own result or failure.
     */
    private <T> CompletableFuture<T> executeInLoadingContext(Supplier<CompletableFuture<T>> function) {
        return CompletableFuture.runAsync(runOnUiThread(this::updateButtonAcceptToLoading))
                .thenCompose(ignored -> function.get())
                .whenComplete(ignoreParams(runOnUiThread(this::updateButtonAcceptToIdle)));
    }

    /**
     * Runs after the first load whether it succeeded or not. After a failure, clicking only
     * closes the dialog.
     */
    private void enableButtonAccept() {
        mButtonAccept.setTextColor(getAccentColor());
        mButtonAccept.setEnabled(true);
    }

    private void updateButtonAcceptToIdle() {
        mButtonAccept.setText(I18nUtils.getTranslatedResource(R.string.TR_ACEPTO));
        mButtonAccept.setEnabled(true);
        mButtonAccept.setTextColor(getAccentColor());
    }

    private void updateButtonAcceptToLoading() {
        // While disabled, taps are ignored until updateButtonAcceptToIdle enables the button
        // again.
        mButtonAccept.setText("\u00B7\u00B7\u00B7");
        mButtonAccept.setEnabled(false);
        mButtonAccept.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_34434A_A54));
    }

    @ColorInt
    private int getAccentColor() {
        // Resolves the theme's colorAccent, following references, and returns the resolved data as
        // a color int.
        final TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    private void showDialogError() {
        DialogUtils.showDialog(getContext(), I18nUtils.getTranslatedResource(R.string.TR_ERROR_OBTENIENDO_INFORMACION));
    }

    private void hideLoadingIndicator() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void updateWebViewHtml(RetrievePrivacyPolicyResponse response) {
        // The content is passed as HTML text encoded in UTF-8, not as URL data, so '#', '%' and
        // non-ASCII characters show as they are.
        mWebViewText.loadDataWithBaseURL(null, response.getContent(), "text/html", "UTF-8", null);
    }

    private CompletableFuture<RetrievePrivacyPolicyResponse> requestPrivacyPolicy() {
        CompletableFuture<RetrievePrivacyPolicyResponse> completableFuture = new CompletableFuture<>();

        new BaseService().getGetAsync(new RetrievePrivacyPolicyRequest(), (name, response) -> {
            if (response.isSuccess()) {
                completableFuture.complete((RetrievePrivacyPolicyResponse) response);
            } else {
                completableFuture.completeExceptionally(new Throwable(response.getErrorMessage()));
            }
        });

        return completableFuture;
    }

    /**
     * Stages can run on a pool thread (runAsync) or wherever the service callback fires, but views
     * must be touched on the UI thread. The wrapper returns as soon as it hands the work off, so
     * later stages do not wait for it. Work handed off in order still runs in order.
     */
    private Runnable runOnUiThread(Runnable runnable) {
        return () -> getOwnerActivity().runOnUiThread(runnable);
    }

    private <T> Consumer<T> runOnUiThread(Consumer<T> consumer) {
        return value -> getOwnerActivity().runOnUiThread(() -> consumer.accept(value));
    }

    @SafeVarargs
    private final <T> Consumer<T> compose(Consumer<T>... consumers) {
        return value -> {
            Stream.of(consumers)
                    .forEach(tConsumer -> tConsumer.accept(value));
        };
    }

    /**
     * Adapts a runnable for exceptionally: it ignores the throwable and returns null, so the
     * future completes normally and later stages run.
     */
    private <T, Q> Function<T, Q> ignoreReturnAndParamsValues(Runnable runnable) {
        return value -> {
            runnable.run();
            return null;
        };
    }

    /**
     * Adapts a runnable for whenComplete, ignoring both the result and the throwable. whenComplete
     * still passes the original outcome on.
     */
    private <T, Q> BiConsumer<T, Q> ignoreParams(Runnable runnable) {
        return (ignored1, ignored2) -> runnable.run();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_legal_info;
    }

}
