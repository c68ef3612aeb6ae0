/*
 * Checked exception carrying a message for JSON parsing failures.
 */
package com.lanvevex.json;

import java.io.IOException;

public final class JsonParseException extends IOException
{
  public JsonParseException(String message)
  {
    super(message);
  }
}
