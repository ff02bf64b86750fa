// Stand-in for Retrofit 2's Retrofit under its obfuscated name: hands on to retrofit2.Retrofit.
// b(api) creates an API; the builder b takes the base URL (a), converter factories (d), and
// builds (b()) a client that returns zg.d_2 calls and calls back on the main thread, as
// Retrofit does on Android.
package zg;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class b0_2 {
    final Retrofit retrofit;

    b0_2(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T b(Class<T> api) {
        return retrofit.create(api);
    }

    public static class b {
        String baseUrl;
        public final List<Converter.Factory> d = new ArrayList<>();

        public b a(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public b0_2 b() {
            Executor mainThread = r -> new Handler(Looper.getMainLooper()).post(r);
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(mainThread)
                    .addCallAdapterFactory(new CallAdapter.Factory() {
                        @Override
                        public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
                            if (getRawType(type) != d_2.class) return null;
                            Type body = getParameterUpperBound(0, (ParameterizedType) type);
                            return new CallAdapter<Object, d_2<Object>>() {
                                @Override public Type responseType() {
                                    return body;
                                }

                                @Override public d_2<Object> adapt(Call<Object> call) {
                                    return new d_2<>(call, mainThread);
                                }
                            };
                        }
                    });
            for (Converter.Factory factory : d) builder.addConverterFactory(factory);
            return new b0_2(builder.build());
        }
    }
}
