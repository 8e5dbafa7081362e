/*
 * Swing panel for transforming coordinates with an NTv2 grid, one point typed in by the user or a
 * whole batch file. The constructor builds the layout. initComponents then lists the grid files
 * with getGridFiles, reads the preselected file with getGridFromFile, and passes its sub grids to
 * setGrid, which fills the sub grid combo box and both system panels. After that, one shared
 * GridActionListener handles three events: choosing another file, toggling automatic sub grid
 * selection, and toggling pseudo extrapolation. transform() collects the datums, reference
 * meridians and coordinates from the child panels and builds a Transformator, which converts the
 * typed point and then any batch file. The field lastSelectedGridFile persists between reads and
 * stops the file that was last read successfully from being read again.
 */
package com.garmefen.geodesy.geotra.gui.panel;

import com.garmefen.geodesy.earth.datum.GeodeticDatum;
import com.garmefen.geodesy.earth.transformation.HomologuePointSet;
import com.garmefen.geodesy.earth.transformation.TransformationType;
import com.garmefen.geodesy.earth.transformation.Transformator;
import com.garmefen.geodesy.geotra.gui.GeoTra;
import com.garmefen.geodesy.geotra.gui.combobox.FileComboBox;
import com.garmefen.geodesy.geotra.gui.combobox.GridComboBox;
import com.garmefen.geodesy.geotra.io.CoordinateType;
import com.garmefen.geodesy.geotra.io.DualPointFileReaderAndWriter;
import com.garmefen.geodesy.geotra.io.nt.NTGSAReader;
import com.garmefen.geodesy.geotra.io.nt.NTGSBReader;
import com.garmefen.geodesy.geotra.io.nt.NTGrid;
import com.garmefen.geodesy.geotra.io.nt.NTReader;
import com.garmefen.tools.io.FileChooser;
import com.garmefen.tools.textfieldverifier.AbsoluteValueFormattedTextFieldVerifier;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Panel for all settings for a grid based transformation
 */
public class GridTransformationSettingPanel extends JPanel {

	/** serial uid */
	private static final long serialVersionUID = -3433866053388462046L;

	/** path to grid files */
	private final static String PATH2GRIDS = "NTv2/";

	/** source geodetic reference system panel */
	private GridSystemPanel srcSystemPanel = new GridSystemPanel();

	/** target geodetic reference system panel */
	private GridSystemPanel trgSystemPanel = new GridSystemPanel();

	/** combo box for grid files */
	private FileComboBox fileComboBox;

	/** last successfully read grid file */
	private File lastSelectedGridFile = null;

	/** combo box for sub grids */
	private GridComboBox gridComboBox = new GridComboBox();

	/** source geodetic coordinate panel */
	private CoordinatePanel srcCoordPanel = new CoordinatePanel(true, false);

	/** target geodetic coordinate panel */
	private CoordinatePanel trgCoordPanel = new CoordinatePanel(false, false);

	/** file chooser for batch files */
	private FileChooser fileChooser = new FileChooser(this);

	/** source point file to convert */
	private BatchFilePanel srcBatchFilePanel = new BatchFilePanel(fileChooser, true);

	/** target point file to write converted data */
	private BatchFilePanel trgBatchFilePanel = new BatchFilePanel(fileChooser, false);

	/** automatic selection of the sub grid */
	private JCheckBox autoSelectingSubGrid;

	/** pseudo extrapolation */
	private JCheckBox pseudoExtrapolationCB;

	/** warn message */
	private JLabel warnIconLabel = new JLabel();

	/** icon */
	private Icon warnIcon = null;

	/** pseudo extrapolation limit value */
	private JFormattedTextField pseudoExtrapolationValueFTF;

	/**
	 * Creates the grid transformation panel
	 */
	public GridTransformationSettingPanel() {
		// layout of this panel
		double size[][] = { { TableLayout.FILL, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.FILL }, // columns
				{ TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 15, TableLayout.PREFERRED, 15, TableLayout.PREFERRED } // rows
		};

		// warn image
		try {
			// Any exception while loading the icon is swallowed, so warnIcon stays null and the
			// warning label later shows only its tooltip and no image.
			warnIcon = new ImageIcon(getClass().getResource("/com/garmefen/geodesy/geotra/gui/icon/exclamation.png"));
		}
		catch (Exception e) {}

		// default value
		NumberFormat format = getDoubleNumberDisplayFormat();
		// The limit field starts read-only and only becomes editable through the extrapolation
		// check box; 99 is just the value it shows at first.
		pseudoExtrapolationValueFTF = getFormattedTextField(format, true);
		pseudoExtrapolationValueFTF.setValue(99);

		// add layout
		TableLayout contentPaneLayout = new TableLayout(size);
		// The TableLayout must be installed before initComponents, because the "column, row"
		// constraint strings passed to add are only understood by it. Content goes in columns 1
		// and 3, while the FILL columns on either side keep it centred. The odd-numbered rows are
		// fixed gaps.
		setLayout(contentPaneLayout);

		// initComponents reads the preselected grid file and shows an error dialog if none is
		// found, so both can happen while this constructor is still running.
		initComponents();
	}

	/**
	 * Initialisation of all GUI components
	 */
	private void initComponents() {
		// One listener instance serves all three controls, which it tells apart by action command
		// and, for the check boxes, by event source.
		GridActionListener gal = new GridActionListener();
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		Border loweredetched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

		//grid files
		File[] grids = getGridFiles();
		// An empty grid list only produces an error dialog and setup goes on. getGridFiles returns
		// an empty array rather than null, so the loop below simply does nothing.
		if ((grids == null) || (grids.length == 0)) {
			JOptionPane.showMessageDialog(getParent(),
					GeoTra.BABEL.getString("TransformationSettingPanel", "err.noNTV2DirBody"), GeoTra.BABEL.getString("TransformationSettingPanel", "err.noNTV2DirTitle"),
					JOptionPane.ERROR_MESSAGE);
		}

		// name update
		this.srcSystemPanel.addProjectionChangedListener(srcCoordPanel);
		this.trgSystemPanel.addProjectionChangedListener(trgCoordPanel);

		// grid files, preselect BETA2007
		this.fileComboBox = new FileComboBox(grids);
		// Preselects the first file whose name contains the fixed token; otherwise the combo box
		// keeps its own default selection.
		for (File grid : grids)
			if (grid.getName().contains("BETA2007")) {
				this.fileComboBox.setSelectedItem(grid);
				break;
			}
		// Automatic sub grid selection starts checked, which matches disabling the sub grid combo
		// box at the end of this method.
		this.autoSelectingSubGrid = new JCheckBox(GeoTra.BABEL.getString("TransformationSettingPanel", "autoSelectingSubGrid"), true);
		this.autoSelectingSubGrid.setActionCommand(EnumGridActions.GRID);
		this.autoSelectingSubGrid.addActionListener(gal);
		this.pseudoExtrapolationCB = new JCheckBox(GeoTra.BABEL.getString("TransformationSettingPanel", "extrapolationLimitValue"), false);
		this.pseudoExtrapolationCB.setActionCommand(EnumGridActions.EXTRAPOLATION);
		this.pseudoExtrapolationCB.addActionListener(gal);
		// The first file is read explicitly here because the file combo box listener is only
		// registered further down. For the same reason, the setSelectedItem call above fires no
		// FILE action.
		setGrid(getGridFromFile());

		srcSystemPanel.setBorder(BorderFactory.createTitledBorder(loweredetched, GeoTra.BABEL.getString("TransformationSettingPanel", "border.src.system")));
		trgSystemPanel.setBorder(BorderFactory.createTitledBorder(loweredetched, GeoTra.BABEL.getString("TransformationSettingPanel", "border.trg.system")));
		srcCoordPanel.setBorder(BorderFactory.createTitledBorder(loweredetched, GeoTra.BABEL.getString("TransformationSettingPanel", "border.src.coords")));
		trgCoordPanel.setBorder(BorderFactory.createTitledBorder(loweredetched, GeoTra.BABEL.getString("TransformationSettingPanel", "border.trg.coords")));
		srcBatchFilePanel.setBorder(BorderFactory.createTitledBorder(loweredetched, GeoTra.BABEL.getString("TransformationSettingPanel", "border.src.batch")));
		trgBatchFilePanel.setBorder(BorderFactory.createTitledBorder(loweredetched, GeoTra.BABEL.getString("TransformationSettingPanel", "border.trg.batch")));

		// A constraint of four numbers, such as "1, 4, 3, 4", spans columns 1 to 3 so that each
		// system panel covers both content columns.
		add(fileComboBox, "1, 0");
		add(gridComboBox, "3, 0");
		JPanel extrapolationGridPanel = new JPanel();
		extrapolationGridPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 3));
		extrapolationGridPanel.add(pseudoExtrapolationCB);
		extrapolationGridPanel.add(pseudoExtrapolationValueFTF);
		add(extrapolationGridPanel, "1, 2");
		JPanel autoGridPanel = new JPanel();
		autoGridPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 3));
		autoGridPanel.add(autoSelectingSubGrid);
		autoGridPanel.add(warnIconLabel);
		add(autoGridPanel, "3, 2");
		add(srcSystemPanel, "1, 4, 3, 4");
		add(trgSystemPanel, "1, 6, 3, 6");
		add(srcCoordPanel, "1, 8");
		add(trgCoordPanel, "3, 8");
		add(srcBatchFilePanel, "1, 10");
		add(trgBatchFilePanel, "3, 10");

		//register listener
		fileComboBox.setActionCommand(EnumGridActions.FILE);
		// Registered last so that building and preselecting the combo box does not start a second
		// read of the grid file.
		fileComboBox.addActionListener(gal);

		//deactivate grid selection
		this.gridComboBox.setEnabled(false);
	}

	/**
	 * Updates all GUI elements with the given grids
	 * @param grids grid array
	 */
	private void setGrid(final NTGrid[] grids) {
		// A null or empty array comes back when the file is the one already read or when reading
		// failed. The previously shown grids and datums then stay unchanged.
		if ((grids == null) || (grids.length == 0)) {
			return;
		}

		// With a single sub grid there is nothing to choose between, so the sub grid combo box and
		// the automatic selection box are both hidden.
		final boolean visible = grids.length > 1;

		this.gridComboBox.removeAllItems();
		this.gridComboBox.addItems(grids);
		this.gridComboBox.setVisible(visible);
		this.autoSelectingSubGrid.setVisible(visible);

		// first grid
		NTGrid subgrid = grids[0];

		// update src and trg datum
		this.srcSystemPanel.setGrid(grids, subgrid.getSourceDatum().getType());
		// Both system panels get the full sub grid array, plus the source and target datum types
		// of the first sub grid.
		this.trgSystemPanel.setGrid(grids, subgrid.getTargetDatum().getType());
	}

	/**
	 * Retrieves all subgrids from a selected grid file.
	 * @return all sub grids
	 */
	private NTGrid[] getGridFromFile() {
		NTGrid[] grids = null;

		// The selection is checked for null because the combo box may hold no file at all, and
		// then null is returned.
		final File file = this.fileComboBox.getSelectedItem();
		if (file != null) {
			// Compares by identity with the last file read successfully. Choosing the same entry
			// again therefore returns null and triggers no new read.
			if (file == this.lastSelectedGridFile) {
				return null;
			}

			//reader for grid
			NTReader reader;

			// choose read according to file ending
			try {
				// A case-insensitive ".gsb" ending, with at least one character before it, selects
				// the binary reader; any other name goes to the ASCII reader. For example, "x.GSB"
				// is read as binary and "x.gsa" as ASCII.
				reader = file.getName().matches("(?i).+\\.gsb$") ? new NTGSBReader() : new NTGSAReader();
				grids = reader.read(file);
			}
			catch (Exception e) {
				// Any exception, checked or unchecked, counts as a failed read and leads to the
				// error dialog below, which names the file.
				grids = null;
				e.printStackTrace();
			}

			if ((grids == null) || (grids.length == 0)) {
				JOptionPane.showMessageDialog(getParent(), String.format(Locale.ENGLISH, GeoTra.BABEL.getString("TransformationSettingPanel", "err.ioNTV2FileBody"), file.getName()),
						GeoTra.BABEL.getString("TransformationSettingPanel", "err.ioNTV2FileTitle"), JOptionPane.ERROR_MESSAGE);
			}
			else {
				// The file is remembered only after a successful read, so a file that failed can
				// be chosen again and retried.
				this.lastSelectedGridFile = file;
			}
		}

		return grids;
	}

	/**
	 * Returns the file list of all available grid files.
	 * @return grid files
	 */
	private File[] getGridFiles() {
		// find resource dir
		URL url = getClass().getClassLoader().getResource(PATH2GRIDS);

		// did it work?
		if (url == null) {
			// If the resource directory cannot be found, an empty array is returned and
			// initComponents reports that no grids are available.
			return new File[] {};
		}

		// filter 
		DirectoryStream.Filter<? super Path> filter = new DirectoryStream.Filter<Path>() {
			@Override
			public boolean accept(final Path entry) throws IOException {
				// The name is lower-cased before matching. Only "readme.txt" is rejected
				// explicitly; entries ending in ".gsa" or ".gsb" pass.
				String name = entry.getFileName().toString().toLowerCase();
				if (name.matches("(?i)readme\\.txt$")) {
					return false;
				}
				else if (name.matches("(?i).+\\.gs[a|b]$")) {
					return true;
				}
				return false;
			}
		};

		// iterate over files
		List<File> list = new ArrayList<File>();
		DirectoryStream<Path> stream = null;
		try {
			// try to open stream 
			Path root = Paths.get(url.toURI());
			stream = Files.newDirectoryStream(root, filter);
			for (Path p : stream) {
				// add file to list
				if (Files.isRegularFile(p) && Files.isReadable(p)) {
					list.add(p.toFile());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any failure while turning the URL into a path or listing the directory returns an
			// empty array. The finally block below still closes the stream.
			return new File[] {};
		}
		finally {
			// finally close the stream
			if (stream != null) {
				try {
					stream.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// to files
		File[] files = list.toArray(new File[list.size()]);

		// custom sort
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(final File file1, final File file2) {
				// Two files in the same group, either both ".gsb" or both not, are ordered by
				// File.compareTo. Otherwise the ".gsb" file comes first. For example, "a.gsa",
				// "c.gsb", "b.gsb" sort as "b.gsb", "c.gsb", "a.gsa".
				if (((file1.getName().matches("(?i).+\\.gsb$")) && (file2.getName().matches("(?i).+\\.gsb$"))) || ((!file1.getName().matches("(?i).+\\.gsb$")) && (!file2.getName().matches("(?i).+\\.gsb$")))) {
					return file1.compareTo(file2);
				}

				// GSB files first
				else {
					if (file1.getName().matches("(?i).+\\.gsb$")) {
						return -1;
					}
					if (file2.getName().matches("(?i).+\\.gsb$")) {
						return 1;
					}

					if (!file1.getName().matches("(?i).+\\.gsb$")) {
						return 1;
					}

					if (!file2.getName().matches("(?i).+\\.gsb$")) {
						return -1;
					}

					return file1.compareTo(file2);
				}
			}
		});

		return files;
	}

	/**
	 * Reset all warning message and icon
	 */
	private void resetWarningMessages() {
		// Clears the grid hint and the meridian warnings of both coordinate panels, so that no
		// warning from an earlier run survives into a new one.
		this.warnIconLabel.setIcon(null);
		this.warnIconLabel.setToolTipText("");
		this.srcCoordPanel.displayWarningMessage(null);
		this.trgCoordPanel.displayWarningMessage(null);
	}

	/**
	 * Returns locale format for double numbers
	 * @return number format
	 */
	private NumberFormat getDoubleNumberDisplayFormat() {
		// The English locale fixes '.' as the decimal separator whatever the system locale is.
		// With 1 to 6 fraction digits and no grouping, 99 is shown as "99.0" and 1234.5 as
		// "1234.5".
		NumberFormat doubleFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
		doubleFormat.setMinimumFractionDigits(1);
		doubleFormat.setMaximumFractionDigits(6);
		doubleFormat.setMinimumIntegerDigits(1);
		doubleFormat.setGroupingUsed(false);
		return doubleFormat;
	}

	/**
	 * Creates a non-editable formatted text field for absolute values.
	 * @param format digit pattern to ensure right user input
	 * @param excludeZeroValues true, if 0 quantities are not valid
	 * @return formated component
	 */
	private JFormattedTextField getFormattedTextField(final NumberFormat format, final boolean excludeZeroValues) {

		final JFormattedTextField jft = new JFormattedTextField(format);
		jft.setInputVerifier(new AbsoluteValueFormattedTextFieldVerifier(excludeZeroValues, false));
		// On focus loss a valid edit is committed; an invalid one reverts to the last committed
		// value, so the field keeps a Number to read.
		jft.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		jft.setHorizontalAlignment(JFormattedTextField.RIGHT);
		jft.setColumns(3);
		// Starts non-editable; the EXTRAPOLATION action switches it on and off.
		jft.setEditable(false);
		return jft;
	}

	/**
	 * Tries to transform the submitted coordinates.
	 */
	public void transform() {
		// reset warn icon and message
		resetWarningMessages();

		// The grids come from the source system panel, not from the file. A sub grid must be
		// selected in the combo box even when automatic selection is on; otherwise the method
		// returns without any message.
		NTGrid[] grids = srcSystemPanel.getGrids();
		NTGrid grid = null;
		if ((grids == null) || (grids.length == 0) || ((grid = gridComboBox.getSelectedItem()) == null)) {
			return;
		}

		// In manual mode the array shrinks to the selected sub grid. This same array also feeds
		// the best-grid lookup further down.
		final boolean useSelectedGrid = !autoSelectingSubGrid.isSelected();
		if (useSelectedGrid) {
			// only the selected sub grid
			grids = new NTGrid[] { grid };
		}

		// get datum from panel
		final GeodeticDatum srcDatum = srcSystemPanel.getGeodeticDatum();
		final GeodeticDatum trgDatum = trgSystemPanel.getGeodeticDatum();

		// get ref longitude and latitude
		final boolean hasSrcRefLonLat = srcCoordPanel.hasReferenceLongitudeAndLatitude();
		final boolean hasTrgRefLonLat = trgCoordPanel.hasReferenceLongitudeAndLatitude();

		// get only ref longitude
		boolean hasSrcRefLon = (!hasSrcRefLonLat) && srcCoordPanel.hasReferenceLongitude();
		// Each panel's longitude-only check runs only when that panel does not supply a full
		// reference longitude and latitude.
		boolean hasTrgRefLon = (!hasTrgRefLonLat) && trgCoordPanel.hasReferenceLongitude();

		// create transformator
		Transformator transformator = new Transformator(grids, srcDatum, trgDatum, !useSelectedGrid);

		boolean isValidCenterMeridian = true;

		// getting the pseudo extrapolation value
		double extrapolationLimit = 0d;
		if (pseudoExtrapolationCB.isSelected()) {
			// The cast works because the field's formatter produces Numbers. While the box is
			// unchecked the limit is always 0, whatever value the field shows.
			extrapolationLimit = ((Number) this.pseudoExtrapolationValueFTF.getValue()).doubleValue();
		}
		transformator.setValueForExtrapolationLimit(extrapolationLimit);

		// normal lon/lat
		if (hasSrcRefLonLat) {
			double refLonSrc = srcCoordPanel.getReferenceLongitude();
			double refLatSrc = srcCoordPanel.getReferenceLatitude();
			transformator.setReferenceLongitudeAndLatitudeSourceSystem(refLonSrc, refLatSrc);
		}

		// only lon for misconfigured reference systems
		else if (hasSrcRefLon) {
			double refLonSrc = srcCoordPanel.getReferenceLongitude();
			transformator.setReferenceLongitudeSourceSystem(refLonSrc);
			// The central meridian is checked only in this longitude-only case, and the warning
			// appears on the affected coordinate panel.
			isValidCenterMeridian = transformator.isValidSourceSystemCenterMeridian();
			if (!isValidCenterMeridian) {
				srcCoordPanel.displayWarningMessage(GeoTra.BABEL.getString("TransformationSettingPanel", "msg.lambdaIconTooltip"));
			}
		}

		if (hasTrgRefLonLat) {
			double refLonTrg = trgCoordPanel.getReferenceLongitude();
			double refLatTrg = trgCoordPanel.getReferenceLatitude();
			transformator.setReferenceLongitudeAndLatitudeTargetSystem(refLonTrg, refLatTrg);

		}
		// only lon for misconfigured reference systems
		else if (hasTrgRefLon) {
			double refLonTrg = trgCoordPanel.getReferenceLongitude();
			transformator.setReferenceLongitudeTargetSystem(refLonTrg);
			// The combined flag produces a single confirmation dialog even when both systems fail
			// the check.
			isValidCenterMeridian = isValidCenterMeridian && transformator.isValidTargetSystemCenterMeridian();
			if (!transformator.isValidTargetSystemCenterMeridian()) {
				trgCoordPanel.displayWarningMessage(GeoTra.BABEL.getString("TransformationSettingPanel", "msg.lambdaIconTooltip"));
			}
		}

		if (!isValidCenterMeridian) {
			if (JOptionPane.showConfirmDialog(this, GeoTra.BABEL.getString("TransformationSettingPanel", "msg.lambdaBody"), GeoTra.BABEL.getString("TransformationSettingPanel", "msg.lambdaTitle"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
				return;
			}
		}

		// perform transformation
		HomologuePointSet pointSet = null;
		boolean hasUserSubmission = true;

		// transform the submitted source coordinates
		if (srcCoordPanel.isLatLonCoordsSubmission(true)) {
			pointSet = transformator.transformLatitudeLongitudeHeight(srcCoordPanel.getLatLonCoords());
		}

		else if (srcCoordPanel.isEastNorthCoordsSubmission(true)) {
			pointSet = transformator.transformEastNorthHeight(srcCoordPanel.getEastNorthCoords());
		}

		else {
			hasUserSubmission = false;
		}

		if (pointSet != null) {
			// Both coordinate panels receive both representations, so the user sees the source and
			// target points as easting/northing and as latitude/longitude.
			srcCoordPanel.setEastNorthCoords(pointSet.getSourcePointEastNorthHeight());
			srcCoordPanel.setLatLonCoords(pointSet.getSourcePointLatitudeLongitudeHeight());
			trgCoordPanel.setEastNorthCoords(pointSet.getTargetPointEastNorthHeight());
			trgCoordPanel.setLatLonCoords(pointSet.getTargetPointLatitudeLongitudeHeight());

			// check best grid
			if (transformator.hasHigherResolutionGrid()) {
				// Looks up the best sub grid among the grids passed to the Transformator. The
				// tooltip gets an empty name when none is found.
				NTGrid bestGrid = Transformator.getSubGrid(grids, pointSet, true);
				warnIconLabel.setIcon(warnIcon);
				warnIconLabel.setToolTipText(String.format(GeoTra.BABEL.getString("TransformationSettingPanel", "msg.gridIconTooltip"), bestGrid != null ? bestGrid.toString() : ""));
			}
		}

		// submitted coordinates could not be transformed
		else if ((pointSet == null) && (hasUserSubmission)) {

			// An error is reported only when the user actually entered a point. The message
			// depends on the transformation type the Transformator reports.
			if (transformator.getTransformationType() == TransformationType.NTv2_GRID) {
				JOptionPane.showMessageDialog(getParent(), GeoTra.BABEL.getString("TransformationSettingPanel", "err.trafoNTv2Body"), GeoTra.BABEL.getString("TransformationSettingPanel", "err.trafoNTv2Title"),
						JOptionPane.ERROR_MESSAGE);
			}

			else {
				JOptionPane.showMessageDialog(getParent(), GeoTra.BABEL.getString("TransformationSettingPanel", "err.trafoBody"), GeoTra.BABEL.getString("TransformationSettingPanel", "err.trafoTitle"),
						JOptionPane.ERROR_MESSAGE);
			}
		}

		// start batch process
		File srcFile = srcBatchFilePanel.getFile();
		File destFile = trgBatchFilePanel.getFile();
		// The batch run needs both files; without them the method ends after the single point.
		if ((srcFile == null) || (destFile == null)) {
			return;
		}

		//switch
		DualPointFileReaderAndWriter dualPointFileReaderAndWriter = null;

		// user wants to convert lat/lon data
		if (srcCoordPanel.isLatLonCoordsSubmission(false)) {
			// The batch coordinate type is chosen with the same two checks, called with false. If
			// neither passes, the reader stays null and the error path below is taken.
			dualPointFileReaderAndWriter = new DualPointFileReaderAndWriter(transformator, CoordinateType.LatLonHeight, srcFile, destFile);
		}
		// user wants to convert east/north data
		else if (srcCoordPanel.isEastNorthCoordsSubmission(false)) {
			dualPointFileReaderAndWriter = new DualPointFileReaderAndWriter(transformator, CoordinateType.EastNorthHeight, srcFile, destFile);
		}

		// start conversion
		if ((dualPointFileReaderAndWriter == null) || (!dualPointFileReaderAndWriter.readSourceFile())) {
			// Reached both when no coordinate type was found and when readSourceFile reports
			// failure. In either case nothing more happens in this method.
			System.err.println(getClass().getSimpleName() + " Fehler beim Konvertieren der Daten! " + srcFile.getName() + " --> " + destFile.getName());
			JOptionPane.showMessageDialog(this.getParent(), GeoTra.BABEL.getString("TransformationSettingPanel", "err.batchBody"), GeoTra.BABEL.getString("TransformationSettingPanel", "err.batchTitle"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// check for higher resolution grids
		if (dualPointFileReaderAndWriter.hasHigherResolutionGrids()) {
			warnIconLabel.setIcon(warnIcon);
			// The batch hint names no specific sub grid, because the points may fall into
			// different grids.
			warnIconLabel.setToolTipText(String.format(GeoTra.BABEL.getString("TransformationSettingPanel", "msg.gridIconTooltip"), ""));
		}

		// has some points in the grid not been transformed?
		Set<String> nonTransformedPointIds = dualPointFileReaderAndWriter.getNonTransformedPointIds();
		if (nonTransformedPointIds.size() > 0) {
			// The report lists at most 35 ids. A line break is added before an id once the ids on
			// the current line exceed 40 characters; separators are not counted.
			final int maxNumOfPoints = Math.min(nonTransformedPointIds.size(), 35);
			StringBuffer ids = new StringBuffer("");

			int counter = 0;
			int lineSize = 0;

			for (String id : nonTransformedPointIds) {
				if (lineSize > 40) {
					ids.append("\n");
					lineSize = 0;
				}
				ids.append(id);
				lineSize += id.length();
				// ", " goes after every listed id except the last. With three ids A, B, C the text
				// is "A, B, C".
				if (counter < maxNumOfPoints - 1)
					ids.append(", ");
				counter++;

				if (counter >= maxNumOfPoints) {
					// ",... " is added only when ids remain unlisted. With 40 ids, the 35th is
					// followed by ",... ". With exactly 35, 34 >= 35 is false and nothing is
					// added.
					if ((nonTransformedPointIds.size() - 1) >= counter) {
						ids.append(",... ");
					}
					break;
				}
			}
			JOptionPane.showMessageDialog(this.getParent(), String.format(Locale.ENGLISH, GeoTra.BABEL.getString("TransformationSettingPanel", "msg.batchBodyWithWarning"), nonTransformedPointIds.size(), ids),
					GeoTra.BABEL.getString("TransformationSettingPanel", "msg.batchTitleWithWarning"), JOptionPane.WARNING_MESSAGE);
		}
		else {
			// show information
			JOptionPane.showMessageDialog(this.getParent(), GeoTra.BABEL.getString("TransformationSettingPanel", "msg.batchBody"), GeoTra.BABEL.getString("TransformationSettingPanel", "msg.batchTitle"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Mapping for all action commands
	 */
	private class EnumGridActions {
		/**
		 * Plain string constants used as action commands, compared with equals in the listener.
		 */
		private final static String FILE = "FILE";

		private final static String GRID = "GRID";

		private final static String EXTRAPOLATION = "EXTRAPOLATION";
	}

	/**
	 * Listener for all selection actions
	 */
	private class GridActionListener implements ActionListener {
		/**
		 * Dispatches on the action command; the two check box branches also require the matching
		 * event source.
		 */
		@Override
		public void actionPerformed(final ActionEvent evt) {
			// read file, retrieve grids
			if (evt.getActionCommand().equals(EnumGridActions.FILE)) {
				// read the grid file on the event dispatch thread, one selection after the other
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Clears the grid hint because it referred to the previous grid file.
						warnIconLabel.setIcon(null);
						warnIconLabel.setToolTipText("");
						// The system panels are disabled while the file is read and the combo
						// boxes are refilled, then enabled again.
						srcSystemPanel.setEnabled(false);
						trgSystemPanel.setEnabled(false);
						setGrid(getGridFromFile());
						srcSystemPanel.setEnabled(true);
						trgSystemPanel.setEnabled(true);
					}
				});
			}

			// enable manual sub grid selection
			else if ((evt.getActionCommand().equals(EnumGridActions.GRID)) && (evt.getSource() == autoSelectingSubGrid)) {
				// The sub grid combo box is usable only while automatic selection is off, because
				// transform uses the selected sub grid only in manual mode.
				gridComboBox.setEnabled(!autoSelectingSubGrid.isSelected());
			}

			else if ((evt.getActionCommand().equals(EnumGridActions.EXTRAPOLATION)) && (evt.getSource() == pseudoExtrapolationCB)) {
				// Unchecking the box keeps the typed value but makes the field read-only;
				// transform then uses a limit of 0.
				pseudoExtrapolationValueFTF.setEditable(pseudoExtrapolationCB.isSelected());
			}
		}
	}
}
