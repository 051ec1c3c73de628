/* Part of the RootTools stand-in (see RootTools.java): a command whose output is kept as its text. */
package com.stericson.RootTools.execution;

public class CommandCapture extends Command {
	private final StringBuffer sb = new StringBuffer();

	public CommandCapture(String... command) {
		super(command);
	}

	@Override
	protected void output(String line) {
		sb.append(line).append('\n');
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
