// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent: a component's own text
// (literal, or translation key and arguments) followed by its appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** append literal text */
    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? literal : format(Language.getOrDefault(key), args));
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** Substitutes %s, %d and %n$s; %% is a percent sign. Any other placeholder, or a missing
     * argument, is a format error, and the template is shown as it is. */
    private static String format(String template, Object[] args) {
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(template);
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(template, last, m.start());
            last = m.end();
            String conversion = m.group(2);
            if (conversion.equals("%") && m.group(1) == null) {
                out.append('%');
                continue;
            }
            if (!conversion.equals("s") && !conversion.equals("d")) return template;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return template;
            Object arg = args[index];
            out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        out.append(template, last, template.length());
        return out.toString();
    }
}
