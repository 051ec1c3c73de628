/* Part of the RootTools stand-in (see RootTools.java): one queued shell command and its state. */
package com.stericson.RootTools.execution;

public abstract class Command {
	private final String[] command;
	volatile boolean executing = false;
	volatile boolean finished = false;
	int exitCode = -1;

	public Command(String... command) {
		this.command = command;
	}

	/** Called with each line that the command prints. */
	protected abstract void output(String line);

	public String getCommand() {
		StringBuilder sb = new StringBuilder();
		for (String c : command) {
			sb.append(c).append('\n');
		}
		return sb.toString();
	}

	public boolean isExecuting() {
		return executing;
	}

	public boolean isFinished() {
		return finished;
	}

	public int getExitCode() {
		return exitCode;
	}

	synchronized void finish(int code) {
		exitCode = code;
		executing = false;
		finished = true;
		notifyAll();
	}

	public synchronized void waitForFinish(long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (!finished && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
	}
}
