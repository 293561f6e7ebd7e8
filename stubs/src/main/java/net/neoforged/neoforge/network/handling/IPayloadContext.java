// Stand-in for NeoForge's IPayloadContext (NeoForge is not rebuilt here).
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
