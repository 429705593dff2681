/*
 * Shows a fixed five-row list for choosing the language of an invite message. Row 0 is a header,
 * rows 1 to 3 are German, English and French, and row 4 is a footer showing currentCode. Tapping a
 * language row builds the invite text in that language from handler.code and a download link read
 * from preferences, then opens the system share chooser. Taps are limited to one per second
 * through the activity's lastClickTime. The click target is reached by casting clickListener to
 * SpracheWaehlen.LanguageClickHandler.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.R;
import com.ixvebex.app.SpracheWaehlen;

import app.util.PrefHelper;

public class LanguageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * Set by the host after construction; while it is null, taps on language rows do nothing.
     */
    public OnLanguageClickListener clickListener;
    public LayoutInflater inflater;

    /**
     * Inserted into the footer text of row 4.
     */
    public String currentCode;

    /**
     * Gives type 1 for the header at 0, type 2 for the footer at 4 and type 0 for rows 1 to 3,
     * matching the fixed count of 5.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return position == 4 ? 2 : 0;
    }

    public LanguageAdapter2(Context context2, String currentCode, Resources resources) {
        this.context = context2;
        this.currentCode = currentCode;
        this.inflater = LayoutInflater.from(context2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            // Header and footer share HeaderViewHolder, so both layouts need views with ids
            // headerTitle, headerTop and longSeparator, since bindHeader uses all three.
            return new HeaderViewHolder(this.inflater.inflate(R.layout.row_header, viewGroup, false));
        } else if (viewType == 2) {
            return new HeaderViewHolder(this.inflater.inflate(R.layout.row_footer, viewGroup, false));
        } else {
            return new LanguageViewHolder(this.inflater.inflate(R.layout.row_main, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1 || itemViewType == 2) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.bindHeader(headerViewHolder, position);
        } else if (itemViewType == 0) {
            LanguageViewHolder languageViewHolder = (LanguageViewHolder) viewHolder;
            // Row 1 falls through to German; this mapping must match the one in onClick, which
            // picks the message language by the same positions.
            if (position == 2) {
                languageViewHolder.title.setText("English");
            } else if (position == 3) {
                languageViewHolder.title.setText("Fran\u00e7ais");
            } else {
                languageViewHolder.title.setText("Deutsch");
            }
            // Row 3 is the last language row before the footer, so its short separator is hidden;
            // the long separator is hidden on all language rows.
            if (position == 3) {
                languageViewHolder.shortSeparator.setVisibility(View.GONE);
            } else {
                languageViewHolder.shortSeparator.setVisibility(View.VISIBLE);
            }
            languageViewHolder.longSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return 5;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerTitle;
        public View headerSeparator;
        public View headerTop;

        public HeaderViewHolder(View rowView) {
            super(rowView);
            this.headerTitle = rowView.findViewById(R.id.headerTitle);
            this.headerTop = rowView.findViewById(R.id.headerTop);
            this.headerSeparator = rowView.findViewById(R.id.longSeparator);
        }

        /**
         * Row 0 gets the upper-cased header title with the top view hidden and the separator
         * shown; any other position is treated as the footer.
         */
        void bindHeader(HeaderViewHolder viewHolder, int position) {
            if (position == 0) {
                viewHolder.headerTitle.setText(LanguageAdapter2.this.context.getString(R.string.SPRACHE_).toUpperCase());
                viewHolder.headerTop.setVisibility(View.GONE);
                viewHolder.headerSeparator.setVisibility(View.VISIBLE);
                return;
            }
            viewHolder.headerSeparator.setVisibility(View.GONE);
            TextView textView = viewHolder.headerTitle;
            // The footer string is formatted with currentCode as its argument, and a newline is
            // added after it.
            textView.setText(LanguageAdapter2.this.context.getString(R.string.CODE_SPRACHE_FOOTER, currentCode)
            + "\n");

            viewHolder.headerTop.setVisibility(View.VISIBLE);
        }
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View longSeparator;
        public View shortSeparator;
        public TextView title;

        public LanguageViewHolder(View rowView) {
            super(rowView);
            this.title = rowView.findViewById(R.id.rowTitle);
            this.shortSeparator = rowView.findViewById(R.id.shortSeparator);
            this.longSeparator = rowView.findViewById(R.id.longSeparator);
            // The whole row is the click target, handled by onClick below.
            rowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            OnLanguageClickListener listener = LanguageAdapter2.this.clickListener;
            if (listener != null) {
                // A position of -1, which RecyclerView gives while the row has no adapter
                // position, takes the German branch below.
                int position = getAdapterPosition();
                SpracheWaehlen.LanguageClickHandler handler = (SpracheWaehlen.LanguageClickHandler) listener;
                // Example: with lastClickTime 5000 ms, a tap at 5600 ms differs by 600 and is
                // ignored, while one at 6000 ms passes and becomes the new lastClickTime.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                SpracheWaehlen activity = handler.spracheWaehlen;
                // ignore repeated taps within one second
                if (elapsedRealtime - activity.lastClickTime >= 1000L) {
                    activity.lastClickTime = SystemClock.elapsedRealtime();
                    StringBuilder builder;
                    String ending;
                    // Position 2 gives English, 3 French and anything else German, the same
                    // positions as the row titles.
                    if (position == 2) {
                        builder = PrefHelper.newBuilder("Enter the code \"");
                        builder.append(handler.code);
                        builder.append("\" in the \"Orvio Code\" field in the app \"Orvio - Anonymous Chat\". This opens a chat between us.\n\nIf you haven't downloaded Orvio yet, you can download it from the App Store (iOS), the Play Store (Android) or from the link ");
                        // Each language has its own link key in preferences, with a built-in
                        // fallback link when none is stored.
                        builder.append(handler.spracheWaehlen.prefs.getString("linkEN", "https://orvio.example/go"));
                        ending = ". The registration only takes 20 seconds and does not require a mobile phone number or email address.";
                    } else if (position == 3) {
                        builder = PrefHelper.newBuilder("Entre le code \"");
                        builder.append(handler.code);
                        builder.append("\" dans le champ \"Code Orvio\" dans l'application \"Orvio - Chat Anonyme\". Cela ouvrira un chat entre nous.\n\nSi tu n'as pas encore l'application Orvio, tu peux la t\u00e9l\u00e9charg\u00e9 sur l'App Store (iOS), le Play Store (Android) ou sur le lien ");
                        builder.append(handler.spracheWaehlen.prefs.getString("linkFR", "https://orvio.example/fr"));
                        ending = ". L'inscription ne prend que 20 secondes et ne n\u00e9cessite pas de num\u00e9ro de t\u00e9l\u00e9phone ni d'adresse \u00e9lectronique.";
                    } else {
                        builder = PrefHelper.newBuilder("Gib in der App \"Orvio - Anonymer Chat\" den Code \"");
                        builder.append(handler.code);
                        builder.append("\" im Feld \"Orvio-Code\" ein. Dadurch \u00f6ffnet sich ein Chat zwischen uns.\n\nFalls du die App Orvio noch nicht hast, kannst du sie im App Store (iOS), im Play Store (Android) oder unter dem Link ");
                        builder.append(handler.spracheWaehlen.prefs.getString("linkDE", "https://orvio.example/app"));
                        // The German ending begins with the verb that follows the link, so the
                        // sentence reads correctly once it is appended.
                        ending = " herunterladen. Die Registrierung dauert nur 20 Sekunden und ben\u00f6tigt keine Handynummer und auch keine Mail-Adresse.";
                    }
                    String shareText = builder.append(ending).toString();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Orvio");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    // The text is sent as plain text through the system chooser, with an empty
                    // chooser title.
                    handler.spracheWaehlen.startActivity(Intent.createChooser(intent, ""));
                }
            }
        }
    }

    /**
     * Has no methods; onClick recovers the real handler by casting, so whatever is set must be a
     * SpracheWaehlen.LanguageClickHandler.
     */
    public interface OnLanguageClickListener {
    }
}
