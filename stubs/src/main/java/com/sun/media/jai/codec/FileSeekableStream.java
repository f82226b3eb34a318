/*
 * Replacement for a part of Java Advanced Imaging, which no registry here serves: a stream on a
 * file.
 */
package com.sun.media.jai.codec;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileSeekableStream extends FileInputStream {
  public FileSeekableStream(String name) throws FileNotFoundException {
    super(name);
  }
}
