/*
 * Each test sends requests through BaseService.getSync and casts the reply to the response type it
 * expects. The login test needs no stored session. The other two first call logInAsTheApp, which
 * stores the returned user and password in LoginUtils before any list or create request. The
 * incidence test chains three calls: it fetches a sample by its full number, creates an incidence
 * from that sample's number, year and company, then lists incidences filtered on the same number
 * and year.
 */
package com.zenmeren.iproma.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenmeren.iproma.host.PhoneTest;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleIncidence;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.webservice.base.BaseService;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.incidences.create.CreateIncidenceRequest;
import com.zenmeren.iproma.webservice.incidences.list.IncidencesListRequest;
import com.zenmeren.iproma.webservice.incidences.list.IncidencesListResponse;
import com.zenmeren.iproma.webservice.login.LoginRequest;
import com.zenmeren.iproma.webservice.login.LoginResponse;
import com.zenmeren.iproma.webservice.samples.SamplesRequest;
import com.zenmeren.iproma.webservice.samples.SamplesResponse;

import org.junit.Test;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The web service as the app's BaseService calls it: login, a filtered and paged sample list, an incidence created and listed.
 */
public class WebServiceTest extends PhoneTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so this field never carries service
     * state from one test to the next.
     */
    private final BaseService mService = new BaseService();

    @Test
    public void loginGivesTheUserForTheRightPasswordOnly() throws Exception {
        // Appending "x" gives a password that differs from PASSWORD, so the call must fail with
        // the message and no user.
        LoginResponse wrong = (LoginResponse) mService.getSync(new LoginRequest(USER, PASSWORD + "x"));
        assertFalse(wrong.isSuccess());
        assertEquals("Usuario o contraseña incorrectos", wrong.getErrorMessage());
        assertNull(wrong.getUser());

        LoginResponse good = (LoginResponse) mService.getSync(new LoginRequest(USER, PASSWORD));
        assertTrue(good.isSuccess());
        assertEquals(USER, good.getUser().getLogin());
        // List.equals compares element by element, so the roles must match in this exact order.
        assertEquals(List.of("PREREGISTRO", "XLSAVANZADO"), good.getUser().getRoles());
        assertFalse(good.getUser().getUserToken().isEmpty());
    }

    @Test
    public void samplesAreFilteredSortedAndPagedWithTheirTotal() throws Exception {
        // The list request is made only after a login is stored, as the app does before it reaches
        // the sample list.
        logInAsTheApp();
        // 22 of the seed's 28 samples are finished; newest first, page 1 (rows 21 on) holds the two oldest.
        WSFilter filter = new WSFilter("and", "sampledDate", "desc");
        filter.addFilter(new Filter("status", "FINALIZADA", "eq"));

        // The 22 matches fill page 0 with rows 1 to 20, so only 22 − 20 = 2 rows are left for page
        // 1.
        SamplesResponse page = (SamplesResponse) mService.getSync(new SamplesRequest(filter, 1));

        assertTrue(page.isSuccess());
        // getTotal counts every match, not just the rows on this page, so it is 22 while the page
        // holds 2.
        assertEquals(22, page.getTotal());
        assertEquals(List.of("0012327", "0011950"),
                page.getRetrievedSamples().stream().map(Sample::getIdNumberFull).collect(Collectors.toList()));
    }

    @Test
    public void aCreatedIncidenceIsListedFirstWithItsSample() throws Exception {
        logInAsTheApp();
        WSFilter bySample = new WSFilter("and");
        bySample.addFilter(new Filter("sampleNumberFull", "0012304", "eq"));
        // The sample is fetched from the service rather than built by hand, so its year and
        // company id are the ones the service holds.
        Sample sample = ((SamplesResponse) mService.getSync(new SamplesRequest(bySample, 0))).getSearchedSample();
        // as the incidence screen builds it
        SampleIncidence incidence = new SampleIncidence("Muestra turbia", new Date(), "El agua llegó turbia.");
        incidence.setSampleNumberFull(sample.getIdNumberFull());
        // The number and the year are both needed, because the listing below filters on them.
        incidence.setYear(sample.getYear());

        assertTrue(mService.getSync(new CreateIncidenceRequest(incidence, sample.getCompanyId())).isSuccess());

        // as the incidence list screen asks for a sample's incidences
        WSFilter filter = new WSFilter("and", "date", "desc");
        filter.addFilter(new Filter("sampleNumberFull", sample.getIdNumberFull(), "contains"));
        // Filter values are text, so the year is passed through String.valueOf.
        filter.addFilter(new Filter("year", String.valueOf(sample.getYear()), "eq"));
        IncidencesListResponse list = (IncidencesListResponse) mService.getSync(new IncidencesListRequest(filter, 0));

        // This assumes exactly one incidence already existed for the sample. Sorting by date
        // descending puts the new one, dated now, at index 0 and the older one at index 1.
        assertEquals(2, list.getTotal());
        SampleIncidence created = list.getIncidencesList().get(0);
        assertEquals(List.of("Muestra turbia", "El agua llegó turbia.", "0012304"),
                List.of(created.getTitle(), created.getDescription(), created.getSampleNumberFull()));
        // Only the incidence sent through CreateIncidenceRequest is expected to carry this flag.
        assertTrue(created.isCreatedFromApp());
        assertEquals("Envase mal cerrado", list.getIncidencesList().get(1).getTitle());
    }

    /** Logs in and keeps the user, as the login screen does. */
    private void logInAsTheApp() throws Exception {
        LoginResponse response = (LoginResponse) mService.getSync(new LoginRequest(USER, PASSWORD));
        // The plain password is stored along with the user, as well as the user from the response.
        LoginUtils.getInstance().loginWithUser(response.getUser(), PASSWORD);
    }
}
