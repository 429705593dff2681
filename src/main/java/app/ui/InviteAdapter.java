/*
 * Feeds a RecyclerView with the rows of an invite form, choosing each row kind only from its
 * position: positions 0 to 14 form five header, content and footer triples, and any later position
 * is a button row. The content rows are a recipient field with SMS and mail buttons, a language
 * segment, a name field, a generated invite text and a button. Header, footer and button rows take
 * their text from items at the same index, while the other rows read the shared values map. View
 * holders attach listeners that receive both the holder and this adapter, and a button tap is
 * passed on to host.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvebex.app.R;
import com.ixvebex.app.TwiqInvite;

import java.util.HashMap;

public class InviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position compared in the invite-text row; 10 is the position getItemViewType maps to that
     * row (type 6).
     */
    public int recipientRow = 10;
    /**
     * Passed to buildInviteText when the invite-text row is bound.
     */
    public String countryCode;
    public final Context context;
    /**
     * Only stored; the Callback interface declares no methods.
     */
    public Callback callback;
    /**
     * Set once the adapter is attached; stays null before that.
     */
    public RecyclerView recyclerView;
    /**
     * Not set by the constructor; while it is null, button taps do nothing.
     */
    public Host host;
    /**
     * Row text by position; its length is the row count, so it needs an entry at each header,
     * footer and button position shown.
     */
    public String[] items;
    public LayoutInflater inflater;
    /**
     * Shared map read under recipientStr, useNameStr and chosenLanguage; recipientStr and
     * chosenLanguage must be non-null because methods are called on them.
     */
    public HashMap<String, String> values;
    public SharedPreferences prefs;

    /**
     * Keeps the references it is given rather than copies, so listeners that change values are
     * seen by later binds.
     */
    public InviteAdapter(Context context, String[] _items, Resources resources, String country, HashMap<String, String> vals, SharedPreferences _prefs, Callback callback){
        this.context = context;
        items = _items;
        inflater = LayoutInflater.from(context);
        countryCode = country;
        values = vals;
        this.callback = callback;
        prefs = _prefs;
    }

    /**
     * Maps a position to one of seven row types from the index alone, whatever items holds:
     * position 7 gives 5 (the name row), 13 gives 7 (a button), and 20 also gives 7, since every
     * unmatched position falls through to the button branch.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0 || position == 3 || position == 6 || position == 9 || position == 12){ //Header
            return 1;
        }
        else if(position == 2 || position == 5 || position == 8 || position == 11 || position == 14){ //Footer
            return 2;
        }
        else if(position == 1){
            return 3;
        }
        else if(position == 4){
            return 4;
        }
        else if(position == 7){
            return 5;
        }
        else if(position == 10){
            return 6;
        }
        else { //Button
            return 7;
        }
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView _recyclerView) {
        recyclerView = _recyclerView;
    }

    /**
     * Inflates one layout per type; any type other than 1 to 6 gets the button layout, matching
     * the fall-through in getItemViewType.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.row_header, parent, false);
            return new HeaderHolder(itemView);
        }
        else if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.row_footer, parent, false);
            return new FooterHolder(itemView);
        }
        else if(viewType == 3){
            View itemView = inflater.inflate(R.layout.row_field_button, parent, false);
            return new FieldButtonHolder(itemView);
        }
        else if(viewType == 4) {
            View itemView = inflater.inflate(R.layout.row_seg, parent, false);
            return new SegmentHolder(itemView);
        }
        else if(viewType == 5) {
            View itemView = inflater.inflate(R.layout.row_switch, parent, false);
            return new NameHolder(itemView);
        }
        else if(viewType == 6) {
            View itemView = inflater.inflate(R.layout.row_choose_text, parent, false);
            return new ChooseTextHolder(itemView);
        }
        else {
            View itemView = inflater.inflate(R.layout.row_button, parent, false);
            return new ButtonHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type from the position, so each cast below matches the holder created for
        // that same type.
        int rowType = getItemViewType(position);
        if (rowType == 1) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            String headerText = items[position];
            headerHolder.title.setText(headerText);
            // Header and footer rows both hide their separator view.
            headerHolder.separator.setVisibility(View.GONE);
        }
        else if(rowType == 2){
            FooterHolder footerHolder = (FooterHolder) holder;
            String footerText = items[position];
            footerHolder.title.setText(footerText);
            footerHolder.separator.setVisibility(View.GONE);
        }
        else if(rowType == 3){
            FieldButtonHolder detailLabelHolder = (FieldButtonHolder) holder;  //holder is parent class of each subclass
            View rowView = holder.itemView;
            // Each bind rewrites the field from values, so text typed earlier reappears after
            // scrolling only if it was stored there.
            detailLabelHolder.field.setText(values.get("recipientStr"));
            // A geheimTutorial value of "2" turns the row orange; a missing key defaults to "0",
            // which gives white.
            if(prefs.getString("geheimTutorial", "0").equals("2")){
                rowView.setBackgroundColor(context.getColor(R.color.geheimOrange));
            }
            else {
                rowView.setBackgroundColor(context.getColor(R.color.white));
            }
        }
        else if(rowType == 4){
            SegmentHolder permissionHolder = (SegmentHolder) holder;
            int tabToSelect = permissionHolder.DEFAULT_SEGMENT;
        }
        else if(rowType == 5){
            NameHolder nameHolder = (NameHolder) holder;
            nameHolder.nameField.setHint(context.getString(R.string.NAME_));
            // Rebinding fills the field from useNameStr in values.
            nameHolder.nameField.setText(values.get("useNameStr"));
        }
        else if(rowType == 6){
            ChooseTextHolder chooseTextHolder = (ChooseTextHolder) holder;
            String text;
            // The label comes from buildInviteText with 0, the shared values and the country code.
            if(values.get("recipientStr").contains("@")){
                if(position != recipientRow){
                    text = chooseTextHolder.chooser.buildInviteText(prefs, 0, values, countryCode);
                }
                else {
                    text = chooseTextHolder.chooser.buildInviteText(prefs, 0, values, countryCode);
                }
            }
            else {
                text = chooseTextHolder.chooser.buildInviteText(prefs, 0, values, countryCode);
            }
            chooseTextHolder.label.setText(text);
        }
        else {
            ButtonHolder buttonHolder = (ButtonHolder) holder;
            View rowView = holder.itemView;
            String buttonText = items[position];
            buttonHolder.label.setText(buttonText);
            // Same geheimTutorial check as the recipient row, so both rows change colour together.
            if(prefs.getString("geheimTutorial", "0").equals("2")){
                rowView.setBackgroundColor(context.getColor(R.color.geheimOrange));
            }
            else {
                rowView.setBackgroundColor(context.getColor(R.color.white));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }




    //VIEW HOLDERS
    public class SegmentHolder extends RecyclerView.ViewHolder {
        /**
         * The three language buttons, in the order German, English, French.
         */
        public Button deutschButton, englishButton, frenchButton;
        public LinearLayout segLayout;
        public final InviteAdapter adapter = InviteAdapter.this;
        public static final int DEFAULT_SEGMENT = 0;

        public SegmentHolder(View rowView) {
            super(rowView);
            // One MainScreen is shared by all three language listeners and used for the initial
            // styling.
            MainScreen chatActions = new MainScreen();
            segLayout = rowView.findViewById(R.id.segLayout);
            deutschButton = segLayout.findViewById(R.id.segButton1);
            englishButton = segLayout.findViewById(R.id.segButton2);
            frenchButton = segLayout.findViewById(R.id.segButton3);

            deutschButton.setText("Deutsch");
            englishButton.setText("English");
            frenchButton.setText("Français");

            // The style is chosen once, when the holder is created: "de" marks the first button,
            // "fr" the third, and any other value the second (English).
            if(values.get("chosenLanguage").equals("de")){
                chatActions.styleSegmentsFirst(context, deutschButton, englishButton, frenchButton);
            }
            else if(values.get("chosenLanguage").equals("fr")){
                chatActions.styleSegmentsThird(context, deutschButton, englishButton, frenchButton);
            }
            else {
                chatActions.styleSegmentsSecond(context, deutschButton, englishButton, frenchButton);
            }

            // Each button gets its own listener type, each given this holder, the adapter and the
            // same MainScreen.
            deutschButton.setOnClickListener(new LanguageClickListener(this, InviteAdapter.this, chatActions));
            englishButton.setOnClickListener(new LanguageClickListener2(this, InviteAdapter.this, chatActions));
            frenchButton.setOnClickListener(new LanguageClickListener3(this, InviteAdapter.this, chatActions));
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View separator;

        public HeaderHolder(View rowView) {
            super(rowView);
            // The header title and the view with id headerTop, which bind hides.
            title = rowView.findViewById(R.id.headerTitle);
            separator = rowView.findViewById(R.id.headerTop);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View separator;

        public FooterHolder(View rowView) {
            super(rowView);
            // Uses the same title id as the header row, but its separator is the longSeparator
            // view.
            title = rowView.findViewById(R.id.headerTitle);
            separator = rowView.findViewById(R.id.longSeparator);
        }
    }

    public class FieldButtonHolder extends RecyclerView.ViewHolder {
        public EditText field;
        public ImageButton smsButton, mailButton;
        public final InviteAdapter adapter = InviteAdapter.this;

        public FieldButtonHolder(View rowView) {
            super(rowView);

            field = rowView.findViewById(R.id.editText);
            // The recipient field gets an editor-action listener and a text watcher; both receive
            // this holder and the adapter.
            field.setOnEditorActionListener(new KeyboardDismissListener(this, InviteAdapter.this));
            field.addTextChangedListener(new RecipientTextWatcher(this, InviteAdapter.this));

            smsButton = rowView.findViewById(R.id.smsBtn);
            // The SMS button opens InviteContactClickListener, and the mail button below opens
            // PickEmailClickListener.
            smsButton.setOnClickListener(new InviteContactClickListener(this, InviteAdapter.this));

            mailButton = rowView.findViewById(R.id.mailBtn);
            mailButton.setOnClickListener(new PickEmailClickListener(this, InviteAdapter.this));
        }
    }

    public class ChooseTextHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public MainScreen chooser;

        public ChooseTextHolder(View rowView) {
            super(rowView);
            label = rowView.findViewById(R.id.textView);
            // Each holder has its own MainScreen, used on bind to build the invite text.
            chooser = new MainScreen();
        }
    }

    public class NameHolder extends RecyclerView.ViewHolder {
        public EditText nameField;
        /**
         * Both fields refer to the same enclosing adapter.
         */
        public final InviteAdapter adapter = InviteAdapter.this, screen = InviteAdapter.this;

        public NameHolder(View rowView ) {
            super(rowView);

            nameField = rowView.findViewById(R.id.editText);
            nameField.setOnEditorActionListener(new HideKeyboardEditorListener(this, InviteAdapter.this));
            // Like the recipient field, the name field gets an editor-action listener and a text
            // watcher tied to this holder and the adapter.
            nameField.addTextChangedListener(new NameTextWatcher(this, InviteAdapter.this));
        }
    }

    public class ButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView label;

        public ButtonHolder(View rowView) {
            super(rowView);
            label = rowView.findViewById(R.id.textView1);
            // The whole row takes the tap, not only the label.
            rowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // While host is null a tap is ignored; otherwise host must be a TwiqInvite.InviteHost
            // for the cast to succeed.
            if(host != null){

                getAdapterPosition();
                ((TwiqInvite.InviteHost)host).onButtonClick(this);

            }
        }
    }

    /**
     * Declares no methods; button taps cast the host to TwiqInvite.InviteHost before calling it.
     */
    public interface Host {
    }


    /**
     * Declares no methods; the adapter only keeps a reference to one.
     */
    public interface Callback {
    }




}
