package com.rentavel.dragonce.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import unnamed.ApiCallbacks;
import unnamed.ApiUrls;
import unnamed.AppPreferences;
import unnamed.CacheManager;
import unnamed.HttpRequests;
import unnamed.RequestParams;
import unnamed.RequestTask;

/** Requests built by the app's builders go through HttpRequests to the backend stand-in of the cloud the user chose. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {

    private BackendStandIn backend;
    private Context context;
    private final Object[] result = new Object[1];

    @Before
    public void chooseStandInCloud() throws Exception {
        backend = new BackendStandIn(0, "");
        context = RuntimeEnvironment.getApplication();
        AppPreferences.saveAccessToken(context, new JSONObject().put("", backend.url()).toString());
    }

    @After
    public void stop() {
        backend.stop();
    }

    private final ApiCallbacks.ResultCallback2<Object> callback = new ApiCallbacks.ResultCallback2<Object>() {
        @Override
        public void onSuccess(Object body) {
            result[0] = body;
        }

        @Override
        public void onFailure(Exception e) {
            result[0] = e;
        }
    };

    private Object await() throws InterruptedException {
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object got = result[0];
        result[0] = null;
        return got;
    }

    @Test
    public void builtRequestReachesStandInAndReplyComesBack() throws Exception {
        HashMap<String, Object> params = RequestParams.buildPublicFourParams(context, "token", "sub", "uid", "session-7");
        RequestTask task = HttpRequests.getAsyncRaw(context, ApiUrls.USER_CHECK, params, callback);

        Object reply = await();
        assertTrue(String.valueOf(reply), reply instanceof JSONObject);
        assertEquals("session-7", backend.forms.get(0).get("").get(0));
        assertTrue(task.isDone());
    }

    @Test
    public void storedFileDownloadsIntoItsFileUnderTheNameFromTheReply() throws Exception {
        // the file is posted to the stand-in directly: the app's own upload path names its charset with a hidden string
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("", "minutes.txt", RequestBody.create(MediaType.parse("text/plain"), "agenda")).build();
        new OkHttpClient().newCall(new Request.Builder().url(backend.url()).post(form).build()).execute().close();

        File dest = new File(context.getFilesDir(), "download.bin");
        HttpRequests.downloadFile(context, ApiUrls.DOWNLOAD_URL, "key-1", RequestParams.buildPublicFourParams(context, "", "", "", "minutes.txt"), dest, callback);

        assertEquals(dest, await());
        assertArrayEquals("agenda".getBytes(), Files.readAllBytes(dest.toPath()));
        assertEquals("minutes.txt", CacheManager.getInstance().findFileName("key-1", ""));
    }
}
