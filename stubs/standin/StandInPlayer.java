// Stand-in for a Minecraft server's player, not the real server: see StandInServer.
package standin;

import java.util.UUID;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A player who joined the stand-in server; what the player sees is printed to the server's output. */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final UUID uuid;
    private final String name;
    private final Inventory ownInventory;
    private InventoryView openView;

    StandInPlayer(StandInServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.ownInventory = server.createInventory(null, 36, name);
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    /** A grant or revoke made for this player, else plugin.yml's default, else ops only. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean granted = server.grantOf(uuid, permission);
        if (granted != null) {
            return granted;
        }
        boolean op = server.isOp(uuid);
        return switch (server.permissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        StandInServer.Chest chest = (StandInServer.Chest) inventory;
        openView = new View(chest);
        server.print("[" + name + "] opens \"" + chest.title + "\" (" + chest.getSize() + " slots)");
        for (int slot = 0; slot < chest.getSize(); slot++) {
            ItemStack item = chest.getItem(slot);
            if (item != null) {
                String lore = item.getItemMeta().hasLore() ? " " + String.join(" | ", item.getItemMeta().getLore()) : "";
                server.print("  " + slot + " " + item.getType() + " \"" + item.getItemMeta().getDisplayName() + "\"" + lore);
            }
        }
        return openView;
    }

    @Override
    public void closeInventory() {
        if (openView != null) {
            openView = null;
            server.print("[" + name + "] closes the inventory");
        }
    }

    /**
     * Does nothing here; Bukkit resends the player's inventory to the client.
     */
    @Override
    public void updateInventory() {
    }

    /** Null while no inventory is open. */
    InventoryView getOpenView() {
        return openView;
    }

    private class View implements InventoryView {
        private final StandInServer.Chest top;

        View(StandInServer.Chest top) {
            this.top = top;
        }

        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public Inventory getBottomInventory() {
            return ownInventory;
        }

        @Override
        public HumanEntity getPlayer() {
            return StandInPlayer.this;
        }

        @Override
        public String getTitle() {
            return top.title;
        }

        /**
         * The item is dropped, unlike Bukkit, where it becomes what the player holds on the
         * cursor.
         */
        @Override
        public void setCursor(ItemStack item) {
        }
    }
}
