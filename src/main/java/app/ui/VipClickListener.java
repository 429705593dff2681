package app.ui;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.ixvebex.app.VIP;

/**
 * The restore button: asks the billing client for the subscription history; PurchaseCallback
 * uploads the newest purchase and tells the user. One lookup at a time (PurchaseCallback sets
 * vip.created back to true).
 */
public class VipClickListener implements View.OnClickListener {
    public final VIP vip;

    public VipClickListener(VIP vip) {
        this.vip = vip;
    }

    @Override
    public void onClick(View view) {
        if (!vip.created || vip.billingClient == null) {
            return;
        }
        vip.created = false;
        vip.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseCallback(vip));
    }
}
