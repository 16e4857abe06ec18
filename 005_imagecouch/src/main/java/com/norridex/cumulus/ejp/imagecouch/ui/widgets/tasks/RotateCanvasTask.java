/*
 * Builds a task panel holding a fixed toolbar of five icon-only buttons that rotate or mirror the
 * image shown in the couch's canvas. Each button's action is a small static nested class bound to
 * the ImageCouch passed to getPanel. On a click, the action takes the canvas's source pixmap,
 * calls rotate or flip on it, gives the same object back through setSrcImage, and then reports the
 * tool as completed with the CHANGED state. Icons and tooltips come from one shared bundle helper.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.ejp.imagecouch.ui.ImageCouch;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.ImagingPixmapCanvas;
import com.norridex.cumulus.utils.ImagingPixmap;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class RotateCanvasTask implements Task {
	
	/**
	 * Shared by all five actions to look up icon and tooltip entries under the "imagecouch" bundle
	 * name, loaded through this class's class loader.
	 */
	private static final BundleHelper bundleHelper = BundleHelper.getInstance(RotateCanvasTask.class.getClassLoader(),"imagecouch");
	
	/**
	 * Left empty: the panel's actions hold nothing beyond the couch reference.
	 */
	public void unload(ImageCouch imageCouch) {
	}
	
	/**
	 * Each call builds a new panel with fresh action instances bound to the given couch.
	 */
	public JPanel getPanel(ImageCouch imageCouch) {
		JPanel flipPanel = new JPanel(new GridBagLayout());
		int row = 0;

		// Create buttons
		JToolBar	jToolBar   = new JToolBar();
		// Keeps the toolbar fixed inside the task panel so it cannot be dragged out.
		jToolBar.setFloatable(false);
		JButton		rot90     = new JButton(new Rotate90CWAction(imageCouch));
		JButton		rot180    = new JButton(new Rotate180Action(imageCouch));
		JButton		rot270    = new JButton(new Rotate90CCWAction(imageCouch));
		JButton		flipH     = new JButton(new FlipHorizontalAction(imageCouch));
		JButton		flipV    = new JButton(new FlipVerticalAction(imageCouch));
		

		// Add buttons
		jToolBar.add(rot90);
		// Five-pixel struts separate neighbouring buttons. From left to right the order is 90 CW,
		// 180, 90 CCW, horizontal flip, vertical flip.
		jToolBar.add(Box.createHorizontalStrut(5));
		jToolBar.add(rot180);
		jToolBar.add(Box.createHorizontalStrut(5));
		jToolBar.add(rot270);
		jToolBar.add(Box.createHorizontalStrut(5));
		jToolBar.add(flipH);
		jToolBar.add(Box.createHorizontalStrut(5));
		jToolBar.add(flipV);
		// Called once the toolbar holds all five buttons, with one-pixel insets on every side.
		ComponentHelper.setButtonMargin(jToolBar, new Insets(1, 1, 1, 1));
		// row starts at 0, so the toolbar sits in cell (0,0), anchored west with no stretching and
		// a two-pixel inset. The row++ leaves the counter at 1, although nothing else is added.
		flipPanel.add(jToolBar, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		return flipPanel;
	}
	
	// Rotate90CW
	private static class Rotate90CWAction extends AbstractAction {
		private final ImageCouch imageCouch;

		public Rotate90CWAction(ImageCouch imageCouch) {
			// The empty label makes the button show only its icon, and the tooltip carries the
			// text.
			super("", bundleHelper.getImageIconFromBundle("imagecouch.actions.rotate.90cw.icon"));
			putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.rotate.90cw.tooltip"));
			this.imageCouch=imageCouch;
		}

		public void actionPerformed(ActionEvent e) {
			// The canvas and its image are fetched on every click rather than cached, so the
			// action works on whatever image is current when it is pressed.
			ImagingPixmapCanvas imageCanvas=imageCouch.getCanvasContainer().getImageCanvas();
			ImagingPixmap	imagingPixmap =imageCanvas.getSourceImage();
			// The call's result is not assigned, and the same pixmap object is passed back to the
			// canvas, so the rotation must take effect on this object.
			imagingPixmap.rotate(ImagingPixmap.RotateAngle.CW_90);
			imageCanvas.setSrcImage(imagingPixmap);
			// Reported only after the canvas has received the transformed image.
			imageCouch.setToolCompleted(ImageCouch.ImageState.CHANGED);
		}
	}
	
	// Rotate180
	private static class Rotate180Action extends AbstractAction {
		private final ImageCouch imageCouch;

		public Rotate180Action(ImageCouch imageCouch) {
			super("", bundleHelper.getImageIconFromBundle("imagecouch.actions.rotate.180.icon"));
			putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.rotate.180.tooltip"));
			this.imageCouch=imageCouch;
		}

		public void actionPerformed(ActionEvent e) {
			ImagingPixmapCanvas imageCanvas=imageCouch.getCanvasContainer().getImageCanvas();
			ImagingPixmap	imagingPixmap =imageCanvas.getSourceImage();
			// Uses the same fetch, transform, set and report sequence as the 90-degree action.
			imagingPixmap.rotate(ImagingPixmap.RotateAngle.CW_180);
			imageCanvas.setSrcImage(imagingPixmap);
			imageCouch.setToolCompleted(ImageCouch.ImageState.CHANGED);
		}
	}

	// Rotate90CCW
	private static class Rotate90CCWAction extends AbstractAction {
		private final ImageCouch imageCouch;

		public Rotate90CCWAction(ImageCouch imageCouch) {
			super("", bundleHelper.getImageIconFromBundle("imagecouch.actions.rotate.90ccw.icon"));
			putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.rotate.90ccw.tooltip"));
			this.imageCouch=imageCouch;
		}

		public void actionPerformed(ActionEvent e) {
			ImagingPixmapCanvas imageCanvas=imageCouch.getCanvasContainer().getImageCanvas();
			ImagingPixmap	imagingPixmap =imageCanvas.getSourceImage();
			// Counter-clockwise 90 degrees is requested as a clockwise 270-degree rotation.
			imagingPixmap.rotate(ImagingPixmap.RotateAngle.CW_270);
			imageCanvas.setSrcImage(imagingPixmap);
			imageCouch.setToolCompleted(ImageCouch.ImageState.CHANGED);
		}
	}

	// FlipHorizontal
	private static class FlipHorizontalAction extends AbstractAction {
		private final ImageCouch imageCouch;

		public FlipHorizontalAction(ImageCouch imageCouch) {
			super("", bundleHelper.getImageIconFromBundle("imagecouch.actions.rotate.flip.horizontal.icon"));
			putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.rotate.flip.horizontal.tooltip"));
			this.imageCouch=imageCouch;
		}

		public void actionPerformed(ActionEvent e) {
			ImagingPixmapCanvas imageCanvas=imageCouch.getCanvasContainer().getImageCanvas();
			ImagingPixmap	imagingPixmap =imageCanvas.getSourceImage();
			// Mirroring follows the same sequence as the rotations, using flip in place of rotate.
			imagingPixmap.flip(ImagingPixmap.FlipDirection.HORIZONTAL);
			imageCanvas.setSrcImage(imagingPixmap);
			imageCouch.setToolCompleted(ImageCouch.ImageState.CHANGED);
		}
	}
	
	// FlipVertical
	private static class FlipVerticalAction extends AbstractAction {
		private final ImageCouch imageCouch;

		public FlipVerticalAction(ImageCouch imageCouch) {
			super("", bundleHelper.getImageIconFromBundle("imagecouch.actions.rotate.flip.vertical.icon"));
			putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.rotate.flip.vertical.tooltip"));
			this.imageCouch=imageCouch;
		}

		public void actionPerformed(ActionEvent e) {
			ImagingPixmapCanvas imageCanvas=imageCouch.getCanvasContainer().getImageCanvas();
			ImagingPixmap	imagingPixmap =imageCanvas.getSourceImage();
			// Vertical mirroring completes the set of five transforms offered by the toolbar.
			imagingPixmap.flip(ImagingPixmap.FlipDirection.VERTICAL);
			imageCanvas.setSrcImage(imagingPixmap);
			imageCouch.setToolCompleted(ImageCouch.ImageState.CHANGED);
		}
	}

}
