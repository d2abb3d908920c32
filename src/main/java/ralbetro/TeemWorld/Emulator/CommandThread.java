/*
 * Runs one external command line on its own thread. It starts the process, closes the process's
 * standard input, and discards its standard output and error on daemon threads. It then waits for
 * the process to exit, and prints any failure instead of throwing it.
 */
package ralbetro.TeemWorld.Emulator;

import java.io.IOException;
import java.io.InputStream;

import ralbetro.TeemWorld.utils.Language;

class CommandThread extends Thread {
  String command;

  /*
   * creates (but does not run !) an object of CommandThread class
   */
  public CommandThread(String command) {
    super("RunComand Thread");
    this.command = command;
  }

  public void run() {
    try {
      // The single-string form of exec splits the command on whitespace, so quoted arguments
      // containing spaces are not kept together.
      Process p = Runtime.getRuntime().exec(command);
      if (p != null) {
        // Closing stdin at once means a child process that reads input sees end-of-stream instead
        // of waiting forever.
        p.getOutputStream().close();
        // Both output pipes are read concurrently, so a child that fills one pipe's buffer cannot
        // block while waitFor is pending.
        drain(p.getInputStream());
        drain(p.getErrorStream());
        p.waitFor();
      }
    } catch (IOException e) {
      System.out.println(Language.getString(4, 37) +
          command +
          Language.getString(4, 38) +
          e.getMessage());
    } catch (InterruptedException e) {
      System.out.println(Language.getString(4, 37) +
          command +
          Language.getString(4, 39) +
          e.getMessage());
    } catch (SecurityException e) {
      System.out.println(Language.getString(4, 37) +
          command +
          Language.getString(4, 40) +
          e.getMessage());
    }
  }

  private static void drain(final InputStream in) {
    Thread t = new Thread("RunComand Drain") {
      public void run() {
        byte[] buf = new byte[4096];
        try {
          while (in.read(buf) != -1) {
          }
        } catch (IOException e) {
        } finally {
          try {
            in.close();
          } catch (IOException e) {
          }
        }
      }
    };
    // Daemon status keeps a drain thread from holding the JVM open after the child or the
    // application ends.
    t.setDaemon(true);
    t.start();
  }
}
