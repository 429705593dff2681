package app.ui;

import android.view.View;

import com.ixvebex.app.StartIntro2;

public class IntroNextClickListener implements View.OnClickListener {
    public final IntroAdapter.ButtonViewHolder holder;

    public IntroNextClickListener(IntroAdapter.ButtonViewHolder holder, IntroAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int adapterPos = holder.f()-1;
        ((StartIntro2.IntroListener)holder.host.callback).onOptionSelected(v, adapterPos);

        holder.host.prefs.edit().putString(holder.host.prefKey, holder.host.items.get(adapterPos)).apply();
    }
}
