package com.pritario.bpo.jediview.view;

import com.pritario.bpo.jedilib.view.RepaintingButton;
import com.pritario.bpo.jedilib.view.ViewUtil;
import com.pritario.bpo.jeditools.tools.Tools;
import com.pritario.bpo.jediview.model.EdifactParser;
import com.pritario.bpo.jediview.model.Model;
import com.pritario.bpo.jediview.util.JEdiViewResource;
import com.pritario.bpo.json.jediview.model.configuration.ViewConfiguration;

import de.miroria.tools.Methods;
import de.miroria.tools.Objects;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEdifactComponent extends JPanel implements JEdiViewResource
{
	private static final Logger log = LoggerFactory.getLogger(AbstractEdifactComponent.class);
	private final Model model;
	private final JComboBox<ViewConfiguration> versions;
	private final JComboBox<EdifactParser.Medium> medium;
	private final Map<EdifactParser.Role, JCheckBox> rolesMap;

	protected AbstractEdifactComponent(Model model)
	{
		super(new GridLayout(1, 1));
		this.model = model;
		this.versions = new JComboBox<>();
		this.medium = new JComboBox<>(EdifactParser.Medium.values());
		this.rolesMap = new HashMap<>();
		// There is one check box per role, created before any subclass builds its layout, so
		// lookups in getRoles always find an entry.
		for(EdifactParser.Role role : EdifactParser.Role.values()) rolesMap.put(role, new JCheckBox(role.toString()));

		//show the label of the configuration
		ListCellRenderer<? super ViewConfiguration> renderer = versions.getRenderer();
		// This wraps the default renderer so that the cell shows the configuration's label instead
		// of its toString. Null entries keep the default text.
		versions.setRenderer((list, value, index, isSelected, cellHasFocus) -> {
			Component c = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (null != value) Methods.executeIfPresent("setText", c, value.getLabel());
			return c;
		});
	}

	/**
	 * Methode zum Erzeugen der Komponente in der GUI
	 *
	 * @return Komponente
	 */
	protected abstract Component createComponent();

	/**
	 * Methode zum Zurücksetzen der Komponente.
	 */
	public abstract void reset(boolean full);

	/**
	 * Ermittelt die in der Komponente ausgewählten {@link EdifactParser.Role}.
	 *
	 * @return Rollen
	 */
	protected Set<EdifactParser.Role> getRoles()
	{
		// Only roles whose check box is ticked are returned. If none is ticked, the result is an
		// empty set.
		return Objects.asSet(EdifactParser.Role.values()).stream()
				.filter(r -> rolesMap.get(r).isSelected())
				.collect(Collectors.toSet());
	}

	/**
	 * Erzeugt einen {@link GridBagConstraints} für das definierte Raster, mit der Füllung
	 * {@link GridBagConstraints#HORIZONTAL} ausgestattet.
	 *
	 * @param gridx Raster-X
	 * @param gridy Raster-Y
	 *
	 * @return GridBagConstraints
	 */
	protected static GridBagConstraints fixConFill(int gridx, int gridy)
	{
		GridBagConstraints con = ViewUtil.fixCon(gridx, gridy);
		con.fill = GridBagConstraints.HORIZONTAL;
		return con;
	}

	/**
	 * Erzeugt einen {@link GridBagConstraints} für das definierte Raster, mit der Füllung
	 * {@link GridBagConstraints#HORIZONTAL} ausgestattet.
	 *
	 * @param gridx Raster-X
	 * @param gridy Raster-Y
	 * @param width Breite im Raster
	 * @param height Höhe im Raster
	 * @param anchor Anchor
	 *
	 * @return GridBagConstraints
	 */
	protected static GridBagConstraints fixConFill(int gridx, int gridy, int width, int height, int anchor)
	{
		GridBagConstraints con = ViewUtil.fixCon(gridx, gridy, width, height, anchor);
		con.fill = GridBagConstraints.HORIZONTAL;
		return con;
	}

	/**
	 * Initialisiert Drag-And-Drop Funktion für die übergebene Komponente. Wird innerhalb der Komponente eine Datei
	 * abgelegt, so wird der übergebene {@link Consumer} mit dem Inhalt der Datei aufgerufen.
	 *
	 * @param comp Komponente, die Drag-And-Drop Funktion erhält
	 * @param consumer {@link Consumer} der mit dem Dateiinhalt aufgerufen wird
	 */
	protected static void initDragAndDrop(Component comp, Consumer<String> consumer)
	{
		new DropTarget(comp, new DropTargetAdapter()
        {
            @Override
			public void drop(DropTargetDropEvent ev)
            {
                // The drop is accepted as a copy action before the transferred data is read.
                ev.acceptDrop(DnDConstants.ACTION_COPY);
                boolean success = false;
                Transferable transferable = ev.getTransferable();
                for(DataFlavor flavor : transferable.getTransferDataFlavors())
                {
                    try
                    {
                        // Every offered flavor is inspected, but only file lists are handled.
                        // Other flavors are ignored.
                        if(flavor.isFlavorJavaFileListType())
                        {
                            @SuppressWarnings("unchecked")
							List<File> files = (List<File>)transferable.getTransferData(flavor);
                            // Only the first dropped file is used. A file that does not exist is
                            // skipped without a message.
                            if(!files.isEmpty() && files.get(0).exists()) //wir nutzen nur die erste Datei
                            {
                                String s = readFile(files.get(0).toPath());
                                // Null content (no charset could read the file) and empty content
                                // never reach the consumer.
                                if(!Tools.nvl(s, "").isEmpty()) {consumer.accept(s); success = true;}
                            }
                        }
                    } catch (Exception e) {log.error("Error while dropping.", e);}
                }
                ev.dropComplete(success);
            }
        });
	}

	/**
	 * Reads the file as text, trying charsets in this order: platform default, UTF-8,
	 * windows-1252, then every available charset. The first charset that decodes without an
	 * IOException wins. The LinkedHashSet keeps this order and drops repeats, e.g. when the
	 * default already is UTF-8.
	 */
	static String readFile(Path path)
	{
		Set<Charset> charsets = new LinkedHashSet<>();
		charsets.add(Charset.defaultCharset());
		charsets.add(Charset.forName("UTF-8"));
		charsets.add(Charset.forName("windows-1252"));
		charsets.addAll(Charset.availableCharsets().values());
		List<String> strings = null;
		for(Charset charset : charsets)
		{
			// Bytes that are invalid for the charset raise MalformedInputException, an
			// IOException. In that case strings stays null and the next charset is tried.
			try {strings = Files.readAllLines(path, charset);} catch (IOException e) {}
			if(null != strings) break;
		}
		if(null != strings)
		{
			StringBuilder sb = new StringBuilder();
			// Lines are rejoined with \n, so CRLF endings become LF and a trailing line break is
			// lost. For example, lines "A" and "B" give "\nA\nB", and the leading separator is
			// removed next, leaving "A\nB".
			for(String string : strings) sb.append("\n").append(string);
			return sb.toString().replaceFirst("\\n", "");
		}
		// Returns null when no charset could read the file, which includes a file that cannot be
		// opened at all.
		return null;
	}

	protected Model getModel()
	{
		return model;
	}

	protected JComboBox<ViewConfiguration> getVersions()
	{
		return versions;
	}

	protected JComboBox<EdifactParser.Medium> getMedium()
	{
		return medium;
	}

	protected Map<EdifactParser.Role, JCheckBox> getRolesMap()
	{
		return rolesMap;
	}

	@SuppressWarnings("serial")
	static final class PButton extends RepaintingButton
	{
		private final int width;

		/**
		 * The default fixed width is 280 pixels.
		 */
		PButton(Action a){this(280, a);}
		PButton(int w, Action a)
		{
			super(a);
			width = w;
		}

		PButton(Action a, RepaintingButton.Something s)
		{
			super(a, s);
			width = 280;
		}

		/**
		 * The width is fixed to the configured value, while the height follows the content.
		 * Minimum and maximum return the same size, so layout managers that honour them keep the
		 * button at exactly this size.
		 */
		@Override
		public Dimension getPreferredSize()
		{
			Dimension size = super.getPreferredSize();
			size.setSize(width, size.height);
			return size;
		}

		@Override
		public Dimension getMinimumSize(){return getPreferredSize();}

		@Override
		public Dimension getMaximumSize(){return getPreferredSize();}
	}
}
