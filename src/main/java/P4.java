/*
 * Opens the same 600 by 300 editor window as the other launcher.
 */
import javax.swing.JFrame;

public class P4 {
  public static void main(String args[]) {
    JFrame frame = new EditorFrame();
    frame.setSize(600, 300);
    frame.setVisible(true);
  }
}
