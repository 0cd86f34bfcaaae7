package de.nm.ant;

import de.nm.ant.config.ConfigExecute;
import de.nm.ant.execute.ExecuteCmdTask;
import de.nm.file.XFile;
import de.nm.string.XString;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.UnknownElement;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.ExecuteStreamHandler;
import org.apache.tools.ant.taskdefs.LogStreamHandler;
import org.apache.tools.ant.taskdefs.PumpStreamHandler;
import org.apache.tools.ant.types.Environment;
import org.apache.tools.ant.types.Path;

public abstract class AbstractWorkerTask extends Task
{

	/**
	 * Collects stdout and stderr in memory so that a failed command's output can be logged
	 * afterwards.
	 */
	protected class SilentStreamHandler extends PumpStreamHandler
	{
		/**
		 * Builds a stream handler which swallows all output.
		 */
		public SilentStreamHandler()
		{
			super(new ByteArrayOutputStream(), new ByteArrayOutputStream());
		}

		/**
		 * Read all errors from the stream stored in a string.
		 *
		 * @return whatever was collected on the error stream.
		 */
		public String getErrors()
		{
			String result = "";
			try
			{
				// Returns "" when the stream is not a ByteArrayOutputStream.
				final ByteArrayOutputStream error = (ByteArrayOutputStream) getErr();
				result = error.toString();
			} catch (final Exception e)
			{
			}
			return result;
		}

		/**
		 * Read all output from the stream stored in a string.
		 *
		 * @return whatever was collected on the output stream.
		 */
		public String getOutput()
		{
			String result = "";
			try
			{
				final ByteArrayOutputStream output = (ByteArrayOutputStream) getOut();
				result = output.toString();
			} catch (final Exception e)
			{
			}
			return result;
		}

		@Override
		public void stop()
		{
			// super.stop finishes pumping before the streams are closed. Closing a
			// ByteArrayOutputStream keeps its content readable, so getOutput and getErrors still
			// work.
			super.stop();
			try
			{
				getErr().close();
				getOut().close();
			} catch (final IOException e)
			{
				throw new BuildException(e);
			}
		}
	}

	/**
	 * The counter is static, so numbers continue across tasks in the same JVM.
	 */
	private static int runningNumber = 0;

	protected boolean debug = false;

	private boolean deletescriptfile = true;

	protected String encoding = "UTF-8";

	private HashMap<String, String> environment = null;

	protected boolean trim = true;

	private boolean usenewenvironment = false;

	protected boolean verbose = false;

	protected boolean verboseheader = true;

	protected void appendEnvPath(final String key, final Path value)
	{
		appendEnvPath(key, value.toString());
	}

	protected void appendEnvPath(final String key, final String value)
	{
		initEnvironment();

		// The value is skipped if it already occurs anywhere inside the old value. Otherwise it is
		// prepended, e.g. old "/usr/bin" plus "/opt/x" gives "/opt/x:/usr/bin" on Unix.
		String oldvalue = environment.get(key);
		if (oldvalue == null)
			environment.put(key, value);
		else if (!oldvalue.contains(value))
			environment.put(key,
					XString.concat(value, File.pathSeparator, oldvalue));
		logDebug(XString.concat("ENVIONMENT append: ", key, "=",
				environment.get(key)));
	}

	/**
	 * Calls a public one-argument setter by reflection. A null argument means no call, and any
	 * failure, including a missing method, is ignored.
	 */
	protected void checkMethod(final Task t, final String method, final File f)
	{
		if (f != null)
			try
			{
				Method m = t.getClass().getMethod(method, File.class);
				m.invoke(t, f);
			} catch (Exception e)
			{
			}
	}

	protected void checkMethod(final Task t, final String method, final String s)
	{
		if (s != null)
			try
			{
				Method m = t.getClass().getMethod(method, String.class);
				m.invoke(t, s);
			} catch (Exception e)
			{
			}
	}

	protected Task checkTask(final Task t)
	{
		// An UnknownElement must be configured before getRealThing yields the configured task.
		if (t instanceof UnknownElement)
		{
			UnknownElement u = (UnknownElement) t;
			u.maybeConfigure();
			return (Task) u.getRealThing();
		} else
		{
			t.maybeConfigure();
			return t;
		}
	}

	/**
	 * Strips only the last extension: "a.tar.gz" gives "a.tar", ".profile" gives "".
	 */
	protected String createBasename(final File file)
	{
		String name = file.getName();
		int idx = name.lastIndexOf('.');
		if (idx >= 0)
			return name.substring(0, idx);

		return name;
	}

	/**
	 * Creates a directory object from the given base directory and the given
	 * name parts, joined with the default file separator.
	 *
	 * @param basedir
	 *            the base directory
	 * @param name
	 *            the name parts to append
	 * @return the generated directory object or <code>null</code>, if the base
	 *         directory or the name parts are null
	 */
	protected File createDir(final File basedir, final String... name)
	{
		if (basedir == null || name == null)
			return null;

		// With no name parts the result is just basedir's absolute path.
		StringBuilder buf = new StringBuilder(255);
		buf.append(basedir.getAbsolutePath());
		for (int i = 0; i < name.length; i++)
		{
			buf.append(File.separator);
			buf.append(name[i]);
		}

		return new File(buf.toString());
	}

	/**
	 * "a.tar.gz" gives "gz". A name without a dot is returned whole.
	 */
	protected String createExtname(final File file)
	{
		String name = file.getName();
		int idx = name.lastIndexOf('.');
		if (idx >= 0)
			return name.substring(idx + 1);

		return name;
	}

	/**
	 * A null directory or name gives null instead of throwing.
	 */
	protected File createFile(final File dir, final String name)
	{
		if (dir == null || name == null)
			return null;

		return new File(XString.concat(dir.getAbsoluteFile(), File.separator,
				name));
	}

	protected File createFile(final File dir, final String name,
			final String ext)
	{
		if (dir == null || name == null)
			return null;

		return createFile(dir, XString.concat(name, ".", ext));
	}

	protected File createFile(final String dir, final String name)
	{
		if (dir == null || name == null)
			return null;

		return createFile(new File(dir), name);
	}

	protected File createFile(final String dir, final String name,
			final String ext)
	{
		if (dir == null || name == null)
			return null;

		return createFile(dir, XString.concat(name, ".", ext));
	}

	/**
	 * Creates a file-URI. This URI starts with "file://" and the absolute file
	 * from the given file object.
	 *
	 * @param file
	 *            The file for which the URI is crated.
	 * @return The file related URI as string or <code>null</code>, if the
	 *         given file is null.
	 */
	protected String createFileUri(final File file)
	{
		if (file != null)
			return "file://" + file.getAbsolutePath();
		else
			return null;
	}

	/**
	 * Executes the given command line with the given {@link Execute} object,
	 * the given stream handler and the environment.
	 *
	 * @param esh
	 * @param exeCmd
	 * @param arguments
	 * @param baseexecutename
	 */
	protected void executeCmd(ExecuteStreamHandler esh, Execute exeCmd,
			final List<String> arguments, final String baseexecutename)
			throws IOException
	{
		String[] argsarray = new String[arguments.size()];
		arguments.toArray(argsarray);
		executeCmd(esh, exeCmd, argsarray, baseexecutename);
	}

	/**
	 * Executes the given command line with the given {@link Execute} object,
	 * the given stream handler and the environment.
	 *
	 * @param esh
	 * @param exeCmd
	 * @param arguments
	 * @param baseexecutename
	 */
	protected void executeCmd(ExecuteStreamHandler esh, Execute exeCmd,
			final String[] arguments, final String baseexecutename)
			throws IOException
	{
		Vector<Environment.Variable> env;
		String[] newarguments = null;
		File scriptFile = null;

		// There are three forms. Without a config entry, baseexecutename runs with the arguments.
		// A script entry writes a script and runs it through shellcmd. Otherwise the entry params
		// replace the executable name.
		ConfigExecute.Entry entry = ExecuteCmdTask.getEntry(baseexecutename);
		if (entry == null)
		{
			newarguments = new String[arguments.length + 1];
			newarguments[0] = baseexecutename;
			System.arraycopy(arguments, 0, newarguments, 1, arguments.length);
		} else if (entry.isScript())
		{
			// create script (windows batch and unix shell script) file
			String scriptname = XString.concat("script_", getTaskName(), "_",
					getRunningNumber(), entry.getScriptext());
			// The script goes into the execute working directory, named from "script_", the task
			// name, the running number and the entry's script extension.
			scriptFile = createFile(exeCmd.getWorkingDirectory(), scriptname);
			logDebug(XString.concat("creating ", scriptFile));
			try (BufferedWriter out = XFile.getWriter(scriptFile, encoding))
			{
				env = entry.getEnv().getVariablesVector();
				for (Iterator<Environment.Variable> iterator = env.iterator(); iterator
						.hasNext();)
				{
					Environment.Variable var = iterator.next();
					// A Windows batch file needs "set" before each NAME=value line, a shell script
					// "export", so that the command it runs sees the variable too.
					if (ExecuteCmdTask.isWindows())
						out.write("set ");
					else
						out.write("export ");
					out.write(var.getContent());
					out.newLine();
				}
				out.write(entry.getText());
				out.newLine();
				String[] parms = entry.getParams();
				// The entry params, when present, stand in place of baseexecutename in the script.
				if (parms != null && parms.length > 0)
					for (String s : parms)
					{
						out.write(s);
						out.write(" ");
					}
				else
				{
					out.write(baseexecutename);
					out.write(" ");
				}
				for (String s : arguments)
				{
					// Quoted, so that the shell takes each argument as one word, as it is.
					if (ExecuteCmdTask.isWindows())
						out.write(XString.concat("\"", s, "\""));
					else
						out.write(XString.concat("'", s.replace("'", "'\\''"), "'"));
					out.write(" ");
				}
				out.newLine();
			}

			// create command line
			String[] shellcmd = entry.getShellcmd();
			// throwBuildException always throws, so the arraycopy below never sees a null
			// shellcmd.
			if (shellcmd == null || shellcmd.length == 0)
				throwBuildException(new BuildException("shellcmd must be set!"));

			newarguments = new String[shellcmd.length + 1];
			System.arraycopy(shellcmd, 0, newarguments, 0, shellcmd.length);
			// The script path is the last argument, after the shellcmd words.
			newarguments[newarguments.length - 1] = scriptFile.getAbsolutePath();
		} else
		{
			String[] parms = entry.getParams();
			newarguments = new String[parms.length + arguments.length];
			System.arraycopy(parms, 0, newarguments, 0, parms.length);
			System.arraycopy(arguments, 0, newarguments, parms.length,
					arguments.length);
			// These variables go into the task's environment map and stay there for later commands
			// of this task. Script entries keep theirs inside the script only.
			env = entry.getEnv().getVariablesVector();
			for (Iterator<Environment.Variable> iterator = env.iterator(); iterator
					.hasNext();)
			{
				Environment.Variable var = iterator.next();
				setEnvEntry(var.getContent());
			}
		}
		logDebug(XString.append(' ', newarguments));

		exeCmd.setCommandline(newarguments);
		exeCmd.setAntRun(getProject());
		// The environment array is built from the map after the entry variables were added above.
		exeCmd.setNewenvironment(usenewenvironment);
		exeCmd.setEnvironment(getEnvArray());
		int err = exeCmd.execute();
		// Zero, negative codes and Integer.MAX_VALUE do not fail the build.
		if (err > 0 && err != Integer.MAX_VALUE)
		{
			if (esh instanceof SilentStreamHandler)
			{
				SilentStreamHandler ssh = (SilentStreamHandler) esh;
				String output = ssh.getOutput();
				if (output != null && output.length() > 0)
					log(output, Project.MSG_ERR);
				String errors = ssh.getErrors();
				if (errors != null && errors.length() > 0)
					log(errors, Project.MSG_ERR);
			}
			// The message lists the caller's arguments, not the rewritten command line.
			throw new BuildException("ERROR (" + err + ") "
					+ XString.append(' ', arguments));
		}
		// delete script file
		if (scriptFile != null && this.deletescriptfile && entry.isDeleteScript())
		{
			// Reached only on success, so a failed run leaves the script file behind.
			logDebug(XString.concat("deleting ", scriptFile.getAbsolutePath()));
			scriptFile.delete();
		}
		esh.stop();
	}

	protected ExecuteStreamHandler executeStramHandler()
	{
		// Verbose mode sends stdout to info and stderr to warn. Otherwise output is buffered and
		// shown only when the command fails.
		if (verbose)
			return new LogStreamHandler(this, Project.MSG_INFO,
					Project.MSG_WARN);
		else
			return new SilentStreamHandler();
	}

	protected ExecuteStreamHandler executeStramHandler(OutputStream stream)
	{
		return new PumpStreamHandler(stream, stream);
	}

	/**
	 * The order follows HashMap iteration, so it is unspecified.
	 */
	protected String[] getEnvArray()
	{
		initEnvironment();
		String[] env = new String[environment.size()];
		Iterator<String> it = environment.keySet().iterator();
		String key;
		int i = 0;
		while (it.hasNext())
		{
			key = it.next();
			env[i++] = XString.concat(key, "=", environment.get(key));
		}
		return env;
	}

	protected String getEnvEntry(final String key)
	{
		initEnvironment();
		String value = environment.get(key);
		// A missing key gives "" rather than null.
		return (value == null) ? "" : value;
	}

	protected String getExecuteVariable(final String name)
	{
		if (name != null)
		{
			// Reads the process environment, not the task's map. The first NAME= match wins, and
			// the result is null if there is none.
			Vector<String> x = Execute.getProcEnvironment();
			for (String entry : x)
				if (entry.startsWith(name + "="))
					return entry.substring(name.length() + 1);
		}
		return null;
	}

	protected static synchronized String getRunningNumber()
	{
		return XString.createZeroInt(runningNumber++, 6);
	}

	private void initEnvironment()
	{
		// The map is built once, on first use, so usenewenvironment must be set before any
		// environment call. Later changes do not rebuild it.
		if (environment == null)
		{
			if (usenewenvironment)
				environment = new HashMap<String, String>();
			else
			{
				Vector<String> provEnv = Execute.getProcEnvironment();
				// The capacity is 1.5 times the entry count, so all entries fit under the default
				// 0.75 load factor. For 40 entries, 60 × 0.75 = 45 still exceeds 40.
				environment = new HashMap<String, String>(
						(int) (provEnv.size() * 1.5));
				int pos = -1;
				for (String entry : provEnv)
				{
					// The split is at the first "=", so values may contain "=". Entries without
					// "=" are dropped.
					pos = entry.indexOf("=");
					if (pos >= 0)
						environment.put(entry.substring(0, pos),
								entry.substring(pos + 1));
				}
			}
		}
	}

	/**
	 * Logs the message if the debugging is enabled with level
	 * {@link Project#MSG_INFO}.
	 *
	 * @param msg
	 */
	protected void logDebug(String msg)
	{
		if (debug)
			log(msg, Project.MSG_INFO);
	}

	/**
	 * Logs the absolute path of the specified file if verbosing is enabled with
	 * level {@link Project#MSG_INFO}.
	 *
	 * @param file
	 */
	protected void logVerbose(File file)
	{
		logVerbose(file, false);
	}

	/**
	 * Logs the specified file if verbosing is enabled with level
	 * {@link Project#MSG_INFO}.<br/>
	 * If onlyname is set only the name is logged, otherwise the absolute path.
	 *
	 * @param file
	 *            file to log
	 * @param onlyname
	 *            if true only the file's name are logged
	 */
	protected void logVerbose(final File file, final boolean onlyname)
	{
		if (verbose)
			if (onlyname)
				log(file.getName(), Project.MSG_INFO);
			else
				log(file.getAbsolutePath(), Project.MSG_INFO);

	}

	/**
	 * Logs the absolute paths of the source and destination file if verbosing
	 * is enabled with level {@link Project#MSG_INFO}.
	 *
	 * @param src
	 * @param dest
	 */
	protected void logVerbose(final File src, final File dest)
	{
		if (verbose)
			log(src.getAbsolutePath() + " -> " + dest.getAbsolutePath(),
					Project.MSG_INFO);
	}

	/**
	 * Logs the source and destination file if verbosing is enabled with level
	 * {@link Project#MSG_INFO}.<br/>
	 * If onlyname is set only the names are logged, otherwise the absolute
	 * paths.
	 *
	 * @param src
	 * @param dest
	 * @param onlyname
	 */
	protected void logVerbose(File src, File dest, boolean onlyname)
	{
		if (verbose)
			if (onlyname)
				log(src.getName() + " -> " + dest.getName(), Project.MSG_INFO);
			else
				log(src.getAbsolutePath() + " -> " + dest.getAbsolutePath(),
						Project.MSG_INFO);
	}

	/**
	 * Logs the absolute path of the specified file with the given message if
	 * verbosing is enabled with level {@link Project#MSG_INFO}.
	 *
	 * @param file
	 * @param msg
	 */
	protected void logVerbose(final File file, final String msg)
	{
		if (verbose)
			log(file.getAbsolutePath() + " " + msg, Project.MSG_INFO);
	}

	/**
	 * Logs the given message if verbosing is enabled with level
	 * {@link Project#MSG_INFO}.
	 *
	 * @param msg
	 *            the message to log
	 */
	protected void logVerbose(final String msg)
	{
		if (verbose)
			log(msg, Project.MSG_INFO);
	}

	/**
	 * Logs the name of the specified file, if {@link #verboseheader} is
	 * enabled.
	 *
	 * @param file
	 */
	protected void logVerboseHeader(File file)
	{
		if (verboseheader)
			log(file.getName(), Project.MSG_INFO);
	}

	/**
	 * Logs the source and destination file, if {@link #verboseheader} is
	 * enabled.<br/>
	 * If onlyname is set only the names are logged, otherwise the absolute
	 * paths.
	 *
	 * @param src
	 *            file to log
	 * @param dest
	 *            file to log
	 * @param onlyname
	 *            if true only the files' names are logged
	 */
	protected void logVerboseHeader(File src, final File dest,
			final boolean onlyname)
	{
		if (verboseheader)
			if (onlyname)
				log(src.getName() + " -> " + dest.getName(), Project.MSG_INFO);
			else
				log(src.getAbsolutePath() + " -> " + dest.getAbsolutePath(),
						Project.MSG_INFO);
	}

	/**
	 * Logs the given message for given file name, if {@link #verboseheader} is
	 * enabled.
	 *
	 * @param file
	 *            file to log
	 * @param msg
	 *            message to log for given file
	 */
	protected void logVerboseHeader(File file, String msg)
	{
		if (verboseheader)
			if (msg == null)
				log(file.getName(), Project.MSG_INFO);
			else
				log(XString.concat(file.getName(), " <", msg, ">"),
						Project.MSG_INFO);
	}

	/**
	 * Logs the given message for given file, if {@link #verboseheader} is
	 * enabled.
	 *
	 * @param file1
	 *            file to log
	 * @param msg
	 *            message to log
	 * @param file2
	 *            additional file to log
	 */
	protected void logVerboseHeader(final File file1, final String msg,
			final File file2)
	{
		if (verboseheader)
			if (msg == null)
				log(file1.getName(), Project.MSG_INFO);
			else
				log(XString.concat(file1.getName(), " <", msg, "> (",
						file2.getName(), ")"), Project.MSG_INFO);
	}

	/**
	 * Logs the given message, if {@link #verboseheader} is enabled.
	 *
	 * @param msg
	 *            message to log
	 */
	protected void logVerboseHeader(String msg)
	{
		if (verboseheader)
			log(msg, Project.MSG_INFO);
	}

	public void setDebug(final boolean flag)
	{
		this.debug = flag;
	}

	public void setDeletescriptfile(boolean deletescriptfile)
	{
		this.deletescriptfile = deletescriptfile;
	}

	/**
	 * Specifying the character set of the files
	 *
	 * @param encoding
	 */
	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	protected void setEnvEntry(String entry)
	{
		if (entry != null)
		{
			// Same split rule as the process environment. Input without "=" is ignored.
			int pos = entry.indexOf("=");
			if (pos >= 0)
				setEnvEntry(entry.substring(0, pos), entry.substring(pos + 1));

		}
	}

	protected void setEnvEntry(final String key, final String value)
	{
		initEnvironment();
		environment.put(key, value);
		logDebug(XString.concat("ENVIONMENT set: ", key, "=", value));
	}

	protected void setExecuteEnvironment(final Execute exeCmd, boolean newEnv,
			Environment env)
	{
		exeCmd.setNewenvironment(newEnv);
		// Uses only the given Environment, not the task's map. A null variable array is passed on
		// unchanged.
		String[] environment = env.getVariables();
		if (environment != null)
		{
			int arraylen = environment.length;
			for (int i = 0; i < arraylen; i++)
				logVerbose("environment: " + environment[i]);
		}
		exeCmd.setEnvironment(environment);
	}

	protected void setExecuteWorkingDir(final Execute exeCmd, final File workdir)
	{
		if (workdir != null)
		{
			logVerbose("workdir=" + workdir.getAbsolutePath());
			exeCmd.setWorkingDirectory(workdir);
		}
	}

	public void setTrim(final boolean trim)
	{
		this.trim = trim;
	}

	public void setUsenewenvironment(final boolean usenewenvironment)
	{
		this.usenewenvironment = usenewenvironment;
	}

	public void setVerbose(final boolean verbose)
	{
		this.verbose = verbose;
	}

	public void setVerboseheader(final boolean verboseheader)
	{
		this.verboseheader = verboseheader;
	}

	protected void throwBuildException(final Exception e)
	{
		// Always throws. The message carries the task class, the exception class and its message.
		if (debug)
			e.printStackTrace();
		throw new BuildException(XString.concat(getClass().getName(), " (",
				e.getClass().getName(), ") -> ", e.getMessage()), e);
	}

	protected void appendText(final StringBuilder buf, final String text,
			final boolean replace, final boolean notempty)
	{
		// trim comes from the task attribute.
		appendText(this.getProject(), buf, text, trim, replace, notempty);
	}

	protected void appendText(final StringBuilder buf, final String text)
	{
		// Defaults are to replace properties and skip empty text.
		appendText(this.getProject(), buf, text, trim, true, true);
	}

	/**
	 * Appends the given text to the given StringBuilder-buffer, if the text are
	 * not null. A new line is appended after the text.
	 * <p>
	 * The possibilities for parameters:<br/>
	 * trim = true: the text are trimed before appending<br/>
	 * replace = true: the property values are replaced in the text
	 * </p>
	 * <p>
	 * The text (after trimed) are compared with 0 length:<br/>
	 * This option can used to prevent an insignificant new line.<br/>
	 * So, if the text after trimed have 0 length ...
	 * <ul>
	 * <li>and notempty = true: return directly</li>
	 * <li>and notempty = false: a new line are added</li>
	 * </ul>
	 * </p>
	 *
	 * @param projet
	 *            The reference to the ant project, used to replace the
	 *            properties.
	 * @param buf
	 *            An {@link StringBuilder}-object to which the text should be
	 *            added.
	 * @param text
	 *            the raw text, a new line will added
	 * @param trim
	 *            If <code>true</code> the given text will trimed.
	 * @param replace
	 *            If <code>true</code> the property values will replaced in
	 *            the text
	 * @param notempty
	 *            only added the given text if has a length after trim
	 */
	public static void appendText(final Project projet,
			final StringBuilder buf, final String text, final boolean trim,
			final boolean replace, final boolean notempty)
	{
		// Null text appends nothing. The emptiness test uses the trimmed text before property
		// replacement, so text that expands to "" still adds a line. Example: "  ${x} " with trim
		// and replace appends the value of x and "\n".
		if (text != null)
		{
			String newtext = text;
			if (trim)
				newtext = text.trim();
			if (!notempty || newtext.length() != 0)
			{
				if (replace)
					buf.append(projet.replaceProperties(newtext));
				else
					buf.append(newtext);
				buf.append("\n");
			}
		}
	}
}
