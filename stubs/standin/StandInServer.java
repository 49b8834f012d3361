// Stand-in for a Minecraft server, not the real one: it loads the plugin from plugin.yml and drives it
// from console lines, so that the plugin's jobs can be run and tested without a game server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Console lines, one at a time:
 * join NAME [UUID] | op NAME | perm NAME [-]NODE | /COMMAND ARGS | NAME /COMMAND ARGS |
 * NAME click SLOT [LEFT|SHIFT_LEFT|RIGHT|SHIFT_RIGHT|MIDDLE] | NAME chat TEXT | NAME close | stop
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File root;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<UUID, StandInPlayer> knownPlayers = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> onlinePlayers = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Map<UUID, Map<String, Boolean>> grants = new HashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final Queue<Runnable> nextTick = new ArrayDeque<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private Map<String, Object> description;
    private JavaPlugin plugin;

    private record RegisteredHandler(Listener listener, Method method, EventHandler annotation) {
    }

    /** A chest or a player's own inventory. */
    static class Chest implements Inventory {
        final String title;
        private final ItemStack[] items;

        Chest(int size, String title) {
            this.title = title;
            this.items = new ItemStack[size];
        }

        @Override
        public int getSize() {
            return items.length;
        }

        @Override
        public ItemStack getItem(int index) {
            return items[index];
        }

        @Override
        public void setItem(int index, ItemStack item) {
            items[index] = item;
        }
    }

    /** The plugin's folder is plugins/NAME under root. */
    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("."), out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!server.dispatch(line)) {
                return;
            }
        }
        server.stop();
    }

    /** Reads plugin.yml from the classpath, creates its main class and enables it. */
    public void start() {
        Bukkit.setServer(this);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
            logger.info("Loading " + description.get("name") + " v" + description.get("version"));
            plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
            plugin.onEnable();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error occurred while enabling the plugin", e);
        }
    }

    public void stop() {
        logger.info("Stopping the server");
        plugin.onDisable();
    }

    /** Runs one console line, then the tasks it scheduled; false once the line was stop. */
    public boolean dispatch(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (!runLine(line, words)) {
                return false;
            }
        } catch (RuntimeException e) {
            print("Bad line (" + e + "); see the README for the console syntax");
        }
        while (!nextTick.isEmpty()) {
            runSafely("a task", nextTick.poll());
        }
        return true;
    }

    private boolean runLine(String line, String[] words) {
        switch (words[0]) {
            case "" -> { }
            case "stop" -> {
                stop();
                return false;
            }
            case "join" -> join(words[1], words.length > 2 ? UUID.fromString(words[2]) : offlineUuid(words[1]));
            case "op" -> known(words[1], player -> ops.add(player.getUniqueId()));
            case "perm" -> known(words[1], player -> grants.computeIfAbsent(player.getUniqueId(), uuid -> new HashMap<>())
                    .put(words[2].replaceFirst("^-", ""), !words[2].startsWith("-")));
            default -> {
                if (words[0].startsWith("/")) {
                    command(console, words);
                } else if (!onlinePlayers.containsKey(words[0].toLowerCase())) {
                    print("No player " + words[0] + " is online");
                } else {
                    playerLine(onlinePlayers.get(words[0].toLowerCase()), line.trim().substring(words[0].length()).trim(), words);
                }
            }
        }
        return true;
    }

    private void playerLine(StandInPlayer player, String rest, String[] words) {
        if (rest.startsWith("/")) {
            command(player, rest.split("\\s+"));
        } else if (words.length > 2 && words[1].equals("click") && player.getOpenView() != null) {
            ClickType type = words.length > 3 ? ClickType.valueOf(words[3].toUpperCase()) : ClickType.LEFT;
            callEvent(new InventoryClickEvent(player.getOpenView(), Integer.parseInt(words[2]), type));
        } else if (words.length > 1 && words[1].equals("click")) {
            print(player.getName() + " has no inventory open");
        } else if (words.length > 1 && words[1].equals("chat")) {
            String message = rest.substring("chat".length()).trim();
            // The chat event is called on the console thread before the line is printed, whereas
            // Bukkit fires it asynchronously off the main server thread.
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
            callEvent(event);
            if (!event.isCancelled()) {
                print("<" + player.getName() + "> " + message);
            }
        } else if (words.length == 2 && words[1].equals("close")) {
            player.closeInventory();
        } else {
            print("Unknown line; see the README for the console syntax");
        }
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[0].substring(1).toLowerCase();
        PluginCommand command = plugin.getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Unhandled exception executing /" + label, e);
        }
    }

    private void join(String name, UUID uuid) {
        StandInPlayer player = new StandInPlayer(this, uuid, name);
        onlinePlayers.values().removeIf(online -> online.getUniqueId().equals(uuid));
        onlinePlayers.put(name.toLowerCase(), player);
        knownPlayers.put(uuid, player);
        logger.info(name + " joined the game (" + uuid + ")");
        callEvent(new PlayerJoinEvent(player));
    }

    private void known(String name, Consumer<StandInPlayer> action) {
        StandInPlayer player = findKnown(name);
        if (player != null) {
            action.accept(player);
            print("Done");
        } else {
            print("No player " + name + " has joined");
        }
    }

    private StandInPlayer findKnown(String name) {
        return knownPlayers.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    void print(String line) {
        out.println(line);
    }

    boolean isOp(UUID uuid) {
        return ops.contains(uuid);
    }

    /** Null unless a perm line granted or revoked the permission. */
    Boolean grantOf(UUID uuid, String permission) {
        return grants.getOrDefault(uuid, Map.of()).get(permission);
    }

    /** plugin.yml's default for the permission, lower case; "op" when it names none. */
    String permissionDefault(String permission) {
        if (description.get("permissions") instanceof Map<?, ?> permissions
                && permissions.get(permission) instanceof Map<?, ?> node && node.get("default") != null) {
            return node.get("default").toString().toLowerCase();
        }
        return "op";
    }

    /** Calls the handlers that take this event, in priority order. */
    public void callEvent(Event event) {
        // Handlers are sorted by priority on every call, a stable sort that keeps registration
        // order within one priority; unlike Bukkit, no handler is skipped because an earlier one
        // cancelled the event.
        handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(handler -> handler.annotation().priority()))
                .forEach(handler -> runSafely(event.getClass().getSimpleName(), () -> {
                    try {
                        handler.method().invoke(handler.listener(), event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
                    }
                }));
    }

    private void runSafely(String what, Runnable runnable) {
        try {
            runnable.run();
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Could not pass " + what + " to " + plugin.getName(), e);
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only methods declared on the listener's own class are scanned and the owner is ignored;
        // Bukkit also registers public handler methods inherited from superclasses.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new RegisteredHandler(listener, method, annotation));
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        // The task runs as soon as the current console line is done, in dispatch, rather than on a
        // later server tick as in Bukkit, and the returned task is empty.
        nextTick.add(task);
        return new BukkitTask() {
        };
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public File getWorldContainer() {
        return root;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped and any size is accepted, where Bukkit rejects a chest size that is
        // not a multiple of 9.
        return new Chest(size, title);
    }

    /** Every player who joined, with the name of the latest join. */
    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        // Kept only in memory for this run, unlike Bukkit, which also lists players recorded in
        // the world's saved data.
        return knownPlayers.values().toArray(new OfflinePlayer[0]);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer known = findKnown(name);
        return known != null ? known : new StandInPlayer(this, offlineUuid(name), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return knownPlayers.containsKey(id) ? knownPlayers.get(id) : new StandInPlayer(this, id, null);
    }
}
