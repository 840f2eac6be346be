package hui.surf.util;

import hui.surf.core.Aku;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Utility methods for working with files.
 */
public class FileUtilities {

  /** Utility method to read a file line by line into an array of Strings.
   *  Removes newlines at end of lines.
   *        
   * @param f File to read
   * @return an array of Strings, one for each line in the input, or null if the file is not found
   */
  public static String[] readFileIntoArray(File f)  {
    String[] strings = null;
    try {
      strings = readInputStreamIntoArray(new FileInputStream(f));
    } catch (FileNotFoundException e) {
      Aku.trace(e);
    }
    return strings;
  }

  public static final String WRITE_PERMISSION_ERROR_MESSAGE = "You need write permission for: ";
  
  /** Determine if the given file can be written or created as a new file.
   *  Looks at parent directory if file does not exist.
   *  
   */
  public static boolean canBeWritten(File file) {
    boolean result = true;
    if (file.exists()) {
      if (!file.canWrite())
        result = false;
    } else {
      File d = file.getAbsoluteFile().getParentFile();
      if (!d.canWrite())
        result = false;
    }
    return result;
  }
  
  public static void showCantWriteFileWarning(File file) {
    String NL = System.getProperty("line.separator");
    StringBuilder sb = new StringBuilder();
    if (file.exists() && !file.canWrite()) {
      sb.append("Cannot overwrite board file: " + file.getName());
      sb.append(" Please rename your file, or save into a different folder.");
    } else {
      File folder = file.getParentFile();
      if (!folder.canWrite()) {
        sb.append("Can't write into folder: " + folder.getAbsolutePath());
        sb.append(NL+" Please choose a different folder.");
      }
    }
    JOptionPane.showMessageDialog(null, sb, "Error", JOptionPane.ERROR_MESSAGE);
  }
  
  /** Determine if the given file can be written or created as a new file.
   *  Looks at parent directory if file does not exist.
   *  
   *  @param file the file to test on
   *  @return null if file can be written, else a String explanation
   */
  public static String canBeWrittenOrCreated(File file) {
    StringBuffer sb = new StringBuffer();    
    if (file.exists()) {
      if (!file.canWrite()) 
        sb.append(WRITE_PERMISSION_ERROR_MESSAGE + file);
    } else {
      File d = file.getParentFile();
      if (!d.canWrite()) 
        sb.append(WRITE_PERMISSION_ERROR_MESSAGE + d);
    }
    return (sb.length() > 0) ? sb.toString() : null;
  }
  
  /** Write a string into a file; return true if successful.
   */
  public static boolean writeFile(File file, String string, boolean overWritePermitted) {
	
    boolean success = false;
    if (file.exists() && !overWritePermitted)
      return success;
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(file);
      out.write(string.getBytes());
      out.close();
      success = true;
    } catch (Exception e) {
      Aku.trace(e);
      e.printStackTrace();
    } finally {
      try { if (out != null) out.close(); } catch (IOException e) { /* ignore */ }
    }
    return success;
  }
  
  /** Utility method to read an input stream line by line into an array of Strings.
   *  Removes newlines at end of lines.
   * @param stream InputStream containing info
   * @return an array of Strings, one for each line in the input
   */
  public static String[] readInputStreamIntoArray(InputStream stream) {
    InputStreamReader r = null;
    BufferedReader br = null;
    ArrayList list = new ArrayList();
    try {
      r = new InputStreamReader(stream);
      br = new BufferedReader(r);
      String line = null;
      while ((line=br.readLine()) != null) {
        list.add(line);
      }
      br.close();
      r.close();
    } catch (Exception e) {
      Aku.trace(e);
      e.printStackTrace();
    } finally {
      try { stream.close(); } catch (Exception e) { /* ignore */ }
    }
    // Copy list to Strings[]
    String[] lines = new String[list.size()];
    for (int i=0; i < list.size(); i++) 
      lines[i] = (String) list.get(i);
    return lines;
  }

  /** Read a whole file into a string
   * @param filename the file name
   * @return the String
   */
  public static String pipeFileIntoString(String filename) {
    return pipeFileIntoString(new File(filename));
  }

  public static String pipeFileIntoString(File f) {
    String string = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(f);
      string = pipeInputStreamIntoString(fis);
    } catch (FileNotFoundException e) {
      Aku.trace(e);
      e.printStackTrace();
    } finally {
      try { if (fis != null) fis.close(); } catch (IOException e) { /* ignore */ }
    }
    return string;    
  }
  
  public static String pipeInputStreamIntoString(InputStream inStream) {
    String result = null;
    int charCount = 0;
    
    char[] buf = new char[2048];
    StringBuffer contents = new StringBuffer();
    
    BufferedReader in = new BufferedReader(new InputStreamReader(inStream));

    try {
    while ((charCount = in.read(buf)) != -1) 
      contents.append( new String(buf).substring(0, charCount));

    result = new String(contents);
    } catch (IOException e) {
      Aku.trace(e);
      e.printStackTrace();
    }
    
    return result;

  }
  
  
  /**
   * Move a directory by copying it and then removing the source.
   * 
   * @param from
   *          the source
   * @param to
   *          the destination
   * @return true if the move is successful
   */
  public static boolean moveDirectory(File from, File to) {
    boolean result = false;
    if (!from.equals(to)) {
      boolean directoryCopied = copyDirectory(from, to, true);
      if (directoryCopied) {
        result = removeDirectory(from);
      }
    }
    return result;
  }

  /**
   * Move a file into another directory
   * 
   * @param from
   *          the source
   * @param to
   *          the destination
   * @param overWritePermitted
   *          true if the to file can be overwritten
   * @return true if the move is successful
   */
  public static boolean moveFile(File from, File to, boolean overWritePermitted) {
    boolean same = from.equals(to);
    // If from is a directory or to is a directory, return false.
    if (from.isDirectory() || to.isDirectory()) {
      return false;
    }
    // if file exists, but not overwritable, return false.
    if (to.exists() && !overWritePermitted) {
      return false;
    }

    if (!same && !copyFile(from, to, overWritePermitted))
      return false;
    if (!same)
      from.delete();
    return true;
  }

  /**
   * Remove a directory including all files and subdirectories. Return true if the directory
   * ceases to exist.
   * 
   * @param dir
   *          the directory to remove
   * @return true if the directory is removed, else false
   */
  public static boolean removeDirectory(File dir) {
    File[] files = dir.listFiles();
    if (files == null)
      return !dir.exists();
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      if (file.isFile()) {
        file.delete();
      } else if (file.isDirectory()) {
        removeDirectory(file);
      }
    }
    dir.delete();
    return !dir.exists();
  }

  /**
   * Copy a directory and its contents except those with these suffixes
   * 
   * @param from
   *          the source
   * @param to
   *          the destination
   * @param exceptions
   *          array of suffixes to not copy
   * @param overWritePermitted
   *          true if the to file can be overwritten
   * @return true if the copy is successful
   */
  public static boolean copyDirectory(File from, File to, String[] exceptions, boolean overWritePermitted, boolean log) {
    boolean result = true;
    File[] files = from.listFiles();
    if (!to.exists()) {
      if (!to.mkdirs()) {
        System.out.println("Unable to create directory " + to.getAbsolutePath());
        return false;
      }
    }
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      if (!endsWith(file, exceptions)) {
        if (file.isFile()) {
          result = result && copyFile(files[i], new File(to, file.getName()), overWritePermitted,log);
        } else if (file.isDirectory()) {
          result = result && copyDirectory(file, new File(to, file.getName()), exceptions, overWritePermitted, log);
        }
      }
    }
    return result;
  }

  public static boolean endsWith(File f, String[] suffixes) {
    boolean result = false;
    String name = f.getName();
    for (String suffix: suffixes) {
      if (name.endsWith(suffix)) {
        result = true;
        break;
      }
    }
    return result;
  }
  
  /**
   * Copy a directory and its contents
   * 
   * @param from
   *          the source
   * @param to
   *          the destination
   * @param overWritePermitted
   *          true if the to file can be overwritten
   * @return true if the copy is successful
   */
  public static boolean copyDirectory(File from, File to, boolean overWritePermitted) {
    return copyDirectory(from, to, overWritePermitted, false);
  }
  
  /**
   * Copy a directory and its contents
   * 
   * @param from
   *          the source
   * @param to
   *          the destination
   * @param overWritePermitted
   *          true if the to file can be overwritten
   * @return true if the copy is successful
   */
  public static boolean copyDirectory(File from, File to, boolean overWritePermitted, boolean log) {
    boolean result = true;
    File[] files = from.listFiles();
    if (!to.exists()) {
      if (!to.mkdirs()) {
        System.out.println("Unable to create directory " + to.getAbsolutePath());
        return false;
      }
    }
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      if (file.isFile()) {
        result = result && copyFile(files[i], new File(to, file.getName()), overWritePermitted,log);
      } else if (file.isDirectory()) {
        result = result && copyDirectory(file, new File(to, file.getName()), overWritePermitted, log);
      }
    }
    return result;
  }

  /**
   * Copy a file into another directory
   * 
   * @param from
   *        the source
   * @param to
   *        the destination
   * @param overWritePermitted
   *        true if the to file can be overwritten
   * @return true if the copy is successful
   */
  public static boolean copyFile(File from, File to, boolean overWritePermitted, boolean log) {
    FileChannel in = null;
    FileChannel out = null;

    if (from.equals(to)) {
      return false;
    }

    if (to.exists()) {
      if (overWritePermitted) {
        to.delete();
      } else {
        return false;
      }
    }

    boolean copied = false;
    try {
      in = new FileInputStream(from).getChannel();
      out = new FileOutputStream(to).getChannel();
      // Copy contents
      copied = transferAll(in, out);
      // Make sure time is right
      to.setLastModified(from.lastModified());
    } catch (Exception e) {
      if (log) 
        Aku.trace(e);
      else 
        System.err.println("Error: copyFile: from = "+from+"" + " to="+to+" "+e.getLocalizedMessage());
    } finally {
      // Make sure streams are closed
      try { in.close(); out.close();} catch (Exception e) { /* forget it */}
    }
    return copied && to.exists();
  }
  
  
  /**
   * Copy a file into another directory
   * 
   * @param from
   *        the source
   * @param to
   *        the destination
   * @param overWritePermitted
   *        true if the to file can be overwritten
   * @return true if the copy is successful
   */
  public static boolean copyFile(File from, File to, boolean overWritePermitted) {
    FileChannel in = null;
    FileChannel out = null;

    if (from.equals(to)) {
      return false;
    }

    if (to.exists()) {
      if (overWritePermitted) {
        to.delete();
      } else {
        return false;
      }
    }

    boolean copied = false;
    try {
      in = new FileInputStream(from).getChannel();
      out = new FileOutputStream(to).getChannel();
      // Copy contents
      copied = transferAll(in, out);
      // Make sure time is right
      to.setLastModified(from.lastModified());
    } catch (Exception e) {
        Aku.trace(e);
        e.printStackTrace();
    } finally {
      // Make sure streams are closed
      try { in.close(); out.close();} catch (Exception e) { /* forget it */}
    }
    return copied && to.exists();
  }

  /** Transfer the whole of in to out; return true if every byte was moved. */
  private static boolean transferAll(FileChannel in, FileChannel out) throws IOException {
    long size = in.size();
    long pos = 0;
    long n;
    while (pos < size && (n = in.transferTo(pos, size - pos, out)) > 0)
      pos += n;
    return pos == size;
  }

  /**
   * Returns the given file itself; no copy is made.
   * 
   * @param file
   *          to start from
   * @return the same file
   */
  public static File cloneFile(File file) {
    return file;
  }
  
  public static void main(String argv[]) {
    File file = new File("/home/example/boards/board_01/original.brd");
    File bdb = new File("/home/example/boards/board_01/original.brd.copy");
    String string = pipeFileIntoString(file);
    Aku.log.info(string);
    writeFile(bdb, string, true);
  }

}
