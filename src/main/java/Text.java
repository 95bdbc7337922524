/**
 * Named text source whose setText reports success; the editor reads and saves through it.
 */
public interface Text {
  String getName();
  String getText();
  boolean setText(String text);
}
