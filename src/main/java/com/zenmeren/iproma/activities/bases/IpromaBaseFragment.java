/*
 * Base fragment that inflates a subclass layout, passes the root view to initGraphicalElements and
 * calls refreshData on every resume after reporting the screen to the tracker. GET requests go
 * through one lazily created BaseService, optionally behind a non-cancellable progress dialog.
 * onCallObtained dismisses that dialog and shows the error message of a failed response, but only
 * while the fragment is attached.
 */
package com.zenmeren.iproma.activities.bases;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.webservice.base.BaseRequest;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.BaseService;
import com.zenmeren.iproma.webservice.base.IServiceResponse;

public abstract class IpromaBaseFragment extends Fragment implements IServiceResponse{

    //region Global Properties

    private ProgressDialog mProgressDialog;
    private BaseService baseService;

    //endregion

    //region Fragment Override

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutResource(), container, false);
        // Subclasses set up their views here, before the view is returned to the framework.
        this.initGraphicalElements(view);

        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //endregion

    //region Lifecycle

    @Override
    public void onResume() {
        super.onResume();
        TrackerManager.getInstance().trackScreenWithFragment(this);
        // Runs on each resume, including returns from other screens, so subclasses reload their
        // data there.
        refreshData();
    }

    //endregion

    //region IServices

    /**
     * Realiza llamadas mediante métodos GET de manera ASYNC
     *
     * @param paramRequest Parámetros para la consulta
     */
    @SuppressWarnings("unused")
    protected void requestWebservice(final BaseRequest paramRequest, final IServiceResponse paramResponse) {

        // One BaseService is created on first use and shared by later requests.
        if (baseService == null) {
            baseService = new BaseService();
        }

        baseService.getGetAsync(paramRequest, paramResponse);
    }

    @SuppressWarnings("unused")
    protected void requestWebservice(final BaseRequest paramRequest, final IServiceResponse paramResponse, final String paramShowProgress) {

        Context mContext = getContext();

        // The dialog cannot be cancelled and is indeterminate; only onCallObtained dismisses it.
        // One still shown for an earlier request is dismissed first, so none is left unreferenced.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = ProgressDialog.show(mContext, "", paramShowProgress, true, false);

        if (baseService == null) {
            baseService = new BaseService();
        }

        baseService.getGetAsync(paramRequest, paramResponse);
    }

    @Override
    public void onCallObtained(final String call, final BaseResponse response) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // isAdded stops an error dialog from being shown for a fragment that is no longer attached
        // to an activity.
        if (!response.isSuccess() && isAdded()) {
            DialogUtils.showDialog(getContext(), response.getErrorMessage());
        }
    }

    //endregion

    //region Methods

    protected abstract void initGraphicalElements(final View rootView);

    protected abstract void refreshData();

    protected abstract int getLayoutResource();

    protected void showProgressDialog(String argText) {
        try {
            // Unlike the request overload, this dialog uses the default cancellable setting. A
            // failure to show is logged instead of thrown.
            mProgressDialog = ProgressDialog.show(getContext(), "", argText);
        } catch (final Exception e) {
            LogUtils.e("IpromaBaseFragment -> unnable to show dialog");
        }
    }

    protected boolean dialogIsShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    //endregion

}
