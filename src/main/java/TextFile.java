/*
 * Reads and writes a text file chosen through a shared file dialog, converting line endings both
 * ways. Each object picks its file lazily: the first getText shows an open dialog, the first
 * setText a save dialog, and that file is kept for later calls. Reading decodes with the
 * JISAutoDetect charset, and writing encodes as Windows-31J. Failures print a message and return
 * null or false.
 */
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class TextFile implements Text {
  /**
   * Shared by every object, so the dialog reopens at the last chosen file; chooseFile synchronizes
   * on it.
   */
  private static JFileChooser chooser = new JFileChooser();

  /**
   * save true shows a save dialog, false an open dialog. Returns null on cancel, a directory, or a
   * failed create.
   */
  private static File chooseFile(boolean save) {
    File file = null;
    synchronized(chooser) {
      int i = JFileChooser.APPROVE_OPTION;
      if (save)
        i = chooser.showSaveDialog(null);
      else
        i = chooser.showOpenDialog(null);
      if (i != JFileChooser.APPROVE_OPTION) return null;

      file = chooser.getSelectedFile();
      if (file == null || file.isDirectory()) return null;

      // An open dialog given a new name also creates an empty file there, so reading it yields an
      // empty string.
      if (!file.exists()) {
        try {
          file.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
          return null;
        }
      }
      chooser.setSelectedFile(file);
    }
    return file;
  }

  /**
   * Set by the first successful dialog and never cleared, so later calls skip the dialog.
   */
  private File file = null;

  TextFile() {
  }

  public String getName() {
    if (file != null) {
      return file.getName();
    } else {
      return "TextFile.file=null";
    }
  }

  public String getText() {
    StringBuffer buffer = null;
    if (file == null) {
      file = chooseFile(false);
      if (file == null) return null;
    }
    buffer = new StringBuffer();
    BufferedReader r = null;
    try {
      r = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), "JISAutoDetect"));
      // CRLF and lone CR are both turned into LF
      boolean cr = false;
      // The cr flag remembers a CR just seen so that the LF after it is dropped; for example
      // "a\r\nb\rc" becomes "a\nb\nc".
      while (r.ready()) {
        int i = r.read();
        if (i == -1) break;
        if (i == '\r') {
          buffer.append("\n");
          cr = true;
        } else if (i == '\n') {
          if (cr) {
            cr = false;
          } else {
            buffer.append("\n");
          }
        } else {
          if (cr) {
            cr = false;
          }
          buffer.append((char)i);
        }
      }
      r.close();
      r = null;
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(
          "エラー：ファイル["+ file.getName() +"]からデータを読めません");
      try {
        if (r != null) r.close();
      } catch (Exception e2) {
        e2.printStackTrace();
        System.exit(-1);
      }
      return null;
    }
    return buffer.toString();
  }

  public boolean setText(String text) {
    if (file == null) {
      file = chooseFile(true);
      if (file == null) return false;
    } else {
      // An already chosen file means a repeat save, so overwriting needs OK in a confirmation
      // dialog; any other answer returns false without touching the file.
      int i = JOptionPane.showConfirmDialog(null,
          "既存ファイルを上書きしますか？\n実行確認をお願いします",
          "上書きによるクリアの確認",
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
      if (i != JOptionPane.OK_OPTION) return false;
    }
    PrintWriter w = null;
    ByteArrayInputStream stream = null;
    BufferedReader r = null;
    try {
      w = new PrintWriter(new OutputStreamWriter(
          new FileOutputStream(file), "Windows-31J"));
      // The text is turned into bytes and read back, both in UTF-8, so no character is lost.
      stream = new ByteArrayInputStream(text.getBytes("UTF-8"));
      r = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
      // LF is written as CRLF
      while (r.ready()) {
        int i = r.read();
        if (i == -1) break;
        // For example "a\nb" is written as "a\r\nb".
        if (i == '\n') {
          w.print("\r\n");
        } else {
          w.write(i);
        }
      }
      r.close();
      r = null;
      stream.close();
      stream = null;
      w.close();
      // PrintWriter does not throw on write errors, so its error flag is checked after close and
      // turned into an exception for the handler below.
      if (w.checkError()) throw new IOException("write failed");
      w = null;
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(
          "エラー：ファイル["+ file.getName() +"]へデータを保存できません");
      try {
        if (r != null) r.close();
        if (stream != null) stream.close();
        if (w != null) w.close();
      } catch (Exception e2) {
        e2.printStackTrace();
        System.exit(-1);
      }
      return false;
    }
    return true;
  }
}
