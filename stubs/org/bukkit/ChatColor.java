// Stand-in for the Bukkit API, not the real one: only the members this plugin calls (see stubs/standin).
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    ;

    private static final Pattern COLOR_CODE = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");

    public static String stripColor(String input) {
        return input == null ? null : COLOR_CODE.matcher(input).replaceAll("");
    }
}
