package com.dalredor.megatvsapphiretvboxapp;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

/**
 * Posts a JSON body to a URL (the activation server) and hands the JSON reply, or the error, to a
 * listener on the main thread.
 */
public class Requests {

    /** Receives the reply of postRequest. */
    public interface IRequestListener {
        void onResponse(JSONObject response);

        void onError(ANError error);
    }

    private static Requests instance;

    private Requests() {
    }

    public static synchronized Requests getInstance() {
        if (instance == null) {
            instance = new Requests();
        }
        return instance;
    }

    public void postRequest(String url, JSONObject body, final IRequestListener listener) {
        AndroidNetworking.post(url)
                .addJSONObjectBody(body)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onResponse(response);
                    }

                    @Override
                    public void onError(ANError error) {
                        listener.onError(error);
                    }
                });
    }
}
