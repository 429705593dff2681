/*
 * Completion callback that fills the Bewertungen screen from one Firestore document. On success it
 * sets the rating count from b1 and the average as b2 divided by b1, builds a ChatItem for each
 * entry of the z map, sorts the list newest first and refreshes the adapter. Whatever the outcome,
 * it then hides the progress bar and either hides the label or shows the no-ratings text.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.ixvebex.app.Bewertungen;
import com.ixvebex.app.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class RatingsLoadListener implements OnCompleteListener<DocumentSnapshot> {
        public final Bewertungen b;
        public RatingsLoadListener(Bewertungen b) {
            this.b = b;
        }
        @SuppressWarnings("unchecked")
        @Override
        public void onComplete(Task<DocumentSnapshot> task) {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                if (document.exists()) {
                    b.ratingItem.rating = Integer.parseInt(String.valueOf(document.get("b1")));
                    // For example, b1 = 4 and b2 = 18 give an average of 4.5. With b1 = 0, float
                    // division yields NaN or infinity rather than throwing.
                    b.ratingItem.averageRating =
                            Float.parseFloat(String.valueOf(document.get("b2"))) / Float.parseFloat(String.valueOf(document.get("b1")));
                    if (document.get("z") != null) {
                        Map<String, Object> rat = (HashMap<String, Object>) document.get("z");
                        for (Map.Entry<String, Object> entry : rat.entrySet()) {
                            // Each entry key becomes the item's code, and its value map supplies
                            // b, n, t, v and w; t must be a Firestore Timestamp for the cast and
                            // toDate to work.
                            HashMap<String, Object> testItem = (HashMap<String, Object>) entry.getValue();
                            ChatItem cItem = new ChatItem();
                            cItem.code = entry.getKey();
                            cItem.rating = Integer.parseInt(String.valueOf(testItem.get("b")));
                            cItem.name = String.valueOf(testItem.get("n"));
                            cItem.date = ((Timestamp) testItem.get("t")).toDate();
                            cItem.detail = String.valueOf(testItem.get("v"));
                            cItem.note = String.valueOf(testItem.get("w"));
                            b.appUtils.prepareItem(b.context, cItem);
                            // Items are appended to the existing list, so a repeated load adds to
                            // the earlier entries instead of replacing them.
                            b.ratingItems.add(cItem);
                        }
                        Collections.sort(b.ratingItems, new Comparator<ChatItem>() {
                            @Override
                            public int compare(ChatItem lhs, ChatItem rhs) {
                                // The arguments are reversed so that the newest date sorts first;
                                // an item with a null date would throw here.
                                return rhs.date.compareTo(lhs.date);
                            }
                        });
                    }
                    b.adapter.notifyDataSetChanged();
                }
            } else {
                Log.i("hallo", "error query bewertungen");
            }
            b.progressBar.setVisibility(View.GONE);
            // This check also runs after a failed query, counting any items already in the list.
            if (b.ratingItems.size() > 0) {
                b.label.setVisibility(View.GONE);
            } else {
                b.label.setText(b.getString(R.string.KEINE_BEWERTUNGEN_ERHALTEN));
            }
        }
    }
