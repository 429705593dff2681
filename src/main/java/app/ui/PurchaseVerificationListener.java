package app.ui;

import androidx.appcompat.app.AlertController;

import com.android.billingclient.api.Purchase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.PowerBooster;
import com.ixvebex.app.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class PurchaseVerificationListener implements com.android.billingclient.api.ConsumeResponseListener {

    public final PowerBooster booster;
    public final Purchase purchase;

    public PurchaseVerificationListener(PowerBooster booster, Purchase purchase) {
        this.booster = booster;
        this.purchase = purchase;
    }

    @Override
    public void onConsumeResponse(com.android.billingclient.api.BillingResult result, String purchaseToken) {
        if (result.getResponseCode() == 0) {
            if (purchase.getSku().equals(booster.sku1Id)) {
                booster.prefs.edit().putInt("extraBoost", booster.prefs.getInt("extraBoost", 0) + booster.plan1Units).apply();
            } else if (purchase.getSku().equals(booster.sku2Id)) {
                booster.prefs.edit().putInt("extraBoost", booster.prefs.getInt("extraBoost", 0) + booster.plan2Units).apply();
            } else if (purchase.getSku().equals(booster.sku3Id)) {
                booster.prefs.edit().putInt("extraBoost", booster.prefs.getInt("extraBoost", 0) + booster.plan3Units).apply();
            }

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(booster.prefs.getLong("anfang", 0));

            Map<String, Object> update = new HashMap<>();
            update.put("purchaseToken", purchase.getPurchaseToken());
            update.put("downloadDate", cal.getTime());
            update.put("howOftenOpen", booster.prefs.getInt("howOftenOpen", 0));
            update.put("p", purchase.getSku());
            update.put("t", com.google.firebase.firestore.FieldValue.serverTimestamp());

            d.e.b.c.o.j_2<com.google.firebase.firestore.DocumentReference> task = FirebaseFirestore.getInstance()
                    .collection("u")
                    .document(booster.prefs.getString("googleID", "abc"))
                    .collection("power_android")
                    .add(update);
            d.e.b.c.o.k0<com.google.firebase.firestore.DocumentReference> taskImpl = (d.e.b.c.o.k0) task;
            Executor executor = d.e.b.c.o.l.a;
            taskImpl.h(executor, new d.e.b.c.o.g_2() {
                @Override
                public void a(Object documentReference) {}
            });
            taskImpl.f(executor, new d.e.b.c.o.f_2() {
                @Override
                public void b(Exception e) {}
            });

            if (!booster.isFinishing()) {
                c.b.c.d_2.a builder = new c.b.c.d_2.a(booster.context);
                builder.a.d = booster.getString(R.string.KAUF_ERFOLGREICH);
                builder.b(R.string.DANKE_VERTRAUEN);
                AlertController.b_2 params = builder.a;
                params.i = "OK";
                params.j = null;
                c.b.c.d_2 dialog = builder.a();
                dialog.show();
            }
        }
        booster.consumeHandled = true;
    }
}
