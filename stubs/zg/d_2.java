// Stand-in for Retrofit 2's Call under its obfuscated name: R(callback) enqueues the retrofit2
// call and hands its outcome to the callback through the client's callback executor.
package zg;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class d_2<T> {
    final Call<T> call;
    final Executor callbackExecutor;

    d_2(Call<T> call, Executor callbackExecutor) {
        this.call = call;
        this.callbackExecutor = callbackExecutor;
    }

    public void R(Callback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override public void onResponse(Call<T> c, Response<T> response) {
                callbackExecutor.execute(() -> callback.onResponse(c, response));
            }

            @Override public void onFailure(Call<T> c, Throwable t) {
                callbackExecutor.execute(() -> callback.onFailure(c, t));
            }
        });
    }
}
