import static org.junit.Assert.*;

import org.junit.Test;

/**
 * NumberField's rules, on fields set up as PieGraph sets up its index and value fields; the text
 * is pasted, then the field is left.
 */
public class NumberFieldTest {
	static String put(NumberField f, String text) throws Exception {
		PieGraphTest.edt(() -> f.setText(text));
		PieGraphTest.leave(f);
		return f.getText();
	}

	@Test
	public void inputIsParsedClampedAndLimited() throws Exception {
		NumberField index = new NumberField(1, 3);
		PieGraphTest.edt(() -> {
			index.setLimitRange(true);
			index.setMinValue(1);
			index.setMaxValue(5);
			index.setCharLimit(3);
		});
		assertEquals("4", put(index, "4"));
		assertEquals("4", put(index, "4x"));
		assertEquals("4", put(index, "2.5")); // an integer field refuses the point
		assertEquals("5", put(index, "9"));
		assertEquals("1", put(index, "0"));
		PieGraphTest.edt(() -> index.setMaxValue(0)); // below min: no upper limit
		assertEquals("999", put(index, "999"));
		assertEquals("999", put(index, "1000"));
		put(index, "");
		assertEquals(0, index.getIntValue());

		NumberField value = new NumberField(true, 6);
		put(value, "2.5");
		assertEquals(2.5, value.getDoubleValue(), 0);

		assertEquals("3", NumberField.format(3.0));
		assertEquals("2.5", NumberField.format(2.5));
	}
}
