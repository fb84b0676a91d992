package com.pritario.bpo.bdewmessagevalidator.executors;

import com.pritario.bpo.bdewmessagevalidator.RequestBasedLogger;
import com.pritario.bpo.json.bdew.JBdewDataEntry;
import com.pritario.bpo.json.bdew.JBdewEntry;
import com.pritario.bpo.json.bdew.configuration.JBdewParamTypes;

import java.util.List;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import org.slf4j.Logger;

/**
 * This executor executes scripts for given conditions. It needs the entry the rule should be applied to the root message,
 * the mimetype for script to avoid using the wrong script language and the script itself which should be in given mimeType.
 * 
 */
public class ScriptExecutor extends Executor {

	/**
	 * The fields below hold the arguments of the current execute call, because
	 * ExecutorScriptContext reads them through the getters when it is constructed.
	 */
	private static final Logger log = new RequestBasedLogger(ScriptExecutor.class);

	// the entry the rule should be applied to
	private JBdewDataEntry<?> entry = null;
	// the parent of the entry the rule should be applied to
	private JBdewDataEntry<?> parent = null;
	// the root object of the message tree below the
	// root object the rule should be applied to
	private JBdewDataEntry<?> root = null;

	/**
	 * Execute this rule.
	 * 
	 * @param entry
	 *            the entry the rule should be applied to
	 * @param parent
	 *            the parent of <code>entry</code>
	 * @param root
	 *            the root object of the current message tree below the root object the rule should be applied to
	 * @return <code>true</code> if the rule is fulfilled by the message, otherwise <code>false</code>
	 */
	@Override
	protected boolean execute(final JBdewDataEntry<?> entry, final JBdewEntry bdewEntry, final JBdewDataEntry<?> parent, final JBdewDataEntry<?> root, final String param) {

		// set the variables for the context
		setEntry(entry);
		// Entry, parent and root must be stored before eval runs, since the context created there
		// copies them into engine bindings in its constructor.
		setParent(parent);
		setRoot(root);

		// unmarshalling configuration for a rule, that uses scripting
		JBdewParamTypes.Script script = JBdewParamTypes.fromJson(param, JBdewParamTypes.Script.class);
		// evaluate the script with the help of the context
		return Boolean.TRUE.equals(eval(script.getMimeType(), script.getScript()));
	}

	/**
	 * Evaluate the given <code>script</code> in a given <code>mimeType</code>.
	 * 
	 * @param mimeType
	 *            the mime type the skript engine will be searched for
	 * @param script
	 *            the script content
	 * @return the value of the script execution
	 */
	private Object eval(String mimeType, String script) {
		// The caller accepts only Boolean.TRUE, so returning FALSE on every failure path (no mime
		// type, no engine, ScriptException) makes the rule fail instead of throwing. A script
		// result of null, the string "true" or any non-Boolean also fails.
		try {

			// try to load the script engine
			if (mimeType == null) {
				log.error("No MimeType defined for script."); //$NON-NLS-1$
				return Boolean.FALSE;
			}
			// A new manager is created on every call. Null means no installed engine registers
			// this mime type.
			ScriptEngine engine = new ScriptEngineManager().getEngineByMimeType(mimeType);
			if (engine == null) {
				log.error("Unknown MimeType '{}'. No script engine found.", mimeType); //$NON-NLS-1$
				return Boolean.FALSE;
			}

			// execute the script in a prepared context
			return engine.eval(script, new ExecutorScriptContext());

		} catch (ScriptException e) {
			log.error("Error executing script.", e); //$NON-NLS-1$
			return Boolean.FALSE;
		}
	}

	/**
	 * @return the entry
	 */
	private JBdewDataEntry<?> getEntry() {
		// Returns whatever the most recent execute call stored, which is what the context binds as
		// "entry".
		return entry;
	}

	/**
	 * @param entry
	 *            the entry to set
	 */
	private void setEntry(JBdewDataEntry<?> entry) {
		this.entry = entry;
	}

	/**
	 * @return the parent
	 */
	private JBdewDataEntry<?> getParent() {
		return parent;
	}

	/**
	 * @param parent
	 *            the parent to set
	 */
	private void setParent(JBdewDataEntry<?> parent) {
		this.parent = parent;
	}

	/**
	 * @return the root
	 */
	private JBdewDataEntry<?> getRoot() {
		return root;
	}

	/**
	 * @param root
	 *            the root to set
	 */
	private void setRoot(JBdewDataEntry<?> root) {
		this.root = root;
	}

	/**
	 * scriptcontext of the ScriptExecutor with prepared context members
	 * 
	 */
	public class ExecutorScriptContext extends SimpleScriptContext {

		/**
		 * Creates a new instance of the scriptcontext.
		 */
		public ExecutorScriptContext() {

			// name of the object, the object to search at, the scriptlevel
			setAttribute("entry", getEntry(), ScriptContext.ENGINE_SCOPE);
			setAttribute("parent", getParent(), ScriptContext.ENGINE_SCOPE);
			setAttribute("root", getRoot(), ScriptContext.ENGINE_SCOPE);
			// Scripts get the same JDBC access as the executor.
			setAttribute("jdbc", getJdbc(), ScriptContext.ENGINE_SCOPE);
			// "executor" is bound to this context, not to the outer executor. Scripts reach the
			// find helpers below through it.
			setAttribute("executor", this, ScriptContext.ENGINE_SCOPE);
		}

		/**
		 * @see Executor#findParentDataEntry(JBdewDataEntry, String)
		 */
		public JBdewDataEntry findParentDataEntry(JBdewDataEntry<?> dataEntry, String migPath) {
			// These wrappers expose the static Executor helpers as instance methods, so scripts
			// can call them on the "executor" binding.
			return Executor.findParentDataEntry(dataEntry, migPath);
		}

		/**
		 * @see Executor#findFirstDataEntry(JBdewDataEntry, String)
		 */
		public JBdewDataEntry findFirstDataEntry(JBdewDataEntry<?> dataEntry, String migPath) {
			return Executor.findFirstDataEntry(dataEntry, migPath);
		}

		/**
		 * @see Executor#findDataEntries(JBdewDataEntry, String, boolean)
		 */
		public List<JBdewDataEntry<?>> findDataEntries(JBdewDataEntry<?> dataEntry, String migPath, boolean all) {
			return Executor.findDataEntries(dataEntry, migPath, all);
		}
	}
}
