/*
 * Opens a view-once image message when its chat row is tapped, reading the message from the owning
 * Chat through the adapter callback and the holder's position. Text prefixed "img1357opened" only
 * gets an info dialog. For an "img1357" image whose local copy is still empty, the code shows a
 * loading dialog and starts a Firebase Storage download into that file. An image already
 * downloaded is decoded and its local file deleted. It is then shown full screen in an only_image
 * overlay with a timer, removed from Storage and marked in Firestore, and finally
 * Chat.onImageOpened runs.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.ixvebex.app.Chat;
import com.ixvebex.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class ImageClickListener implements View.OnClickListener {

    public final ChatAdapter.ChatViewHolder holder;

    @Override
    public void onClick(View v) {
        ChatAdapter.ChatCallback callback = this.holder.adapter.callback;
        int k = this.holder.f();
        final ChatAdapter.ChatCallback chatCallback = callback;
        final int i = k;
        // Throws ClassCastException if the adapter's callback is not a Chat.ChatDialogOwner;
        // everything below goes through owner.chat.
        Chat.ChatDialogOwner owner = (Chat.ChatDialogOwner) chatCallback;
        final ChatItem chatItem = owner.chat.messages.get(i);
        // The text is used as the message ID and the file name. The "img1357opened" test must come
        // first, because an opened ID also starts with "img1357" and would otherwise be treated as
        // downloadable.
        String messageID = chatItem.text;
        // Überprüfe, ob Bild bereits geöffnet wurde.
        if (messageID.startsWith("img1357opened")) {
            AlertDialog dialog = new AlertDialog.Builder(owner.chat).create();
            dialog.setTitle(R.string.BILD_WURDE_BEREITS);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DismissClickListener2(owner));
            dialog.show();
        } else if (chatItem.text.startsWith("img1357")) {
            Context context = new ContextWrapper(owner.chat.getApplicationContext());
            // The local copy lives at <private dir "s">/<messageID>.jpg. The download below writes
            // to this path and the display branch reads the same path.
            final File file = new File(context.getDir("s", Context.MODE_PRIVATE),
                    messageID + ".jpg");
            // File.length() returns 0 both for a missing file and for an empty one, so either case
            // counts as not yet downloaded.
            if (file.length() == 0) {
                AlertDialog dialog = new AlertDialog.Builder(owner.chat).create();
                dialog.setTitle(R.string.BILD_WIRD_GELADEN);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ChatDismissListener3(owner));
                dialog.show();
                // Download nur starten, wenn noch keiner läuft.
                if (owner.chat.imageDownloadState != 2) {
                    // Set before the download starts, so further taps while the file is still
                    // empty show the dialog but start no second download.
                    owner.chat.imageDownloadState = 2;
                    // The Storage path is s/<googleID>/<messageID>, with "abc" used when no
                    // googleID preference is stored.
                    FileDownloadTask task = FirebaseStorage.getInstance().getReference()
                            .child("s/" + owner.chat.prefs.getString("googleID", "abc") + "/" + messageID)
                            .getFile(file);
                    task.addOnSuccessListener(new ChatSuccessListener(owner));
                    task.addOnFailureListener(new ImageDownloadErrorListener(owner, messageID, i));
                } // Kommentar: else Datei wird bereits geladen
            } else {
                Chat chat = owner.chat;
                try {
                    chat.imageViewState = 2;
                    View view2 = chat.getCurrentFocus();
                    if (view2 != null) {
                        ((InputMethodManager) chat.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(view2.getWindowToken(), 0);
                    }
                    ContextWrapper cw = new ContextWrapper(chat.getApplicationContext());
                    File directory = cw.getDir("s", Context.MODE_PRIVATE);
                    final File file1 = new File(directory, messageID + ".jpg");
                    // If the file cannot be opened, FileNotFoundException skips the rest of this
                    // block, but Chat.onImageOpened after the try still runs.
                    FileInputStream fis1 = new FileInputStream(file1);
                    // BitmapFactory.decodeStream returns null when the bytes are not a decodable
                    // image.
                    Bitmap bitmap1 = BitmapFactory.decodeStream(fis1);
                    try {
                        fis1.close();
                    } catch (IOException ignored) {
                    }
                    // The bitmap is already in memory, so the local copy can go before display; a
                    // later tap then sees length 0 again.
                    file1.delete();
                    // Status and navigation bars turn black, and clearing
                    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR switches the status bar icons to their light
                    // variant for contrast.
                    chat.getWindow().setStatusBarColor(chat.context.getColor(R.color.black));
                    chat.getWindow().getDecorView().setSystemUiVisibility(chat.getWindow().getDecorView().
                            getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    chat.getWindow().setNavigationBarColor(chat.context.getColor(R.color.black));
                    FrameLayout frameLayout2 = chat.findViewById(android.R.id.content);
                    // Inflates the overlay into the content frame on top of the chat, so the
                    // onlyImage lookup that follows finds the new button.
                    View.inflate(chat, R.layout.only_image, frameLayout2);
                    ImageButton onlyImage = chat.findViewById(R.id.onlyImage);
                    onlyImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    onlyImage.setImageBitmap(bitmap1);
                    onlyImage.setOnTouchListener(new ChatButtonTouchListener(chat));
                    // The timer is built with 10000 ms total and a 10000 ms interval and is kept
                    // on the chat as imageTimer.
                    chat.imageTimer = new ChatCountdownTimer(chat, 10000L, 10000L).start();
                    // Versuche das Bild zu löschen
                    StorageReference ref = FirebaseStorage.getInstance().getReference()
                            .child("s/" + chat.prefs.getString("googleID", "abc") + "/" + messageID);
                    // Deletes the Storage object at the same path the download used.
                    ref.delete().addOnSuccessListener(new ChatResultListener(chat));
                    // Nachricht in Firestore aktualisieren
                    HashMap<String, String> hashData = new HashMap<>();
                    // set() without merge replaces document c/<chatId>/m/<messageID> with only
                    // field "d" holding chat.openedValue.
                    hashData.put("d", chat.openedValue);
                    FirebaseFirestore.getInstance().collection("c").document(chat.chatId).collection("m")
                            .document(messageID).set(hashData);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Chat.onImageOpened(owner.chat, messageID, k);
            }
        }

    }

    public ImageClickListener(ChatAdapter.ChatViewHolder holder, ChatAdapter adapter) {
        this.holder = holder;
    }
}
