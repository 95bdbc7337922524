/*
 * Starts the editor in a 600 by 300 window that exits on close.
 */
import javax.swing.JFrame;

public class P3 {
  public static void main(String args[]) {
   JFrame frame = new EditorFrame();
   frame.setSize(600, 300);
   frame.setVisible(true);
  }
}
