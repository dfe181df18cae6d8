package com.solneno.gui;

import com.solneno.cadpdm.ServiceManagerHolder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Pop Up a modal JDialog containing a month calendar and hour, minute and second
 * fields. When a day is picked the JDialog is disposed and the picked date is
 * returned formatted via the <CODE>setPickedDate</CODE> method.
 *
 * The startDate and endDate arguments are used to limit the range of acceptable
 * dates. The range is only applied when both dates are given.
 */

public class JDateTimePicker {
    // Default variable assignments
    int month = Calendar.getInstance().get(Calendar.MONTH);
    int year  = Calendar.getInstance().get(Calendar.YEAR);

    JLabel dateLabel = new JLabel("  ", SwingConstants.CENTER);
    String format = null;
    String day = "";
    JDialog dlg;
    /**
     * Slots 0-6 hold the weekday header row and slots 7-48 hold six weeks of day cells, which
     * fills the 7x7 grid in p1.
     */
    JButton[] button = new JButton[49];

    String hourStr = "";
    String minStr = "";
    String secStr = "";
    JTextField minText = new JTextField(2);
    JTextField hourText = new JTextField(2);
    JTextField secText = new JTextField(2);

    /**
    * Constructor for JDateTimePicker with no date initially set.
    */
    public JDateTimePicker(){
        // The cast picks the Date overload; with a null date the picker opens on the current time.
        this((java.util.Date)null, null, null, null);
    }

    /**
    * Constructor which takes the date to initialize to as an argument.
    * @param dt Date to initialize to.
    */
    public JDateTimePicker(java.util.Date dt){
        this(dt, null, null, null);
    }

    /**
    * Constructor for JDateTimePicker which takes the date to initialize to, the range of selectable
    * dates, and an origin component - which serves to anchor the calendar and set it on top of
	* the other active components.
    * @param dt Date to initialize to
    * @param startdt Earliest selectable date
    * @param enddt Latest selectable date
    * @param source Source component from which the picker originates from
    */
    public JDateTimePicker (java.util.Date dt, java.util.Date startdt, java.util.Date enddt, Component source) {
        startDate = startdt;
        endDate = enddt;
        dlg = new AbstractDialog();
        // The constructor blocks at setVisible because the dialog is modal, so the picked day is
        // already stored when the constructor returns.
        dlg.setAlwaysOnTop(true);

        dlg.setModal(true);
        if(source != null)
            dlg.setLocationRelativeTo(source);

        // This calendar is captured by the navigation listeners and reused by displayDate, so
        // month changes alter its fields in place.
        Calendar cal = Calendar.getInstance(Locale.getDefault(Locale.Category.FORMAT));
        if (dt == null) {
          cal.setTime(new java.util.Date(System.currentTimeMillis()));
        } else {
            cal.setTime(dt);
        }

        year  = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);

        String Sun = rb.getString("com.solneno.gui.JDateTimePicker.sunday");
        String Mon = rb.getString("com.solneno.gui.JDateTimePicker.monday");
        String Tue = rb.getString("com.solneno.gui.JDateTimePicker.tuesday");
        String Wed = rb.getString("com.solneno.gui.JDateTimePicker.wednesday");
        String Thur = rb.getString("com.solneno.gui.JDateTimePicker.thursday");
        String Fri = rb.getString("com.solneno.gui.JDateTimePicker.friday");
        String Sat = rb.getString("com.solneno.gui.JDateTimePicker.saturday");

        String header[] = { Sun, Mon, Tue, Wed, Thur, Fri, Sat };

        JPanel p1  = new JPanel(new GridLayout(7, 7));

        // Day of the week header row followed by the day buttons

        for (int x = 0; x < button.length; x++) {
            // The listener needs a final copy of the loop index because x keeps changing.
            final int selection = x;
            button[x] = new JButton();
            button[x].setMargin(new Insets(0, 0, 0, 0));
            button[x].setFocusPainted(false);
            button[x].setBackground(Color.white);
            button[x].setFont(newfont);
            // Every button starts disabled; displayDate enables only the day cells that are in
            // range, and header cells stay disabled.
            button[x].setEnabled(false);

            if (x > 6) {
                button[x].addActionListener(
								new ActionListener() {
				  			            public void actionPerformed(ActionEvent ae) {
				  			                // The clicked cell's text, a day number such as "14",
				  			                // becomes the picked day. An empty string means no day
				  			                // was picked.
				  			                day = button[selection].getActionCommand();
				  			                dlg.dispose();
				  			            }
								}
                );

            }
            if (x < 7) {
                button[x].setText(header[x]);
                button[x].setForeground(Color.BLACK);
            }
            p1.add(button[x]);
        }
        JPanel p2 = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.0;
        JButton previous = new JButton("<<" );
        previous.setMargin(new Insets(2, 2, 2, 2));
        previous.addActionListener(
						new ActionListener() {
						    public void actionPerformed(ActionEvent ae) {
						        // Month is zero-based, so stepping back from January (0) goes to
						        // December (11) of the previous year.
						        if (month == 0) {
						            month = 11;
						            year  -= 1;
						        } else {
						            month -= 1;
						        }

						        displayDate(cal);

						    }
        	    	    }
        );

        p2.add(previous, gbc);
        dateLabel.setFont(newfont);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        p2.add(dateLabel, gbc);

        JButton next = new JButton(">>");
        next.setMargin(new Insets(2, 2, 2, 2));
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.weightx = 0.0;
        next.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
						        // Stepping forward from December (11) wraps to January (0) of the
						        // next year.
						        if (month == 11) {
						            month = 0;
						            year  += 1;
						        } else {
						            month += 1;
						        }
						        displayDate(cal);
						    }
					      }
        );

        p2.add(next, gbc);
        JPanel p3 = new JPanel(new GridBagLayout());
        GridBagConstraints gbcP3 = new GridBagConstraints();
        NumberFormat nf = NumberFormat.getInstance();
        // Two minimum digits pad the values, so 7 is shown as "07".
        nf.setMinimumIntegerDigits(2);

        hourStr = nf.format(cal.get(Calendar.HOUR_OF_DAY));
        minStr  = nf.format(cal.get(Calendar.MINUTE));
        secStr  = nf.format(cal.get(Calendar.SECOND));

        String labelSpace = new String(" ");
        String blankSpace = new String("    ");
        JLabel hourLabel = new JLabel(labelSpace + rb.getString("com.solneno.gui.JDateTimePicker.hour") + blankSpace);
        JLabel minLabel = new JLabel(labelSpace + rb.getString("com.solneno.gui.JDateTimePicker.minute") + blankSpace);
        JLabel secLabel = new JLabel(labelSpace + rb.getString("com.solneno.gui.JDateTimePicker.second"));

        hourText.setFont(newfont);
        hourText.setHorizontalAlignment(JTextField.CENTER);
        // Hour input is limited to the range 0 to 23, and minutes and seconds to 0 to 59.
        hourText.setDocument(new IntegerDocument(new Integer(0), new Integer(23)));
        hourText.setText(hourStr);

        minText.setFont(newfont);
        minText.setHorizontalAlignment(JTextField.CENTER);
        minText.setDocument(new IntegerDocument(new Integer(0), new Integer(59)));
        minText.setText(minStr);

        secText.setFont(newfont);
        secText.setHorizontalAlignment(JTextField.CENTER);
        secText.setDocument(new IntegerDocument(new Integer(0), new Integer(59)));
        secText.setText(secStr);

        // Now add hour, min and sec to the bottom panel

        gbcP3.anchor  = GridBagConstraints.WEST;
        p3.add(hourText, gbcP3);

        gbcP3.anchor = GridBagConstraints.WEST;
        p3.add(hourLabel, gbcP3);

        gbcP3.anchor  = GridBagConstraints.CENTER;
        p3.add(minText, gbcP3);

        gbcP3.anchor = GridBagConstraints.CENTER;
        p3.add(minLabel);

        gbcP3.anchor  = GridBagConstraints.EAST;
        p3.add(secText, gbcP3);

        gbcP3.anchor = GridBagConstraints.EAST;
        p3.add(secLabel, gbcP3);

        dlg.setLayout(new GridBagLayout());
        GridBagConstraints gbcPanel = new GridBagConstraints();
        gbcPanel.insets = new Insets(2, 2, 2, 2);
        gbcPanel.fill = GridBagConstraints.BOTH;
        gbcPanel.gridy = 0;
        dlg.add(p1, gbcPanel);
        gbcPanel.gridy = 1;
        dlg.add(p2, gbcPanel);
        gbcPanel.gridy = 2;
        dlg.add(p3, gbcPanel);
        dlg.pack();

        // The grid is filled after pack(), so the layout is sized around the empty buttons and
        // header labels.
        displayDate(cal);
        dlg.setVisible(true);
    }

    /**
    * Sets the format of the <CODE>setPickedDate()</CODE> return value.
    * @param dtformat - Date format String used by SimpleDateFormat
    */
    public void setDateFormat(String dtformat) {
        format = dtformat;
    }

    /**
    * Gets the format used for the <CODE>setPickedDate()</CODE> return value.
    * @return Date format String used by SimpleDateFormat
    */
    public String getDateFormat() {
        return format;
    }

    /**
    * Returns current time as H:M:S followed by AM or PM
    */

    public static String currentTime()
    {
     // Calendar.HOUR is the 12-hour value 0-11, so noon is shown as "0:5:9 PM". The fields are not
     // padded.
     Calendar calendar = new GregorianCalendar();
     int hour = calendar.get(Calendar.HOUR);
     int minute = calendar.get(Calendar.MINUTE);
     int second = calendar.get(Calendar.SECOND);

     String amPm;
     if(calendar.get(Calendar.AM_PM) == 0)
       amPm = "AM";
     else
       amPm = "PM";

     String result = "";

     result = hour +":"+ minute +":"+ second + " " + amPm;

     return result;
    }

    /**
     * Redraws the grid for the year and month fields and keeps the day of month that cal already
     * holds.
     */
    public void displayDate(Calendar cal) {
        cal.get(Calendar.YEAR);
        cal.get(Calendar.MONTH);
        int calday   = cal.get(Calendar.DAY_OF_MONTH);
        // Day cells are cleared and hidden first, so leftovers from a longer previous month do not
        // remain.
        for (int x = 7; x < button.length; x++) {
            button[x].setText("");
            button[x].setFont(newfont);
            button[x].setEnabled(false);
            button[x].setVisible(false);
        }

        // If calday is larger than the target month allows, for example 31 into April, it is
        // clamped to the last day of that month.
        cal.set(year, month, 1);
        cal.set(Calendar.DAY_OF_MONTH, Math.min(calday, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));

        // Setup variables that will be used to draw days contained in the date range

        int sday = -1;
        int smonth = -1;
        int syear = -1;

        int eday = -1;
        int emonth = -1;
        int eyear = -1;

        // One calendar is reused for both bounds, so after the end date is read it holds the end
        // date's fields.
        Calendar tempCal = Calendar.getInstance(Locale.getDefault(Locale.Category.FORMAT));
        if (startDate != null) {
            tempCal.setTime(startDate);
            sday = tempCal.get(Calendar.DAY_OF_MONTH);
            smonth = tempCal.get(Calendar.MONTH);
            syear = tempCal.get(Calendar.YEAR);
        }

        if (endDate != null) {
            tempCal.setTime(endDate);
            eday = tempCal.get(Calendar.DAY_OF_MONTH);
            emonth = tempCal.get(Calendar.MONTH);
            eyear = tempCal.get(Calendar.YEAR);
        }

        String simpleDtFrmt = rb.getString("com.solneno.gui.JDateTimePicker.monthYearFormat");
        SimpleDateFormat sdf = new SimpleDateFormat(simpleDtFrmt);

        // Calculate first day per week and number of days in the month, sets the actual first day
        // by adding a 6 buttons to the first day of the week. Used to line up the weeks.

        Calendar setTempCal = Calendar.getInstance();

        // Only year, month and day are set, so the time fields of the current moment stay on
        // setTempCal.
        setTempCal.set(year, month, 1);
        int firstDay = setTempCal.get(Calendar.DAY_OF_WEEK);
        // The day count comes from cal, which was set to year and month above. calday was
        // clamped there, so cal stays in that month.
        int daysInMonth = cal.getActualMaximum(Calendar.DATE);
        boolean currentYearMonth = false;
        Calendar currentDate = Calendar.getInstance(Locale.getDefault(Locale.Category.FORMAT));
        currentDate.setTime(new java.util.Date(System.currentTimeMillis()));
        if ((currentDate.get(Calendar.MONTH) == month) &&
          (currentDate.get(Calendar.YEAR) == year)) {
          currentYearMonth = true;
        }
        // tempCal holds endDate when one is given, otherwise the current time, so eyear becomes
        // the current year when there is no end date.
        eyear = tempCal.get(Calendar.YEAR);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the 1st lands at index 7 to 13. For example, a
        // month starting on Wednesday (4) puts day 1 at button 10.
        int x = 6 + firstDay;

        for (int day = 1; day <= daysInMonth; day++) {
            button[x].setVisible(true);
            button[x].setText("" + day);
            button[x].setFont(newfont);

            // The day matching calday is shown in blue, but only in the month of today's date.
            if(currentYearMonth && (calday == day) )
              button[x].setForeground(Color.BLUE);
            else
              button[x].setForeground(Color.BLACK);

            // Check if date is within range

            if (startDate != null && endDate != null) {
                // The bounds compare year and month together, so a range that crosses a year
                // boundary is handled.
                if ((year * 12 + month >= syear * 12 + smonth) &&
                        (year * 12 + month <= eyear * 12 + emonth)) {
                    if (year == syear && month == smonth) {
                        if (day >= sday) {
                            button[x].setEnabled(true);
                        }
                    } else if (year == eyear && month == emonth) {
                        if (day <= eday) {
                            button[x].setEnabled(true);
                        }
                    } else
                        button[x].setEnabled(true);
                }
            } else {
                // Without both bounds every day of the month can be picked.
                button[x].setEnabled(true);
            }

            x++;
        }
        // The header label uses the month and year pattern from the resource bundle.
        dateLabel.setText(sdf.format(cal.getTime()));
    }

    /**
    * Returns date in specified format
    */
    public String setPickedDate() {
        // The dialog closed without a day click, so the localized "no date" text is returned
        // instead of a date.
        if (day.equals("")) {
            return ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.gui.JDateTimePicker.noDateSet");
        }

        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat());
        Calendar cal = Calendar.getInstance();
        // Integer.valueOf throws NumberFormatException when a field is left empty, which is
        // reported as an invalid entry.
        int hour;
        int minute;
        int second;
        try {
            hour = Integer.valueOf(hourText.getText());
            minute = Integer.valueOf(minText.getText());
            second = Integer.valueOf(secText.getText());
        } catch (NumberFormatException e) {
            return ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.gui.JDateTimePicker.invalidEntry");
        }

        // The Calendar is lenient, so out-of-range values would roll over. The range check below
        // returns a message instead.
        cal.set(year, month, Integer.parseInt(day), hour, minute, second);
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
            return ServiceManagerHolder.get().getResourceBundle().getString("com.solneno.gui.JDateTimePicker.invalidEntry");
        }

        return sdf.format(cal.getTime());
    }

    /**
     * A font with this name that is not installed is mapped by AWT to a default font.
     */
    private final Font newfont = new Font("Bitstream Cyberbit", Font.PLAIN, 12); // Calendar Button Font
    private static final String NO_DATE_SET = "com.solneno.gui.JDateTimePicker.noDateSet";
    private static final String INVALID_ENTRY = "com.solneno.gui.JDateTimePicker.invalidEntry";
    private static final String SUNDAY = "com.solneno.gui.JDateTimePicker.sunday";
    private static final String MONDAY = "com.solneno.gui.JDateTimePicker.monday";
    private static final String TUESDAY = "com.solneno.gui.JDateTimePicker.tuesday";
    private static final String WEDNESDAY = "com.solneno.gui.JDateTimePicker.wednesday";
    private static final String THURSDAY = "com.solneno.gui.JDateTimePicker.thursday";
    private static final String FRIDAY = "com.solneno.gui.JDateTimePicker.friday";
    private static final String SATURDAY = "com.solneno.gui.JDateTimePicker.saturday";
    private static final String HOUR = "com.solneno.gui.JDateTimePicker.hour";
    private static final String MINUTE = "com.solneno.gui.JDateTimePicker.minute";
    private static final String SECOND = "com.solneno.gui.JDateTimePicker.second";
    private static final String MONTH_YEAR_FORMAT =
            "com.solneno.gui.JDateTimePicker.monthYearFormat";
    /**
     * This is loaded once per class, through the service manager, when the class is first
     * initialized.
     */
    private static final ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();

    java.util.Date startDate = null;
    java.util.Date endDate = null;

}
