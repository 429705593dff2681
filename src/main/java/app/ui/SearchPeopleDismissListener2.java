/*
 * Dialog button handler whose only effect is to dismiss the dialog; its constructor ignores the
 * SearchPeopleClickListener it receives.
 */
package app.ui;

import android.content.DialogInterface;

import com.ixvebex.app.SearchPeople.SearchPeopleClickListener;

public class SearchPeopleDismissListener2 implements DialogInterface.OnClickListener {
                public SearchPeopleDismissListener2(SearchPeopleClickListener outer) {}
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }
