package billing;

/**
 * STAND-IN for the operator's text-message billing service, which is not rebuilt here. It sends
 * nothing and answers every purchase message "not paid", so the shop's failure path runs.
 */
public final class SmsBilling {
    private static boolean paid;

    private SmsBilling() {
    }

    /** Sends one purchase message to the short code; true only when the operator charged it. */
    public static boolean send(String shortCode) {
        return paid;
    }
}
