// Stand-in for the Facebook SDK's GraphRequest. There is no Graph API here: the /me request
// answers, on the main thread, with the email that the login result carried in its token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers the "fields" asked for; only "email" is known, and left out when the token has none. */
    public void executeAsync() {
        final JSONObject object = new JSONObject();
        String fields = parameters.getString("fields", "");
        for (String field : fields.split(",")) {
            if (field.trim().equals("email") && accessToken.getEmail() != null) {
                try {
                    object.put("email", accessToken.getEmail());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse());
            }
        });
    }
}
