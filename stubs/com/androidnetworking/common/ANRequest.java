// Part of the Fast Android Networking stand-in (see com.androidnetworking.AndroidNetworking): one request,
// run on OkHttp's threads, its outcome posted to the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (ResponseBody rb = response.body()) {
                    body = rb == null ? "" : rb.string();
                } catch (IOException e) {
                    main.post(() -> listener.onError(new ANError(e)));
                    return;
                }
                if (!response.isSuccessful()) {
                    ANError error = new ANError(response.code(), body, ANError.RESPONSE_FROM_SERVER_ERROR);
                    main.post(() -> listener.onError(error));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    main.post(() -> listener.onResponse(json));
                } catch (JSONException e) {
                    ANError error = new ANError(response.code(), body, ANError.PARSE_ERROR);
                    main.post(() -> listener.onError(error));
                }
            }
        });
    }

    /**
     * Only a URL and a JSON body can be set here. The library's post builder also takes headers,
     * form parameters, a tag and a priority. A builder whose body is never set posts "{}".
     */
    public static class PostRequestBuilder {
        private final String url;
        private String jsonBody = "{}";

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            this.jsonBody = body == null ? "{}" : body.toString();
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url).post(RequestBody.create(jsonBody, JSON)).build());
        }
    }
}
