/*
 * Picks a calendar date with three combo boxes for day, month and year, laid out in one row.
 * Months are stored as Calendar's zero-based values and only rendered one higher, so the
 * selections go straight into Calendar.set and compare directly with Calendar.get.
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

@SuppressWarnings("OverlyComplexBooleanExpression")
public class JDateComponent extends JPanel {

    /**
     * Ties each combo to its Calendar field constant, which is used both to fill the item lists
     * and to read a date's parts.
     */
    private enum CalendarField {
        DAY(Calendar.DAY_OF_MONTH),
        MONTH(Calendar.MONTH),
        YEAR(Calendar.YEAR);

        private final int field;

        CalendarField(int field) {
            this.field = field;
        }

        public int getField() {
            return field;
        }
    }

    private final JComboBox<Integer> day = new JComboBox<>(getField(CalendarField.DAY));
    private final JComboBox<Integer> month = new JComboBox<>(getField(CalendarField.MONTH));
    /**
     * The year list is built as each panel is created, so its range follows the current year at
     * that time.
     */
    private final JComboBox<Integer> year = new JComboBox<>(getField(CalendarField.YEAR));

    @SuppressWarnings("ConstantConditions")
    public JDateComponent() {
        super(new GridLayout(1, 3, 0, 0));
        add(day);
        add(month);
        month.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                // Shows 0 as 1 and so on up to 10 as 11; every other value, 11 included, falls
                // through to 12.
                final Object val =
                        Objects.equal(value, 0) ? 1 :
                                Objects.equal(value, 1) ? 2 :
                                        Objects.equal(value, 2) ? 3 :
                                                Objects.equal(value, 3) ? 4 :
                                                        Objects.equal(value, 4) ? 5 :
                                                                Objects.equal(value, 5) ? 6 :
                                                                        Objects.equal(value, 6) ? 7 :
                                                                                Objects.equal(value, 7) ? 8 :
                                                                                        Objects.equal(value, 8) ? 9 :
                                                                                                Objects.equal(value, 9) ? 10 :
                                                                                                        Objects.equal(value, 10) ? 11 : 12;
                return super.getListCellRendererComponent(list, val, index, isSelected, cellHasFocus);

            }
        });
        add(year);
    }

    @SuppressWarnings("MagicNumber")
    public Date getDate() {
        final Calendar calendar = Calendar.getInstance();
        // Time is set to 08:08:08, milliseconds stay from the current moment, and the lenient
        // default Calendar rolls an impossible day over: month 1 with day 30 in a non-leap year
        // becomes day 2 of month 2.
        calendar.set((Integer) year.getSelectedItem(), (Integer) month.getSelectedItem(), (Integer) day.getSelectedItem(), 8, 8, 8);
        return calendar.getTime();
    }

    public void setDate(final Date date) {
        // A null date selects today's parts; a year outside the listed range is not an item, so
        // the year selection stays unchanged.
        day.setSelectedItem(getField(date, CalendarField.DAY));
        month.setSelectedItem(getField(date, CalendarField.MONTH));
        year.setSelectedItem(getField(date, CalendarField.YEAR));
    }

    public boolean is(final Date date) {
        // Only day, month and year are compared, and a null date never matches.
        return date != null
                && Objects.equal(getField(date, CalendarField.DAY), day.getSelectedItem())
                && Objects.equal(getField(date, CalendarField.MONTH), month.getSelectedItem())
                && Objects.equal(getField(date, CalendarField.YEAR), year.getSelectedItem());
    }

    private static Integer[] getField(final CalendarField field) {
        switch (field) {
            case DAY:
                final List<Integer> days = new ArrayList<>(31);
                for (int i = 1; i < 32; i++) {
                    days.add(i);
                }
                return days.toArray(new Integer[days.size()]);
            case MONTH:
                return new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
            case YEAR:
                final int year = Calendar.getInstance().get(Calendar.YEAR);

                final List<Integer> years = new ArrayList<>(21);
                // Current year Y gives Y-10 to Y+10, 21 entries.
                for (int i = year - 10; i < year + 11; i++) {
                    years.add(i);
                }
                return years.toArray(new Integer[years.size()]);
            default:
                return new Integer[0];
        }

    }

    @SuppressWarnings("ConstantConditions")
    private static Integer getField(Date date, final CalendarField field) {
        if (date == null) {
            date = new Date();
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // MONTH comes back zero-based, matching the month combo's items.
        return calendar.get(field.getField());
    }

}
