// Stand-in for the host's FMLCommonSetupEvent: posted on the mod bus once every registry is filled.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Lacks enqueueWork, which the host's event gets from ParallelDispatchEvent.
 */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
