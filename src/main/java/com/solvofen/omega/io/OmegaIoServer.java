/*
 * Wraps three native entry points behind the plugin config service and reports each one as a
 * boolean. A static initializer builds a five-entry message table by XOR over character chunks,
 * prints progress messages and loads a native library named from two table entries. The
 * constructor sets the initialized flag only after printing a message, and every instance method
 * returns false until then. Exceptions go to ExceptionMonitor and become false. checkConfig calls
 * start, run and stop in that order and stops at the first failure.
 */
package com.solvofen.omega.io;

import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.Shared.ExceptionMonitor;

public class OmegaIoServer
  implements IPluginConfigService
{
  /**
   * The static initializer sets this to a one-element array before it does anything else.
   */
  private static int[] state;
  private static final String[] messages;
  protected boolean initialized = false;

  public OmegaIoServer()
  {
    try
    {
      System.out.println(messages[4]);
      this.initialized = true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public boolean start()
  {
    try
    {
      if (!(this.initialized))
        return false;

      // Only a native result of exactly 1 counts as success.
      if (start0() != 1) {
        return false;
      }
      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }return false;
  }

  public boolean stop()
  {
    try
    {
      if (!(this.initialized))
        return false;

      if (stop0() != 1) {
        return false;
      }
      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }return false;
  }

  public boolean checkConfig()
  {
    try
    {
      if (!(this.initialized)) {
        return false;
      }
      if (!(start())) {
        return false;
      }
      if (!(run())) {
        return false;
      }
      if (!(stop())) {
        return false;
      }
      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }return false;
  }

  public boolean reset()
  {
    try
    {
      if (!(this.initialized))
        return false;

      // The result of stop is ignored, so reset succeeds whenever start does.
      stop();
      return start();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }return false;
  }

  public boolean run()
  {
    try
    {
      if (!(this.initialized))
        return false;

      if (run0() != 1) {
        return false;
      }
      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }return false;
  }

  private static native int start0()
    throws Exception;

  private static native int stop0()
    throws Exception;

  private static native int run0()
    throws Exception; 
  public static void setState(int[] state) { OmegaIoServer.state = state; }


  public static int[] getState()
  {
    return state;
  }

  private static Exception wrapException(Exception e)
  {
    return e;
  }

  static
  {
    String[] decoded = new String[5];
    int count = 0;
    setState(new int[1]);
    // Two encoded blocks of length-prefixed chunks; the first chunk's length is given up front
    String encoded = "";
    int key = 97;
    int chunkLength = 11;
    boolean lastBlock = false;
    int pos = -1;
    while (true)
    {
      // The increment skips the length character, and the initial -1 makes the first chunk begin
      // at index 0.
      pos++;
      char[] chars = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length())).toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
        int mask;
        // The mask repeats every 7 positions within a chunk and is combined with the block key.
        switch (i % 7)
        {
        case 0:
          mask = 42;
          break;
        case 1:
          mask = 65;
          break;
        case 2:
          mask = 90;
          break;
        case 3:
          mask = 95;
          break;
        case 4:
          mask = 4;
          break;
        case 5:
          mask = 55;
          break;
        default:
          mask = 85;
          break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < encoded.length())
      {
        // The character right after a chunk gives the next chunk's length.
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // The second block uses its own key and first-chunk length, and its results keep appending
      // to decoded.
      encoded = "";
      chunkLength = 52;
      pos = -1;
      key = 106;
      lastBlock = true;
    }
    messages = decoded;
    String libraryPrefix = messages[1];

    System.out.println(messages[2]);
    // The library name is entry 1 followed by entry 0, and it must load before any native call.
    System.loadLibrary(libraryPrefix + messages[0]);
    System.out.println(messages[3]);
  }
}
