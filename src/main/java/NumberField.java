/*
 * Restricts a text field to integer or floating-point text. Every key event and focus loss runs
 * checkValid, which parses the text, puts back the last accepted text (or blank) when parsing
 * fails or the length limit is passed, clamps to the range when limiting is on, and stores what it
 * accepts in last. The getters parse last, not the visible text, and return -1 when nothing has
 * been accepted. The setters write last into the field, then clear it and recheck, so new values
 * and new limits pass the same validation.
 */
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class NumberField extends JTextField implements KeyListener, FocusListener {

	public static final boolean INTEGRAL = false;
	public static final boolean FLOATING = true;
	/**
	 * Last accepted text; null means none yet, which makes the getters return -1.
	 */
	String last = null;
	int sizeLimit = -1;
	double min = 0.0D;
	double max = 0.0D;
	boolean limit = false;
	/**
	 * false parses with Integer.parseInt, true with Double.parseDouble, matching INTEGRAL and
	 * FLOATING.
	 */
	boolean type = false;

	public NumberField() {

		addKeyListener(this);
		addFocusListener(this);
	}

	public NumberField(int value) {

		last = "" + value;
		setText(last);
		addKeyListener(this);
		addFocusListener(this);
	}

	public NumberField(int value, int columns) {

		super("" + value, columns);
		last = "" + value;
		addKeyListener(this);
		addFocusListener(this);
	}

	public NumberField(double value) {

		type = true;
		last = "" + value;
		setText(last);
		addKeyListener(this);
		addFocusListener(this);
	}

	public NumberField(double value, int columns) {

		super("" + value, columns);
		type = true;
		last = "" + value;
		addKeyListener(this);
		addFocusListener(this);
	}

	public NumberField(boolean type) {

		this.type = type;
		addKeyListener(this);
		addFocusListener(this);
	}

	public NumberField(boolean type, int columns) {

		super("", columns);
		this.type = type;
		addKeyListener(this);
		addFocusListener(this);
	}

	public int getIntValue() {
		if (last == null) {
			return -1;
		}
		if (!type) {
			return Integer.parseInt(last);
		} else {
			// Floating mode truncates toward zero, so "3.7" gives 3.
			return (int) Double.parseDouble(last);
		}
	}

	public void setIntValue(int value) {
		last = "" + value;
		forceRecheck();
	}

	public double getDoubleValue() {
		if (last == null) {
			return -1D;
		}
		try {
			return Double.parseDouble(last);
		} catch (Exception exception) {
			System.out.println("Exception in NumberField.getDoubleValue(86):" + exception);
		}
		return -1D;
	}

	public void setDoubleValue(double value) {
		if (!type) {
			// Integer mode truncates, so 2.9 is stored as "2" and stays parseable as an int.
			last = "" + (int) value;
		} else {
			last = "" + value;
		}
		forceRecheck();
	}

	public void setMinValue(int min) {
		this.min = min;
		forceRecheck();
	}

	public void setMaxValue(int max) {
		this.max = max;
		forceRecheck();
	}

	public void setMinValue(double min) {
		this.min = min;
		forceRecheck();
	}

	public void setMaxValue(double max) {
		this.max = max;
		forceRecheck();
	}

	public double getMinValue() {
		return min;
	}

	public double getMaxValue() {
		return max;
	}

	public void setLimitRange(boolean limit) {
		this.limit = limit;
		forceRecheck();
	}

	public boolean isLimitRange() {
		return limit;
	}

	public void setCharLimit(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public boolean getType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
		setText(last);
		forceRecheck();
	}

	private void forceRecheck() {
		setText(last);
		// Clearing last stops checkValid from skipping the text as unchanged, so it is parsed and
		// clamped again.
		last = null;
		checkValid(null);
	}

	public void keyPressed(KeyEvent event) {
		checkValid(event);
	}

	public void keyReleased(KeyEvent event) {
		checkValid(event);
	}

	public void keyTyped(KeyEvent event) {
		checkValid(event);
	}

	public void focusGained(FocusEvent event) {
		((JTextField) event.getSource()).selectAll();
	}

	public void focusLost(FocusEvent event) {
		checkValid(null);
	}

	protected void checkValid(KeyEvent event) {
		String text = getText();
		// Text already accepted needs no new parse, and this also stops repeated key events from
		// doing work twice.
		if (last != null && text.equals(last)) {
			return;
		}
		// allow incomplete input such as a trailing decimal point or a lone sign
		if (type && text.endsWith(".") && !text.endsWith("..")) {
			return;
		}
		// A lone sign cannot parse yet but may begin a valid number, so it is left in place
		// unrecorded.
		if (text.length() == 1 && (text.startsWith("-") || text.startsWith("+"))) {
			return;
		}
		if (text != null && !text.equals("")) {
			if (sizeLimit > 0 && text.length() > sizeLimit) {
				if (last != null) {
					// Too-long input is rolled back, and consuming the event keeps the key from
					// being applied.
					setText(last);
				} else {
					setText("");
				}
				if (event != null) {
					event.consume();
				}
				return;
			}
			try {
				double number;
				if (!type) {
					// In integer mode "1.5" throws here and is reverted by the handler below.
					number = Integer.parseInt(text);
				} else {
					number = Double.parseDouble(text);
				}
				// a max below min means there is no upper limit
				if (limit) {
					// With min 0 and max 10, "-3" becomes "0" and "12" becomes "10"; with max -1
					// only the lower bound applies.
					if (number < min) {
						text = format(min);
						setText(text);
					} else if (max >= min && number > max) {
						text = format(max);
						setText(text);
					}
				}
				last = text;
			} catch (Exception exception) {
				if (last != null) {
					setText(last);
				} else {
					setText("");
				}
				if (event != null) {
					event.consume();
				}
				return;
			}
		} else {
			// Empty text counts as zero for the getters, while the field itself stays blank.
			last = "0";
		}
	}

	public static String format(double value) {
		// Whole values print without a decimal part, e.g. 5.0 gives "5" and 2.5 gives "2.5", so
		// clamped text also parses in integer mode.
		if (value != (int) value) {
			return "" + value;
		} else {
			return "" + (int) value;
		}
	}
}
