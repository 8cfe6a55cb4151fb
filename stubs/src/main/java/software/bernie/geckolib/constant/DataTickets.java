// Stand-in for the host's DataTickets: only the members the mod calls, written from those callers.
package software.bernie.geckolib.constant;

public class DataTickets {
}
