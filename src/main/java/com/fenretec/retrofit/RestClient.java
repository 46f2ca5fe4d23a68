/*
 * Builds one shared Retrofit service on the first call to getInstance and hands it out through
 * getApi afterwards. Requests go through an OkHttp client that first logs the request line, then
 * passes it through an interceptor that forwards it unchanged. Every request gets a timeout of
 * API_TIMEOUT seconds. Gson turns each JSON reply into an ApiResponse. RetrofitInterface declares
 * the POST endpoints, relative to the base URL, as form-encoded or multipart calls.
 */
package com.fenretec.retrofit;

import android.content.Context;

import com.fenretec.feature.area.Area;
import com.fenretec.feature.common.Login;
import com.fenretec.feature.dashboard.Places;
import com.fenretec.feature.profile.Profile;
import com.fenretec.feature.task.Task;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import static com.fenretec.utils.Constants.API_TIMEOUT;

/**
 * This singleton class is used for retrofit request.
 */

public class RestClient {
    /**
     * Read once when the class loads, from the system property fenretec.api.url, or the default if
     * it is unset; an override must end in a slash because Retrofit rejects a base URL that does
     * not.
     */
    private static final String URL_TEST_SERVER =
    System.getProperty("fenretec.api.url", "https://api.cleaning.example/");
    /**
     * Set together with restClient on the first getInstance call, and returned by getApi from then
     * on.
     */
    private static RetrofitInterface retrofitInterface;
    private static RestClient restClient;

    /**
     * Only the first call builds the client and the service; later calls return the same instance,
     * whatever context they pass.
     */
    public static RestClient getInstance(Context context) {
        if (restClient == null) {
            restClient = new RestClient();

            // Request bodies carry passwords, so only the request line is logged
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.BASIC);

            // Rebuilds each request through newBuilder without changing anything, so it leaves
            // exactly as the caller built it.
            Interceptor sessionInterceptor = new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();

                    Request newRequest = originalRequest.newBuilder()
                            .build();

                    return chain.proceed(newRequest);
                }
            };

            // Application interceptors run in the order they are added, so logging sees each
            // request before the session interceptor does; the connect, write and read timeouts
            // are each API_TIMEOUT seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .addInterceptor(sessionInterceptor)
                    .connectTimeout(API_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(API_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(API_TIMEOUT, TimeUnit.SECONDS).build();

            // The Gson converter decodes each reply into ApiResponse, including its typed data for
            // the generic endpoints.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(URL_TEST_SERVER)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();

            // The returned proxy only builds Call objects; nothing is sent until a call is
            // enqueued or executed.
            retrofitInterface = retrofit.create(RetrofitInterface.class);
        }
        return restClient;
    }

    public RetrofitInterface getApi() {
        return retrofitInterface;
    }

    /**
     * Form-encoded methods send each map entry as a url-encoded field; multipart methods send the
     * map entries and the file list as separate parts.
     */
    public interface RetrofitInterface {
        /**
         * Invoke the login api.
         */
        @FormUrlEncoded
        @POST("login.php")
        Call<ApiResponse<Login>> login(@FieldMap Map<String, String> options);

        /**
         * Returns a raw ApiResponse with no typed data, so callers can use only its status and
         * message.
         */
        @FormUrlEncoded
        @POST("signup.php")
        Call<ApiResponse> registerUser(@FieldMap Map<String, String> options);

        @FormUrlEncoded
        @POST("forgot_password.php")
        Call<ApiResponse> forgotPassword(@FieldMap Map<String, String> options);
        /**
         * Invoke the account delete api.
         */
        @FormUrlEncoded
        @POST("delete_account.php")
        Call<ApiResponse> deleteAccount(@FieldMap Map<String, String> options);
        /**
         * Invoke the Dashboard api.
         */
        @FormUrlEncoded
        @POST("location_list.php")
        Call<ApiResponse<List<Places>>> dashboard(@FieldMap Map<String, String> options);

        /**
         * Invoke the task list api.
         */
        @FormUrlEncoded
        @POST("task_list.php")
        Call<ApiResponse<List<Task>>> dashboardTask(@FieldMap Map<String, String> options);

        /**
         * Invoke the area list api.
         */
        @FormUrlEncoded
        @POST("area_list.php")
        Call<ApiResponse<List<Area>>> dashboardArea(@FieldMap Map<String, String> options);

        /**
         * Invoke the place delete api.
         */
        @FormUrlEncoded
        @POST("location_delete.php")
        Call<ApiResponse> deletePlace(@FieldMap Map<String, String> options);

        /**
         * Invoke the area delete api.
         */
        @FormUrlEncoded
        @POST("area_delete.php")
        Call<ApiResponse> deleteArea(@FieldMap Map<String, String> options);

        /**
         * Invoke the task delete api.
         */
        @FormUrlEncoded
        @POST("task_delete.php")
        Call<ApiResponse> deleteTask(@FieldMap Map<String, String> options);

        /**
         * Like the other plain-ApiResponse endpoints, this one carries only status and message
         * back.
         */
        @FormUrlEncoded
        @POST("location_add.php")
        Call<ApiResponse> addNewPlace(@FieldMap Map<String, String> hashMap);

        @FormUrlEncoded
        @POST("location_update.php")
        Call<ApiResponse> updatePlace(@FieldMap Map<String, String> hashMap);

        @FormUrlEncoded
        @POST("area_update.php")
        Call<ApiResponse> updateArea(@FieldMap Map<String, String> hashMap);

        @FormUrlEncoded
        @POST("task_update.php")
        Call<ApiResponse> updateTask(@FieldMap Map<String, String> hashMap);

        @FormUrlEncoded
        @POST("area_add.php")
        Call<ApiResponse> addNewArea(@FieldMap Map<String, String> hashMap);

        /**
         * Two overloads post to task_add.php: this one sends the fields as RequestBody parts
         * together with file parts, and the next one sends url-encoded fields only.
         */
        @Multipart
        @POST("task_add.php")
        Call<ApiResponse> addNewTask(@PartMap Map<String, RequestBody> options, @Part List<MultipartBody.Part> files);

        @FormUrlEncoded
        @POST("task_add.php")
        Call<ApiResponse> addNewTask(@FieldMap Map<String, String> options);

        /**
         * The same split as addNewTask, for task_update.php.
         */
        @Multipart
        @POST("task_update.php")
        Call<ApiResponse> updateNewTask(@PartMap Map<String, RequestBody> options, @Part List<MultipartBody.Part> files);

        @FormUrlEncoded
        @POST("task_update.php")
        Call<ApiResponse> updateNewTask(@FieldMap Map<String, String> options);

        @FormUrlEncoded
        @POST("change_password.php")
        Call<ApiResponse> changePassword(@FieldMap Map<String, String> options);

        @FormUrlEncoded
        @POST("update_user.php")
        Call<ApiResponse> updateProfile(@FieldMap Map<String, String> hashMap);

        /**
         * Unlike the form-encoded overload, the multipart profile update decodes the returned data
         * as a Profile.
         */
        @Multipart
        @POST("update_user.php")
        Call<ApiResponse<Profile>> updateProfile(@PartMap Map<String, RequestBody> options, @Part List<MultipartBody.Part> files);
    }
}
