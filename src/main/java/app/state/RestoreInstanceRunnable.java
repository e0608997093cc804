/*
 * Asks an already running instance, over a local socket, to take over, then posts an event that
 * decides what this process does next. The request JSON is sent as one line. After a fixed wait,
 * whatever reply bytes are available are read. A reply carrying COMMUNICATION_RESULT_CODE posts
 * MaximizeEvent and then ExitEvent. An empty reply, a reply without that key, or a failed
 * connection posts NewInstanceEvent. A reply that cannot be parsed logs an error and posts
 * nothing.
 */
package app.state;

import app.core.events.ExitEvent;
import app.core.events.MaximizeEvent;
import app.core.events.NewInstanceEvent;
import app.core.logging.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import org.json.JSONObject;

final class RestoreInstanceRunnable implements Runnable {
  private final int port;
  private final JSONObject request;

  RestoreInstanceRunnable(int port, JSONObject request) {
    this.port = port;
    this.request = request;
  }

  @Override
  public final void run() {
    String result = "";

    try {
      String localIp = DesktopUtils.getConnectionInfo().getHost();

      Socket sock = new Socket(localIp, this.port);
      OutputStream outputStream = sock.getOutputStream();
      PrintWriter writer = new PrintWriter(outputStream);
      writer.println(this.request.toString());
      writer.flush();
      BufferedInputStream inputStream = new BufferedInputStream(sock.getInputStream());
      // The 500 ms wait gives the other side time to answer. Only bytes that are available after
      // this wait are read.
      DesktopUtils.sleep(500L);
      String lastContent = "";

      // The outer loop always ends with break after one pass. The inner loop drains the available
      // bytes in chunks of at most 1024.
      while(true) {
        while(inputStream.available() > 0) {
          byte[] tmpByteArr;
          if (inputStream.available() < 1024) {
            tmpByteArr = new byte[inputStream.available()];
          } else {
            tmpByteArr = new byte[1024];
          }

          inputStream.read(tmpByteArr, 0, tmpByteArr.length);
          lastContent = lastContent + new String(tmpByteArr);
        }

        result = lastContent;
        System.out.println("Maximize existing windows: " + lastContent);
        writer.close();
        outputStream.close();
        sock.close();
        break;
      }
    } catch (IOException ex) {
      System.out.println("Failed maximizing the window");
      ex.printStackTrace();
    } catch (Exception ex) {
      System.out.println("Failed connecting...");
      ex.printStackTrace();
    }

    try {
      // An empty result becomes "{}", so a failed connection leads to NewInstanceEvent rather than
      // a parse error.
      JSONObject jsonObject = new JSONObject(result.isEmpty() ? "{}" : result);
      if (!jsonObject.has("COMMUNICATION_RESULT_CODE")) {
        EventBusHolder.getBus().post(new NewInstanceEvent());
        return;
      }

      EventBusHolder.getBus().post(new MaximizeEvent());
      EventBusHolder.getBus().post(new ExitEvent());
    } catch (Exception ex) {
      Logger.getInstance().error("System", "Failed to restore already running Touch Portal application. Unexpected result.");
      return;
    }
  }
}
