package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okio.Timeout;

/**
 * A request sent through OkHttp that also tells whether it is over: its reply or failure has been handed on,
 * or it was cancelled. Screens check it before they send the same request again.
 */
public class RequestTask implements Call {

    private final Call call;
    private volatile boolean done;

    public RequestTask(Call call) {
        this.call = call;
    }

    public boolean isDone() {
        return done || call.isCanceled();
    }

    public boolean isFinished() {
        return isDone();
    }

    @Override
    public void enqueue(final Callback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                try {
                    callback.onFailure(RequestTask.this, e);
                } finally {
                    done = true;
                }
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try {
                    callback.onResponse(RequestTask.this, response);
                } finally {
                    done = true;
                }
            }
        });
    }

    @Override
    public Response execute() throws IOException {
        try {
            return call.execute();
        } finally {
            done = true;
        }
    }

    @Override
    public Request request() {
        return call.request();
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public boolean isExecuted() {
        return call.isExecuted();
    }

    @Override
    public boolean isCanceled() {
        return call.isCanceled();
    }

    @Override
    public Timeout timeout() {
        return call.timeout();
    }

    @Override
    public Call clone() {
        return new RequestTask(call.clone());
    }
}
