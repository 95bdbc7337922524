/*
 * Builds a text editor window with a scrolling text area and one menu whose four items each pass
 * their action to one frame method. Those methods move text between the area and a Text object,
 * which picks its own file through dialogs. The field text holds the current object, and after
 * each success the window title shows its name.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;

public class EditorFrame extends JFrame {
  JTextArea textarea = null;
  /**
   * Starts with no file chosen, so the first Save or ReLoad asks for one through a dialog.
   */
  Text text = new TextFile();

  public EditorFrame() {
    super("");
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    Container c = getContentPane();
    textarea = new JTextArea("ここはJTextArea");
    JScrollPane scrollpane = new JScrollPane(textarea);
    scrollpane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    c.add(scrollpane, BorderLayout.CENTER);

    JMenuBar menubar = new JMenuBar();
    setJMenuBar(menubar);
    JMenu menu = new JMenu("B:基本");
    menu.setMnemonic('B');
    menu.add(new LoadItem());
    menu.add(new SaveItem());
    menu.add(new SaveAsItem());
    menu.add(new ReLoadItem());
    menubar.add(menu);
  }

  class LoadItem extends JMenuItem implements ActionListener {
    LoadItem() {
      super("L:Load", KeyEvent.VK_L);
      addActionListener(this);
    }
    public void actionPerformed(ActionEvent e) {
      load();
    }
  }
  class ReLoadItem extends JMenuItem implements ActionListener {
    ReLoadItem() {
      super("R:ReLoad", KeyEvent.VK_R);
      addActionListener(this);
    }
    public void actionPerformed(ActionEvent e) {
      reLoad();
    }
  }
  class SaveItem extends JMenuItem implements ActionListener {
    SaveItem() {
      super("S:Save", KeyEvent.VK_S);
      addActionListener(this);
    }
    public void actionPerformed(ActionEvent e) {
      save();
    }
  }
  class SaveAsItem extends JMenuItem implements ActionListener {
    SaveAsItem() {
      super("A:SaveAs", KeyEvent.VK_A);
      addActionListener(this);
    }
    public void actionPerformed(ActionEvent e) {
      saveAs();
    }
  }
  /**
   * Always uses a fresh object, so an open dialog appears every time; the current text and title
   * change only if reading succeeds, and a cancel or read error leaves them as they were.
   */
  void load() {
    Text t = new TextFile();
    String s = t.getText();
    if (s != null) {
      textarea.setText(s);
      setTitle(t.getName());
      text = t;
    }
  }
  void reLoad() {
    if (text == null) return;
    String s = text.getText();
    if (s != null) {
      textarea.setText(s);
      setTitle(text.getName());
    }
  }
  /**
   * A false result from a cancelled dialog, a declined overwrite or a failed write leaves the
   * title unchanged.
   */
  void save() {
    if (text.setText(textarea.getText())) {
      setTitle(text.getName());
    }
  }
  void saveAs() {
    Text t = new TextFile();
    if (t.setText(textarea.getText())) {
      setTitle(t.getName());
      text = t;
    }
  }
}
