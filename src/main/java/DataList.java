/*
 * Holds a growing column of editable rows, each with a name and a non-negative number, for the
 * PieGraph that owns it. When a row's name or value changes, the row calls back into the list,
 * which asks PieGraph to redraw and, if the change was a value in the last row, first appends a
 * new blank row and reports the size change. Rows are stacked by hand with absolute bounds, each
 * as tall as the first row.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DataList extends JComponent {

	private Vector elements = new Vector();
	private int len = 0;
	private PieGraph listener = null;

	public DataList(PieGraph listener) {
		this.listener = listener;
		// With no layout manager, each row must be placed by its own setBounds call.
		setLayout(null);
		addElem();
	}

	protected void valueChanged(int i) {
		// a value entered in the last row opens a new empty row
		if (i == len - 1 && getValue(i) != -1.0D) {
			addElem();
			listener.listSizeChanged();
		}
		listener.updateGraph();
	}

	private void addElem() {
		DataRow row = new DataRow(this, len++);
		elements.add(row);
		add(row);
		Dimension size = getMinimumSize();
		// len is already incremented here, so the new row sits below all earlier ones, e.g. the
		// third row (len 3) starts at y = 2 × row height.
		row.setBounds(0, size.height * (len - 1), size.width, size.height);
		revalidate();
	}

	public Dimension getPreferredSize() {
		if (len < 1) {
			return new Dimension(100, 50);
		} else {
			// Every row shares one layout, so the first row's size times the row count gives the
			// full height.
			Dimension size = ((DataRow) elements.get(0)).getPreferredSize();
			return new Dimension(size.width, size.height * len);
		}
	}

	public Dimension getMinimumSize() {
		if (len < 1) {
			return new Dimension(100, 25);
		} else {
			Dimension size = ((DataRow) elements.get(0)).getPreferredSize();
			return new Dimension(size.width, size.height);
		}
	}

	public String getName(int i) {
		return ((DataRow) elements.get(i)).name;
	}

	public double getValue(int i) {
		return ((DataRow) elements.get(i)).value;
	}

	public int length() {
		// The newest row is the blank entry row until a value is typed into it, so it is left out
		// of the count.
		return len - 1;
	}

	static class DataRow extends JPanel implements ActionListener, FocusListener {

		JLabel indexL;
		JTextField nameF;
		NumberField valueF;
		String name;
		double value;
		int index;
		DataList list;

		public DataRow(DataList list, int index) {

			nameF = new JTextField("", 10);
			valueF = new NumberField(true, 6);
			name = "";
			value = 0.0D;
			this.list = list;
			this.index = index;
			setLayout(new BorderLayout());
			// Shows a 1-based row number, so index 0 reads " 1 ".
			indexL = new JLabel(" " + (this.index + 1) + " ");
			indexL.setForeground(Color.black);
			indexL.setHorizontalAlignment(SwingConstants.RIGHT);
			indexL.setFont(new Font("Monospaced", Font.PLAIN, 12));
			add("West", indexL);
			nameF.addActionListener(this);
			nameF.addFocusListener(this);
			add("Center", nameF);
			valueF.setFont(new Font("Monospaced", Font.PLAIN, 12));
			valueF.setLimitRange(true);
			valueF.setMinValue(0.0D);
			// A maximum below the minimum tells NumberField there is no upper bound, so values are
			// only kept at 0 or above.
			valueF.setMaxValue(-1D);
			valueF.setHorizontalAlignment(SwingConstants.RIGHT);
			valueF.addActionListener(this);
			valueF.addFocusListener(this);
			add("East", valueF);
		}

		public void actionPerformed(ActionEvent event) {
			update();
		}

		public void focusGained(FocusEvent event) {
			Object source = event.getSource();
			if (source instanceof JTextField) {
				((JTextField) source).selectAll();
			}
		}

		public void focusLost(FocusEvent event) {
			update();
		}

		public void update() {
			String text = nameF.getText();
			double newValue = valueF.getDoubleValue();
			// Notifying only on a real change keeps focus moves through unedited fields from
			// triggering a redraw.
			if (newValue != value || !text.equals(name)) {
				value = newValue;
				name = text;
				list.valueChanged(index);
			}
		}
	}

}
