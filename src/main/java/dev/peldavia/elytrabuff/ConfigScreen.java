/*
 * Edits a properties config file as a paged form of labelled value widgets, and writes the file
 * back only when every value is valid. The constructor reads the file once. Each uncommented
 * key=value line whose key Properties also parsed becomes an Entry, and each "# key  text"
 * comment, with the indented lines after it, becomes that entry's tooltip description. init builds
 * one row per entry on the current page. Edits change Entry.value in place, so the rebuilds done
 * for resets and page turns keep pending edits. save rewrites only the lines of known keys,
 * leaving every other line in its place.
 */
package dev.peldavia.elytrabuff;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class ConfigScreen extends Screen {
    /**
     * Value widgets are 20 high, so each row leaves a 4-pixel gap below them.
     */
    private static final int ROW_HEIGHT = 24;
    private static final int COLUMN_WIDTH = 150;
    private static final int RESET_WIDTH = 20;

    /**
     * TOP and BOTTOM reserve space for the title and Reset all row and for the Cancel, Done and
     * page row; a 240-high screen gets (240 - 32 - 36) / 24 = 7 rows.
     */
    private static final int TOP = 32;
    private static final int BOTTOM = 36;
    private static final int TEXT_COLOR = 0xFFE0E0E0;
    private static final int INVALID_COLOR = 0xFFFF5555;

    // "# key                 description - may wrap onto more lines"
    private static final Pattern DESCRIPTION = Pattern.compile("^#\\s*(\\S+)\\s{2,}(.*)$");
    /**
     * A DESCRIPTION line needs two or more spaces between the key and its text. A CONTINUATION
     * line needs two or more spaces after "#". A line fitting both counts as a description only
     * when its first word is a known key.
     */
    private static final Pattern CONTINUATION = Pattern.compile("^#\\s{2,}(\\S.*)$");

    private final Screen parent;
    private final Path file;
    private final Map<String, String> defaults;
    private final Map<String, BuffConfig.Range> ranges;
    private final Map<String, List<String>> choices;
    /**
     * Kept verbatim so save can reproduce comments, blank lines and order.
     */
    private final List<String> lines = new ArrayList<>();
    private final List<Entry> entries = new ArrayList<>();

    private Button doneButton;
    private int page;
    /**
     * Set when loading failed, and save then skips writing.
     */
    private boolean unreadable;

    public ConfigScreen(Screen parent, Path file, Component title, Map<String, String> defaults,
                        Map<String, BuffConfig.Range> ranges, Map<String, List<String>> choices) {
        super(title);
        this.parent = parent;
        this.file = file;
        this.defaults = defaults;
        this.ranges = ranges;
        this.choices = choices;
        load();
    }

    private void load() {
        try {
            // The lines are joined with "\n" and parsed again by Properties, so values get its
            // escape handling while the raw lines stay available for matching and saving.
            lines.addAll(Files.readAllLines(file, StandardCharsets.UTF_8));
            Properties props = new Properties();
            props.load(new StringReader(String.join("\n", lines)));
            for (String line : lines) {
                int separator = line.indexOf('=');
                // The key is the text before the first '='. Lines that Properties splits on ':' or
                // whitespace are skipped here, even though it parsed them.
                if (line.startsWith("#") || separator < 0) {
                    continue;
                }
                String key = line.substring(0, separator).trim();
                // A raw key that Properties read differently, for example one containing escapes,
                // gets no entry.
                if (props.containsKey(key)) {
                    entries.add(new Entry(key, props.getProperty(key), defaults.get(key),
                        ranges.get(key), choices.get(key)));
                }
            }

            Map<String, Entry> byKey = new HashMap<>();
            for (Entry entry : entries) {
                byKey.put(entry.key, entry);
            }
            // Holds the entry whose description is still open. Any line that neither starts nor
            // continues a description closes it, so "# flapStrength  Upward push" followed by "#
            // per flap" gives "Upward push\nper flap".
            Entry described = null;
            for (String line : lines) {
                Matcher description = DESCRIPTION.matcher(line);
                Matcher continuation = CONTINUATION.matcher(line);
                if (description.matches() && byKey.containsKey(description.group(1))) {
                    described = byKey.get(description.group(1));
                    described.description.append(description.group(2).trim());
                } else if (described != null && continuation.matches()) {
                    described.description.append('\n').append(continuation.group(1).trim());
                } else {
                    described = null;
                }
            }
        } catch (IOException | RuntimeException e) {
            // The screen still opens, with only the entries parsed before the failure, possibly
            // none. Done then writes nothing, so the file is not replaced by what was read of it.
            unreadable = true;
            ElytraBuff.LOGGER.error("Could not read config file {}", file, e);
        }
    }

    @Override
    protected void init() {
        // Labels sit in a 150-wide column ending 5 pixels left of centre. Values and reset buttons
        // sit in one starting 5 pixels right of it. The value width of 150 - 20 - 4 = 126 leaves a
        // 4-pixel gap before the reset button.
        int left = this.width / 2 - COLUMN_WIDTH - 5;
        int right = this.width / 2 + 5;
        int valueWidth = COLUMN_WIDTH - RESET_WIDTH - 4;

        this.addRenderableWidget(new StringWidget(this.width / 2 - this.font.width(this.title) / 2, 12,
            this.font.width(this.title), 9, this.title, this.font));

        Button resetAll = this.addRenderableWidget(Button.builder(Component.literal("Reset all"),
                button -> resetAll()).bounds(right + COLUMN_WIDTH - 80, 6, 80, 20).build());
        resetAll.setTooltip(Tooltip.create(Component.literal(
            "Resets every value to its default. Nothing is saved until Done.")));
        // Enabled only while at least one entry differs from its default.
        resetAll.active = entries.stream().anyMatch(Entry::canReset);

        // At least one row even on a tiny screen. Pages use ceiling division: 17 entries at 7 rows
        // give (17 + 6) / 7 = 3 pages.
        int rows = Math.max(1, (this.height - TOP - BOTTOM) / ROW_HEIGHT);
        int pages = Math.max(1, (entries.size() + rows - 1) / rows);
        // Clamps the page after a resize that leaves fewer pages.
        page = Math.min(page, pages - 1);

        for (int i = 0; i < rows && page * rows + i < entries.size(); i++) {
            Entry entry = entries.get(page * rows + i);
            int y = TOP + i * ROW_HEIGHT;
            Tooltip tooltip = Tooltip.create(Component.literal(entry.tooltip()));
            Component label = Component.literal(entry.label());

            StringWidget labelWidget = this.addRenderableWidget(new StringWidget(left, y + 6,
                Math.min(this.font.width(label), COLUMN_WIDTH), 9, label, this.font));
            labelWidget.setTooltip(tooltip);

            // Reset is inactive when there is no default, so a null never reaches value. The full
            // rebuild refreshes the box text, its colour and Done.
            Button reset = Button.builder(Component.literal("↺"), button -> {
                entry.value = entry.defaultValue;
                this.rebuildWidgets();
            }).bounds(right + COLUMN_WIDTH - RESET_WIDTH, y, RESET_WIDTH, 20).build();
            reset.setTooltip(Tooltip.create(Component.literal(
                entry.defaultValue == null ? "No default" : "Reset to " + entry.defaultValue)));

            // Syncs the reset buttons and Done without rebuilding, which would replace the edit
            // box being typed in.
            Runnable changed = () -> {
                reset.active = entry.canReset();
                resetAll.active = entries.stream().anyMatch(Entry::canReset);
                updateDone();
            };
            if (entry.type == Type.BOOLEAN) {
                // The boolean type comes from the default. parseBoolean treats anything other than
                // "true", in any case, as off.
                CycleButton<Boolean> button = CycleButton.onOffBuilder(Boolean.parseBoolean(entry.value))
                    .displayOnlyValue()
                    .create(right, y, valueWidth, 20, label, (cycle, value) -> {
                        entry.value = String.valueOf(value);
                        changed.run();
                    });
                button.setTooltip(tooltip);
                this.addRenderableWidget(button);
            } else {
                EditBox box = new EditBox(this.font, right, y, valueWidth, 20, label);
                // Lifts EditBox's length limit so long values are not cut short.
                box.setMaxLength(Integer.MAX_VALUE);
                box.setValue(entry.value);
                // Shows long values from their start.
                box.moveCursorToStart(false);
                box.setTextColor(entry.isValid() ? TEXT_COLOR : INVALID_COLOR);
                // The responder is attached after setValue, so filling the box does not fire
                // changed, which would call updateDone before doneButton is set on the first init.
                box.setResponder(value -> {
                    entry.value = value;
                    box.setTextColor(entry.isValid() ? TEXT_COLOR : INVALID_COLOR);
                    changed.run();
                });
                box.setTooltip(tooltip);
                this.addRenderableWidget(box);
            }
            this.addRenderableWidget(reset);
            reset.active = entry.canReset();
        }

        int bottom = this.height - 28;
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> this.onClose())
            .bounds(left, bottom, 100, 20).build());
        doneButton = this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> save())
            .bounds(right + COLUMN_WIDTH - 100, bottom, 100, 20).build());
        // Needs doneButton assigned and checks every entry, not only the visible page.
        updateDone();

        // The page arrows and label appear only when the entries overflow one page.
        if (pages > 1) {
            Button previous = this.addRenderableWidget(Button.builder(Component.literal("<"),
                button -> turnPage(-1)).bounds(this.width / 2 - 45, bottom, 20, 20).build());
            Button next = this.addRenderableWidget(Button.builder(Component.literal(">"),
                button -> turnPage(1)).bounds(this.width / 2 + 25, bottom, 20, 20).build());
            previous.active = page > 0;
            next.active = page < pages - 1;
            Component pageLabel = Component.literal((page + 1) + " / " + pages);
            this.addRenderableWidget(new StringWidget(this.width / 2 - this.font.width(pageLabel) / 2,
                bottom + 6, this.font.width(pageLabel), 9, pageLabel, this.font));
        }
    }

    private void updateDone() {
        // Each invalid entry on any page contributes one line, such as "Flap time: 0 to 2.5", to
        // Done's tooltip.
        List<String> invalid = entries.stream().filter(entry -> !entry.isValid()).map(Entry::describeValid).toList();
        doneButton.active = invalid.isEmpty();
        doneButton.setTooltip(invalid.isEmpty() ? null : Tooltip.create(
                Component.literal("Invalid values:\n" + String.join("\n", invalid))));
    }

    /**
     * Entries without a default keep their current value.
     */
    private void resetAll() {
        for (Entry entry : entries) {
            if (entry.defaultValue != null) {
                entry.value = entry.defaultValue;
            }
        }
        this.rebuildWidgets();
    }

    /**
     * Bounds rely on the arrows being inactive at either end. init also clamps the upper bound.
     */
    private void turnPage(int offset) {
        page += offset;
        this.rebuildWidgets();
    }

    private void save() {
        if (!entries.stream().allMatch(Entry::isValid)) {
            return; // the Done button should be disabled in this case
        }
        // Values are saved trimmed.
        Map<String, String> values = new HashMap<>();
        for (Entry entry : entries) {
            values.put(entry.key, entry.value.trim());
        }
        List<String> updated = new ArrayList<>();
        for (String line : lines) {
            int separator = line.indexOf('=');
            // Uses the same key rule as load, so exactly the lines that produced entries are
            // rewritten, as "key=value" with the original spacing around '=' dropped.
            String key = line.startsWith("#") || separator < 0 ? null : line.substring(0, separator).trim();
            // Backslashes are escaped again, as Properties took them out on load.
            updated.add(key == null || !values.containsKey(key) ? line : key + "=" + values.get(key).replace("\\", "\\\\"));
        }
        try {
            if (!unreadable) {
                Files.write(file, updated, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            ElytraBuff.LOGGER.error("Could not write config file {}", file, e);
        }
        // The screen closes even when the write failed or was skipped. The error is only logged.
        onClose();
    }

    @Override
    public void onClose() {
        // Cancel leaves without writing; pending edits live only in this screen's entries.
        minecraft.gui.setScreen(parent);
    }

    /**
     * Whole numbers print without a fraction, so 3.0 gives "3" and 0.25 stays "0.25".
     */
    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private enum Type {
        BOOLEAN, INTEGER, NUMBER, TEXT;

        /**
         * Checks run in order, so "1" is INTEGER, "1.5" or "+5" is NUMBER, and "abc" is TEXT.
         * "NaN" and "Infinity" also parse as NUMBER.
         */
        static Type of(String value) {
            if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                return BOOLEAN;
            }
            if (value.matches("-?\\d+")) {
                return INTEGER;
            }
            try {
                Double.parseDouble(value);
                return NUMBER;
            } catch (NumberFormatException e) {
                return TEXT;
            }
        }
    }

    /** One editable "key=value" line of the properties file. */
    private static final class Entry {
        final String key;
        final Type type;
        final String defaultValue;
        final BuffConfig.Range range;
        final List<String> choices;
        final StringBuilder description = new StringBuilder();
        String value;

        Entry(String key, String value, String defaultValue, BuffConfig.Range range, List<String> choices) {
            this.key = key;
            this.value = value.trim();
            this.defaultValue = defaultValue;
            this.range = range;
            this.choices = choices;
            // The type follows the default when there is one, so a malformed value in the file is
            // still judged as the default's kind instead of passing as text.
            this.type = Type.of(defaultValue != null ? defaultValue : this.value);
        }

        boolean isValid() {
            try {
                return switch (type) {
                    case BOOLEAN -> value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false");
                    // parseInt rejects decimals and anything beyond int range, so "2.5" and
                    // "3000000000" are invalid.
                    case INTEGER -> inRange(Integer.parseInt(value.trim()));
                    case NUMBER -> {
                        double number = Double.parseDouble(value.trim());
                        // Rejects "NaN" and "Infinity", which parseDouble accepts.
                        yield Double.isFinite(number) && inRange(number);
                    }
                    // Free text is always valid. With choices, the trimmed value must match one of
                    // them, ignoring case.
                    case TEXT -> choices == null || choices.stream().anyMatch(choice -> choice.equalsIgnoreCase(value.trim()));
                };
            } catch (NumberFormatException e) {
                return false;
            }
        }

        private boolean inRange(double number) {
            // No range means any parsed number is accepted.
            return range == null || range.contains(number);
        }

        boolean canReset() {
            if (defaultValue == null) {
                return false;
            }
            try {
                return switch (type) {
                    case BOOLEAN -> !value.trim().equalsIgnoreCase(defaultValue);
                    // Compared numerically, so "1.0" equals a default of "1" and the reset stays
                    // inactive.
                    case INTEGER, NUMBER -> Double.parseDouble(value.trim()) != Double.parseDouble(defaultValue);
                    // Free text must match the default exactly, whitespace included. Choices match
                    // trimmed and ignoring case.
                    case TEXT -> choices == null ? !value.equals(defaultValue) : !value.trim().equalsIgnoreCase(defaultValue);
                };
            } catch (NumberFormatException e) {
                return true; // an unparsable value can always be reset
            }
        }

        /**
         * Builds the key, then the description if any, then a blank line and "Default: value".
         */
        String tooltip() {
            StringBuilder tooltip = new StringBuilder(key);
            if (!description.isEmpty()) {
                tooltip.append('\n').append(description);
            }
            if (defaultValue != null) {
                tooltip.append("\n\nDefault: ").append(defaultValue);
            }
            return tooltip.toString();
        }

        String describeValid() {
            return switch (type) {
                case BOOLEAN -> label() + ": true or false";
                case INTEGER, NUMBER -> label() + (range == null ? ": a number"
                    : ": " + format(range.min()) + " to " + format(range.max()));
                case TEXT -> choices == null ? label() : label() + ": " + String.join(", ", choices);
            };
        }

        String label() {
            // A space goes before each capital that follows a lowercase letter or digit, then the
            // first letter is capitalised: "flapCooldown" becomes "Flap cooldown".
            String words = key.replaceAll("([a-z0-9])([A-Z])", "$1 $2").toLowerCase(Locale.ROOT);
            return Character.toUpperCase(words.charAt(0)) + words.substring(1);
        }
    }
}
