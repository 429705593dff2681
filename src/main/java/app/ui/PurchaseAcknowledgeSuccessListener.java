package app.ui;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.ixvebex.app.VIP;

import app.util.PrefHelper;

import java.util.concurrent.Future;

/**
 * After a successful purchase, records the plan, refreshes VIP status, then acknowledges the
 * purchase if needed.
 */
public class PurchaseAcknowledgeSuccessListener implements d.e.b.c.o.g_2 {
    public final VIP vip;
    public final Purchase purchase;

    public PurchaseAcknowledgeSuccessListener(VIP vip, Purchase purchase) {
        this.vip = vip;
        this.purchase = purchase;
    }

    @Override
    public void a(Object obj) {
        String plan = "0";
        // The saved transaction is removed before the plan is written.
        PrefHelper.remove(this.vip.prefs, "saveTransaction");
        // The order of checks matters: "year" wins over "6months" and "week", and anything
        // unmatched becomes "2". The initial "0" is always overwritten.
        if (this.purchase.c().contains("year")) {
            plan = "6";
        }else if (this.purchase.c().contains("6months")){
            plan = "4";
        } else if (this.purchase.c().contains("week")) {
            plan = "1";
        } else {
            plan = "2";
        }
        this.vip.prefs.edit().putString(this.vip.planKey, plan).apply();
        this.vip.refreshVipStatus();
        // A missing acknowledged field counts as acknowledged, so nothing more is sent.
        if (!this.purchase.c.optBoolean("acknowledged", true)) {
            String externalTransactionId = this.purchase.b();
            if (externalTransactionId != null) {
                d.a.a.a.a params = new d.a.a.a.a();
                params.a = externalTransactionId;
                d.a.a.a.c_2 client = this.vip.billingClient;
                BackgroundListener listener = new BackgroundListener(this);
                // acknowledge the purchase with the billing client
                d.a.a.a.d_2 clientImpl = (d.a.a.a.d_2) client;
                if (!clientImpl.f()) {
                    d.a.a.a.g_2 result = d.a.a.a.v.m;
                } else if (TextUtils.isEmpty(params.a)) {
                    d.e.b.c.i.p.a.b("BillingClient", "Please provide a valid purchase token.");
                    d.a.a.a.g_2 result = d.a.a.a.v.j;
                } else if (!clientImpl.l) {
                    d.a.a.a.g_2 result = d.a.a.a.v.b;
                } else if ((Future) clientImpl.i(new d.a.a.a.i0(clientImpl, params, listener), 30000L, new d.a.a.a.j0(listener)) == null) {
                    clientImpl.h();
                }
                // Returns once a token exists. A null token instead throws
                // IllegalArgumentException.
                return;
            }
            throw new IllegalArgumentException("Purchase token must be set");
        }
    }
}
