package ly.warp.sdk.io.volley;

import android.os.Handler;
import android.os.Looper;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarplyProperty;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit on the base URL given at init, with the Gson converter; replies come on the main thread. */
public class ApiClient {

    private static Retrofit sRetrofit;

    public static synchronized Retrofit getRetrofitInstance() {
        // HttpUrl.get throws IllegalArgumentException when the stored base URL is empty or not
        // http or https. Retrofit also needs it to end in "/".
        HttpUrl baseUrl = HttpUrl.get(WarplyProperty.getBaseUrl(Warply.getWarplyContext()));
        // The client is rebuilt when the base URL changes, so a new init setting takes effect on
        // the next call.
        if (sRetrofit == null || !sRetrofit.baseUrl().equals(baseUrl)) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return sRetrofit;
    }
}
