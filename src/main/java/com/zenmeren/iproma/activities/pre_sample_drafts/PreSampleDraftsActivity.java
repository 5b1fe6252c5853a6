/*
 * Lists the sample drafts held by SampleDraftsRepository and lets the user open one for editing.
 * The activity binds its layout to a view model and watches two LiveData sources from it: one-off
 * navigation events and a flag that shows or hides a progress dialog. Tapping an item makes the
 * view model ask the repository to resolve the draft's request parameters. On success it posts an
 * event that opens CreateNewSampleActivity; on failure it posts an error dialog event. The nested
 * adapter renders each Sample into a per-row item view model.
 */
package com.zenmeren.iproma.activities.pre_sample_drafts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseActivity;
import com.zenmeren.iproma.activities.sample.addNew.CreateNewSampleActivity;
import com.zenmeren.iproma.databinding.ActivityPreSampleDraftsBinding;
import com.zenmeren.iproma.databinding.FragmentMainResultsItemBinding;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.repositories.SampleDraftsRepository;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.utils.FutureUtils;
import com.zenmeren.iproma.utils.LoadableLiveData;
import com.zenmeren.iproma.utils.SingleLiveEvent;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.samples.addNew.InsertSampleRequest;

import java.util.List;

import java9.util.Optional;
import java9.util.function.Consumer;
import java9.util.stream.Collectors;
import java9.util.stream.StreamSupport;

public class PreSampleDraftsActivity extends IpromaBaseActivity {

    public static void launch(Context context) {
        final Intent preSampleDraftsActivityIntent = new Intent(context, PreSampleDraftsActivity.class);
        context.startActivity(preSampleDraftsActivityIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding gets this activity as lifecycle owner so the LiveData expressions in the
        // layout update while the screen is active.
        final ActivityPreSampleDraftsBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_pre_sample_drafts);
        binding.setViewModel(createViewModel());
        binding.setLifecycleOwner(this);
    }

    private PreSampleDraftsActivityViewModel createViewModel() {
        PreSampleDraftsActivityViewModel viewModel = new ViewModelProvider(this).get(PreSampleDraftsActivityViewModel.class);

        // Events are told apart with instanceof checks, and any other event subclass is ignored.
        viewModel.navigationEvents.observe(this, event -> {
            if (event instanceof NavigationEvent.ShowErrorDialog) {
                DialogUtils.showDialog(this, ((NavigationEvent.ShowErrorDialog) event).getErrorMessage());
            } else if (event instanceof NavigationEvent.NavigateToEditDraftScreen) {
                CreateNewSampleActivity.start(this, (((NavigationEvent.NavigateToEditDraftScreen) event).getInsertSampleRequest()));
            } else if (event instanceof NavigationEvent.GoBack) {
                finish();
            }
        });

        // The progress dialog follows the solving flag, which the view model exposes from
        // solvingDraftLiveData while a draft is being resolved.
        viewModel.isSolvingDraft().observe(this, isSolving -> {
            if (isSolving) {
                showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_CARGANDO_INFORMACION));
            } else {
                hideProgressDialog();
            }
        });

        return viewModel;
    }

//region PreSampleDraftsActivityViewModel

    public static class PreSampleDraftsActivityViewModel extends ViewModel {

        /**
         * Events are posted with postValue, so the view model can emit them from background
         * threads when a future completes.
         */
        private final SingleLiveEvent<NavigationEvent> navigationEventsLiveData = new SingleLiveEvent<>();
        private final LoadableLiveData solvingDraftLiveData = new LoadableLiveData();

        /**
         * Exposed under the read-only LiveData type, so the activity can observe events but not
         * post them.
         */
        public LiveData<NavigationEvent> navigationEvents = navigationEventsLiveData;

        /**
         * Both the loading flag and the drafts list come from static repository calls, so the
         * repository holds that state, not this view model.
         */
        public LiveData<Boolean> isLoadingDrafts() {
            return SampleDraftsRepository.isLoadingData();
        }

        public LiveData<Boolean> isSolvingDraft() {
            return solvingDraftLiveData;
        }

        public LiveData<List<Sample>> getDrafts() {
            return SampleDraftsRepository.getDrafts();
        }

        public void onToolbarButtonBackPressed() {
            navigationEventsLiveData.postValue(new NavigationEvent.GoBack());
        }

        /**
         * The repository future runs through executeInContext on solvingDraftLiveData, which the
         * activity observes to drive the progress dialog. Success continues into
         * goToEditPreSampleDraftScreen with the resolved request. The cast to
         * FutureUtils.IgnoreThrowable lets the no-argument showErrorDialog be used as the
         * exceptionally handler.
         */
        public void onItemClicked(final Sample sample) {
            solvingDraftLiveData.executeInContext(() ->
                    SampleDraftsRepository
                            .solveRequestParamsForDraft(sample)
                            .thenAccept(this::goToEditPreSampleDraftScreen))
                    .exceptionally((FutureUtils.IgnoreThrowable) this::showErrorDialog);
        }

        private void showErrorDialog() {
            navigationEventsLiveData.postValue(new NavigationEvent.ShowErrorDialog(I18nUtils.getTranslatedResource(R.string.TR_ERROR_OBTENIENDO_INFORMACION)));
        }

        private void goToEditPreSampleDraftScreen(final InsertSampleRequest insertSampleRequest) {
            navigationEventsLiveData.postValue(new NavigationEvent.NavigateToEditDraftScreen(insertSampleRequest));
        }

        /**
         * The refresh control only triggers a repository reload; new data reaches the list through
         * getDrafts.
         */
        public void onRefreshControlTriggered() {
            SampleDraftsRepository.loadDrafts();
        }
    }
//endregion

//region NavigationEvent

    abstract static class NavigationEvent {
        public static class GoBack extends NavigationEvent {
        }

        public static class ShowErrorDialog extends NavigationEvent {
            private final String mErrorMessage;

            public ShowErrorDialog(String errorMessage) {
                mErrorMessage = errorMessage;
            }

            public String getErrorMessage() {
                return mErrorMessage;
            }
        }

        private static class NavigateToEditDraftScreen extends NavigationEvent {
            private final InsertSampleRequest mInsertSampleRequest;

            public NavigateToEditDraftScreen(InsertSampleRequest mInsertSampleRequest) {
                this.mInsertSampleRequest = mInsertSampleRequest;
            }

            public InsertSampleRequest getInsertSampleRequest() {
                return mInsertSampleRequest;
            }
        }
    }

    // endregion

//region PreSampleDraftsAdapter

    public static class PreSampleDraftsAdapter extends ListAdapter<Sample, PreSampleDraftsAdapter.PreSampleDraftsAdapterViewHolder> {

        private Consumer<Sample> mOnItemClickListener;

        protected PreSampleDraftsAdapter() {
            // Items are matched by id, but areContentsTheSame always returns false. So if [A(id
            // 1), B(id 2)] is replaced by a new list with the same ids, both rows keep their
            // positions yet are rebound on every submitList.
            super(new DiffUtil.ItemCallback<Sample>() {
                @Override
                public boolean areItemsTheSame(Sample oldItem, Sample newItem) {
                    return oldItem.getId() == newItem.getId();
                }

                @Override
                public boolean areContentsTheSame(Sample oldItem, Sample newItem) {
                    return false;
                }
            });
        }

        @NonNull
        @Override
        public PreSampleDraftsAdapter.PreSampleDraftsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PreSampleDraftsAdapter.PreSampleDraftsAdapterViewHolder(FragmentMainResultsItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PreSampleDraftsAdapter.PreSampleDraftsAdapterViewHolder holder, int position) {
            // The click lambda captures this position's Sample and is set again on each bind, so a
            // recycled holder never reports the previously shown item.
            final Sample item = getItem(position);
            holder.update(item);
            holder.setOnClickListener(() -> mOnItemClickListener.accept(item));
        }

        public void setOnItemClickListener(Consumer<Sample> onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        public static class PreSampleDraftsAdapterViewHolder extends RecyclerView.ViewHolder {

            /**
             * The updater captures this holder's only item view model and binding: each call
             * mutates that view model, then sets it on the binding again so the layout reads the
             * new getter values.
             */
            private final Consumer<Consumer<PreSampleDraftsItemViewModel>> mDataUpdater;

            public PreSampleDraftsAdapterViewHolder(FragmentMainResultsItemBinding binding) {
                super(binding.getRoot());

                PreSampleDraftsItemViewModel viewModel = new PreSampleDraftsItemViewModel();

                mDataUpdater = (consumer) -> {
                    consumer.accept(viewModel);
                    binding.setViewModel(viewModel);
                };
            }

            /**
             * The subtitle joins the container names with ", ", so ["A", "B"] becomes "A, B". The
             * title fills the translated placeholder with the padded id and the status string,
             * using the app locale.
             */
            public void update(final Sample sample) {
                mDataUpdater.accept(viewModel -> {
                    viewModel.setIconDrawableResource(sample.getSampleImageResource());
                    viewModel.setDescription(sample.getSamplingPointDescription());
                    viewModel.setDateText(sample.getDateString());
                    viewModel.setSubTitle(StreamSupport.stream(sample.getPreSampleContainers()).collect(Collectors.joining(", ")));
                    viewModel.setTitle(String.format(StaticResources.APP_LOCALE, (I18nUtils.getTranslatedResourceForFormat(R.string.TR_SAMPLE_ID_AND_STATUS_PLACEHOLDER)), sample.getPaddedId(), sample.getStatusString()));
                });
            }

            /**
             * This goes through the same updater as update, so the row's view model receives the
             * Runnable and the binding is refreshed.
             */
            public void setOnClickListener(final Runnable onClickListener) {
               mDataUpdater.accept(viewModel -> {
                   viewModel.setOnClickListener(onClickListener);
               });
            }
        }

        /**
         * A plain holder with no observable fields: the screen only shows changes when the holder
         * passes it to setViewModel again.
         */
        public static class PreSampleDraftsItemViewModel {

            private String mTitle;
            private String mSubTitle;
            private String mDateText;
            private String mDescription;
            private Integer mIconDrawableResource;
            private Runnable mOnItemClickListener;

            /**
             * A click with no listener set does nothing, because the Optional skips the call.
             */
            public void onItemClicked() {
                Optional.ofNullable(mOnItemClickListener)
                        .ifPresent(Runnable::run);
            }

            // region Properties getters / setters
            public String getTitle() {
                return mTitle;
            }

            public String getSubTitle() {
                return mSubTitle;
            }

            public String getDate() {
                return mDateText;
            }

            public String getDescription() {
                return mDescription;
            }

            public Integer getIconDrawable() {
                return mIconDrawableResource;
            }

            /**
             * The resource id arrives as an int and is stored boxed, so getIconDrawable returns
             * null until this is called.
             */
            public void setIconDrawableResource(int iconDrawableResource) {
                this.mIconDrawableResource = iconDrawableResource;
            }

            public void setDescription(String description) {
                this.mDescription = description;
            }

            public void setDateText(String dateText) {
                this.mDateText = dateText;
            }

            public void setTitle(String titleText) {
                this.mTitle = titleText;
            }

            public void setSubTitle(String subTitle) {
                this.mSubTitle = subTitle;
            }

            public void setOnClickListener(Runnable onItemClickListener) {
                this.mOnItemClickListener = onItemClickListener;
            }
            // endregion
        }
    }

    //endregion
}
