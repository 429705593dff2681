package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.BottomActivity;
import com.ixvebex.app.ChatList;

import java.util.ArrayList;

import app.base.data.prefs.PrefHelper;

public class NotOpenedDismissListener implements DialogInterface.OnClickListener {

    public final ChatList.ItemClickHandler holder;
    public final int position;

    public NotOpenedDismissListener(ChatList.ItemClickHandler holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // The stored list is reloaded first so the removal works on persisted state. A missing key
        // gives null, which leaves notOpened empty.
        String notOpenedStr = holder.chatList.prefs.getString("notOpenedArray", null);
        ArrayList<String> notOpenedArray = holder.chatList.gson.fromJson(notOpenedStr, holder.chatList.listType);
        holder.chatList.notOpened.clear();
        if (notOpenedArray != null)
            holder.chatList.notOpened.addAll(notOpenedArray);

        // The list is saved and the badge refreshed only when the selected id was present. The
        // badge update is skipped if the fragment is detached.
        if (holder.chatList.notOpened.contains(holder.chatList.selected.id)) {
            holder.chatList.notOpened.remove(holder.chatList.selected.id);
            String notOpenedSTR = holder.chatList.gson.toJson(holder.chatList.notOpened);
            PrefHelper.putString(holder.chatList.prefs, "notOpenedArray", notOpenedSTR);
            if (holder.chatList.getActivity() != null)
                ((BottomActivity) holder.chatList.getActivity()).refreshChatBadge();
        }

        // Runs whether or not anything was removed.
        holder.chatList.refreshItems();
        holder.chatList.adapter.f(position);
    }
}
