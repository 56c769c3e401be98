package com.syntevo.q.io;

/**
 * One line ending: "\n", "\r\n" or "\r".
 */
public enum LineEnding
{
   LF,
   CRLF,
   CR;
}
