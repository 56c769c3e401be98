package com.syntevo.q.io;

/**
 * The attributes of a file. They are handed through to the ContentsPairFactory as the caller
 * gave them.
 */
public final class FileAttributes
{
}
