/*
 * Provides a dialog for editing one item's image. The constructor reads preferences from the
 * registry, builds the canvas and a side panel of navigator, tool toggles and an options area,
 * then loads the item's pixmap through a progress splash worker. Each toggle hands a fresh Task to
 * changeTask, whose panel then fills the options area; a task reports completion through
 * setToolCompleted, which records whether the image changed, unloads the task and clears the
 * toolbar selection. Closing is intercepted: a CHANGED image prompts to save, otherwise the canvas
 * is flushed, preferences are written back under the same key and the dialog ends.
 */
package com.norridex.cumulus.ejp.imagecouch.ui;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.splashs.SmartProgressSplash;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.ImagingPixmapCanvas;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.ImagingPixmapCanvasContainer;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.PanningView;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.BrightnessContrastTask;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.CropTask;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.FilterTask;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.ResizeTask;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.RotateCanvasTask;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.SaveTask;
import com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks.Task;
import com.norridex.cumulus.ejp.imagecouch.utils.ImageCouchPreferences;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistryImpl;
import com.norridex.cumulus.utils.ImagingPixmap;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class ImageCouch extends AbstractDialog
{
  private final static BundleHelper bundleHelper = BundleHelper.getInstance(ImageCouch.class.getClassLoader(), "imagecouch");
  private static final Logger       log          = Logging.getLogger(ImageCouch.class);

  /**
   * Created in initComponents and shared with the panning view, the loader worker and the window
   * listener, so it must exist before either the listener or the worker runs.
   */
  private ImagingPixmapCanvasContainer canvasContainer;
  private JPanel                       optionsPanel;
  /**
   * The task whose panel fills optionsPanel, or null when no tool is active; changeTask and
   * setToolCompleted both unload it before replacing or clearing it.
   */
  private Task                         currentTask;
  /**
   * Holds the six tool toggles plus a hidden first toggle used to show that no tool is selected.
   */
  private ButtonGroup                  opButtonGroup;
  private Item                         item;
  /**
   * Loaded in the constructor and written back only on the close path that does not save.
   */
  private ImageCouchPreferences        preferences;

  /**
   * Result a task passes to setToolCompleted; DONT_KNOW leaves the recorded state as it was.
   */
  public static enum ImageState {
    UNCHANGED, CHANGED, DONT_KNOW;
  }

  /**
   * Changed only by setToolCompleted and read by the close handler to decide whether to prompt.
   */
  private ImageState imageState = ImageState.UNCHANGED;

  public ImageCouch(Item item)
  {
    // The null owner is cast to Frame to select the Frame overload of the superclass constructor.
    super((Frame) null, true);
    this.item = item;
    // The registry key is the same literal as the EJP's id, and the close handler writes under it
    // again.
    this.preferences =
        new ImageCouchPreferences(GeneralEJPRegistryImpl.getInstance().getPreferencesAsJPack(this.item.getCumulusSession(),
                                                                                             "com.norridex.cumulus.ejp.imagecouch.ImageCouchEJP"));
    // Must run before the window listener and the loader are set up, since both use
    // canvasContainer.
    initComponents();
    setTitle(bundleHelper.getStringFromBundle("imagecouch.title", new Object[]
    { this.item.toString() }));
    // The default close does nothing, so windowClosing alone decides whether the dialog closes.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e)
      {
        // When isKeyListenerEnabled returns false the close request is ignored and the dialog
        // stays open.
        if (isKeyListenerEnabled())
        {
          // The user is asked only when state is CHANGED. On yes, the Save task is opened and the
          // dialog stays open. On no, or with no changes, the canvas is flushed, preferences are
          // stored and the dialog closes.
          // If the prompt is dismissed without an answer, the dialog stays open.
          int answer = JOptionPane.NO_OPTION;
          if (imageState == ImageState.CHANGED)
            answer = JOptionPane.showConfirmDialog(ImageCouch.this,
                                                   bundleHelper.getStringFromBundle("imagecouch.window.closing.asktosavechange.label"),
                                                   bundleHelper.getStringFromBundle("imagecouch.window.closing.asktosavechange.title.label"),
                                                   JOptionPane.YES_NO_OPTION);
          // Example: with state CHANGED, yes opens the Save task; if that task later reports
          // UNCHANGED through setToolCompleted, the next close skips the prompt and ends the
          // dialog.
          if (answer == JOptionPane.YES_OPTION)
          {
            changeTask(new SaveTask());
          }
          else if (answer == JOptionPane.NO_OPTION)
          {
            canvasContainer.getImageCanvas().flush();
            // Preferences are written only here, so a close that takes the yes branch does not
            // store them until a later close reaches this branch.
            GeneralEJPRegistryImpl.getInstance().setPreferences(item.getCumulusSession(),
                                                                "com.norridex.cumulus.ejp.imagecouch.ImageCouchEJP",
                                                                preferences.getPack());
            dialogDone("cmd.cancel");
          }
        }
      }

      @Override
      public void windowOpened(WindowEvent e)
      {
        // An image loaded before the window was laid out is fitted now.
        canvasContainer.getImageCanvas().fitImage();
      }
    });
    installDefaultClosingActions();

    // Loading is done by the splash's worker; the components already exist at this point, so the
    // worker can fill the canvas directly.
    final SmartProgressSplash smartProgressSplash =
        new SmartProgressSplash(null, true, bundleHelper.getStringFromBundle("imagecouch.loadimage.message"),
                                bundleHelper.getStringFromBundle("imagecouch.generic.pleasewait"));
    smartProgressSplash.setWorker(new Runnable() {
      @Override
      public void run()
      {
        try
        {
          ImagingPixmapCanvas imageCanvas = canvasContainer.getImageCanvas();
          // Fitting here covers the case where the window is already open when the load ends.
          imageCanvas.setSrcImage(ImagingPixmap.getPixmap(item));
          imageCanvas.fitImage();
        }
        catch (final Throwable e)
        {
          // Catching Throwable also covers Errors such as running out of memory while building the
          // pixmap; the log entry, message and hiding are posted to the event dispatch thread,
          // where Swing components are meant to be used.
          ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
            @Override
            public void run()
            {
              log.error("Error creating asset preview " + e.getMessage(), e);
              JOptionPane.showMessageDialog(ImageCouch.this, e.getMessage(),
                                            bundleHelper.getStringFromBundle("imagecouch.generic.erroroccurred"),
                                            JOptionPane.ERROR_MESSAGE);
              // After a failed load the dialog is hidden; windowClosing does not run, so
              // preferences are not written back.
              setVisible(false);
            }
          });
        }
        finally
        {
          // Runs whether or not loading failed, so the splash always finishes.
          smartProgressSplash.setDone(true);
        }
      }
    });
    smartProgressSplash.setFinishedProcessor(new Runnable() {
      @Override
      public void run()
      {
        ComponentHelper.invokeLaterOnEventDispatchThread(new Runnable() {
          public void run()
          {
            // Once the splash has finished, the global focus owner is cleared on the event
            // dispatch thread.
            FocusManager.getCurrentManager().clearGlobalFocusOwner();
          }
        });
      }
    });
    smartProgressSplash.start();
  }

  public ImageCouchPreferences getPreferences()
  {
    return preferences;
  }

  /**
   * Lays out the canvas in column 0 of a GridBagLayout with both weights 1.0, so it takes all
   * extra space, and the command panel in column 1 with weights 0 and no fill, so it keeps its
   * preferred size. Inside the command panel rows are counted by commandRow, and only the options
   * panel has vertical weight, so it absorbs the panel's spare height.
   */
  private void initComponents()
  {
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    JPanel body = new JPanel(new GridBagLayout());
    int row = 0;
    canvasContainer = new ImagingPixmapCanvasContainer(this);
    body.add(canvasContainer,
             new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
                                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 0), 0, 0));

    JPanel commandPanel = new JPanel(new GridBagLayout());
    int commandRow = 0;
    commandPanel.add(ComponentHelper.createSeparator(new JLabel(bundleHelper.getStringFromBundle("imagecouch.window.area.navigator"))),
                     new GridBagConstraints(0, commandRow++, 1, 1, 1.0, 0.0,
                                            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 0), 0, 0));
    commandPanel.add(new PanningView(canvasContainer, 128),
                     new GridBagConstraints(0, commandRow++, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.NORTH, GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
    commandPanel.add(ComponentHelper.createSeparator(new JLabel(bundleHelper.getStringFromBundle("imagecouch.window.area.toolbar"))),
                     new GridBagConstraints(0, commandRow++, 1, 1, 1.0, 0.0,
                                            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 0), 0, 0));
    commandPanel.add(createTools(),
                     new GridBagConstraints(0, commandRow++, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.NORTH, GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
    commandPanel.add(ComponentHelper.createSeparator(new JLabel(bundleHelper.getStringFromBundle("imagecouch.window.area.options"))),
                     new GridBagConstraints(0, commandRow++, 1, 1, 1.0, 0.0,
                                            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 0), 0, 0));
    optionsPanel = new JPanel(new BorderLayout());
    commandPanel.add(optionsPanel,
                     new GridBagConstraints(0, commandRow++, 1, 1, 1.0, 1.0,
                                            GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                                            new Insets(0, 0, 0, 0), 0, 0));
    body.add(commandPanel,
             new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.NORTH, GridBagConstraints.NONE,
                                    new Insets(5, 5, 5, 5), 0, 0));

    contentPane.add(body, BorderLayout.CENTER);

  }

  public ImagingPixmapCanvasContainer getCanvasContainer()
  {
    return canvasContainer;
  }

  public Item getItem()
  {
    return item;
  }

  /**
   * Each tool action sets its icon and tooltip from the bundle, using the tooltip text for both
   * descriptions, and on activation hands a new task to changeTask, so no task state survives
   * between activations.
   */
  private class CropAction extends AbstractAction
  {
    public CropAction()
    {
      putValue(SMALL_ICON, bundleHelper.getImageIconFromBundle("imagecouch.actions.crop.icon"));
      putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.crop.tooltip"));
      putValue(LONG_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.crop.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      changeTask(new CropTask());
    }
  }

  private class RotateAction extends AbstractAction
  {
    public RotateAction()
    {
      putValue(SMALL_ICON, bundleHelper.getImageIconFromBundle("imagecouch.actions.rotate.icon"));
      putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.rotate.tooltip"));
      putValue(LONG_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.rotate.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      changeTask(new RotateCanvasTask());
    }
  }

  private class BrightnessAction extends AbstractAction
  {
    public BrightnessAction()
    {
      putValue(SMALL_ICON, bundleHelper.getImageIconFromBundle("imagecouch.actions.brightness.icon"));
      putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.tooltip"));
      putValue(LONG_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.brightness.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      changeTask(new BrightnessContrastTask());
    }
  }

  private class ResizeAction extends AbstractAction
  {
    public ResizeAction()
    {
      putValue(SMALL_ICON, bundleHelper.getImageIconFromBundle("imagecouch.actions.resize.icon"));
      putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.resize.tooltip"));
      putValue(LONG_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.resize.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      changeTask(new ResizeTask());
    }
  }

  private class FilterAction extends AbstractAction
  {
    public FilterAction()
    {
      putValue(SMALL_ICON, bundleHelper.getImageIconFromBundle("imagecouch.actions.filter.icon"));
      putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.filter.tooltip"));
      putValue(LONG_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.filter.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      changeTask(new FilterTask());
    }
  }

  private class SaveAction extends AbstractAction
  {
    public SaveAction()
    {
      putValue(SMALL_ICON, bundleHelper.getImageIconFromBundle("imagecouch.actions.save.icon"));
      putValue(SHORT_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.save.tooltip"));
      putValue(LONG_DESCRIPTION, bundleHelper.getStringFromBundle("imagecouch.actions.save.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      changeTask(new SaveTask());
    }
  }

  /**
   * Builds a non-floating toolbar of six toggle buttons, one per action, all joined in one
   * ButtonGroup so at most one is selected.
   */
  private JPanel createTools()
  {
    JPanel tools = new JPanel(new GridBagLayout());

    JToolBar jToolBar = new JToolBar();
    jToolBar.setFloatable(false);

    JToggleButton toggleCrop = new JToggleButton(new CropAction());
    JToggleButton toggleRotate = new JToggleButton(new RotateAction());
    JToggleButton toggleBrightness = new JToggleButton(new BrightnessAction());
    JToggleButton toggleResize = new JToggleButton(new ResizeAction());
    JToggleButton toggleFilter = new JToggleButton(new FilterAction());
    JToggleButton toggleSave = new JToggleButton(new SaveAction());
    jToolBar.add(toggleCrop);
    jToolBar.add(toggleRotate);
    jToolBar.add(toggleBrightness);
    jToolBar.add(toggleResize);
    jToolBar.add(toggleFilter);
    jToolBar.add(toggleSave);

    opButtonGroup = new ButtonGroup();
    // This toggle is never added to the toolbar; it joins the group first because setToolCompleted
    // selects the group's first element to deselect every visible tool.
    JToggleButton noneSelected = new JToggleButton();
    opButtonGroup.add(noneSelected);
    opButtonGroup.add(toggleCrop);
    opButtonGroup.add(toggleRotate);
    opButtonGroup.add(toggleBrightness);
    opButtonGroup.add(toggleResize);
    opButtonGroup.add(toggleFilter);
    opButtonGroup.add(toggleSave);
    ComponentHelper.setButtonMargin(jToolBar, new Insets(1, 1, 1, 1));

    tools.add(jToolBar,
              new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                     GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                     new Insets(0, 0, 0, 0), 0, 0));

    return tools;
  }

  /**
   * Replaces the active task: the old one is unloaded first, then the options area is emptied and
   * filled with the new task's panel. If getPanel throws CumulusException, the error is logged and
   * the area stays empty, yet the new task remains current and is unloaded on the next change.
   */
  private void changeTask(Task newTask)
  {
    if (currentTask != null)
      currentTask.unload(this);
    currentTask = newTask;
    optionsPanel.removeAll();
    try
    {
      optionsPanel.add(currentTask.getPanel(this), BorderLayout.CENTER);
    }
    catch (CumulusException e)
    {
      log.error(e.getMessage(), e);
    }
    // Revalidation makes the layout pick up the swapped panel.
    optionsPanel.revalidate();
  }

  /**
   * Called when a tool finishes. Example: with state CHANGED, DONT_KNOW keeps CHANGED, while
   * UNCHANGED replaces it and stops the close prompt. The options area is cleared even when no
   * task was active.
   */
  public void setToolCompleted(ImageState imageState)
  {
    this.imageState = imageState == ImageState.DONT_KNOW ? this.imageState : imageState;
    if (currentTask != null)
    {
      currentTask.unload(this);
      currentTask = null;
      // the first button of the group is the hidden "nothing selected" toggle
      opButtonGroup.getElements().nextElement().setSelected(true);
    }

    optionsPanel.removeAll();
    optionsPanel.revalidate();
  }
}
