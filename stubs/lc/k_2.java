// Stand-in for Gson under its obfuscated name: hands on to com.google.gson.Gson; i(object) gives
// its JSON.
package lc;

import com.google.gson.Gson;

public class k_2 {
    public final Gson gson = new Gson();

    public String i(Object object) {
        return gson.toJson(object);
    }
}
