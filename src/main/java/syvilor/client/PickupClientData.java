package syvilor.client;

public class PickupClientData {

    /** Epoch-millis until which the "Inventory Full" message should be displayed. */
    public static long inventoryFullUntil = 0L;

    /** Show the HUD prompt for 2 seconds. */
    public static void showInventoryFull() {
        // Each call restarts the 2000 ms window from now instead of extending it.
        inventoryFullUntil = System.currentTimeMillis() + 2000L;
    }

    public static boolean isShowingInventoryFull() {
        return System.currentTimeMillis() < inventoryFullUntil;
    }
}
