/*
 * Kinds of token a JSON reader can report, including end of document.
 */
package com.lanvevex.json;

public enum TokenType {
  BEGIN_ARRAY,
  END_ARRAY,
  BEGIN_OBJECT,
  END_OBJECT,
  NAME,
  STRING,
  NUMBER,
  BOOLEAN,
  NULL,
  END_DOCUMENT
}
