/*
 * Fills a RecyclerView of coin-earning offers from one row layout, with content chosen by
 * position: daily check-in, VIP offer, coins per upvotes and a follow reward. The check-in row
 * reads lastCheckinDate from the preferences. While the next check-in is not due, it disables its
 * button, keeps it in nextCheckinButton and has updateCountdown write the remaining time into it,
 * starting a refresh timer once per adapter. Button clicks go to an EarnCoinsClickListener2 built
 * per view holder.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixvebex.app.R;

import app.util.PrefHelper;

import java.util.Calendar;

public class EarnCoinsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   public final Context context;

   public SharedPreferences prefs;

   public LayoutInflater inflater;
   public CheckinListener listener;

   /**
    * Created on the first locked check-in bind and never replaced, so rebinding does not start a
    * second timer.
    */
   public CountDownTimer checkinTimer;
   /**
    * Button that updateCountdown writes into; it must be set before that method runs, which
    * binding position 0 in the locked state does.
    */
   public Button nextCheckinButton;

   public int itemCount;

   public interface CheckinListener {

   }

   public class EarnCoinsViewHolder extends RecyclerView.ViewHolder {

      public TextView title;
      public TextView amountLabel;
      public TextView subtitleLabel;
      public TextView detailLabel;

      public Button actionButton;

      public ImageView coinImage;

      public ConstraintLayout rootLayout;

      public float density;
      public final EarnCoinsAdapter adapter = EarnCoinsAdapter.this;

      public EarnCoinsViewHolder(@NonNull View itemView) {
         super(itemView);
         new Gson();
         title = itemView.findViewById(R.id.label1a);
         amountLabel = itemView.findViewById(R.id.label1b);
         subtitleLabel = itemView.findViewById(R.id.label2a);
         detailLabel = itemView.findViewById(R.id.label2b);

         actionButton = itemView.findViewById(R.id.button1);
         actionButton.setOnClickListener(new EarnCoinsClickListener2(this, EarnCoinsAdapter.this));

         coinImage = itemView.findViewById(R.id.coinImg);
         rootLayout = itemView.findViewById(R.id.earnCoinsWhiteBg);
         // Pixels-per-dp factor, used to convert the 20 dp bottom margin in onBindViewHolder.
         density = context.getResources().getDisplayMetrics().density;
      }
   }

   public EarnCoinsAdapter(Context context, SharedPreferences prefs, int items, CheckinListener listener) {
      this.context = context;
      this.prefs = prefs;
      this.inflater = LayoutInflater.from(context);
      this.listener = listener;
      this.itemCount = items;
   }

   @Override
   public int getItemCount() {
      return itemCount;
   }

   @Override
   public int getItemViewType(int position) {
      // A single view type, so every row is inflated from row_earncoins.
      return 0;
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = inflater.inflate(R.layout.row_earncoins, parent, false);

      EarnCoinsViewHolder viewHolder = new EarnCoinsViewHolder(view);
      return viewHolder;
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      EarnCoinsViewHolder viewHolder = (EarnCoinsViewHolder) holder;

      // Shared defaults are reset first because holders are recycled and may carry state from
      // another position; positions outside 0 to 3 get nothing beyond these.
      viewHolder.title.setText(context.getString(R.string.VERDIENE_));
      viewHolder.detailLabel.setVisibility(View.GONE);
      viewHolder.actionButton.setVisibility(View.VISIBLE);
      viewHolder.coinImage.setVisibility(View.VISIBLE);
      viewHolder.actionButton.setEnabled(true);

      if (position == 0) {
         viewHolder.amountLabel.setText("300");
         viewHolder.subtitleLabel.setText(context.getString(R.string.DAILY_CHECKIN));
         // Locked while lastCheckinDate plus 86,399,000 ms (one day minus one second) is at or
         // after now; a missing date reads as 0, so the row is open. A check-in at 10:00:00 stays
         // locked until 09:59:59 the next day.
         if (prefs.getLong("lastCheckinDate", 0) + 1000 * 60 * 60 * 24 - 1000 >= Calendar.getInstance().getTimeInMillis()) {
            viewHolder.actionButton.setEnabled(false);
            viewHolder.actionButton.setText(context.getString(R.string.NEXT_CHECKIN));
            nextCheckinButton = viewHolder.actionButton;
            updateCountdown(this);
            if (checkinTimer == null) {
               // Ten-minute timer with a one-second interval, given this holder.
               checkinTimer = new RefreshCountDownTimer(viewHolder, 1000 * 60 * 10, 1000);
               checkinTimer.start();
            }
         } else {
            viewHolder.actionButton.setText(context.getString(R.string.JETZT_EINCHECKEN));
         }
      } else if (position == 1) {
         viewHolder.amountLabel.setText("");
         // The VIP row shows no coin amount, so its coin image is hidden too.
         viewHolder.coinImage.setVisibility(View.GONE);
         viewHolder.title.setText(context.getString(R.string.WERDE_VIP));
         viewHolder.subtitleLabel.setText(context.getString(R.string.HOL_DIR_VIP_COINS));
         viewHolder.actionButton.setText(context.getString(R.string.VIP_WERDEN));
      } else if (position == 2) {
         viewHolder.amountLabel.setText("1");
         viewHolder.subtitleLabel.setText(context.getString(R.string.PRO_UPVOTE_10));
         viewHolder.actionButton.setVisibility(View.GONE);
      } else if (position == 3) {
         viewHolder.amountLabel.setText("250");
         viewHolder.subtitleLabel.setText(context.getString(R.string.FOLG_UNS_INSTA));
         viewHolder.actionButton.setText(context.getString(R.string.FOLGEN_));
      }

      int bottomMargin = 0;
      // Only the last row gets a 20 dp bottom margin, for example 40 px at density 2.0; every
      // other row is set back to 0 because holders are reused.
      if (position == itemCount - 1) {
         bottomMargin = (int) (20 * viewHolder.density);
      }

      ConstraintLayout.LayoutParams cl = (ConstraintLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
      cl.setMargins(cl.leftMargin, cl.topMargin, cl.rightMargin, bottomMargin);
      viewHolder.rootLayout.setLayoutParams(cl);
   }

   // Shows the time left until the next check-in is allowed (one day minus one second after the last one).
   public static void updateCountdown(EarnCoinsAdapter adapter) {
      long timeDiff = (long) ((adapter.prefs.getLong("lastCheckinDate", 0) + 1000 * 60 * 60 * 24 - 1000 - Calendar.getInstance().getTimeInMillis()) / (double) 1000);
      // Splits the remaining seconds into hours, minutes and seconds: 3,725 s gives 1 hour and
      // leaves 125 s, then 2 minutes and leaves 5 s, shown as 1, 02 and 05.
      long timeReduce = (long) Math.floor(timeDiff / (double) 3600);
      timeDiff -= timeReduce * 3600;

      long timeReduce2 = (long) Math.floor(timeDiff / (double) 60);
      timeDiff -= timeReduce2 * 60;
      long timeReduce3 = timeDiff;

      String hoursToNext = String.valueOf(timeReduce);
      String minutesToNext = String.valueOf(timeReduce2);
      // Minutes and seconds are zero-padded to two digits; hours are not.
      if (minutesToNext.length() == 1) {
         minutesToNext = PrefHelper.concat("0", minutesToNext);
      }
      String secondsToNext = String.valueOf(timeReduce3);
      if (secondsToNext.length() == 1) {
         secondsToNext = PrefHelper.concat("0", secondsToNext);
      }
      adapter.nextCheckinButton.setText(adapter.context.getString(R.string.NEXT_CHECKIN, hoursToNext, minutesToNext, secondsToNext));
   }
}
