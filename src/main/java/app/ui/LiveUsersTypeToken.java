/*
 * Gson type token describing a list of string-to-string maps; the activity passed to the
 * constructor is not kept.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;
import com.ixvebex.app.TwiqLiveActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveUsersTypeToken extends TypeToken<ArrayList<HashMap<String, String>>>{

    public LiveUsersTypeToken(TwiqLiveActivity twiqLiveActivity){
    }
}
