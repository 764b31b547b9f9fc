/*
 * Shows a small window with a product label above an OK button, and pressing OK only hides it, so
 * one instance can be shown again.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutBox extends JFrame implements ActionListener {
	protected JButton okButton;
	protected JLabel aboutText;

	public AboutBox() {

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(15, 15));
		setFont(new Font("SansSerif", Font.BOLD, 14));

		aboutText = new JLabel("PieGraph 1.0");
		JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 15));
		textPanel.add(aboutText);
		contentPane.add(textPanel, "North");

		okButton = new JButton("OK");
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 15));
		buttonPanel.add(okButton);
		okButton.addActionListener(this);
		contentPane.add(buttonPanel, "South");

		// Sizes the window to fit both panels, since no explicit size is ever set.
		pack();
	}

	public void actionPerformed(ActionEvent event) {
		// Hiding rather than disposing keeps the frame and its components alive for reuse.
		setVisible(false);
	}
}
