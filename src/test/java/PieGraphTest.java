/*
 * Drives the PieGraph window that main shows, acting as a user through the helpers start, type,
 * leave and enter, all run on the event thread by edt. The tests then read the drawn graph back
 * from the display label's image with shown, at, radius and inked. The other test classes reuse
 * these same helpers. exitOf swaps in a security manager for the length of one job, so a call to
 * System.exit yields its status instead of ending the test JVM.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.security.Permission;

import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the main window, through the PieGraph that main builds and shows.
 */
public class PieGraphTest {
	/**
	 * The ARGB int of white, compared with getRGB results.
	 */
	static final int WHITE = Color.white.getRGB();
	PieGraph pg;

	static PieGraph start() throws Exception {
		PieGraph.main(new String[0]);
		// The first showing PieGraph frame wins, and the empty edt call first lets queued event
		// work finish.
		for (Frame f : Frame.getFrames())
			if (f instanceof PieGraph && f.isShowing()) {
				edt(() -> {});
				return (PieGraph) f;
			}
		throw new AssertionError("no PieGraph shown");
	}

	@After
	public void close() throws Exception {
		if (pg != null) edt(pg::dispose);
	}

	/**
	 * Lets lambdas handed to edt throw checked exceptions.
	 */
	interface Job { void run() throws Exception; }

	static void edt(Job job) throws Exception {
		// An Exception thrown by the job on the event thread is kept here and rethrown unwrapped
		// on the caller's thread. An Error instead reaches the caller wrapped by invokeAndWait.
		Exception[] thrown = {null};
		SwingUtilities.invokeAndWait(() -> {
			try { job.run(); } catch (Exception e) { thrown[0] = e; }
		});
		if (thrown[0] != null) throw thrown[0];
	}

	/** Types text into a NumberField key by key, as a user does. */
	static void type(NumberField f, String text) throws Exception {
		edt(() -> {
			f.setText("");
			// A backspace release after clearing lets a key-release listener see the empty text
			// before any character arrives.
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
			for (char c : text.toCharArray()) {
				// Each character is appended and then released, so a listener checking on release
				// judges every prefix, which is how "3x" loses its letter.
				f.setText(f.getText() + c);
				f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	/** Leaving the field: its focus listeners in their order. */
	static void leave(Component c) throws Exception {
		edt(() -> {
			// Calls focusLost directly without moving focus, so the order is that of
			// getFocusListeners.
			for (FocusListener l : c.getFocusListeners()) l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
		});
	}

	static DataList.DataRow row(PieGraph pg, int i) {
		// The list's i-th child must be a DataRow.
		return (DataList.DataRow) pg.list.getComponent(i);
	}

	/** Types a name and a value into row i and presses Enter. */
	static void enter(PieGraph pg, int i, String name, String value) throws Exception {
		DataList.DataRow row = row(pg, i);
		edt(() -> row.nameF.setText(name));
		type(row.valueF, value);
		// Fires the value field's action listeners, as Enter does.
		edt(row.valueF::postActionEvent);
	}

	static BufferedImage shown(PieGraph pg) {
		// The display label's icon must wrap a BufferedImage.
		return (BufferedImage) ((ImageIcon) pg.dispL.getIcon()).getImage();
	}

	/** The colour at radius r from the pie's centre, at angle a in degrees. */
	static int at(BufferedImage img, double a, int r) {
		int cx = img.getWidth() / 2, cy = 25 + img.getHeight() / 2;
		// Angles run counter-clockwise from the right, because y is subtracted. For example, a=90,
		// r=10 reads the pixel 10 above the centre, and the cast truncates.
		return img.getRGB((int) (cx + r * Math.cos(Math.toRadians(a))), (int) (cy - r * Math.sin(Math.toRadians(a))));
	}

	static int radius(BufferedImage img) {
		return Math.min(img.getWidth() - PieGraph.X_INSET, img.getHeight() - 60) / 2;
	}

	/** The rows of a column between y0 and y1 that are not white. */
	static int inked(BufferedImage img, int x, int y0, int y1) {
		int n = 0;
		// Counts over y0 inclusive to y1 exclusive.
		for (int y = y0; y < y1; y++) if (img.getRGB(x, y) != WHITE) n++;
		return n;
	}

	@Test
	public void startOpensTheWindowWithAWhiteGraph() throws Exception {
		pg = start();
		assertEquals(600, pg.getWidth());
		assertEquals(500, pg.getHeight());
		assertEquals("File", pg.getJMenuBar().getMenu(0).getText());
		assertEquals(0, pg.dispL.getX());
		assertTrue(pg.titleB.getLocationOnScreen().x > pg.dispL.getLocationOnScreen().x + pg.dispL.getWidth());
		BufferedImage img = shown(pg);
		assertEquals(pg.dispL.getSize().width, img.getWidth());
		// Samples every 7th pixel in each direction.
		for (int x = 0; x < img.getWidth(); x += 7)
			for (int y = 0; y < img.getHeight(); y += 7) assertEquals(WHITE, img.getRGB(x, y));
	}

	@Test
	public void enteredRowsDrawOneSliceEachInProportion() throws Exception {
		pg = start();
		enter(pg, 0, "A", "3x"); // the letter is refused
		DataList.DataRow second = row(pg, 1);
		edt(() -> { second.nameF.setText("B"); second.valueF.setText("1"); }); // pasted with the mouse
		leave(second.valueF);
		for (int i = 2; i < 9; i++) enter(pg, i, "N" + i, "1");
		assertEquals(9, pg.list.length());
		assertEquals("10", row(pg, 9).indexL.getText().trim());
		// The index field's maximum follows the row count, 9 here, while a tenth row stands empty
		// and labelled "10".
		assertEquals(9, (int) pg.indexF.getMaxValue());
		JScrollBar sb = pg.scrollbar;
		edt(() -> {}); // the list's layout has run
		assertTrue(sb.getMaximum() > sb.getVisibleAmount());
		// Scrolled to the end, value plus visible amount equals the maximum.
		assertEquals(sb.getMaximum(), sb.getValue() + sb.getVisibleAmount());
		// values 3,1,...,1 (total 11): each slice at its middle angle has its colour, the 9th the first again
		BufferedImage img = shown(pg);
		double start = 0;
		for (int i = 0; i < 9; i++) {
			// Slice 0 spans 360·3/11 ≈ 98.2°, so it is checked at ≈49.1°. Slice 1 spans ≈32.7° and
			// is checked at ≈114.5°.
			double ext = 360.0 * (i == 0 ? 3 : 1) / 11;
			assertEquals("slice " + i, PieGraph.colors[i % 8].getRGB(), at(img, start + ext / 2, radius(img) / 2));
			start += ext;
		}
		enter(pg, 9, "neg", "-5");
		// A negative value is shown as 0.
		assertEquals("0", row(pg, 9).valueF.getText());
		assertEquals(0, pg.list.getValue(9), 0);
		enter(pg, 0, "A", "");
		assertEquals(0, pg.list.getValue(0), 0);
	}

	@Test
	public void titleIsDrawnCentredAtTheTop() throws Exception {
		pg = start();
		edt(pg.titleB::doClick);
		edt(() -> { pg.titleF.setText("WWWWWW"); pg.titleF.postActionEvent(); });
		BufferedImage img = shown(pg);
		int left = img.getWidth(), right = 0;
		for (int x = 0; x < img.getWidth(); x++)
			if (inked(img, x, 0, 30) > 0) { left = Math.min(left, x); right = x; }
		assertTrue(right > left);
		// The left margin must equal the right margin, width minus right, within 3 pixels.
		assertEquals(img.getWidth() - right, left, 3);
	}

	@Test
	public void tiltFlattensThePieAndShadeShowsBelowIt() throws Exception {
		pg = start();
		enter(pg, 0, "A", "1");
		BufferedImage img = shown(pg);
		// The centre column's inked height of the round pie is the baseline.
		int x = img.getWidth() / 2, round = inked(img, x, 0, img.getHeight());
		int bottom = 25 + img.getHeight() / 2 + radius(img);
		assertEquals(WHITE, img.getRGB(x, bottom + 5));
		edt(pg.shadeB::doClick);
		img = shown(pg);
		assertEquals(Color.gray.getRGB(), img.getRGB(x, bottom + PieGraph.SHADE_OFF / 2));
		assertEquals(round + PieGraph.SHADE_OFF, inked(img, x, 0, img.getHeight()), 1);
		// Shade is turned off again, so only tilt changes the count below.
		edt(pg.shadeB::doClick);
		edt(pg.tiltB::doClick);
		assertEquals(round - PieGraph.TILT_OFF, inked(shown(pg), x, 0, img.getHeight()), 1);
	}

	@Test
	public void explodeMovesAllOrTheIndexedSlice() throws Exception {
		pg = start();
		enter(pg, 0, "A", "1");
		enter(pg, 1, "B", "1");
		assertFalse(pg.indexF.isEnabled());
		edt(pg.explodeB::doClick);
		assertFalse(pg.indexF.isEnabled());
		// slice 1 is the top half and moves up, slice 2 the bottom half and moves down
		BufferedImage img = shown(pg);
		int red = PieGraph.colors[0].getRGB(), cyan = PieGraph.colors[1].getRGB();
		// With every slice exploded, the centre stays white both above and below.
		assertEquals(WHITE, at(img, 90, 10));
		assertEquals(WHITE, at(img, 270, 10));
		assertEquals(red, at(img, 90, 40));
		assertEquals(cyan, at(img, 270, 40));
		// the wider side margin: the moved top half starts X_EXPLODE_INSET/2 in
		int y = 25 + img.getHeight() / 2 - 32;
		assertEquals(WHITE, img.getRGB(PieGraph.X_EXPLODE_INSET / 2 - 5, y));
		assertEquals(red, img.getRGB(PieGraph.X_EXPLODE_INSET / 2 + 5, y));

		edt(pg.indexB::doClick);
		assertTrue(pg.indexF.isEnabled());
		// Index 2 picks the second, cyan slice, so afterwards only the bottom half moves and the
		// red top returns to the centre.
		type(pg.indexF, "5"); // more than the rows: clamped to 2
		assertEquals("2", pg.indexF.getText());
		edt(pg.indexF::postActionEvent);
		img = shown(pg);
		assertEquals(red, at(img, 90, 10));
		assertEquals(WHITE, at(img, 270, 10));
		assertEquals(cyan, at(img, 270, 40));
		edt(pg.explodeB::doClick);
		assertFalse(pg.indexF.isEnabled());
	}

	@Test
	public void showOptionsLabelTheSlicesAndTheTotal() throws Exception {
		pg = start();
		enter(pg, 0, "Apples", "12");
		int[] ink = new int[5];
		javax.swing.JCheckBox[] boxes = {pg.namesB, pg.valueB, pg.percentB, pg.totalB};
		// Step k=0 is drawn with no option set, and each later step ticks one more box. The black
		// pixel count must grow strictly at each step.
		for (int k = 0; k <= 4; k++) {
			if (k > 0) edt(boxes[k - 1]::doClick);
			BufferedImage img = shown(pg);
			for (int x = 0; x < img.getWidth(); x++) {
				for (int y = 0; y < img.getHeight(); y++)
					if (img.getRGB(x, y) == Color.black.getRGB()) ink[k]++;
			}
		}
		assertEquals(0, ink[0]);
		for (int k = 1; k <= 4; k++) assertTrue("option " + k, ink[k] > ink[k - 1]);
	}

	@Test
	public void resizeRedrawsAtTheNewSize() throws Exception {
		pg = start();
		enter(pg, 0, "A", "1");
		edt(() -> pg.setSize(800, 600));
		long end = System.currentTimeMillis() + 10000;
		while (shown(pg).getWidth() < 550 && System.currentTimeMillis() < end) Thread.sleep(50);
		edt(() -> {});
		assertEquals(pg.dispL.getWidth(), shown(pg).getWidth());
		assertEquals(pg.dispL.getHeight(), shown(pg).getHeight());
	}

	/**
	 * Thrown from checkExit, so System.exit is stopped and carries its status out. Being an
	 * Exception, it passes through edt unwrapped.
	 */
	static class Exit extends SecurityException {
		final int status;
		Exit(int status) { this.status = status; }
	}

	/** The exit status that job asks for; the test JVM lives on. */
	static int exitOf(Job job) throws Exception {
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, so the job runs as before.
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { throw new Exit(status); }
		});
		try {
			edt(job);
		} catch (Exit e) {
			return e.status;
		} finally {
			// The manager is removed whatever happens, so later tests can exit normally.
			System.setSecurityManager(null);
		}
		// Reached only when the job returns without asking to exit.
		throw new AssertionError("no exit");
	}

	@Test
	public void quitAndClosingEndWithStatusZero() throws Exception {
		pg = start();
		// The third item of the File menu is taken to be the quit item.
		assertEquals(0, exitOf(pg.getJMenuBar().getMenu(0).getItem(2)::doClick));
		assertEquals(0, exitOf(() -> pg.dispatchEvent(new WindowEvent(pg, WindowEvent.WINDOW_CLOSING))));
	}

	@Test
	public void macMenuAboutShowsTheBoxAndQuitEnds() throws Exception {
		pg = start();
		edt(pg::handleAbout);
		assertTrue(pg.aboutBox.isShowing());
		assertEquals("PieGraph 1.0", pg.aboutBox.aboutText.getText());
		edt(pg.aboutBox.okButton::doClick);
		assertFalse(pg.aboutBox.isVisible());
		edt(pg.aboutBox::dispose);
		// Quit through the same handler must also ask for status 0.
		assertEquals(0, exitOf(pg::handleQuit));
	}
}
