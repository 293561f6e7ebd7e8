/*
 * Runs client and server in lockstep on one thread. start clears the static registries and
 * listener lists left by an earlier run, boots the mod, and joins the local player. Each tick
 * moves the local copy and refreshes the other copies from the server, then fires the client tick.
 * After that it copies the local state up, moves the other players and fires the server tick. The
 * players map ties each server player to its client copy, and serverCopy and disconnect look the
 * local player up through it.
 */
package standin;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

/**
 * Host part, standing in for the game and its mod loaders (not rebuilt here): one client with an
 * integrated server in one JVM, as in single player. It starts the mod as Fabric Loader or FML
 * would, moves the players, carries packets and fires the tick events. Deliveries, sounds and
 * particles are recorded as short lines.
 */
public final class Game {
	private static final List<String> LINES = new ArrayList<>();

	private final boolean fabric;
	public final MinecraftServer server = new MinecraftServer();
	public final Minecraft client = new Minecraft();
	/** Each server player and its copy in the client's level. */
	private final Map<ServerPlayer, Player> players = new LinkedHashMap<>();
	private ModContainer container;
	private int lastId;

	private Game(boolean fabric) {
		this.fabric = fabric;
	}

	public static void record(String line) {
		LINES.add(line);
	}

	/** The lines recorded since the last call. */
	public List<String> takeLines() {
		List<String> lines = List.copyOf(LINES);
		LINES.clear();
		return lines;
	}

	/** Starts the mod on a loader, "fabric" or "neoforge", and joins the local player (a modded client). */
	public static Game start(String loader, Path gameDir) throws Exception {
		if (!loader.equals("fabric") && !loader.equals("neoforge")) {
			throw new IllegalArgumentException("Unknown loader " + loader + ": fabric or neoforge");
		}
		LINES.clear();
		ServerGamePacketListenerImpl.CODECS.clear();
		ServerGamePacketListenerImpl.RECEIVERS.clear();
		Game game = new Game(loader.equals("fabric"));
		if (game.fabric) {
			ServerTickEvents.END_SERVER_TICK.listeners.clear();
			ClientTickEvents.END_CLIENT_TICK.listeners.clear();
			ClientPlayConnectionEvents.DISCONNECT.listeners.clear();
			FabricLoader fabricLoader = FabricLoader.start(gameDir);
			fabricLoader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
			fabricLoader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
		} else {
			game.startNeoForge(gameDir);
		}
		game.join("Steve", true);
		return game;
	}

	/** Constructs the @Mod classes of the class-path entry that holds neoforge.mods.toml, as FML does. */
	private void startNeoForge(Path gameDir) throws Exception {
		FMLPaths.loadAbsolutePaths(gameDir);
		NeoForge.EVENT_BUS = BusBuilder.builder().build();
		IEventBus modBus = BusBuilder.builder().build();
		URL toml = Objects.requireNonNull(ClassLoader.getSystemResource("META-INF/neoforge.mods.toml"),
				"no META-INF/neoforge.mods.toml on the class path");
		Matcher displayName;
		try (InputStream in = toml.openStream()) {
			displayName = Pattern.compile("(?m)^displayName\\s*=\\s*\"(.*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		if (!displayName.find()) {
			throw new IllegalStateException("no displayName in " + toml);
		}
		String name = displayName.group(1);
		container = new ModContainer(() -> name);
		Path root = toml.getProtocol().equals("jar")
				? FileSystems.newFileSystem(toml.toURI(), Map.of()).getPath("/")
				: Path.of(toml.toURI()).getParent().getParent();
		List<Path> classes;
		try (Stream<Path> files = Files.walk(root)) {
			classes = files.filter(file -> file.toString().endsWith(".class")).sorted().toList();
		}
		for (Path file : classes) {
			// Read without loading the class, so the mixin classes stay unloaded.
			ClassNode node = new ClassNode();
			new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
			if (node.visibleAnnotations == null
					|| node.visibleAnnotations.stream().noneMatch(a -> a.desc.equals(Type.getDescriptor(Mod.class)))) {
				continue;
			}
			Class<?> type = Class.forName(Type.getObjectType(node.name).getClassName());
			// A @Mod whose dist list lacks CLIENT is skipped, as FML skips mods not meant for the
			// running side.
			if (!List.of(type.getAnnotation(Mod.class).dist()).contains(Dist.CLIENT)) {
				continue;
			}
			// Only the first public constructor is tried, and only an IEventBus, ModContainer or
			// Dist parameter can be filled; any other parameter type ends the start with an
			// IllegalStateException.
			Constructor<?> constructor = type.getConstructors()[0];
			List<Object> arguments = new ArrayList<>();
			for (Class<?> parameter : constructor.getParameterTypes()) {
				arguments.add(parameter == IEventBus.class ? modBus
						: parameter == ModContainer.class ? container
						: parameter == Dist.class ? Dist.CLIENT
						: fail("cannot fill a " + parameter + " in " + type));
			}
			constructor.newInstance(arguments.toArray());
		}
		modBus.post(new RegisterPayloadHandlersEvent());
	}

	private static Object fail(String message) {
		throw new IllegalStateException(message);
	}

	/** A player joins the server, with the mod on its client or not; with no local player yet, it is the local one. */
	public ServerPlayer join(String name, boolean modded) {
		int id = ++lastId;
		ServerPlayer player = new ServerPlayer(server.level, id, name);
		Player copy = new Player(client.level, id, name);
		if (client.player == null) {
			client.player = copy;
		}
		player.connection = new ServerGamePacketListenerImpl(player, modded, copy == client.player ? copy : null);
		player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
		copy.copyState(player);
		server.getPlayerList().getPlayers().add(player);
		client.level.players.add(copy);
		players.put(player, copy);
		return player;
	}

	/** The copy of a server player in the client's level. */
	public Player clientCopy(ServerPlayer player) {
		return players.get(player);
	}

	/** The local player's copy on the server. */
	public ServerPlayer serverCopy() {
		return players.entrySet().stream().filter(e -> e.getValue() == client.player).findFirst().orElseThrow().getKey();
	}

	/** One tick of the client, then one of the server. */
	public void tick() {
		Player local = client.player;
		if (local != null) {
			local.travel();
		}
		players.forEach((player, copy) -> {
			if (copy != local) {
				copy.copyState(player);
			}
		});
		if (fabric) {
			ClientTickEvents.END_CLIENT_TICK.listeners.forEach(listener -> listener.onEndTick(client));
		} else {
			NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
		}
		players.forEach((player, copy) -> {
			if (copy == local) {
				player.copyState(local);
			} else {
				player.travel();
			}
		});
		if (fabric) {
			ServerTickEvents.END_SERVER_TICK.listeners.forEach(listener -> listener.onEndTick(server));
		} else {
			NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
		}
	}

	/** Opens the mod's config screen as Mod Menu (Fabric) or the mods list's Config button (NeoForge) does. */
	public Screen openConfigScreen() throws ReflectiveOperationException {
		Screen parent = client.gui.screen;
		Screen screen = fabric
				? FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst().getModConfigScreenFactory().create(parent)
				: container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, parent);
		client.gui.setScreen(screen);
		return screen;
	}

	/** A widget of the open screen, by its message. */
	public AbstractWidget widget(String message) {
		return Objects.requireNonNull(client.gui.screen, "no screen is open").children().stream()
				.filter(widget -> widget.getMessage().getString().equals(message)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("no widget " + message));
	}

	/** A widget of a config row, whose widgets follow its label: the value (offset 1), then its reset button. */
	public AbstractWidget rowWidget(String label, int offset) {
		List<AbstractWidget> widgets = client.gui.screen.children();
		return widgets.get(widgets.indexOf(widget(label)) + offset);
	}

	/** The local player leaves the world; the server goes on with the others. */
	public void disconnect() {
		ServerPlayer player = serverCopy();
		server.getPlayerList().getPlayers().remove(player);
		client.level.players.remove(players.remove(player));
		client.player = null;
		if (fabric) {
			// The handler argument is null here, where Fabric passes the client's
			// ClientPacketListener.
			ClientPlayConnectionEvents.DISCONNECT.listeners.forEach(listener -> listener.onPlayDisconnect(null, client));
		} else {
			NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
		}
	}
}
