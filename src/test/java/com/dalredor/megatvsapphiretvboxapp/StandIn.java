package com.dalredor.megatvsapphiretvboxapp;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test support: one stand-in server of stubs/servers/ (PortalServer, PanelServer, ActivationServer, TmdbServer) run as
 * its own process on a free loopback port, from the project root (the tests' working directory). Closing it ends
 * the process.
 */
final class StandIn implements AutoCloseable {
  final int port;
  private final Process process;

  private StandIn(int port, Process process) {
    this.port = port;
    this.process = process;
  }

  /** Starts stubs/servers/{program} {port} [stubs/servers/{dataFile}] and waits until the port answers. */
  static StandIn start(String program, String... dataFiles) throws Exception {
    int port;
    try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = probe.getLocalPort();
    }
    List<String> command = new ArrayList<>();
    command.add(System.getProperty("java.home") + "/bin/java");
    command.add("stubs/servers/" + program);
    command.add(String.valueOf(port));
    for (String data : dataFiles) command.add("stubs/servers/" + data);
    Process process = new ProcessBuilder(command).redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
    long end = System.currentTimeMillis() + 60_000;
    while (true) {
      try (Socket socket = new Socket()) {
        socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
        return new StandIn(port, process);
      } catch (IOException notYet) {
        if (!process.isAlive() || System.currentTimeMillis() > end) {
          process.destroyForcibly();
          throw new IllegalStateException(program + " did not start on port " + port);
        }
        Thread.sleep(100);
      }
    }
  }

  /** The server's base address, ending in "/". */
  String url() {
    return "http://127.0.0.1:" + port + "/";
  }

  /** The portal's player_api.php reply to this action for the demo account (demo / demo123). */
  String playerApi(String action) throws IOException {
    try (InputStream in = new URL(url() + "player_api.php?username=demo&password=demo123&action=" + action)
        .openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Override
  public void close() throws InterruptedException {
    process.destroy();
    if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly();
  }
}
