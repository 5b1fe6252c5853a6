/*
 * Keeps the current user's sample drafts in a shared LiveData and turns a chosen draft into an
 * InsertSampleRequest. loadDrafts fetches the drafts and posts them to sDrafts, from which hasData
 * is derived, while isLoadingData exposes the loading state. solveRequestParamsForDraft copies
 * plain fields from the draft, then runs five lookups against the other repositories at once and
 * fills the request as each ends. insertDraft sends a filled request and reloads the list
 * afterward so observers see the new state.
 */
package com.zenmeren.iproma.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.zenmeren.iproma.model.Budget;
import com.zenmeren.iproma.model.BudgetSection;
import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleOrigin;
import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.model.SampleType;
import com.zenmeren.iproma.utils.LoadableLiveData;
import com.zenmeren.iproma.webservice.pre_samples.getAll.GetAllSamplesRequest;
import com.zenmeren.iproma.webservice.samples.addNew.InsertSampleRequest;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import java9.util.Optional;
import java9.util.concurrent.CompletableFuture;

public class SampleDraftsRepository {

    /**
     * Static, so every observer of getDrafts shares it; it holds no value until the first load
     * posts one.
     */
    private static final MutableLiveData<List<Sample>> sDrafts = new MutableLiveData<>();
    /**
     * True when the posted list has at least one draft; it emits nothing until sDrafts gets its
     * first value.
     */
    private static final LiveData<Boolean> sHasData =  Transformations.map(sDrafts, list -> !list.isEmpty());
    /**
     * Serves both as the loading flag returned by isLoadingData and as the runner for loadDrafts.
     */
    private static final LoadableLiveData sIsLoadingData = new LoadableLiveData();

    /**
     * postValue is used because the request future may complete off the main thread; the list
     * reaches observers later on the main thread. The returned future completes once the list is
     * posted.
     */
    public static CompletableFuture<Void> loadDrafts(){
        return sIsLoadingData.executeInContext(
                () -> requestAllDrafts()
                        .thenAccept(sDrafts::postValue)
        );
    }

    private static CompletableFuture<List<Sample>> requestAllDrafts(){
        return GetAllSamplesRequest.onlyDraftsAssignedToCurrentUser();
    }

    public static LiveData<Boolean> hasData(){
        return sHasData;
    }

    public static LiveData<Boolean> isLoadingData(){
        return sIsLoadingData;
    }

    public static LiveData<List<Sample>> getDrafts(){
        return sDrafts;
    }

    /**
     * thenCompose chains the reload, so the returned future completes only after both the insert
     * and the reload; if the insert fails, no reload runs and the failure passes through.
     */
    public static CompletableFuture<Void> insertDraft(InsertSampleRequest request){
        return request.executeAsFuture()
                .thenCompose(response -> loadDrafts());
    }

    /**
     * Each lookup completes with null when the draft lacks the ids it needs, so the matching
     * setter then receives null. If any lookup fails, allOf fails and no request is returned.
     */
    public static CompletableFuture<InsertSampleRequest> solveRequestParamsForDraft(Sample draft){
        InsertSampleRequest request = new InsertSampleRequest();
        request.setDate(draft.getDateTimestamp());
        request.setDraftId(draft.getId());
        request.setUrgent(draft.isUrgente());
        request.setUrgentReason(draft.getUrgencyReason());
        request.setInSituParameters(draft.getInSituParameters());
        request.setScannedContainers(draft.getPreSampleContainers());
        request.setParameters(draft.getPreSampleParameters());
        // A draft without parameters gives an empty array here, never null.
        request.setBudgetParameters(Arrays.asList(draft.getBudgetSampleParameters()));

        // The five lookups run at once; each thenAccept writes a different field of the shared
        // request, and allOf waits for all of them before the request is handed back.
        return CompletableFuture.allOf(
                requestCustomerForDraft(draft).thenAccept(request::setCustomer),
                requestBudgetForDraft(draft).thenAccept(request::setBudget),
                requestBudgetSectionForDraft(draft).thenAccept(request::setBudgetSection),
                requestSamplingOriginForDraft(draft).thenAccept(request::setSampleOrigin),
                requestSampleTypeForDraft(draft).thenAccept(request::setSampleType)
        ).thenApply(vOid -> request);
    }

    /**
     * A customer id of zero or less means no customer, so no request is sent.
     */
    private static CompletableFuture<Customer> requestCustomerForDraft(Sample draft){
        if(draft.getCustomerId() > 0){
            return CustomerRepository.getOneWithFilter(new CustomerRepository.CustomerFilter().withCustomerId(draft.getCustomerId()));
        } else return CompletableFuture.completedFuture(null);
    }

    /**
     * All seven values must be set in the validValue sense; for example a draft with budget year 0
     * gets a null type without any call.
     */
    private static CompletableFuture<SampleType> requestSampleTypeForDraft(Sample draft){
        if(Stream.of(draft.getSampleTypeId(), draft.getCustomerId(), draft.getBudgetCompanyId(), draft.getBudgetYear(),
                draft.getBudgetOfferId(), draft.getBudgetVersion(), draft.getBudgetSectionId())
                .allMatch(value -> validValue(value))
        ){
            return SampleTypesRepository.getOneWithFilter(draft.getCustomerId(), draft.getBudgetCompanyId(), draft.getBudgetYear(),
                    draft.getBudgetOfferId(), draft.getBudgetVersion(), draft.getBudgetSectionId(),
                    new SampleTypesRepository.SampleTypesFilter().withId(draft.getSampleTypeId()));
        } else return CompletableFuture.completedFuture(null);
    }

    /**
     * Prefers a server lookup by sampling point code. Without a positive code, a non-empty
     * description alone builds a local SampleOrigin carrying the unset code and that description;
     * with neither, the origin is null. Example: code 0 with a description gives a SampleOrigin
     * with code 0.
     */
    private static CompletableFuture<SampleOrigin> requestSamplingOriginForDraft(Sample draft){
        if(draft.getSamplingPointId() > 0){
            return SampleOriginsRepository.getOneWithFilter(
                        new SampleOriginsRepository.SampleOriginsFilter().withSamplingPointCode(draft.getSamplingPointId()));
        } else if(Optional.ofNullable(draft.getSamplingPointDescription()).
                filter(s -> !s.isEmpty())
                .isPresent()){
            return CompletableFuture.completedFuture(new SampleOrigin(draft.getSamplingPointId(),
                    draft.getSamplingPointDescription()));
        } else return CompletableFuture.completedFuture(null);
    }

    /**
     * Checks the five budget values; the section id is not among them and goes into the filter as
     * the draft holds it.
     */
    private static CompletableFuture<BudgetSection> requestBudgetSectionForDraft(Sample draft){
        if(Stream.of(draft.getCustomerId(), draft.getBudgetCompanyId(), draft.getBudgetYear(),
                draft.getBudgetOfferId(), draft.getBudgetVersion())
                .allMatch(value -> validValue(value))
        ) {
            return BudgetSectionsRepository.getOneWithFilter(draft.getCustomerId(), draft.getBudgetCompanyId(), draft.getBudgetYear(),
                    draft.getBudgetOfferId(), draft.getBudgetVersion(),
                    new BudgetSectionsRepository.BudgetSectionsFilter().withSectionId(draft.getBudgetSectionId()));
        }else return CompletableFuture.completedFuture(null);
    }

    /**
     * All five budget keys must be set; they become clientId, year, version, companyId and offerId
     * equality conditions on one filter.
     */
    private static CompletableFuture<Budget> requestBudgetForDraft(Sample draft){
        if(Stream.of(draft.getCustomerId(), draft.getBudgetYear(), draft.getBudgetVersion(), draft.getBudgetCompanyId(), draft.getBudgetOfferId())
                .allMatch(value -> validValue(value))
        ) {
            return BudgetsRepository.getOneWithFilter(
                    draft.getCustomerId(),
                    new BudgetsRepository.BudgetsFilter().withCustomerId(draft.getCustomerId())
                            .withYear(draft.getBudgetYear())
                            .withVersion(draft.getBudgetVersion())
                            .withCompanyId(draft.getBudgetCompanyId())
                            .withOfferId(draft.getBudgetOfferId())
            );
        } else return CompletableFuture.completedFuture(null);
    }

    private static CompletableFuture<List<SampleParameter>> requestBudgetSampleParametersForDraft(Sample draft){
        if(Optional.ofNullable(draft.getBudgetSampleParameters())
                .map(SampleDraftsRepository::hasData).orElse(false)
        ){
            return SampleParametersRepository.getWithFilter(
                    new SampleParametersRepository.SampleParametersFilter("or").withIds(
                            Arrays.stream(draft.getBudgetSampleParameters()).map(SampleParameter::getParameterId).toArray(Long[]::new)
                    )
            );
        } else return CompletableFuture.completedFuture(Collections.emptyList());
    }

    private static CompletableFuture<List<SampleParameter>> requestSampleParametersForDraft(Sample draft){
        if(Optional.ofNullable(draft.getPreSampleParameters())
                .map(SampleDraftsRepository::hasData).orElse(false)
        ){
            return SampleParametersRepository.getWithFilter(
                    new SampleParametersRepository.SampleParametersFilter("or").withIds(
                            Arrays.stream(draft.getPreSampleParameters()).map(SampleParameter::getParameterId).toArray(Long[]::new)
                    )
            );
        } else return CompletableFuture.completedFuture(Collections.emptyList());
    }

    // Null values and non-positive numbers count as unset
    private static boolean validValue(final Serializable value){
        // Stream.of boxes the draft's numbers, so they arrive here as Long or Integer; any other
        // non-null value, such as a String, counts as set. Example: customer id 5L passes, 0L
        // fails.
        if(value == null){
            return false;
        } else if(value instanceof Long){
            return (long) value > 0;
        } else if(value instanceof Integer){
            return (int) value > 0;
        } else  return true;
    }

    private static boolean hasData(Object[] array){
        return array.length > 0;
    }

}
