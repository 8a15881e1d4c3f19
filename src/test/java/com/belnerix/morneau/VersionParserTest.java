/*
 * Tests the version check end to end through ValidateVersionTask and, directly, how
 * VersionParser.parseJSON merges JSON from the stub server into a VersionData. validate() starts
 * the task, records only the versionValidated result and blocks until it arrives. The second test
 * feeds one VersionData three replies in turn, a logged-in one, a logged-out one and a rejected
 * one, so each assertion depends on the state the previous reply left behind.
 */
package com.belnerix.morneau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belnerix.morneau.data.Article;
import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.data.VersionData;
import com.belnerix.morneau.task.ValidateVersionTask;
import com.belnerix.morneau.testing.AppTestBase;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class VersionParserTest extends AppTestBase {

    private ResultData validate() {
        // A one-element array lets the anonymous delegate hand its result out, since it can only
        // capture effectively final locals.
        final ResultData[] out = new ResultData[1];
        new ValidateVersionTask(context, new AppStartUpAsyncDelegate() {
            @Override
            public void versionValidated(ResultData resultData) {
                out[0] = resultData;
            }

            // Left empty: only the version result matters to these tests.
            @Override
            public void articlesUpdated(ResultData resultData) {
            }

            @Override
            public void generalDataFetched(GeneralData generalData) {
            }
        }, null).execute();
        // The wait ends only once versionValidated has delivered a non-null result.
        waitFor("the version check", () -> out[0] != null);
        return out[0];
    }

    @Test
    public void malformedVersionFileFailsTheCheck() {
        // The version content is set to a string that is not a version; the test asserts only that
        // the result is not SUCCESSFUL, not which failure it is.
        server.content.version = "unknown";
        assertNotEquals(ResultData.SUCCESSFUL, validate().getResult());
    }

    @Test
    public void loggedOutJsonClearsTheOrganizationAndARejectedOneLeavesTheData() {
        server.content.registerToken("t1", "avery@example.com", "Acme", "1-800-555-0100", "42");
        server.content.addActivity("avery@example.com", "Counselling", "2024-05-01", "Open");
        VersionData versionData = new VersionData();
        // A return of 1 marks an accepted reply; the logged-in reply for token t1 carries the one
        // registered activity and the career counselling service code.
        assertEquals(1, VersionParser.parseJSON(versionData, server.content.versionInfo("t1").toString()));
        assertEquals(1, versionData.getMyActivities().size());
        assertTrue(versionData.getServiceCodes().contains("CAREER_COUNSELLING"));

        // With a null token the stub builds the logged-out reply; parsing it must clear the
        // organization, the activities and the career counselling code.
        String loggedOut = server.content.versionInfo((String) null).toString();
        assertEquals(1, VersionParser.parseJSON(versionData, loggedOut));
        assertNull(versionData.getOrganizationName());
        assertNull(versionData.getOrganizationId());
        assertTrue(versionData.getMyActivities().isEmpty());
        assertFalse(versionData.getServiceCodes().contains("CAREER_COUNSELLING"));

        Map<String, List<Article>> articles = versionData.getArticlesMap();
        // The Status field is rewritten from 1 to 0, so parseJSON returns 0, and assertSame checks
        // that the articles map is still the same object.
        assertEquals(0, VersionParser.parseJSON(versionData, loggedOut.replace("\"Status\":1", "\"Status\":0")));
        assertSame(articles, versionData.getArticlesMap());
    }
}
