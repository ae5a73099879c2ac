package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rentavel.dragonce.R;

import org.json.JSONObject;

/**
 * First page of the third-party (AD) sign-on: tells the user about it and, on Continue, asks the selected
 * cloud for the sign-in page's address and the account key it stands for (its destination).
 */
public class AdLoginInfoFragment extends BaseFragment {

    public interface Listener {
        void onCloseRequested();

        void onLoginInfoReceived(String loginUrl, String dest);
    }

    public Listener listener;
    public RequestTask request;

    public static AdLoginInfoFragment newInstance() {
        return new AdLoginInfoFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_login_info, container, false);
        setupToolbar(view, R.id.toolbar, 0, v -> {
            if (listener != null) {
                listener.onCloseRequested();
            }
        });
        view.findViewById(R.id.loginBtn).setOnClickListener(v -> requestLoginInfo());
        return view;
    }

    public void requestLoginInfo() {
        if (request != null && !request.isDone()) {
            return;
        }
        activity.startOrDefer();
        request = HttpRequests.getAsync(activity, ApiUrls.loginUrl, RequestParams.defaultParams(), new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object response) {
                activity.resetState();
                JSONObject reply = (JSONObject) response;
                if (listener != null) {
                    listener.onLoginInfoReceived(reply.optString(StringDecoder.decode(new byte[]{})),
                            reply.optString(StringDecoder.decode(new byte[]{})));
                }
            }

            @Override
            public void onFailure(Exception e) {
                activity.resetState();
                e.printStackTrace();
                Toast.makeText(context, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
            }
        });
    }
}
