package app.ui;

import com.ixvebex.app.Chat.ChatDialogOwner;

import d.e.b.c.o.OnSuccessListener;

public class ChatSuccessListener implements OnSuccessListener<d.e.e.j0.c.a> {

    public final ChatDialogOwner chat;

    public ChatSuccessListener(ChatDialogOwner chat) {this.chat = chat;}

    @Override
    public void onSuccess(d.e.e.j0.c.a snapshot) {
        chat.host.pendingUpload = 0;
    }
}
