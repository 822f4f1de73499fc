package dk.tv2.zcf2014.data;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.tv2.zcf2014.R;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Convenience class for handling volley errors.
 */
public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     *
     * @param error Error.
     * @param context Context.
     */
    public static int getMessage(Object error, Context context) {
        // An error that matches none of these types, including null, falls through to the final
        // return. Every branch returns the same string resource.
        if (error instanceof TimeoutError) {
            return R.string.message_error_http;
        } else if (isNetworkProblem(error)) {
            return R.string.message_error_http;
        } else if (isServerProblem(error)) {
            return R.string.message_error_http;
        }

        return R.string.message_error_http;
    }

    /**
     * Determines whether the error is related to network.
     *
     * @param error Error.
     */
    private static boolean isNetworkProblem(Object error) {
        // True for any NetworkError subtype as well as NoConnectionError.
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server.
     *
     * @param error Error.
     */
    private static boolean isServerProblem(Object error) {
        // An authentication failure counts as a server problem, not a network one.
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to
     * show a message retrieved from the server.
     *
     * @param err Error.
     * @param context Context.
     */
    private static String handleServerError(Object err, Context context) {
        // The caller must pass a VolleyError. Any other type throws ClassCastException here.
        VolleyError error = (VolleyError) err;

        String result;

        NetworkResponse response = error.networkResponse;

        if (response != null) {
            // Only these status codes are parsed for a server-supplied message. Any other code
            // gets the stock text.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, String>>() {
                        }.getType();
                        // The body is decoded with the platform default charset. It must be a JSON
                        // object with string values, such as {"error":"Not found"}. Any other
                        // shape throws and is caught below.
                        Map<String, String> values = gson.fromJson(new String(response.data), type);

                        // Gson returns null for an empty body, so this null check is needed before
                        // containsKey.
                        if (values != null && values.containsKey("error")) {
                            result = values.get("error");
                        } else {
                            result = error.getMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure falls back to the Volley message, which may be null.
                        result = error.getMessage();
                    }
                    break;
                default:
                    result = context.getResources().getString(R.string.message_error_http);
                    break;
            }
        } else {
            // There is no response at all, for example when the request never reached the server.
            result = context.getResources().getString(R.string.message_error_http);
        }

        return result;
    }
}
