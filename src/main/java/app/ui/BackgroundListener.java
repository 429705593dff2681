package app.ui;

/**
 * The body and constructor are empty. The listener argument is not kept.
 */
public class BackgroundListener implements d.a.a.a.b_2 {

    public BackgroundListener(PurchaseAcknowledgeSuccessListener listener) {
    }
}
