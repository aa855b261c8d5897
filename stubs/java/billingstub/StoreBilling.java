// Stand-in for the store's billing service, which is not rebuilt here. Every purchase is
// answered as not paid; only a test's own call to setPaid changes that answer.
package billingstub;

public class StoreBilling {
    private static boolean paid = false;

    /** For tests only: the answer that later purchases get. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Asks the store to buy the item; true only when it was paid for. */
    public static boolean purchase(String item) {
        return paid;
    }
}
