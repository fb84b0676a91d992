/*
 * Lets the user pick a calendar date with three combo boxes for day, month and year, and converts
 * between their selection and java.util.Date. The item arrays come from getField(CalendarField):
 * days 1 to 31, months as Calendar's zero-based indexes, and years ten either side of the year
 * current when the component is built. getDate, setDate and is all go through Calendar, with
 * CalendarField supplying the matching Calendar constant. The month renderer changes only how an
 * index is displayed, not the stored value.
 */
package com.pritario.bpo.jedilib.view;

import de.miroria.tools.Objects;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

public class JDateComponent extends JPanel {

    /**
     * A new combo box selects its first item, so before setDate the component shows day 1, the
     * first month and the earliest year.
     */
    private final JComboBox<Integer> day = new JComboBox<>(getField(CalendarField.DAY));

    private final JComboBox<Integer> month = new JComboBox<>(getField(CalendarField.MONTH));

    private final JComboBox<Integer> year = new JComboBox<>(getField(CalendarField.YEAR));

    /**
     * Constructs a new {@code JDateComponent}.
     */
    public JDateComponent() {
        super(new GridLayout(1, 3, 0, 0));

        this.add(this.day);

        this.add(this.month);
        // months are stored zero-based and displayed as 1..12
        this.month.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // Shows the stored index plus one: 0 displays as 1 and 10 as 11, and any other
                // value, including 11, displays as 12.
                Object val = Objects.equal(value, 0) ? 1
                        : Objects.equal(value, 1) ? 2
                        : Objects.equal(value, 2) ? 3
                        : Objects.equal(value, 3) ? 4
                        : Objects.equal(value, 4) ? 5
                        : Objects.equal(value, 5) ? 6
                        : Objects.equal(value, 6) ? 7
                        : Objects.equal(value, 7) ? 8
                        : Objects.equal(value, 8) ? 9
                        : Objects.equal(value, 9) ? 10
                        : Objects.equal(value, 10) ? 11 : 12;

                return super.getListCellRendererComponent(list, val, index, isSelected, cellHasFocus);
            }
        });

        this.add(this.year);
    }

    /**
     * Gets date.
     *
     * @return date
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();

        // The month is passed as the raw zero-based index. Calendar.getInstance is lenient, so an
        // impossible day such as 31 with month index 1 rolls into the next month; hours, minutes
        // and seconds are set to zero.
        calendar.set(
                (int) this.year.getSelectedItem(),
                (int) this.month.getSelectedItem(),
                (int) this.day.getSelectedItem(),
                0,
                0,
                0);

        return calendar.getTime();
    }

    /**
     * Sets date.
     *
     * @param date date
     */
    public void setDate(Date date) {
        // A null date selects today's day, month and year. Because the combo is not editable, a
        // year outside the listed range leaves the year box on its previous item.
        this.day.setSelectedItem(getField(date, CalendarField.DAY));
        this.month.setSelectedItem(getField(date, CalendarField.MONTH));
        this.year.setSelectedItem(getField(date, CalendarField.YEAR));
    }

    /**
     * Is boolean.
     *
     * @param date date
     * @return boolean
     */
    public boolean is(Date date) {
        // Unlike setDate, a null date here gives false instead of standing for today.
        return date != null
                && Objects.equal(getField(date, CalendarField.DAY), this.day.getSelectedItem())
                && Objects.equal(getField(date, CalendarField.MONTH), this.month.getSelectedItem())
                && Objects.equal(getField(date, CalendarField.YEAR), this.year.getSelectedItem());
    }

    /**
     * Gets field.
     *
     * @param field field
     * @return field
     */
    private static Integer[] getField(CalendarField field) {
        switch (field) {
            case DAY -> {
                List<Integer> days = new ArrayList<>(31);

                // All 31 days are offered for every month; getDate relies on Calendar leniency for
                // shorter months.
                for (int i = 1; i < 32; i++) {
                    days.add(i);
                }

                return days.toArray(new Integer[days.size()]);
            }

            case MONTH -> {
                // Zero-based like Calendar.MONTH, so values pass to and from Calendar unchanged.
                return new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
            }

            case YEAR -> {
                int year = Calendar.getInstance().get(Calendar.YEAR);

                List<Integer> years = new ArrayList<>(21);
                // If the current year is Y, the list runs from Y-10 to Y+10, which is 21 entries.
                for (int i = year - 10; i < year + 11; i++) {
                    years.add(i);
                }

                return years.toArray(new Integer[years.size()]);
            }

            default -> {
                return new Integer[0];
            }
        }
    }

    /**
     * Gets field.
     *
     * @param date  date
     * @param field field
     * @return field
     */
    private static Integer getField(Date date, CalendarField field) {
        if (date == null) {
            // Null falls back to the current time.
            date = new Date();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The month comes back zero-based, matching the month combo items.
        return calendar.get(field.getField());
    }

    @Getter
    @RequiredArgsConstructor
    private enum CalendarField {

        /**
         * Day calendar field.
         */
        DAY(Calendar.DAY_OF_MONTH),

        /**
         * Month calendar field.
         */
        MONTH(Calendar.MONTH),

        /**
         * Year calendar field.
         */
        YEAR(Calendar.YEAR);

        /**
         * Calendar field constant that getField reads.
         */
        private final int field;
    }
}
