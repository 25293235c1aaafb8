/*
 * Delegates label handling to an NmsAdapter, with a label kind fixed at construction. Attaching
 * spawns a separate entity at the item's location, and callers pass that handle back to the other
 * methods. Update and hide act only on a label that is non-null and still valid, while detach
 * hands the handle to the adapter unchecked. Hiding clears name visibility and, for text displays,
 * also blanks the displayed text through reflection.
 */
package dev.belrirex.performancex.modules.itemdespawn.renderers;

import dev.belrirex.performancex.core.nms.NmsAdapter;
import dev.belrirex.performancex.modules.itemdespawn.ItemLabelRenderer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

/**
 * Thin adapter over {@link NmsAdapter}'s spawn/update/remove label plumbing.
 */
public final class EntityLabelRenderer implements ItemLabelRenderer {

    private final NmsAdapter nms;
    private final NmsAdapter.LabelKind kind;

    public EntityLabelRenderer(NmsAdapter nms, NmsAdapter.LabelKind kind) {
        this.nms = nms;
        this.kind = kind;
    }

    @Override
    public Entity attach(Item item, String text) {
        // An item that is null or no longer valid gets no label, and the caller receives null as
        // the label handle.
        if (item == null || !item.isValid()) return null;
        return nms.spawnLabel(item.getLocation(), item, text, kind);
    }

    @Override
    public void update(Item item, Entity label, String text) {
        if (label == null || !label.isValid()) return;
        nms.updateLabel(label, text);
    }

    @Override
    public void detach(Item item, Entity label) {
        // There is no validity check here, so the adapter receives whatever handle attach
        // returned, null included.
        nms.removeLabel(label);
    }

    @Override
    public void hideLabel(Item item, Entity label) {
        if (label == null || !label.isValid()) return;
        try { label.setCustomNameVisible(false); } catch (Throwable ig) {}
        // A TEXT_DISPLAY shows its own text rather than the custom name, so
        // clearing the name alone leaves the string rendered. Blank the text too.
        if ("TEXT_DISPLAY".equals(label.getType().name())) {
            try {
                // Use the Component type the server's own text/setText methods take.
                Class<?> compIface = null;
                // Takes the Component class from the label's own text or setText parameter,
                // matched by simple name. The call then uses the exact class the server loaded
                // rather than a same-named copy.
                for (java.lang.reflect.Method m : label.getClass().getMethods()) {
                    if ((m.getName().equals("text") || m.getName().equals("setText"))
                            && m.getParameterCount() == 1
                            && m.getParameterTypes()[0].getSimpleName().equals("Component")) {
                        compIface = m.getParameterTypes()[0];
                        break;
                    }
                }
                // The plugin's relocated Component class is tried only when no matching method is
                // found.
                if (compIface == null) compIface = Class.forName(
                        "dev.belrirex.performancex.libs.kyori.adventure.text.Component");
                Object empty = compIface.getMethod("empty").invoke(null);
                // Tries the text(Component) setter first and falls back to setText. If both fail,
                // the outer catch leaves the label with only its name hidden.
                try {
                    label.getClass().getMethod("text", compIface).invoke(label, empty);
                } catch (Throwable nope) {
                    label.getClass().getMethod("setText", compIface).invoke(label, empty);
                }
            } catch (Throwable ig) {}
        }
    }
}
