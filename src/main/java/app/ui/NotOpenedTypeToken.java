package app.ui;

import d.e.g.b0.TypeToken;

import java.util.HashMap;

/**
 * Gson token for the notOpenedComments map, which maps String to String. The holder argument is
 * not kept.
 */
public class NotOpenedTypeToken extends TypeToken<HashMap<String, String>> {

    public NotOpenedTypeToken(NotificationsAdapter.NotificationViewHolder notificationViewHolder) {
    }
}
