package app.ui;

import d.e.g.b0.TypeToken;

import java.util.HashMap;

public class MapToken extends TypeToken<HashMap<String, Object>> {

    public MapToken(ChatActions chatActions) {
    }
}
