/*
 * Shows a list of named values as a pie chart in a Swing window, drawn into an offscreen image
 * that is set as the icon of a centred label. Every checkbox, radio button and text field in the
 * right-hand panel calls updateGraph through the shared listener updateL. updateGraph keeps one
 * buffer until a resize clears it and then calls render. render draws onto any Graphics at a given
 * size, so the JPEG export and printing reuse it. It makes up to three passes (grey shade,
 * coloured slices, labels), each walking the slices with a running start angle, and doExplode
 * supplies the outward offset of each exploded slice.
 */
import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJQuitHandler;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PieGraph extends JFrame implements MRJAboutHandler, MRJQuitHandler { 
	/**
	 * Slice i uses colors[i % 8], so a ninth slice repeats the first colour.
	 */
	static final Color[] colors = {
		Color.red.brighter(), Color.cyan, Color.yellow, Color.magenta,
		Color.green, Color.blue, Color.orange, Color.pink };
	
	/**
	 * Pixels taken off the pie height when Tilt is on, which turns the circle into an ellipse;
	 * e.g. a width of 380 gives a height of 280.
	 */
	static final int TILT_OFF = 100;
	static final int X_INSET = 20;
	/**
	 * The extra 60 pixels of margin when exploding leave room for slices pushed 30 pixels outward.
	 */
	static final int X_EXPLODE_INSET = X_INSET+60;
	/**
	 * How far the grey shade layer sits below the coloured slices.
	 */
	static final int SHADE_OFF = 10;
	
	double x_Size_Factor=1, y_Size_Factor=1;
	
	JLabel dispL = new JLabel(""); // display label
	/**
	 * A null img tells updateGraph to build a new buffer and Graphics at the label's current size.
	 */
	Image img = null;
	Graphics imgG = null;
	
	JCheckBox titleB = new JCheckBox("Title"), tiltB = new JCheckBox("Tilt"), 
	shadeB = new JCheckBox("Shade"), explodeB = new JCheckBox("Explode"),
	namesB = new JCheckBox("Names"), valueB = new JCheckBox("Value"), 
	percentB = new JCheckBox("Percent"), totalB = new JCheckBox("Total");
	
	JRadioButton allB = new JRadioButton("All",true),
		indexB = new JRadioButton("Index",false);
	
	/**
	 * Holds the 1-based number of the slice exploded in Index mode; its range starts at 1..1 and
	 * listSizeChanged raises the maximum.
	 */
	NumberField indexF = new NumberField(1,3);
	
	JTextField titleF = new JTextField("My Pie Graph",15);
	
	/**
	 * Holds the slice names and values, which render reads through length, getValue and getName.
	 */
	DataList list = new DataList(this);
	JScrollBar scrollbar = null;
	
	public static void main(String[] args) { // main method to run the program
		PieGraph pg = new PieGraph();
		pg.setBounds(50, 50, 600, 500);
		pg.setVisible(true);
		
		// Runs after setVisible, so the frame is showing and dispL has been laid out when the
		// first buffer is sized.
		pg.updateGraph();
	}
	
	
	public PieGraph() { //the constructor
		//set up graph and the user input components
		Container ct = getContentPane();
		ct.setLayout(new BorderLayout());
		dispL.setHorizontalAlignment(SwingConstants.CENTER);
		dispL.setVerticalAlignment(SwingConstants.CENTER);
		ct.add("Center", dispL);
		
		// One GridBagConstraints object is reused for every row, so a change to gridwidth, insets
		// or weights carries over to each later add until it is set again.
		JPanel ptp = new JPanel(new GridBagLayout());
		ptp.setAlignmentX(LEFT_ALIGNMENT);
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5,5,5,5);
		c.gridx=0; c.gridy=0; c.gridwidth=2;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0.0;
		JPanel tp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		tp.add(titleB); tp.add(titleF);
		titleB.addActionListener(updateL);
		titleF.addActionListener(updateL);
		ptp.add(tp,c);

		c.gridx=0; c.gridy=1; 
		c.fill = GridBagConstraints.BOTH;
		// The data list row is the only one with weighty 1, so it takes all extra vertical space.
		c.weighty = 1;
		c.weightx = 1;
		JPanel scp = new JPanel(new BorderLayout());
		JPanel labp = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labp.add(new JLabel(" # "));
		labp.add(new JLabel("Name                      "));
		labp.add(new JLabel("Value"));
		scp.add("North",labp);
		JScrollPane jscp = new JScrollPane(list);
		// Kept so that listSizeChanged can scroll the list to its newest row.
		scrollbar = jscp.getVerticalScrollBar();
		scp.add("Center", jscp);
		ptp.add(scp, c);
		
		c.gridx=0; c.gridy=2; c.gridwidth=1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		c.weightx = 1.0;
		ptp.add(tiltB, c); tiltB.addActionListener(updateL);
		c.gridx=1; c.gridy=2; ptp.add(shadeB, c);
		shadeB.addActionListener(updateL);
		
		c.gridx=0; c.gridy=3; ptp.add(explodeB, c);
		explodeB.addActionListener(updateL);
		// Explode and both radio buttons also go through enableL, which keeps the index field
		// enabled only when it is used.
		explodeB.addActionListener(enableL);
		
		c.gridx=0; c.gridy=4;
		c.insets = new Insets(5,25,5,5);
		JPanel gp = new JPanel(new GridLayout(2,2));
		ButtonGroup bg = new ButtonGroup();
		gp.add(allB); bg.add(allB); allB.addActionListener(updateL);
		gp.add(new JLabel());
		gp.add(indexB); gp.add(indexF); bg.add(indexB); 
		// The field starts disabled, with range 1..1, until listSizeChanged sets the maximum to
		// the list length.
		indexF.setEnabled(false);
		indexF.setLimitRange(true);
		indexF.setMinValue(1);
		indexF.setMaxValue(1);
		indexF.setCharLimit(3);
		indexB.addActionListener(updateL);
		indexF.addActionListener(updateL);
		indexB.addActionListener(enableL);
		allB.addActionListener(enableL);
		ptp.add(gp,c);
		
		c.gridx=0; c.gridy=5;
		
		c.insets = new Insets(5,5,5,5);
		ptp.add(new JLabel("Show:"), c);
		
		c.gridx=0; c.gridy=6;
		c.insets = new Insets(5,25,5,5);
		JPanel showp = new JPanel(new GridLayout(4,1));
		showp.add(namesB); showp.add(valueB);
		showp.add(percentB); showp.add(totalB);
		namesB.addActionListener(updateL);
		valueB.addActionListener(updateL);
		percentB.addActionListener(updateL);
		totalB.addActionListener(updateL);
		ptp.add(showp,c);
		
		ct.add("East", ptp);
		
		setJMenuBar(makeMenuBar());
		
		this.addWindowListener(new WindowAdapter() { 
			public void windowClosing(WindowEvent e) { // listen for a QUIT command
				System.exit(0);
			}
		});
		dispL.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) { // listen for a resize message
				// Clearing img makes updateGraph build a buffer of the new size; the lock keeps main's
				// first updateGraph from running in between.
				synchronized (PieGraph.this) {
					img = null;
					updateGraph();
				}
			}
		});
		Toolkit.getDefaultToolkit();
		// Routes the Mac application menu's About and Quit commands to handleAbout and handleQuit.
		MRJApplicationUtils.registerAboutHandler(this);
		MRJApplicationUtils.registerQuitHandler(this); //setup event listeners
		
	}
	public void listSizeChanged() {  // called by DataList if size of data changed
		scrollbar.getParent().validate();
		// Runs after validate, so the maximum already reflects the new list size and the view
		// lands on the last row.
		scrollbar.setValue(scrollbar.getMaximum());
		System.out.println("list.length:"+list.length());
		// Keeps the explode index within the current number of slices.
		indexF.setMaxValue(list.length());
	}
	/**
	 * Shares the frame's lock with the resize listener, so a buffer swap can't interleave with
	 * drawing.
	 */
	protected synchronized void updateGraph() {  //called if changes to settings occured 
		Dimension d = dispL.getSize();
		if(img==null) {
			// A buffer is created only when img is null: on the first call and after each resize.
			img = createImage(d.width, d.height);
			imgG = img.getGraphics();
			x_Size_Factor = d.width/400;
			y_Size_Factor = d.height/450;
			System.out.println("WxH:"+d.width+"x"+d.height);
		}  
		render(imgG, d.width, d.height);
		// A new ImageIcon each time makes the label repaint with the redrawn buffer.
		dispL.setIcon(new ImageIcon(img));
	}
	public void render(Graphics g, int width, int height) { // draw the graph
		Font labFont = new Font("Dialog", Font.PLAIN, tx(12));
		FontMetrics labFM = g.getFontMetrics(labFont);
		Font titleFont = new Font("SansSerif", Font.PLAIN, tx(16));
		FontMetrics titleFM = g.getFontMetrics(titleFont);
		
		//blank out the window
		g.setColor(Color.white);
		// tx and ty return their argument, so this fills the whole area from the origin.
		g.fillRect(tx(0),ty(0),width,height);
		
		//draw title if selected
		if(titleB.isSelected()) {
			g.setColor(Color.black);
			g.setFont(titleFont);
			String value = titleF.getText();
			g.drawString(value, (width-titleFM.stringWidth(value))/2, 
				ty(5)+titleFM.getHeight());
		}
		
		
		//compute total value of data
		double total = 0;
		for (int i=0;i<list.length();i++) {
			total += list.getValue(i);
		}
		
		// Degrees per unit of value; e.g. values 1 and 3 give a total of 4, so each is 90 and the
		// slices span 90 and 270 degrees.
		double start = 0, each = 360.0/total;
		double extra = 0;
		// The diameter is the width minus the margin, capped at height-60 so it also fits
		// vertically; e.g. a 600x400 area without explode gives w=min(580,340)=340, and Tilt makes
		// h=240.
		int w = width-(explodeB.isSelected() ? X_EXPLODE_INSET : X_INSET), h;
		if(height-60 < w) w = height-60;
		h = tiltB.isSelected() ? w-TILT_OFF : w;
		int x = (width-w)/2;
		// Centred, plus 25 pixels downward to leave room for the title.
		int y = tx(25)+(height-h)/2;
		
		Point p = new Point();
		boolean explode = explodeB.isSelected();
		
		// The grey copy is drawn first, shifted down by SHADE_OFF, so the coloured pass covers all
		// of it except the lower edge.
		if(shadeB.isSelected()) {  // put down a gray shade if we are shading
			g.setColor(Color.gray);
			for (int i=0;i<list.length();i++) {
				double ext = each*list.getValue(i);
				if(explode){ doExplode(p, x, y+ty(SHADE_OFF), start, start+ext, i); } // calculate position to draw if we are exploding
				else { p.x=x; p.y=y+ty(SHADE_OFF); }
				// fillArc takes whole degrees, so each angle is rounded here, while start keeps
				// accumulating as a double so rounding does not build up from slice to slice.
				g.fillArc(p.x, p.y, w, h, (int)(start+0.5), (int)(ext+0.5));
				start += ext;
			}
			// Resets start so the colour pass also begins at 0 degrees.
			start = 0;
		}
		
		
		for (int i=0;i<list.length();i++) {
			double ext = each*list.getValue(i);
			if(explode) { doExplode(p, x, y, start, start+ext, i); }
			else { p.x=x; p.y = y; }
			g.setColor(colors[i%colors.length]);
			g.fillArc(p.x, p.y, w, h, (int)(start+0.5), (int)(ext+0.5));
			start += ext;
		}
		
		g.setFont(labFont);
		g.setColor(Color.black);
		// Keeps at most two decimals, e.g. 33.333 becomes 33.33 and 25.0 becomes 25.
		NumberFormat nf = new DecimalFormat("##0.##");
		
		start=0;  //reset angle counter; now we do the labeling
		double value = 0;
		String out = "";
		double temp;
		for (int i=0;i<list.length();i++) {
			value = list.getValue(i);
			double ext = each*value;
			// we use Dialog plain 12
			boolean shown = false;
			// Joins the selected parts with ": "; e.g. Names, Value and Percent for value 3 out of
			// 12 give "Apples: 3:  25%".
			if(namesB.isSelected()) { out = list.getName(i); shown = true; }
			else out = "";
			if(valueB.isSelected()) { if(shown) {out+=": ";shown=true;}; 
				out += format(value); shown = true;}
			if(percentB.isSelected()) { if(shown) out+=": "; out+=" "+nf.format(value/total*100)+"%"; }
			// The label sits on the slice's mid-angle.
			temp = (start+start+ext)/2;
			// The label is placed w/3.5 from the centre, and the sine is subtracted because screen
			// y grows downward while the arc angles run counter-clockwise from three o'clock.
			p.y = (int) (y + h/2 - (w/3.5)*Math.sin(Math.toRadians(temp)));
			p.x = (int) (x + w/2 + (w/3.5)*Math.cos(Math.toRadians(temp)));
			if(explode) {
				// An exploded slice's label moves by the same 30-pixel offset as the slice.
				doExplode(p, p.x, p.y, start, start+ext, i);
			}
			// Centres the text horizontally on the computed point.
			p.x -= labFM.stringWidth(out)/2;
			g.drawString(out, p.x, p.y);
			start+=ext;
			value = 0;
			out = "";
		}
		if(totalB.isSelected()) {
			// Placed one title line below the title's baseline.
			g.drawString("Total: "+format(total), width/2, ty(5)+titleFM.getHeight()*2);
		}
	}
	/**
	 * Writes into p the top-left corner for slice i, moved 30 pixels out along the slice's
	 * mid-angle, or leaves it at (x,y) when Index is on and i+1 differs from the field; e.g. a 0
	 * to 90 degree slice has mid 45 and lands at (x+21, y-21).
	 */
	void doExplode(Point p, int x, int y, double a1, double a2, int i) {
		if(indexB.isSelected() && !(i+1==indexF.getIntValue()) ){ p.x=x; p.y=y; return; }
		double mid = (a1+a2)/2;
		p.y = (int) (y-30*Math.sin(Math.toRadians(mid)));
		p.x = (int) (x+30*Math.cos(Math.toRadians(mid)));;
	}
	public int tx(int a) { // returns the coordinate unchanged
		return a;
	}
	public int ty(int a) {
		return a;
	}
	private JMenuBar makeMenuBar() {
		JMenuBar mbar = new JMenuBar();
		JMenu m1 = new JMenu("File");
		m1.setMnemonic('F');
		// menuL matches menu items by this exact text, so renaming an item means changing the
		// comparison there too.
		JMenuItem mi1 = new JMenuItem("Save as JPEG...", 'S');
		mi1.addActionListener(menuL);
		m1.add(mi1);
		JMenuItem mi6 = new JMenuItem("Print...", 'P');
		mi6.addActionListener(menuL);
		m1.add(mi6);
		JMenuItem mi5 = new JMenuItem("Quit", 'Q');
		mi5.addActionListener(menuL);
		m1.add(mi5);
		mbar.add(m1);
		return mbar;
	}
	ActionListener updateL = new ActionListener() { // update the graph on a chnage
		public void actionPerformed(ActionEvent e) {
			updateGraph();
		}
	};
	final Frame frame = this; // for FileDialog, which needs this frame outside ActionListener inner class
	ActionListener menuL = new ActionListener() { //options to handle when different menu bar options are selected
		public void actionPerformed(ActionEvent a) {
			String option = ((JMenuItem) a.getSource()).getText();
			if(option.equals("Quit")) {
				System.exit(0);
			} else if(option.equals("Save as JPEG...")) {
				try {
					FileDialog attempt = new FileDialog(frame, "Choose Location", FileDialog.SAVE);
					attempt.setVisible(true);
					String fn = attempt.getDirectory();
					String fname = attempt.getFile();
					// Either value is null when the dialog is cancelled, and nothing is written.
					if(fn==null || fname==null) return;
					
					File file = new File(fn + fname);	
					FileOutputStream fos = new FileOutputStream(file);
					// The saved image is always 400x400, whatever the window size, and render
					// draws it onto a fresh RGB buffer before the JPEG codec encodes it.
					BufferedImage bi = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB); 
					Graphics g = bi.getGraphics();
					
					g.setColor(Color.white);
					g.fillRect(0,0,400,400);
					render(g, 400, 400); // render the image
					JPEGImageEncoder imageEncoder = JPEGCodec.createJPEGEncoder(fos);
					imageEncoder.encode(bi);
					fos.close();
					showNote("Graph Saved");
				} catch (Exception e) {
					showError("Error saving the Graph as a JPEG");
				}
			} else if(option.equals("Print...")) {
				try {
					Toolkit t = Toolkit.getDefaultToolkit();
					// A null job means printing was cancelled.
					PrintJob pj = t.getPrintJob(frame, titleF.getText(), new JobAttributes(), new PageAttributes());
					if(pj==null) return; else System.out.println("Have pj: "+pj);
					Dimension d = pj.getPageDimension();
					System.out.println("a");
					pj.getPageResolution();
					System.out.println("b");
					Graphics g = pj.getGraphics();
					System.out.println("Have pg: "+g);
					// Shifting by 50 and rendering 100 smaller than the page leaves a 50-pixel
					// margin on every side.
					g.translate(50,50);
					System.out.println("translated");
					
					render(g, d.width-100, d.height-100); // render the image
					System.out.println("rendered");
					g.dispose();
					System.out.println("pg disposed");
					// end sends the page to the printer; any exception in this block shows the
					// error dialog instead of the note.
					pj.end();
					System.out.println("job ended");
					showNote("Printing complete");
				} catch (Exception e) {System.out.println("Error: "+e); showError("Error printing the Graph");}
			}
		}
	};
	ActionListener enableL = new ActionListener() { // listen to changes of the explode and radio buttons to toggle availabilities
		public void actionPerformed(ActionEvent a) {
			// Both branches enable the radio buttons; only the index field depends on Explode and
			// Index both being selected.
			if(explodeB.isSelected()) {
				allB.setEnabled(true);
				indexB.setEnabled(true);
				if(indexB.isSelected()) {
					indexF.setEnabled(true);
				} else {
					indexF.setEnabled(false);
				}
			} else {
				allB.setEnabled(true);
				indexB.setEnabled(true);
				indexF.setEnabled(false);
			}
		}
	};
	private void showNote(String note) { // display a note dialog box for such things as "Printing complete"
		JOptionPane.showMessageDialog(null, note, "Notice", JOptionPane.INFORMATION_MESSAGE);
	}
	private void showError(String note) { // display an error dialog box for such things a "Error while saving JPEG"
		JOptionPane.showMessageDialog(null, note, "Notice", JOptionPane.ERROR_MESSAGE);
	}
	public static String format(double x) { // utility method to return a double without decimals if it has none
		if((int) x != x) // e.g. 3.8 keeps its decimals, 3.0 is written as 3
			return x+"";
		else return ((int) x)+"";
	}
	/**
	 * Shows the AboutBox that is created together with the frame.
	 */
	public void handleAbout() {
		
		aboutBox.setResizable(false);
		aboutBox.setVisible(true);
		aboutBox.show();
	}
	public void handleQuit() {
		System.exit(0);
	}
	AboutBox aboutBox = new AboutBox();
}
