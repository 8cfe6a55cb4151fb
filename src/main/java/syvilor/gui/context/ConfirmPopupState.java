/*
 * Holds whether a YES/NO popup is open, its message and the action to run on YES; confirm runs
 * that action once and then closes the popup.
 */
package syvilor.gui.context;

/**
 * State for a simple "are you sure?" confirmation popup (YES / NO).
 */
public class ConfirmPopupState {

    private boolean  open      = false;
    private String   message   = "";
    private Runnable onConfirm;

    public void open(String message, Runnable onConfirm) {
        this.message    = message;
        this.onConfirm  = onConfirm;
        this.open       = true;
    }

    public void confirm() {
        if (onConfirm != null) onConfirm.run();
        close();
    }

    public void close() {
        open      = false;
        // close keeps the message text, so getMessage returns the last message until the next
        // open.
        onConfirm = null;
    }

    public boolean isOpen()     { return open; }
    public String  getMessage() { return message; }
}
