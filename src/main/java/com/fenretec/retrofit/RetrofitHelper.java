/*
 * Starts one enqueued API call and routes its outcome to one of four callback types. Each
 * constructor stores the call and its callback and enqueues the call before returning, so creating
 * a helper starts the request. An HTTP 2xx reply with a non-null body whose status is true counts
 * as success. A false status with a message goes to onFailure(message), and any other failure goes
 * to the no-argument onFailure. Cancelled calls report nothing, and the silent variant reports
 * only success.
 */
package com.fenretec.retrofit;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>
 * Helper class for calling api without progress state.
 */

public class RetrofitHelper<T> {
    private Context context;
    /**
     * Only one request field and one callback field are set per instance, matching the constructor
     * used; the others stay null.
     */
    private Call<ApiResponse> baseApiRequest;
    private Call<ApiResponse<T>> contentApiRequest;
    private BaseApiCallback baseApiCallback;
    private ApiCallback<T> apiCallback;
    private SilentApiCallback<T> silentApiCallback;
    private ApiCallbackWithMessage<T> apiCallbackWithMessage;

    /**
     * @param context Activity context
     * @param request Api call
     */
    public RetrofitHelper(Context context, Call<ApiResponse> request, BaseApiCallback callback) {
        this.context = context;
        this.baseApiRequest = request;
        this.baseApiCallback = callback;
        // The call must not have run already: Retrofit throws IllegalStateException when an
        // executed Call is enqueued again, so pass a fresh call or a clone.
        performBaseApiRequest();
    }

    /**
     * @param context Activity context
     * @param request Api call
     */
    public RetrofitHelper(Context context, Call<ApiResponse<T>> request, ApiCallback<T> callback) {
        this.context = context;
        this.contentApiRequest = request;
        this.apiCallback = callback;
        performContentApiRequest();
    }

    /**
     * Uses the silent route: only a complete success reaches the callback.
     */
    public RetrofitHelper(Context context, Call<ApiResponse<T>> request, SilentApiCallback<T> callback) {
        this.context = context;
        this.contentApiRequest = request;
        this.silentApiCallback = callback;
        performSilentContentApiRequest();
    }

    /**
     * Like the ApiCallback route, but the server message is passed along with the data on success.
     */
    public RetrofitHelper(Context context, Call<ApiResponse<T>> request, ApiCallbackWithMessage<T> contentCallback) {
        this.context = context;
        this.contentApiRequest = request;
        this.apiCallbackWithMessage = contentCallback;
        performContentApiRequestWithMessage();
    }

    /**
     * Async call to api.
     */
    private void performBaseApiRequest() {
        baseApiRequest.enqueue(new Callback<ApiResponse>() {

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                // isSuccessful is true only for HTTP codes 200 to 299; any other code goes to the
                // no-argument onFailure.
                if (response.isSuccessful()) {

                    ApiResponse apiResponse = response.body();

                    if (apiResponse != null) {

                        // Unlike the content routes, a false status goes to onFailure(message)
                        // even when the message is null.
                        if (apiResponse.getStatus()) {

                            baseApiCallback.onSuccess(apiResponse.getMessage());

                        } else {
                            baseApiCallback.onFailure(apiResponse.getMessage());
                        }

                    } else {
                        // Reached when a 2xx reply has no decodable body.
                        baseApiCallback.onFailure();
                    }

                } else {

                    baseApiCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Cancelling a call also triggers onFailure, and this check keeps a cancelled
                // request from reporting an error.
                if (!call.isCanceled()) {
                    baseApiCallback.onFailure();
                }
            }
        });
    }

    private void performContentApiRequest() {
        contentApiRequest.enqueue(new Callback<ApiResponse<T>>() {

            @Override
            public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {

                if (response.isSuccessful()) {

                    ApiResponse<T> apiResponse = response.body();

                    if (apiResponse != null) {

                        // Success needs both a true status and non-null data; for example, status
                        // true with null data and the message "ok" goes to onFailure("ok").
                        if (apiResponse.getStatus() && apiResponse.getData() != null) {
                            apiCallback.onSuccess(apiResponse.getData());
                        } else if (apiResponse.getMessage() != null) {
                            apiCallback.onFailure(apiResponse.getMessage());
                        } else {
                            apiCallback.onFailure();
                        }

                    } else {
                        apiCallback.onFailure();
                    }

                } else {
                    apiCallback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
                if (!call.isCanceled()) {
                    apiCallback.onFailure();
                }
            }
        });
    }

    private void performSilentContentApiRequest() {
        contentApiRequest.enqueue(new Callback<ApiResponse<T>>() {

            @Override
            public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<T> apiResponse = response.body();
                    // Every other outcome, including HTTP errors and a false status, is dropped
                    // without a callback.
                    if (apiResponse != null && apiResponse.getStatus() && apiResponse.getData() != null)
                        silentApiCallback.onSuccess(apiResponse.getData());
                }

            }

            // Network failures are ignored on the silent route.
            @Override
            public void onFailure(Call<ApiResponse<T>> call, Throwable t) {

            }
        });
    }

    private void performContentApiRequestWithMessage() {
        contentApiRequest.enqueue(new Callback<ApiResponse<T>>() {

            @Override
            public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<T> apiResponse = response.body();
                    if (apiResponse != null) {
                        // The message passed with the data may be null, because only the data is
                        // checked.
                        if (apiResponse.getStatus() && apiResponse.getData() != null)
                            apiCallbackWithMessage.onSuccess(apiResponse.getData(), apiResponse.getMessage());
                        else if (apiResponse.getMessage() != null)
                            apiCallbackWithMessage.onFailure(apiResponse.getMessage());
                        else
                            apiCallbackWithMessage.onFailure();
                    } else
                        apiCallbackWithMessage.onFailure();

                } else
                    apiCallbackWithMessage.onFailure();
            }

            @Override
            public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
                // As on the other routes, cancelled calls are not reported.
                if (!call.isCanceled()) {
                    apiCallbackWithMessage.onFailure();
                }
            }
        });
    }

    /**
     * Base callback interface to api.
     */
    public interface BaseApiCallback {

        /**
         * @param message Server message
         */
        void onSuccess(String message);

        /**
         * Failure with server message
         */
        void onFailure(String message);

        /**
         * Network or unknown error
         */
        void onFailure();
    }

    /**
     * Base callback interface to api.
     *
     * @param <T> Data type
     */
    public interface ApiCallback<T> {

        /**
         * @param data Api data
         */
        void onSuccess(T data);

        /**
         * Failure with server message
         */
        void onFailure(String message);

        /**
         * Network or unknown error, or a reply with no usable data and no message.
         */
        void onFailure();
    }

    /**
     * Has no failure methods, because the silent route never reports one.
     */
    public interface SilentApiCallback<T> {

        /**
         * @param data Api data
         */
        void onSuccess(T data);
    }

    public interface ApiCallbackWithMessage<T> {

        /**
         * @param data Api data
         */
        void onSuccess(T data, String message);

        /**
         * Failure with server message
         */
        void onFailure(String errorMessage);

        /**
         * Network or unknown error
         */
        void onFailure();
    }
}
