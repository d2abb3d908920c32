/*
 * Holds one status code and one status text, each replaced whole by its setter; setText stores a
 * String copy, so later edits to the buffer don't show.
 */
package ralbetro.TeemWorld.Display;

import ralbetro.TeemWorld.TeemWorldApp;

public class StatusHolder
{
    private TeemWorldApp app;
  public static final int MAX_TEXT_LENGTH = 256;
  private int code;
  private String text;

  public StatusHolder(TeemWorldApp app)
  {
      this.app=app;
  }

  public void setCode(int value)
  {
    code = value;
  }

  public void setText(StringBuffer value)
  {
    text = new String(value);
  }

  public int getCode()
  {
    return code;
  }

  public String getText()
  {
    return text;
  }
}
