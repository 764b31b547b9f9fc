/*
 * Drives the File menu of a live PieGraph window and checks what its two file actions leave
 * behind. A menu click is queued on the event thread, and the test thread then polls for the
 * dialog it opens and answers it. It then reads the message dialog that follows. Saving is checked
 * against the written file's pixels, and printing against a count of files in the PDF folder under
 * the user's home.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Save as JPEG... and File > Print..., clicked as a user clicks them, their dialogs answered.
 */
public class FileMenuTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	PieGraph pg;

	@After
	public void close() throws Exception {
		if (pg != null) PieGraphTest.edt(pg::dispose);
	}

	/**
	 * Clicks every item of the first menu whose text matches, and the cast needs every component
	 * there to be a JMenuItem. The click is queued, not awaited, because it opens a modal dialog
	 * that this same test thread must then answer.
	 */
	void choose(String text) {
		for (Component c : pg.getJMenuBar().getMenu(0).getMenuComponents())
			if (((JMenuItem) c).getText().equals(text)) SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
	}

	/**
	 * Polls all windows every 50 ms until a showing one passes the test, or returns null once ms
	 * has run out; the do-while makes at least one pass even for a zero wait.
	 */
	static Window window(long ms, Predicate<Window> which) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			for (Window w : Window.getWindows()) if (w.isShowing() && which.test(w)) return w;
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** The message of the "Notice" note, which is then closed; null when none shows in time. */
	static Object note(long ms) throws Exception {
		JDialog d = (JDialog) window(ms, w -> w instanceof JDialog && "Notice".equals(((JDialog) w).getTitle()));
		if (d == null) return null;
		// The option pane is taken to be the first component of the dialog's content pane.
		Object message = ((JOptionPane) d.getContentPane().getComponent(0)).getMessage();
		PieGraphTest.edt(d::dispose);
		return message;
	}

	static JButton button(Container c, String text) {
		if (c instanceof JButton && text.equals(((JButton) c).getText())) return (JButton) c;
		for (Component k : c.getComponents()) {
			JButton b = k instanceof Container ? button((Container) k, text) : null;
			if (b != null) return b;
		}
		return null;
	}

	/** Answers the showing file dialog with folder and file, or cancels it when file is null. */
	static void answer(String folder, String file) throws Exception {
		FileDialog fd = (FileDialog) window(20000, w -> w instanceof FileDialog);
		PieGraphTest.edt(() -> {
			if (file != null) {
				fd.setDirectory(folder + File.separator);
				fd.setFile(file);
			}
			// Hiding the dialog ends its modal wait; with no file set, it reads as a cancel.
			fd.setVisible(false);
		});
	}

	@Test
	public void saveAsJpegWritesTheGraph() throws Exception {
		pg = PieGraphTest.start();
		PieGraphTest.enter(pg, 0, "A", "1");
		PieGraphTest.enter(pg, 1, "B", "3");
		File dir = tmp.getRoot();
		choose("Save as JPEG...");
		answer(dir.getPath(), "graph.jpg");
		assertEquals("Graph Saved", note(20000));
		BufferedImage jpg = ImageIO.read(new File(dir, "graph.jpg"));
		assertEquals(400, jpg.getWidth());
		assertEquals(400, jpg.getHeight());
		// Values 1 and 3 (total 4), read from 0° counter-clockwise, give the first slice 0° to 90°
		// and the second 90° to 360°. So 45° and 225° at half the radius fall inside each.
		int radius = PieGraphTest.radius(jpg) / 2;
		assertNear(PieGraph.colors[0].getRGB(), PieGraphTest.at(jpg, 45, radius));
		assertNear(PieGraph.colors[1].getRGB(), PieGraphTest.at(jpg, 225, radius));

		choose("Save as JPEG...");
		answer(null, null);
		assertNull(note(1000));
		assertEquals(1, dir.list().length);

		choose("Save as JPEG...");
		// This folder does not exist, so the write fails.
		answer(new File(dir, "missing").getPath(), "graph.jpg");
		assertEquals("Error saving the Graph as a JPEG", note(20000));
	}

	/**
	 * Compares blue, green and red (shifts 0, 8, 16) within 40 each and skips alpha, so JPEG loss
	 * passes. For example, expected red 255 passes with 232.
	 */
	static void assertNear(int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(expected >> shift & 255, actual >> shift & 255, 40);
	}

	static int pdfs() {
		// Gives 0 when the folder cannot be listed.
		String[] names = new File(System.getProperty("user.home"), "PDF").list();
		return names == null ? 0 : names.length;
	}

	void print(String button) throws Exception {
		choose("Print...");
		Window dialog = window(20000, w -> w.getClass().getName().equals("sun.print.ServiceDialog"));
		PieGraphTest.edt(button((Container) dialog, button)::doClick);
	}

	@Test
	public void printPutsTheGraphOnThePrinter() throws Exception {
		pg = PieGraphTest.start();
		PieGraphTest.enter(pg, 0, "A", "1");
		int before = pdfs();
		print("Print");
		assertEquals("Printing complete", note(20000));
		// Polls every 200 ms for up to 30 s, since the file may appear after the note.
		long end = System.currentTimeMillis() + 30000;
		while (pdfs() == before && System.currentTimeMillis() < end) Thread.sleep(200);
		assertEquals(before + 1, pdfs());

		print("Cancel");
		assertNull(note(2000));
		assertEquals(before + 1, pdfs());
	}
}
