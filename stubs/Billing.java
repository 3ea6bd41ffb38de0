/**
 * Stand-in for the carrier billing service, which can't be had here. It charges nothing and
 * always answers unpaid.
 */
public class Billing {

    /**
     * The service the purchase screen asks.
     */
    public static Billing service = new Billing();

    /**
     * Asks the carrier to charge for purchaseType; true once it is paid.
     */
    public boolean pay(int purchaseType) {
        return false;
    }
}
