// Stand-in for NeoForge's registration event (NeoForge is not served here): posted on the mod bus after construction.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}
