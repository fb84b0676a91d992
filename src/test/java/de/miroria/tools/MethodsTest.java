/*
 * Tests reflective calls through Methods.executeIfPresent on a Swing label, then the tools Objects
 * helpers: value-based keys, type and predicate filters, and list and set builders.
 */
package de.miroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class MethodsTest {

    @Test
    void executeIfPresentBoxesPrimitivesPassesNullAndSkipsMissingMethods() {
        JLabel label = new JLabel("x");
        label.setToolTipText("tip");
        // The int constant arrives boxed, yet must still match the setter's primitive int
        // parameter.
        Methods.executeIfPresent("setVerticalAlignment", label, JLabel.TOP);
        Methods.executeIfPresent("setOpaque", label, true);
        // The cast passes one null argument instead of a null varargs array, which clears the
        // tooltip.
        Methods.executeIfPresent("setToolTipText", label, (Object) null);
        assertEquals(JLabel.TOP, label.getVerticalAlignment());
        assertTrue(label.isOpaque());
        assertNull(label.getToolTipText());
        // A method name the target lacks yields null rather than an exception.
        assertNull(Methods.executeIfPresent("setNothing", label, 1));
    }

    @Test
    void keysCompareByValueAndFiltersKeepOrder() {
        assertEquals(Objects.createKey(1, 2), Objects.createKey(1, 2));
        assertEquals(Objects.createKey(1, 2).hashCode(), Objects.createKey(1, 2).hashCode());
        assertNotEquals(Objects.createKey(1, 2), Objects.createKey(2, 1));
        assertNotEquals(Objects.createKey("a"), Objects.createKey(List.of("a")));
        List<Object> items = List.of("a", new JLabel(), 3, "b");
        assertEquals(List.of("a", "b"), Objects.grep(items, String.class));
        // Matching is by assignability, so the JLabel counts as a JComponent.
        assertEquals(1, Objects.grep(items, JComponent.class).size());
        assertEquals(List.of("b"), Objects.grep(Objects.asList("a", "b"), s -> s.startsWith("b")));
        // The duplicate 3 collapses while first-insertion order survives, since List.copyOf keeps
        // the set's iteration order.
        assertEquals(List.of(3, 1), List.copyOf(Objects.asSet(3, 1, 3)));
    }
}
