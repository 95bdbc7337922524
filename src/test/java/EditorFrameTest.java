/*
 * Tests for EditorFrame that work its first menu the way a user would. Each click posts the menu
 * item's doClick to the event thread and returns at once. A modal file chooser or confirm dialog
 * opened by the action then runs its own event loop while the test thread polls the showing
 * JDialogs for it. The test answers that dialog on the event thread and flushes the queue so the
 * rest of the action finishes before the assertions run. Each test gets a fresh temporary
 * directory, and every click that opens a dialog must be followed by a choose or confirm call.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the editor in a real window (Xvfb on CI): menu items are clicked on the event thread and
 * the real file and confirm dialogs are answered as a user would.
 */
class EditorFrameTest {
  /**
   * Positions of the items in menu 0, in the order that programsStartTheEditor asserts: Load,
   * Save, SaveAs, ReLoad.
   */
  static final int LOAD = 0, SAVE = 1, SAVE_AS = 2, RELOAD = 3;
  @TempDir Path dir;

  @Test
  void programsStartTheEditor() throws Exception {
    for (Runnable main : new Runnable[] {() -> P3.main(null), () -> P4.main(null)}) {
      // The windows open before each main runs are recorded, so the frame found next is the one
      // this main opened and not the frame left by the earlier iteration.
      List<Window> before = Arrays.asList(Window.getWindows());
      main.run();
      EditorFrame f = (EditorFrame) Arrays.stream(Window.getWindows())
          .filter(w -> w instanceof EditorFrame && !before.contains(w)).findFirst().get();
      assertTrue(f.isVisible());
      assertEquals(new Dimension(600, 300), f.getSize());
      assertEquals(JFrame.EXIT_ON_CLOSE, f.getDefaultCloseOperation());
      assertEquals("ここはJTextArea", f.textarea.getText());
      JMenu m = f.getJMenuBar().getMenu(0);
      String items = m.getText();
      // Joins the menu's text and each item's text with single spaces so the whole menu is
      // compared as one string.
      for (int i = 0; i < m.getItemCount(); i++) items += " " + m.getItem(i).getText();
      assertEquals("B:基本 L:Load S:Save A:SaveAs R:ReLoad", items);
    }
  }

  @Test
  void loadDetectsEncodingsAndLineEnds() throws Exception {
    EditorFrame f = new EditorFrame();
    // The file mixes a CRLF and a lone CR, and the expected text turns both into \n.
    Files.write(dir.resolve("sj.txt"), "あいう\r\nかき\rく".getBytes("Shift_JIS"));
    click(f, LOAD);
    choose(dir.resolve("sj.txt").toFile());
    assertEquals("あいう\nかき\nく", f.textarea.getText());
    assertEquals("sj.txt", f.getTitle());

    Path euc = dir.resolve("euc.txt");
    Files.write(euc, "日本語の文章です。\nカタカナ".getBytes("EUC-JP"));
    click(f, LOAD);
    choose(euc.toFile());
    assertEquals("日本語の文章です。\nカタカナ", f.textarea.getText());

    // Cancel keeps the text and the bound file, which ReLoad then rereads.
    click(f, LOAD);
    choose(null);
    assertEquals("euc.txt", f.getTitle());
    assertEquals("日本語の文章です。\nカタカナ", f.textarea.getText());
    Files.write(euc, "後".getBytes("EUC-JP"));
    clickWithoutDialog(f, RELOAD);
    assertEquals("後", f.textarea.getText());

    // This file does not exist yet, and choosing it gives empty text with the title bound to its
    // name.
    File fresh = dir.resolve("new.txt").toFile();
    click(f, LOAD);
    choose(fresh);
    assertEquals(0, fresh.length());
    assertEquals("", f.textarea.getText());
    assertEquals("new.txt", f.getTitle());
  }

  @Test
  void saveWritesWindows31JWithCrlfAndConfirmsOverwrite() throws Exception {
    EditorFrame f = new EditorFrame();
    Path out = dir.resolve("out.txt");
    // The text holds characters that Windows-31J encodes, and the expected bytes have each \n
    // written as \r\n.
    f.textarea.setText("～①\nabc\n");
    click(f, SAVE);
    choose(out.toFile());
    assertArrayEquals("～①\r\nabc\r\n".getBytes("Windows-31J"), Files.readAllBytes(out));
    assertEquals("out.txt", f.getTitle());

    f.textarea.setText("2");
    // Once a file is bound, Save shows a confirm dialog instead of a chooser, and CANCEL leaves
    // the earlier bytes in place.
    click(f, SAVE);
    confirm(JOptionPane.CANCEL_OPTION);
    assertArrayEquals("～①\r\nabc\r\n".getBytes("Windows-31J"), Files.readAllBytes(out));
    click(f, SAVE);
    confirm(JOptionPane.OK_OPTION);
    // "2" is ASCII, so reading it back as UTF-8 gives the same text whatever encoding was written.
    assertEquals("2", Files.readString(out));
  }

  @Test
  void saveAsAlwaysAsksAndRebindsOnlyOnSuccess() throws Exception {
    EditorFrame f = new EditorFrame();
    Path a = dir.resolve("a.txt"), b = dir.resolve("b.txt");
    f.textarea.setText("1");
    click(f, SAVE_AS);
    choose(a.toFile());
    // Save As opens the chooser again even though a.txt is already bound.
    click(f, SAVE_AS);
    choose(b.toFile());
    assertEquals("b.txt", f.getTitle());
    click(f, SAVE_AS);
    choose(null);
    assertEquals("b.txt", f.getTitle());

    f.textarea.setText("2");
    // The plain Save now writes to b.txt, the last successful Save As target, while a.txt keeps
    // "1".
    click(f, SAVE);
    confirm(JOptionPane.OK_OPTION);
    assertEquals("1", Files.readString(a));
    assertEquals("2", Files.readString(b));
  }

  @Test
  void reLoadAsksOnceThenRereadsAndKeepsTextWhenFileIsGone() throws Exception {
    EditorFrame f = new EditorFrame();
    Path p = dir.resolve("r.txt");
    Files.writeString(p, "one");
    // With no file bound, ReLoad asks for one through the chooser, and later ReLoads reread it
    // without asking.
    click(f, RELOAD);
    choose(p.toFile());
    assertEquals("one", f.textarea.getText());
    assertEquals("r.txt", f.getTitle());

    Files.writeString(p, "two");
    clickWithoutDialog(f, RELOAD);
    assertEquals("two", f.textarea.getText());
    Files.delete(p);
    clickWithoutDialog(f, RELOAD);
    assertEquals("two", f.textarea.getText());
    assertEquals("r.txt", f.getTitle());
  }

  @Test
  void folderChoiceAndFailedWriteChangeNothing() throws Exception {
    EditorFrame f = new EditorFrame();
    Path folder = Files.createDirectory(dir.resolve("folder"));
    click(f, SAVE);
    choose(folder.toFile());
    // Choosing a directory writes nothing into it.
    assertEquals(0, folder.toFile().list().length);
    // Nothing was bound, so the next Save asks for a file again.
    click(f, SAVE);
    choose(dir.resolve("w.txt").toFile());

    Files.delete(dir.resolve("w.txt"));
    // Replacing w.txt with a directory makes the confirmed Save fail, so the title set just before
    // must survive.
    Files.createDirectory(dir.resolve("w.txt"));
    f.setTitle("before");
    click(f, SAVE);
    confirm(JOptionPane.OK_OPTION);
    assertEquals("before", f.getTitle());
    // A write that fails only on flush, as on a full disk.
    click(f, SAVE_AS);
    choose(new File("/dev/full"));
    assertEquals("before", f.getTitle());
  }

  static void click(EditorFrame f, int item) {
    // invokeLater is used rather than invokeAndWait because the action may open a modal dialog,
    // and the test thread must stay free to answer it.
    SwingUtilities.invokeLater(() -> f.getJMenuBar().getMenu(0).getItem(item).doClick());
  }

  static void clickWithoutDialog(EditorFrame f, int item) throws Exception {
    click(f, item);
    // The empty task runs only after the click's action has returned, so a dialog still open at
    // that point would show up in the check below.
    SwingUtilities.invokeAndWait(() -> {});
    assertNull(find(JDialog.class));
  }

  /** A null file cancels the dialog. */
  static void choose(File file) throws Exception {
    answer(JFileChooser.class, c -> {
      if (file == null) {
        c.cancelSelection();
      } else {
        c.setSelectedFile(file);
        c.approveSelection();
      }
    });
  }

  static void confirm(int option) throws Exception {
    answer(JOptionPane.class, p -> p.setValue(option));
  }

  /** Waits for a shown dialog holding a T, answers it, then waits until the menu action ends. */
  static <T> void answer(Class<T> type, Consumer<T> answer) throws Exception {
    // Polls up to 200 times at 50 ms intervals, about ten seconds, before failing.
    for (int n = 0; n < 200; n++) {
      T c = find(type);
      if (c != null) {
        SwingUtilities.invokeAndWait(() -> answer.accept(c));
        // The answer closes the dialog and the action goes on running on the event thread, so this
        // empty task waits until that work ends.
        SwingUtilities.invokeAndWait(() -> {});
        return;
      }
      Thread.sleep(50);
    }
    fail("no dialog with a " + type.getSimpleName());
  }

  static <T> T find(Class<T> type) {
    for (Window w : Window.getWindows()) {
      // Only showing dialogs are searched, so hidden dialogs left from earlier steps are never
      // matched.
      T c = w instanceof JDialog && w.isShowing() ? find(type, w) : null;
      if (c != null) return c;
    }
    return null;
  }

  static <T> T find(Class<T> type, Component c) {
    // A depth-first search through nested containers that returns the first match.
    if (type.isInstance(c)) return type.cast(c);
    if (c instanceof Container) {
      for (Component k : ((Container) c).getComponents()) {
        T t = find(type, k);
        if (t != null) return t;
      }
    }
    return null;
  }
}
