package com.rentavel.dragonce.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.network.exception.InvalidTokenException;
import com.rentavel.dragonce.network.exception.SystemMaintenanceException;
import com.rentavel.dragonce.network.exception.VersionOutdatedException;
import com.rentavel.dragonce.network.exception.WrongMobileAppException;
import com.rentavel.dragonce.ui.view.activity.AuthLoginActivity;
import com.rentavel.dragonce.ui.view.activity.MainActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.ApiCallbacks;
import unnamed.CredentialDatabase;

/** The server statuses every request's reply goes through. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallbacksTest {

    private final Activity activity = Robolectric.buildActivity(AuthLoginActivity.class).setup().get();
    private Object result;

    private final ApiCallbacks.ResultCallback2<Object> callback = new ApiCallbacks.ResultCallback2<Object>() {
        @Override
        public void onSuccess(Object body) {
            result = body;
        }

        @Override
        public void onFailure(Exception e) {
            result = e;
        }
    };

    private Object reply(Callback handler, String status) throws Exception {
        Response response = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"\":\"" + status + "\"}"))
                .build();
        handler.onResponse(null, response);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void maintenanceAndOldVersionAndWrongAppFailTheRequestAndTellTheUser() throws Exception {
        Callback status = ApiCallbacks.createStatusCallback(activity, callback, Looper.getMainLooper());

        assertTrue(reply(status, "-5") instanceof SystemMaintenanceException);
        assertEquals(activity.getString(R.string.down_for_maintenance_toast), ShadowToast.getTextOfLatestToast());

        assertTrue(reply(status, "-4") instanceof VersionOutdatedException);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // with no app on the device that opens the store link, the update button says so instead of failing
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.internal_open_file_format_not_supported_message), ShadowToast.getTextOfLatestToast());

        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(reply(ApiCallbacks.createRequestCallback(activity, callback, new HashMap<>(), 0, Looper.getMainLooper()), "4") instanceof WrongMobileAppException);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sessionLogoutSignsOutAndGoesHome() throws Exception {
        Credential credential = new Credential("s1", "Org", "a@b.c", "token-1", "u1", "User", false, 0);
        CredentialDatabase.getInstance(activity).save(credential);
        CredentialDatabase.getInstance(activity).markCurrent(credential);
        Callback request = ApiCallbacks.createRequestCallback(activity, callback, new HashMap<>(), 0, Looper.getMainLooper());

        assertTrue(reply(request, "-1") instanceof InvalidTokenException);
        assertNull(App.getInstance().loadCredential());
        assertEquals(0, CredentialDatabase.getInstance(activity).count());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
