package com.miterix.dealer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miterix.dealer.model.Global;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Points the app at a MockWebServer and runs its tasks on one background thread that the tests can
 * wait for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    private static final Pattern PART = Pattern.compile(
            "name=\"([^\"]+)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL);

    protected final MockWebServer server = new MockWebServer();
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void pointAtServer() throws Exception {
        server.start();
        Global.SERVER_URL = server.url("/").toString();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        background.shutdown();
    }

    protected void reply(String... bodies) {
        for (String body : bodies)
            server.enqueue(new MockResponse().setBody(body));
    }

    /** Lets every started task, and any task its result starts, finish on the main thread. */
    protected void settle() throws Exception {
        for (int k = 0; k < 3; k++) {
            background.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Takes the next request, checks its endpoint and returns its form fields. */
    protected Map<String, String> request(String endpoint) throws Exception {
        RecordedRequest request = server.takeRequest();
        org.junit.Assert.assertEquals("/" + endpoint, request.getPath());
        Map<String, String> fields = new HashMap<>();
        Matcher m = PART.matcher(request.getBody().readUtf8());
        while (m.find())
            fields.put(m.group(1), m.group(2));
        return fields;
    }
}
