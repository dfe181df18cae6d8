// Stand-in for the CAD system's Java API (not the real one): a window of the session showing a model.
package com.ptc.pfc.pfcWindow;

import com.ptc.cipjava.jxthrowable;
import com.ptc.pfc.pfcExceptions.XToolkitGeneralError;
import com.ptc.pfc.pfcModel.Model;
import com.ptc.pfc.pfcSession.Session;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Window {

	private static int lastId;

	private final Session session;
	private Model model;
	private final int id = ++lastId;
	private String url;
	private double browserSize;

	public Window(Session session, Model model) {
		this.session = session;
		this.model = model;
	}

	public int GetId() throws jxthrowable {
		return id;
	}

	public Model GetModel() throws jxthrowable {
		return model;
	}

	/** Stand-in only: the window now shows the model, in place of the one it showed. */
	public void show(Model m) {
		model = m;
	}

	/** Makes it the current window. */
	public void Activate() throws jxthrowable {
		session.SetCurrentWindow(this);
	}

	public void Close() throws jxthrowable {
		session.closed(this);
	}

	/** Nothing is drawn, so there is nothing to refresh. */
	public void Refresh() throws jxthrowable {
	}

	/** Nothing is drawn, so there is nothing to repaint. */
	public void Repaint() throws jxthrowable {
	}

	public void SetURL(String url) throws jxthrowable {
		this.url = url;
	}

	public void SetBrowserSize(double size) throws jxthrowable {
		browserSize = size;
	}

	/** Writes a file saying what image of which model was exported. */
	public void ExportRasterImage(String fileName, JPEGImageExportInstructions instructions) throws jxthrowable {
		File f = new File(fileName);
		if (!f.isAbsolute()) {
			f = new File(session.GetCurrentDirectory(), fileName);
		}
		String text = instructions + " image of " + (model == null ? "an empty window" : model.GetFullName()) + "\n";
		try {
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new XToolkitGeneralError("ExportRasterImage", "Cannot write " + f + ": " + e.getMessage());
		}
	}
}
