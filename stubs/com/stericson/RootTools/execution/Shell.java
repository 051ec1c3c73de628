/*
 * Part of the RootTools stand-in (see RootTools.java): runs the queued commands one after another,
 * each in its own "sh" (or "su") process, and stops one that runs past RootTools.default_Command_Timeout.
 */
package com.stericson.RootTools.execution;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Shell {
	private static Shell shell, rootShell, openShell;

	private final String program;
	private final ExecutorService queue = Executors.newSingleThreadExecutor();
	private final LinkedBlockingQueue<Command> waiting = new LinkedBlockingQueue<Command>();
	public volatile boolean isExecuting = false;
	public volatile boolean isReading = false;

	private Shell(String program) {
		this.program = program;
	}

	public static synchronized Shell open(boolean root) throws IOException, RootDeniedException {
		if (root) {
			if (rootShell == null) {
				if (!RootTools.findBinary("su")) {
					throw new RootDeniedException("Root Access Denied");
				}
				rootShell = new Shell("su");
			}
			openShell = rootShell;
		} else {
			if (shell == null) {
				shell = new Shell("sh");
			}
			openShell = shell;
		}
		return openShell;
	}

	public static Shell getOpenShell() {
		return openShell;
	}

	public Command add(final Command command) {
		waiting.add(command);
		queue.execute(new Runnable() {
			public void run() {
				waiting.remove(command);
				execute(command);
			}
		});
		return command;
	}

	public String getCommandQueuePositionString(Command command) {
		return "Command is in position " + (command.isExecuting() ? 0 : waiting.size()) + " currently executing command at position 0";
	}

	private void execute(Command command) {
		command.executing = true;
		isExecuting = true;
		int code = -1;
		try {
			// Each command starts a new process here, unlike RootTools, whose Shell keeps one sh
			// or su process open and writes every command into it.
			ProcessBuilder pb = new ProcessBuilder(program);
			pb.redirectErrorStream(true);
			final Process p = pb.start();
			OutputStream in = p.getOutputStream();
			in.write(command.getCommand().getBytes());
			in.close();
			final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
			final Command c = command;
			Thread reader = new Thread(new Runnable() {
				public void run() {
					try {
						isReading = true;
						for (String line; (line = out.readLine()) != null; ) {
							c.output(line);
						}
					} catch (IOException e) {
					} finally {
						isReading = false;
					}
				}
			});
			reader.start();
			if (p.waitFor(RootTools.default_Command_Timeout, TimeUnit.MILLISECONDS)) {
				code = p.exitValue();
				reader.join(1000);
			} else {
				p.destroyForcibly();
			}
		} catch (Exception e) {
		} finally {
			isExecuting = false;
			command.finish(code);
		}
	}
}
