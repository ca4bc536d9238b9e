/*
 * Builds one Retrofit client, lazily and under a lock, whose ApiService every screen shares. Each
 * request passes through an interceptor that may add a bearer token before it goes out.
 */
package com.zalvarel.net;

import android.text.TextUtils;

import com.zalvarel.app.App;
import com.zalvarel.util.MySpUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 唯一的 Retrofit：baseUrl 为 Constant.BASEURL，Gson 解析，返回 RxJava 2 的 Observable。
 * 请求本身没带 Authorization 时，拦截器加上本地保存的令牌。
 */
public class RetrofitManager {

    private static RetrofitManager instance;

    private final ApiService apiService;

    private RetrofitManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // The token is read on every request, so a token saved after login is used
                    // without rebuilding the client.
                    String token = MySpUtils.getToken(App.getContext());
                    // A request that already carries Authorization keeps its own header. An empty
                    // token adds nothing.
                    if (!TextUtils.isEmpty(token) && request.header("Authorization") == null) {
                        request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        // Retrofit requires this base url to end with "/", or the build fails.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.BASEURL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // The service proxy is made once here and then reused by every caller of getApiServer.
        apiService = retrofit.create(ApiService.class);
    }

    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    public ApiService getApiServer() {
        return apiService;
    }
}
