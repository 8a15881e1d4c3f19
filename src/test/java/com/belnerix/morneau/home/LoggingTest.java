/*
 * Checks LoggingTask through the GETs the stub server receives on the logger path, reading each
 * request's query parameters. logged(count) waits until count GETs have arrived and returns the
 * parameters of the last, so counts add up over a test: the second test expects its first, second
 * and third GETs in turn.
 */
package com.belnerix.morneau.home;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.belnerix.morneau.activity.MyEAPTestActivity;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.stub.StubServer;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.util.LanguageUtil;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Usage logging (A16): a screen's LoggingTask sends its analytics event, then the logger GET. */
public class LoggingTest extends HomeTestSupport {

    private Map<String, String> logged(int count) {
        waitFor("the logger GET", () -> server.received("/example-bucket/logger.html").size() == count);
        List<StubServer.Request> requests = server.received("/example-bucket/logger.html");
        return requests.get(count - 1).params();
    }

    @Test
    public void homeButtonsLogTheirActivityAndSection() {
        MyEAPTestActivity home = openHome();
        home.findViewById(R.id.changeNumberButton).performClick();
        Map<String, String> params = logged(1);
        assertEquals("homePagePhoneNumber", params.get("activity"));
        assertEquals("HomePhoneChange", params.get("section"));
        assertEquals("Android", params.get("Device"));
        assertEquals(Build.MODEL, params.get("DeviceName"));
        assertEquals(LanguageUtil.getLanguage(), params.get("Language"));
    }

    @Test
    public void urlEntriesKeepTheLastPathSegmentAndActivityEntriesTheWholeName() {
        openHome();
        // With LOGGING_URL only the last path segment is kept: "help/pages/privacy.html" logs
        // "privacy.html".
        new LoggingTask().execute("help/pages/privacy.html", "Help", LoggingTask.LOGGING_URL);
        assertEquals("privacy.html", logged(1).get("activity"));
        new LoggingTask().execute("e/Counselling", "", LoggingTask.TYPE_ACTIVITY);
        assertEquals("e/Counselling", logged(2).get("activity"));
        // The test expects this call without a type to add no logger GET, so the third GET comes
        // from the next call, whose trailing slash leaves an empty last segment.
        new LoggingTask().execute("ignored", "Help");
        new LoggingTask().execute("ignored/", "Help", LoggingTask.LOGGING_URL);
        assertEquals("", logged(3).get("activity"));
    }
}
