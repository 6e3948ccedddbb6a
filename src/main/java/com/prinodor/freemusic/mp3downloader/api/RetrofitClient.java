/*
 * Builds the single Retrofit instance behind APIService. It uses one OkHttpClient with logging,
 * identification headers, 30-second timeouts and connection retry. The client also has a final
 * interceptor that can move each request to another server. The instance is created on first use
 * and reused afterward. Each call to getAPIService returns a service bound to that same Retrofit.
 */
package com.prinodor.freemusic.mp3downloader.api;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.utils.AppVersionUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    public static final String BASE_URL = "https://api.musicapp.example/api/";
    /**
     * Setting (a system property, e.g. -Dmusicapp.server=http://127.0.0.1:8080): when set, every request of the
     * app's HTTP clients goes to that server, path and query kept; unset, the hosts in the code stand.
     */
    public static final String SERVER_SETTING = "musicapp.server";

    /**
     * Created lazily on the first getInstance call and returned unchanged after that.
     */
    private static RetrofitClient sInstance;
    private Retrofit mRetrofit;

    public static RetrofitClient getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitClient();
        }
        return sInstance;
    }

    private RetrofitClient() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(getFreeClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private OkHttpClient getFreeClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Logs request and response headers but not bodies. The logger was added first, so it sees
        // each request before the identification headers and any server rewrite are applied.
        interceptor.level(HttpLoggingInterceptor.Level.HEADERS);
        builder.addInterceptor(interceptor);

        // Attach app and device identification headers to every request
        builder.addInterceptor(chain -> {
            Request request = chain.request()
                    .newBuilder()
                    .addHeader("app", "Awesome Music")
                    .addHeader("versionName",
                            AppVersionUtils.getAppVersion(BasicApp.getInstance()).getVersionName())
                    .addHeader("versionCode",
                            AppVersionUtils.getAppVersion(BasicApp.getInstance()).getVersionCode() + "")
                    .addHeader("deviceId", BasicApp.getInstance().getAppDeviceId())
                    .build();
            return chain.proceed(request);
        });
        builder.connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        // The redirect interceptor is added after the header interceptor, so it rewrites requests
        // that already carry the identification headers.
        return redirectToServer(builder).build();
    }

    /**
     * Public and static, so other client builders can add the same redirect.
     */
    public static OkHttpClient.Builder redirectToServer(OkHttpClient.Builder builder) {
        // Read at each request, so the setting applies to clients made before it was set.
        return builder.addInterceptor(chain -> {
            String server = System.getProperty(SERVER_SETTING);
            Request request = chain.request();
            if (server == null || server.isEmpty()) {
                return chain.proceed(request);
            }
            // HttpUrl.get throws on a value that is not a valid http or https URL. It also fills
            // in the scheme's default port when none is given.
            HttpUrl base = HttpUrl.get(server);
            HttpUrl url = request.url().newBuilder()
                    .scheme(base.scheme()).host(base.host()).port(base.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        });
    }

    public APIService getAPIService() {
        // Creates a new service proxy on each call. All proxies share the same Retrofit and
        // client.
        return mRetrofit.create(APIService.class);
    }

}
