package com.dortarix.shutdown.helpers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Helper {
	/**
	 * Runs a command and returns its stdout, one "\n" per line. Stderr is only logged. On any
	 * failure, returns whatever stdout was read before the exception, possibly "".
	 */
	public static String runShellCommand(String command) {
		Log.d("Utils.shell", "run \"" + command + "\"");
		StringBuilder output = new StringBuilder();
		Process process = null;
		try {
			// output redirection only works when run through a shell
			if(command.contains(">")) {
				process = Runtime.getRuntime().exec(new String[] { "sh", "-c", command });
			} else {
				// Without a shell, the string is split on whitespace with no quoting, so quoted
				// arguments are not kept together.
				process = Runtime.getRuntime().exec(command);
			}
			Log.d("Utils.shell", "Process is "+process);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			// Stderr is drained on its own thread while stdout is read, so a full stderr pipe
			// can't stall the command.
			Thread errorDrain = new Thread(() -> {
				try {
					String line;
					while ((line=errorReader.readLine()) != null) {
						Log.d("Utils.shell", "error " + line);
					}
				} catch (IOException e) {
					Log.e("Utils.shell", "runShellCommand: " + e.getMessage(), e);
				}
			});
			errorDrain.start();
			String line;
			while ((line=reader.readLine()) != null) {
				Log.d("Utils.shell", line);
				output.append(line+"\n");
			}
			errorDrain.join();
			int exitVal = process.waitFor();
			Log.d("Utils.shell", "exit = "+exitVal);
		} catch (Exception e) {
			Log.e("Utils.shell", "runShellCommand: " + e.getMessage(), e);
			e.printStackTrace();
		} finally {
			// closes the process's streams, and ends it if it still runs
			if (process != null) {
				process.destroy();
			}
		}
		return output.toString();
	}
}
