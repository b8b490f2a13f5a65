/*
 * Collects what the HUD panels display from three feeds. onMessage receives chat lines and
 * action-bar text, readTab is called every tick to rebuild the tab-list data, and the wall clock
 * turns stored end times into remaining times. Timers are kept as absolute millisecond deadlines,
 * so the getters need nothing to tick them down. Action-bar stats stay until a later message
 * replaces them, while tab-list data is rebuilt from scratch on every read. shouldRender combines
 * the config switches with the current server's address.
 */
package com.example.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_642;

/**
 * What the HUD panels show, read from chat, the action bar and the tab list. Times come from the
 * wall clock, and a remaining time is never below 0.
 */
@Environment(EnvType.CLIENT)
public class SkyblockHudTimers {

    /**
     * done is true only for the exact value DONE; progress keeps the tab text as shown, such as
     * 45%.
     */
    public record Commission(String name, String progress, boolean done) {}

    public record PowderEntry(String name, String amount) {}

    /**
     * Matched after colour codes are stripped: "+5 Kill Combo +3% ✯ Magic Find" gives a count of
     * 5.
     */
    private static final Pattern COMBO = Pattern.compile("^\\+(\\d+) Kill Combo");
    private static final Pattern ABILITY_USED = Pattern.compile("^You used your (.+) Pickaxe Ability!");
    private static final Pattern ABILITY_READY = Pattern.compile("^(.+) is now available!");
    /**
     * Numbers may carry thousands commas, which number removes: 1,234/1,500❤ gives 1234 and 1500.
     */
    private static final Pattern HEALTH = Pattern.compile("([\\d,]+)/([\\d,]+)❤");
    private static final Pattern DEFENSE = Pattern.compile("([\\d,]+)❈ Defense");
    private static final Pattern MANA = Pattern.compile("([\\d,]+)/([\\d,]+)✎");
    private static final Pattern FLIGHT = Pattern.compile("Flight Duration: (.+)");
    /**
     * One number-and-unit pair of a flight duration; "1h 2m 3s" yields three matches.
     */
    private static final Pattern DURATION_PART = Pattern.compile("(\\d+)([hms])");

    private final SkyblockHudConfig config;

    private int comboCount;
    /**
     * Deadlines in wall-clock milliseconds; a value of 0, or any time already past, reads as 0
     * remaining.
     */
    private long comboEnd;
    private String lastAbility;
    private long minerActiveEnd;
    private long minerCooldownEnd;
    /**
     * The last flight text read, so a repeated reading does not restart the countdown; it is null
     * when the tab list had no flight line.
     */
    private String flightText;
    private long flightEnd;
    private long flightTotal;
    /**
     * Last values read from the action bar, 0 until the first one arrives.
     */
    private int hp, hpMax, def, mana, manaMax;

    private List<Commission> commissions = new ArrayList<>();
    private List<PowderEntry> powders = new ArrayList<>();
    private boolean tabHasCommissions, tabHasPowders;

    public SkyblockHudTimers(SkyblockHudConfig config) {
        this.config = config;
    }

    public static String strip(String text) {
        // Removes each § together with the character after it, which is how Minecraft formatting
        // codes are written: §6§lLEGENDARY becomes LEGENDARY.
        return text.replaceAll("§.", "");
    }

    private static int number(String text) {
        // The patterns pass only digits and commas here, so parseInt can fail only on a value
        // beyond int range.
        return Integer.parseInt(text.replace(",", ""));
    }

    private static long remaining(long end) {
        return Math.max(0, end - System.currentTimeMillis());
    }

    // Chat lines (overlay false) and the action bar (overlay true)
    public void onMessage(class_2561 message, boolean overlay) {
        String text = strip(message.getString());
        long now = System.currentTimeMillis();
        // Each stat is searched for on its own, so the parts may come in any order and a missing
        // part keeps its old value. Action-bar text never reaches the chat checks below.
        if (overlay) {
            Matcher m = HEALTH.matcher(text);
            if (m.find()) { hp = number(m.group(1)); hpMax = number(m.group(2)); }
            m = DEFENSE.matcher(text);
            if (m.find()) def = number(m.group(1));
            m = MANA.matcher(text);
            if (m.find()) { mana = number(m.group(1)); manaMax = number(m.group(2)); }
            return;
        }
        // The else-if chain lets one chat line change at most one timer.
        Matcher m = COMBO.matcher(text);
        if (m.find()) {
            comboCount = Integer.parseInt(m.group(1));
            // Each new combo line restarts the countdown, and multiplying by 1000L keeps the
            // product in long. The count itself stays after the time runs out, until the expired
            // line arrives.
            comboEnd = now + config.comboSeconds * 1000L;
        } else if (text.startsWith("Your Kill Combo has expired!")) {
            comboCount = 0;
            comboEnd = 0;
        } else if ((m = ABILITY_USED.matcher(text)).find()) {
            lastAbility = m.group(1);
            minerActiveEnd = now + config.minerDurationSeconds * 1000L;
            // Both deadlines are counted from the same moment of use. With the defaults the
            // ability is active for 15 s and ready again 120 s after use, not 120 s after it ends.
            minerCooldownEnd = now + config.minerCooldownSeconds * 1000L;
        } else if ((m = ABILITY_READY.matcher(text)).find() && m.group(1).equals(lastAbility)) {
            minerCooldownEnd = 0;
        }
    }

    // The tab list in the order it shows its entries: by profile name
    public void readTab(class_310 client) {
        // When method_1562 gives null, nothing is read and the previous panel data stays.
        if (client.method_1562() == null) return;
        // The list is copied so that sorting does not reorder the game's own collection.
        List<class_640> entries = new ArrayList<>(client.method_1562().method_2880());
        entries.sort(Comparator.comparing(e -> e.method_2966().getName()));
        List<Commission> comms = new ArrayList<>();
        List<PowderEntry> pows = new ArrayList<>();
        boolean hasComms = false, hasPows = false;
        String section = null, flight = null;
        for (class_640 entry : entries) {
            String line = entry.method_2971() == null ? "" : strip(entry.method_2971().getString());
            Matcher f = FLIGHT.matcher(line);
            // A flight line is taken wherever it appears, whatever section is open.
            if (f.find()) {
                flight = f.group(1).trim();
            } else if (line.isBlank()) {
                section = null;
            } else if (!line.startsWith(" ") && line.endsWith(":")) {
                section = line;
                hasComms |= line.equals("Commissions:");
                hasPows |= line.equals("Powders:");
            } else if (section != null && line.contains(":")) {
                String name = line.substring(0, line.indexOf(':')).trim();
                String value = line.substring(line.indexOf(':') + 1).trim();
                if (section.equals("Commissions:")) comms.add(new Commission(name, value, value.equals("DONE")));
                if (section.equals("Powders:")) pows.add(new PowderEntry(name, value));
            }
        }
        // The fields are swapped only after the loop, so the getters never see a half-built list.
        commissions = comms;
        powders = pows;
        tabHasCommissions = hasComms;
        tabHasPowders = hasPows;
        readFlight(flight);
    }

    // The flight counts down from each new reading; its total is the largest reading since the line appeared
    private void readFlight(String text) {
        if (text == null) {
            // With no flight line both values reset, so the next appearance starts a new total.
            flightEnd = flightTotal = 0;
        } else if (!text.equals(flightText)) {
            long ms = 0;
            Matcher m = DURATION_PART.matcher(text);
            while (m.find()) {
                // Any unit that is not h or m counts as seconds.
                long unit = switch (m.group(2)) { case "h" -> 3_600_000L; case "m" -> 60_000L; default -> 1000L; };
                ms += Long.parseLong(m.group(1)) * unit;
            }
            flightEnd = System.currentTimeMillis() + ms;
            flightTotal = Math.max(flightTotal, ms);
        }
        flightText = text;
    }

    public boolean shouldRender() {
        if (!config.enabled) return false;
        if (!config.hypixelOnly) return true;
        class_642 server = class_310.method_1551().method_1558();
        // A null server entry gives false. Otherwise the address in field_3761 must contain
        // hypixel.net in any letter case, as mc.hypixel.net does.
        return server != null && server.field_3761.toLowerCase().contains("hypixel.net");
    }

    public boolean tabHasCommissions() { return tabHasCommissions; }
    public boolean tabHasPowders() { return tabHasPowders; }
    public List<Commission> getCommissions() { return commissions; }
    public List<PowderEntry> getPowders() { return powders; }

    public long getComboRemainingMs() { return remaining(comboEnd); }
    public int getComboCount() { return comboCount; }
    public long getMinerActiveRemainingMs() { return remaining(minerActiveEnd); }
    public long getMinerCooldownRemainingMs() { return remaining(minerCooldownEnd); }
    public long getFlightRemainingMs() { return remaining(flightEnd); }
    public long getFlightTotalMs() { return flightTotal; }

    public int getStatHpCurrent() { return hp; }
    public int getStatHpMax() { return hpMax; }
    public int getStatDef() { return def; }
    public int getStatManaCurrent() { return mana; }
    public int getStatManaMax() { return manaMax; }
}
