/*
 * Starts a VIP purchase for the currently selected tab: tabs 1, 2 and 3 pick the short, medium and
 * long SKU together with its SkuDetails and pass both to launchPurchase(). Any other tab value
 * returns without starting a purchase.
 */
package app.ui;

import android.view.View;

import com.android.billingclient.api.SkuDetails;
import com.ixvebex.app.VIP;

public final class VipPurchaseClickListener implements View.OnClickListener {
    public final VIP vip;

    @Override
    public final void onClick(View view) {
        String sku = null;

        SkuDetails details = null;

        int i = vip.selectedTab;
        if (i == 1) {
            sku = vip.skuShort;
            details = vip.skuDetailsShort;
        } else if (i == 2) {
            sku = vip.skuMedium;
            details = vip.skuDetailsMedium;
        } else if (i == 3) {
            sku = vip.skuLong;
            details = vip.skuDetailsLong;
        } else {
            return;
        }

        vip.launchPurchase(sku, details);
    }

    public VipPurchaseClickListener(VIP vip) {
        this.vip = vip;
    }

}
